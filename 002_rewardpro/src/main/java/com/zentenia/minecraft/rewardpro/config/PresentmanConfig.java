/*
 * Creates and parses the YAML file that lays out the presentman menu: one top-level section per
 * menu item, each with an ItemType and an inventory Slot. createDefaultFile writes a sample layout
 * only when the file is absent, so later default changes never reach an existing file.
 * loadPresents reads every top-level section, builds an item for its type, stores it in the shared
 * PresentmanItems item list under its slot, logs all misconfigured sections together and records
 * the highest slot seen. getFile and loadConfig are static, so other code can read the same file
 * without an instance.
 */
package com.zentenia.minecraft.rewardpro.config;

import com.zentenia.minecraft.api.date.format.DateInterval;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.PlayerStatsItem;
import com.zentenia.minecraft.rewardpro.model.Present;
import com.zentenia.minecraft.rewardpro.model.PresentmanItems;
import com.zentenia.minecraft.rewardpro.model.RegularItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PresentmanConfig {

	/**
	 * Creates the default file if it does not exist yet.
	 *
	 */
	public void createDefaultFile() {
		// Defaults are only written to a new file; an existing presentman.yml is left untouched,
		// even when it lacks some of the sample sections.
		if (!this.getFile().exists()) {
			FileConfiguration cfg = loadConfig();

			cfg.options().copyDefaults(true);

			cfg.options().header(
					"==================================== #\n" +
							"\n" +
							"RewardPro " + RewardPro.pluginVersion + "\n" +
							"A complete reward solution.\n" +
							"(c) ExampleStudio\n" +
							"\n" +
							"==================================== #\n" +
							"\n" +
							"Thank you for using the plugin! \n" +
							"If you like the plugin, please rate it with 5 stars on SpigotMc!\n" +
							"\n" +
							"==================================== #\n" +
							"          Settings \n" +
							"==================================== #\n" +
							"You see the full documentation of this file here: \n" +
							"https://pastebin.com/ya07UrGd\n" +
							"\n" +
							"==================================== #\n" +
							"        Items/Materials \n" +
							"==================================== #\n" +
							"MineCraft 1.8:  https://helpch.at/docs/1.8/org/bukkit/Material.html \n" +
							"Minecraft 1.14: https://hub.spigotmc.org/javadocs/spigot/org/bukkit/Material.html \n");

			// Fills in the sample sections; with copyDefaults on, the save below writes them all
			// out because the new file has no keys of its own.
			addPresentDefaults(cfg);

			try {
				cfg.save(getFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the presentman items from the file into the item map.
	 *
	 */
	public void loadPresents() {
		FileConfiguration cfg = loadConfig();
		// Problems are gathered here and logged together after the loop, so one bad section does
		// not stop the others from loading.
		ArrayList<String> misconfigurationHelper = new ArrayList<>();
		// Starts at 0, so a file with no valid sections still reports 0 as the highest slot.
		int highestInvSlot = 0;

		// getKeys(true) also returns nested paths, e.g. MyFirstPresent and
		// MyFirstPresent.Cooldown.Weeks; the dot check below keeps only the top-level section
		// names.
		for (String key : cfg.getKeys(true)) {


			if (!key.contains(".")) {
				// A section without ItemType, or with ItemType but no Slot, is reported and
				// skipped; ItemType is checked first, so a section missing both is reported only
				// for ItemType.
				if(cfg.contains(key + ".ItemType")) {
					if(cfg.contains(key + ".Slot")) {
						PresentmanItems presItem = null;
						int presentsSlot = cfg.getInt(key + ".Slot");
						String itemType = cfg.getString(key + ".ItemType").trim();

						// The highest slot is raised before the type is checked, so a section with
						// an unknown ItemType still counts. With the default file, slots 1, 7, 12,
						// 4, 14 and 0 give 14.
						if (highestInvSlot < presentsSlot)
							highestInvSlot = presentsSlot;

						// Type names match in any case once surrounding spaces are trimmed, and
						// the stored type is upper-cased, so " present " is kept as PRESENT.
						if (itemType.equalsIgnoreCase("PRESENT")) {

							// Cooldown parts missing from the section read as 0 through getInt, so
							// a section giving only Weeks: 4 and Hours: 12 yields an interval of 4
							// weeks and 12 hours.
							DateInterval presentDateInterval = new DateInterval(
									cfg.getInt(key + ".Cooldown.Years"),
									cfg.getInt(key + ".Cooldown.Months"),
									cfg.getInt(key + ".Cooldown.Weeks"),
									cfg.getInt(key + ".Cooldown.Days"),
									cfg.getInt(key + ".Cooldown.Hours"),
									cfg.getInt(key + ".Cooldown.Minutes"),
									cfg.getInt(key + ".Cooldown.Seconds")
							);

							// The arguments must stay in the order the trailing notes mark. Absent
							// strings come through as null, and absent numbers and flags as 0 and
							// false; e.g. PresentmanItem2 in the defaults has no Particle.
							presItem = new PresentmanItems(itemType.toUpperCase(), new Present(
									cfg.getString(key + ".ClaimReward.Permission"),												//Permission
									(ArrayList<String>) cfg.getList(key + ".ClaimReward.Commands"),									//Commands
									presentDateInterval,																		   	//Cooldown
									cfg.getString(key + ".ClaimReward.Particle"),													//Particle

									cfg.getString(key + ".ActiveReward.Item"),														//Active Item
									cfg.getInt(key + ".ActiveReward.Amount"),														//Active Amount
									cfg.getBoolean(key + ".ActiveReward.Glow"),														//Active Glow

									cfg.getString(key + ".InactiveReward.Item"),													//Inactive Item
									cfg.getInt(key + ".InactiveReward.Amount"),														//Inactive Amount
									cfg.getBoolean(key + ".InactiveReward.Glow"),													//Inactive Glow

									cfg.getString(key + ".Title"),																	//Title
									(ArrayList<String>) cfg.getList(key + ".ActiveReward.Lore"),									//Active Lore
									(ArrayList<String>) cfg.getList(key + ".InactiveReward.Lore"),									//Inactive Lore
									cfg.getString(key + ".Cooldown.DateFormat"),													//Cooldown Format
									cfg.getString(key + ".Cooldown.RewardCanBeClaimed"),												//Reward Can be claimed in x
									presentsSlot,																					//Inventory Slot
									cfg.getBoolean(key + ".ClaimReward.CloseUIAfterClaiming")

							));
						} else if (itemType.equalsIgnoreCase("PLAYER_STATS")) {
							// Player-stats items read their lore from a top-level Lore key, not
							// from ActiveReward.Lore as presents do.
							presItem = new PresentmanItems(itemType.toUpperCase(), new PlayerStatsItem(cfg.getString(key + ".Title"), presentsSlot, cfg.getList(key + ".Lore")));
						} else if(itemType.equalsIgnoreCase("DAILY_REWARDS") || itemType.equalsIgnoreCase("PLAYTIME") || itemType.equalsIgnoreCase("ADVENT_CALENDAR") || itemType.equalsIgnoreCase("VOTING")) {
							// These four types are built from the title alone; no other keys of
							// their section are read here.
							presItem = new PresentmanItems(itemType.toUpperCase(), cfg.getString(key + ".Title"));
						} else if(itemType.equalsIgnoreCase("REGULAR_ITEM")) {
							// Regular items read only Item and Autofill; a missing Autofill reads
							// as false.
							presItem = new PresentmanItems(itemType.toUpperCase(), new RegularItem(cfg.getString(key + ".Item"), cfg.getBoolean(key + ".Autofill")));
						} else {
							misconfigurationHelper.add("Invalide ItemType ' " + itemType + "' found for present : " + key);
						}

						// presItem stays null only for an unknown type, which was already recorded
						// above, so nothing is stored for it.
						if (presItem != null) {
							// The slot is also the key, so an item's menu position is taken from
							// its Slot alone.
							PresentmanItems.getItemList().put(presentsSlot, presItem);
						}
					} else
						misconfigurationHelper.add("No 'Slot' found for present : " + key);
				} else
					misconfigurationHelper.add("No 'ItemType' found for present : " + key);
			}
		}
		// Warnings are logged only when at least one section was rejected: a heading line, then
		// one line per problem.
		if (!misconfigurationHelper.isEmpty()) {
			RewardPro.instance.getLogger().warning("Misconfiguration inside the presentman.yml:");

			for (String st : misconfigurationHelper) {
				RewardPro.instance.getLogger().warning(st);
			}
			RewardPro.instance.getLogger().warning("\n");
			RewardPro.instance.getLogger().warning("Check Out our wiki page for detailed information: https://wiki.examplestudio.example");
		}
		
		// Set after every section has been read, even when none were valid, so any earlier value
		// is always replaced.
		PresentmanItems.setHighestSlot(highestInvSlot);
	}


	/**
	 * Gets the presentman as a java File.
	 *
	 * @return presentman.yml
	 */
	public static File getFile() {
		// The relative path is resolved against the server's working directory.
		return new File("plugins/RewardPro", "presentman.yml");
	}

	/**
	 * Loads the FileConfig of presentman.yml
	 *
	 * @return The loaded FileConfiguration.
	 */
	public static FileConfiguration loadConfig() {
		// Each call reads the file anew; YamlConfiguration.loadConfiguration returns an empty
		// configuration instead of throwing when the file is missing, which createDefaultFile
		// relies on for a new file.
		return YamlConfiguration.loadConfiguration(getFile());
	}

	/**
	 * Registers the sample layout as defaults: three PRESENT sections, one PLAYER_STATS, one
	 * DAILY_REWARDS and one REGULAR_ITEM filler. Section names are free; only their ItemType and
	 * Slot decide how loadPresents treats them.
	 */
	private void addPresentDefaults(FileConfiguration cfg) {
		List<String> configCommands = new ArrayList<>();
		configCommands.add("eco give [Player] 800");
		configCommands.add("eco give [Player] 10");

		cfg.addDefault("MyFirstPresent" + ".ItemType", "PRESENT");
		cfg.addDefault("MyFirstPresent" + ".Title", "&6VIP &cPresent");
		cfg.addDefault("MyFirstPresent" + ".Slot", 1);
		cfg.addDefault("MyFirstPresent" + ".ClaimReward.Permission", "reward.rank1");
		cfg.addDefault("MyFirstPresent" + ".ClaimReward.Commands", configCommands);
		cfg.addDefault("MyFirstPresent" + ".ClaimReward.Particle", "FLAME");
		cfg.addDefault("MyFirstPresent" + ".ClaimReward.CloseUIAfterClaiming", true);

		// A spigotServerVersion of 1130 or above selects the newer material names, otherwise the
		// older ones; the same choice is repeated for each item below.
		if (RewardPro.spigotServerVersion >= 1130) {
			cfg.addDefault("MyFirstPresent" + ".ActiveReward.Item", "CHEST_MINECART");
		} else {
			cfg.addDefault("MyFirstPresent" + ".ActiveReward.Item", "STORAGE_MINECART");
		}

		cfg.addDefault("MyFirstPresent" + ".ActiveReward.Amount", 1);
		cfg.addDefault("MyFirstPresent" + ".ActiveReward.Glow", true);
		// The key has no value or default yet at this point, so getStringList returns an empty
		// list, which is then filled.
		List<String> lore1 = cfg.getStringList(("MyFirstPresent" + ".ActiveReward.Lore"));
		lore1.add("&7[Player] get this amazing &6VIP&7 rank");
		lore1.add("&7Buy it at our Shop!");
		lore1.add("&fhttps://bit.ly/2L6l8Cw");
		cfg.addDefault("MyFirstPresent" + ".ActiveReward.Lore", lore1);

		cfg.addDefault("MyFirstPresent" + ".InactiveReward.Item", "MINECART");
		cfg.addDefault("MyFirstPresent" + ".InactiveReward.Amount", 1);
		cfg.addDefault("MyFirstPresent" + ".InactiveReward.Glow", false);
		List<String> inactiveLoreList = new ArrayList<>();
		inactiveLoreList.add("&c[Player] you already claimed that present!");
		inactiveLoreList.add("&7Come back soon");
		cfg.addDefault("MyFirstPresent" + ".InactiveReward.Lore", inactiveLoreList);


		cfg.addDefault("MyFirstPresent" + ".Cooldown.Years", 0);
		cfg.addDefault("MyFirstPresent" + ".Cooldown.Months", 0);
		cfg.addDefault("MyFirstPresent" + ".Cooldown.Weeks", 4);
		cfg.addDefault("MyFirstPresent" + ".Cooldown.Days", 0);
		cfg.addDefault("MyFirstPresent" + ".Cooldown.Hours", 12);
		cfg.addDefault("MyFirstPresent" + ".Cooldown.Minutes", 0);
		cfg.addDefault("MyFirstPresent" + ".Cooldown.Seconds", 0);

		// The %years, %months and similar placeholders are only stored here; loadPresents passes
		// the string to Present unchanged.
		cfg.addDefault("MyFirstPresent" + ".Cooldown.DateFormat", "%years years %months months %weeks weeks %days days %hours hours %minutes minutes %seconds seconds");
		cfg.addDefault("MyFirstPresent" + ".Cooldown.RewardCanBeClaimed", "&aNOW");

		List<String> configCommands2 = new ArrayList<>();
		configCommands2.add("eco give [Player] 1000");
		configCommands2.add("eco give [Player] 500");

		cfg.addDefault("PresentmanItem2" + ".ItemType", "PRESENT");
		cfg.addDefault("PresentmanItem2" + ".Title", "&cMVP &cPresent");
		cfg.addDefault("PresentmanItem2" + ".Slot", 7);
		cfg.addDefault("PresentmanItem2" + ".ClaimReward.Permission", "reward.rank2");
		cfg.addDefault("PresentmanItem2" + ".ClaimReward.Commands", configCommands2);
		cfg.addDefault("PresentmanItem2" + ".ClaimReward.CloseUIAfterClaiming", true);

		if (RewardPro.spigotServerVersion >= 1130) {
			cfg.addDefault("PresentmanItem2" + ".ActiveReward.Item", "CHEST_MINECART");
		} else {
			cfg.addDefault("PresentmanItem2" + ".ActiveReward.Item", "STORAGE_MINECART");
		}

		cfg.addDefault("PresentmanItem2" + ".ActiveReward.Amount", 1);
		cfg.addDefault("PresentmanItem2" + ".ActiveReward.Glow", false);
		List<String> lore3 = new ArrayList<>();
		lore3.add("&7This present is for the Rank &cMVP&7 or higher");
		lore3.add("&7Buy it at our Shop!");
		lore3.add("&fhttps://bit.ly/2L6l8Cw");
		cfg.addDefault("PresentmanItem2" + ".ActiveReward.Lore", lore3);

		cfg.addDefault("PresentmanItem2" + ".InactiveReward.Item", "MINECART");
		cfg.addDefault("PresentmanItem2" + ".InactiveReward.Amount", 2);
		cfg.addDefault("PresentmanItem2" + ".InactiveReward.Glow", false);
		// Each section gets its own copy of the shared inactive lore list instead of the same list
		// object.
		cfg.addDefault("PresentmanItem2" + ".InactiveReward.Lore", new ArrayList<>(inactiveLoreList));

		cfg.addDefault("PresentmanItem2" + ".Cooldown.Years", 0);
		cfg.addDefault("PresentmanItem2" + ".Cooldown.Months", 0);
		cfg.addDefault("PresentmanItem2" + ".Cooldown.Weeks", 4);
		cfg.addDefault("PresentmanItem2" + ".Cooldown.Days", 0);
		cfg.addDefault("PresentmanItem2" + ".Cooldown.Hours", 12);
		cfg.addDefault("PresentmanItem2" + ".Cooldown.Minutes", 0);
		cfg.addDefault("PresentmanItem2" + ".Cooldown.Seconds", 0);
		cfg.addDefault("PresentmanItem2" + ".Cooldown.DateFormat", "%weeks weeks %days days %hours hours %minutes minutes %seconds seconds");
		cfg.addDefault("PresentmanItem2" + ".Cooldown.RewardCanBeClaimed", "&aNOW");

		List<String> configCommands3 = new ArrayList<>();
		configCommands3.add("eco give [Player] 500");

		cfg.addDefault("PresentmanItem3" + ".ItemType", "PRESENT");
		cfg.addDefault("PresentmanItem3" + ".Title", "&8Default &cPresent");
		cfg.addDefault("PresentmanItem3" + ".Slot", 12);
		cfg.addDefault("PresentmanItem3" + ".ClaimReward.Permission", "reward.default");
		cfg.addDefault("PresentmanItem3" + ".ClaimReward.Commands", configCommands3);
		cfg.addDefault("PresentmanItem3" + ".ClaimReward.CloseUIAfterClaiming", true);

		if (RewardPro.spigotServerVersion >= 1130) {
			cfg.addDefault("PresentmanItem3" + ".ActiveReward.Item", "CHEST_MINECART");
		} else {
			cfg.addDefault("PresentmanItem3" + ".ActiveReward.Item", "STORAGE_MINECART");
		}

		cfg.addDefault("PresentmanItem3" + ".ActiveReward.Amount", 2);
		cfg.addDefault("PresentmanItem3" + ".ActiveReward.Glow", false);
		List<String> lore4 = new ArrayList<>();
		lore4.add("&7This present is for everyone!");
		lore4.add("&7Buy it at our Shop!");
		lore4.add("&fhttps://bit.ly/2L6l8Cw");
		cfg.addDefault("PresentmanItem3" + ".ActiveReward.Lore", lore4);

		cfg.addDefault("PresentmanItem3" + ".InactiveReward.Item", "MINECART");
		cfg.addDefault("PresentmanItem3" + ".InactiveReward.Amount", 1);
		cfg.addDefault("PresentmanItem3" + ".InactiveReward.Glow", false);
		cfg.addDefault("PresentmanItem3" + ".InactiveReward.Lore", new ArrayList<>(inactiveLoreList));

		cfg.addDefault("PresentmanItem3" + ".Cooldown.Years", 0);
		cfg.addDefault("PresentmanItem3" + ".Cooldown.Months", 0);
		cfg.addDefault("PresentmanItem3" + ".Cooldown.Weeks", 1);
		cfg.addDefault("PresentmanItem3" + ".Cooldown.Days", 0);
		cfg.addDefault("PresentmanItem3" + ".Cooldown.Hours", 0);
		cfg.addDefault("PresentmanItem3" + ".Cooldown.Minutes", 0);
		cfg.addDefault("PresentmanItem3" + ".Cooldown.Seconds", 0);
		cfg.addDefault("PresentmanItem3" + ".Cooldown.DateFormat", "%days days %hours hours %minutes minutes");
		cfg.addDefault("PresentmanItem3" + ".Cooldown.RewardCanBeClaimed", "&aNOW");

		//====================================== PlayerStats ======================================== #
		cfg.addDefault("PresentmanItem4" + ".ItemType", "PLAYER_STATS");
		// Title and lore may hold [Player] and placeholder tokens; they are stored here as plain
		// strings.
		cfg.addDefault("PresentmanItem4" + ".Title", "&9Hey &e[Player]");
		cfg.addDefault("PresentmanItem4" + ".Slot", 4);

		ArrayList<String> playerStats = new ArrayList<>();
		playerStats.add("&aYour custom playerStats Text!");
		playerStats.add("&9Player UUID: &8(!! PlaceHolderAPI !!)");
		playerStats.add("&3=> &9%player_uuid%");
		playerStats.add("&3Your Rank: &9{prefix} &8(!! MVdW-Placeholders !!)");
		playerStats.add("&3Buy a higher rank on &6https://bit.ly/2L6l8Cw");
		playerStats.add("&a========");

		cfg.addDefault("PresentmanItem4" + ".Lore", playerStats);


		//======================================= Daily Rewards ============================================#
		cfg.addDefault("PresentmanItem5" + ".ItemType", "DAILY_REWARDS");
		cfg.addDefault("PresentmanItem5" + ".Title", "&eDaily Rewards");
		cfg.addDefault("PresentmanItem5" + ".Slot", 14);

		//======================================= Regular Items ============================================#
		cfg.addDefault("REGULARITEM1" + ".ItemType", "REGULAR_ITEM");
		if (RewardPro.spigotServerVersion >= 1130) {
			cfg.addDefault("REGULARITEM1" + ".Item", "BLACK_STAINED_GLASS_PANE");
		} else {
			cfg.addDefault("REGULARITEM1" + ".Item", "STAINED_GLASS_PANE");
		}
		// Slot 0 is the first inventory slot; the Autofill flag is passed to the RegularItem built
		// in loadPresents.
		cfg.addDefault("REGULARITEM1" + ".Slot", 0);
		cfg.addDefault("REGULARITEM1" + ".Autofill", true);
	}
}
