/*
 * Writes and reads refer.yml, which holds the rewards for players referred by a friend and up to
 * nine refer choices, each with an inventory slot, item, heading and lore. createDefaultFile adds
 * any missing default keys and saves on every call, keeping values already set. loadRefers pushes
 * the friend reward commands into static fields of FriendReferCommand and appends one ReferItems
 * entry per configured choice to the shared refer item list.
 */
package com.zentenia.minecraft.rewardpro.config;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.ReferItems;
import com.zentenia.minecraft.rewardpro.referral.FriendReferCommand;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.apache.commons.lang.StringEscapeUtils;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ReferConfig {


	/**
	 * Create the default "refer.yml" FileConfiguration file.
	 */
	public void createDefaultFile() {

		FileConfiguration cfg = loadConfig();

		// copyDefaults makes the save write each default below only where the file has no value of
		// its own.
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
						"https://pastebin.com/bKVQD3Nr\n");

		// Several commands share one string, separated by semicolons; loadRefers splits
		// InvitationReward on ';', giving three commands here.
		cfg.addDefault("Friend.InvitationReward", "eco give [Player] 600;eco give [Player] 1200;eco give [Player] 1500");
		cfg.addDefault("Friend.NewPlayerReward", "eco give [Player] 400");

		cfg.addDefault("Refer1.Command", "eco give [Player] 500;eco give [Player] 10");
		cfg.addDefault("Refer1.Slot", 1);
		if(RewardPro.spigotServerVersion >= 1130) {
			cfg.addDefault("Refer1.Item", "LEGACY_BOOK_AND_QUILL");
		} else {
			cfg.addDefault("Refer1.Item", "BOOK_AND_QUILL");
		}
		cfg.addDefault("Refer1.FriendRefer", false);
		cfg.addDefault("Refer1.Heading", "&6Webpage \u00e2\u2122\u00a5");
		cfg.addDefault("Refer1.Lore", "&7You found our server through our website;;&8www.myweb.example");

		cfg.addDefault("Refer2.Command", "eco give [Player] 500;eco give [Player] 10");
		cfg.addDefault("Refer2.Slot", 4);
		cfg.addDefault("Refer2.Item", "COBBLESTONE");
		// HeadName is read by loadRefers for every entry; Refer1 has none, so it passes null.
		cfg.addDefault("Refer2.HeadName", "SampleCreator");
		cfg.addDefault("Refer2.FriendRefer", false);
		cfg.addDefault("Refer2.Heading", "&cYoutube");
		cfg.addDefault("Refer2.Lore", "&7You found our server through our youtube channel;;&8www.youtube.com");

		cfg.addDefault("Refer3.Slot", 7);
		cfg.addDefault("Refer3.Item", "COBBLESTONE");
		cfg.addDefault("Refer3.HeadName", "SampleFriend");
		cfg.addDefault("Refer3.FriendRefer", true);
		cfg.addDefault("Refer3.Heading", "&aReferred by a Friend");
		cfg.addDefault("Refer3.Lore", "&7You be referred by a friend;&aYou and your friend gets a reward!");

		try {
			cfg.save(this.getFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Loads the friend rewards and adds all refer points to the refer item list.
	 *
	 */
	public void loadRefers() {
		FileConfiguration cfg = loadConfig();
		// Only the invitation reward is split; NewPlayerReward is kept as one string.
		FriendReferCommand.rewardCommands = cfg.getString("Friend.InvitationReward").split(";");
		FriendReferCommand.playerCommand = cfg.getString("Friend.NewPlayerReward");

		try {
			// Entries are read in order from Refer1 to Refer9; the first entry with no Command that
			// is no FriendRefer entry ends loading, so later entries are never read.
			for (int i = 1; i <= 9; i++) {
				// A missing Slot reads as 0, and only the upper bound is checked, so negative
				// values pass.
				int referSlot = cfg.getInt("Refer" + i + ".Slot");
				// A slot above 8 stops all loading after a warning, and entries read before it
				// stay in the list; e.g. Refer1 and Refer2 remain when Refer3 has Slot 9.
				if(referSlot > 8) {
					RewardPro.instance.getLogger().log(Level.WARNING, "\n\nYou can only use the Slots between 0 and 8!\n");
					return;
				}
				// The FriendRefer entry (Refer3 by default) needs no Command: its rewards are the
				// Friend ones.
				if (cfg.getString("Refer" + i + ".Command") == null && !cfg.getBoolean("Refer" + i + ".FriendRefer")) return;


				ReferItems.getReferItems().add(new ReferItems(
						cfg.getString("Refer" + i + ".Command"),
						referSlot,
						cfg.getString("Refer" + i + ".Item"),
						cfg.getString("Refer" + i + ".HeadName"),
						StringEscapeUtils.unescapeJava(cfg.getString("Refer" + i + ".Heading")),
						cfg.getBoolean("Refer" + i + ".FriendRefer"),
						StringEscapeUtils.unescapeJava(cfg.getString("Refer" + i + ".Lore"))
				));
			}

		} catch (NullPointerException e) {
			// A NullPointerException inside the loop ends loading quietly and keeps the entries
			// added so far.
			return;
		}
	}

	/**
	 * Gets the refer config as a java File.
	 *
	 * @return refer.yml
	 */
	public static File getFile() {
		// As with the other config files, the relative path is resolved against the working
		// directory.
		return new File("plugins/RewardPro", "refer.yml");
	}

	/**
	 * Loads the FileConfig of refer.yml
	 *
	 * @return The loaded FileConfiguration.
	 */
	public static FileConfiguration loadConfig() {
		return YamlConfiguration.loadConfiguration(getFile());
	}
}
