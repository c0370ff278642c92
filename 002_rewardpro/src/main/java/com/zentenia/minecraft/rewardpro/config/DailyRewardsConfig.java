/*
 * Keeps the daily reward definitions in plugins/RewardPro/dailyReward.yml.
 * createDefaultFileIfMissing writes a starter file with eight sample rewards only when the file is
 * absent. loadDailyRewards reads the numbered DailyReward sections into the shared list held by
 * DailyRewards and sets DailyRewardChecker.resetAtMaxDays. Both go through loadConfig, which
 * re-reads the file from disk on every call, so on a new install the default file must be written
 * before the first load yields any rewards.
 */
package com.zentenia.minecraft.rewardpro.config;

import com.zentenia.minecraft.rewardpro.dailyreward.DailyRewardChecker;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.DailyRewards;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DailyRewardsConfig {

    //Logic to create the default config if the file doesn't exist
    public void createDefaultFileIfMissing() {
        // An existing file is never rewritten here, even if keys are missing from it; defaults are
        // written only when the file is absent.
        if (getFile().exists() == false) {
            // Loading a file that does not exist gives an empty configuration, so with
            // copyDefaults(true) the save below writes exactly the header and defaults set here.
            FileConfiguration cfg = loadConfig();
            cfg.options().copyDefaults(true);
            cfg.options().header("==================================== #\n" +
                    "\n" +
                    "RewardPro " + RewardPro.pluginVersion + "\n" +
                    "A complete reward solution.\n" +
                    "(c) Sample Studio\n" +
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
                    "https://docs.example/rewardpro/dailyreward\n");
            addDefaultValues(cfg);

            try {
                // A write failure is only printed; the file stays missing, so the next call tries
                // again.
                cfg.save(getFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadDailyRewards() {
        FileConfiguration cfg = loadConfig();

        try {
            // Sections are read in order from DailyReward1 up to 45, one per slot 0 to 44, and the
            // first missing index ends the loop: with DailyReward1 to 3 and DailyReward5, only 1
            // to 3 are loaded.
            for (int i = 1; i <= 45; i++) {
                if (cfg.contains("DailyReward" + i + ".Slot")) {

                    int rewardSlot = cfg.getInt("DailyReward" + i + ".Slot");

                    // A slot outside 0..44 ends the load at this reward, and no later section is
                    // read.
                    if (rewardSlot > 44 || rewardSlot < 0) {
                        RewardPro.instance.getLogger().log(Level.WARNING, "\n\nYou can only use the Slots between 0 and 44!\n");
                        return;
                    }

                    // Stays null when the section has no ShiftClickPreviewCommands key, as for the
                    // default DailyReward8.
                    ArrayList<String> previewCommands = null;
                    if (cfg.contains("DailyReward" + i + ".ShiftClickPreviewCommands")) {
                        previewCommands = (ArrayList<String>) cfg.getList("DailyReward" + i + ".ShiftClickPreviewCommands");
                    }

                    // Other keys are read without presence checks, so a missing string key passes
                    // null and a missing number or flag passes 0 or false.
                    DailyRewards.getDailyRewardsList().add(new DailyRewards((ArrayList<String>) cfg.getList("DailyReward" + i + ".Commands"), previewCommands,
                            cfg.getInt("DailyReward" + i + ".Slot"),
                            cfg.getString("DailyReward" + i + ".ActiveItem"), cfg.getInt("DailyReward" + i + ".ActiveItemAmount"), cfg.getBoolean("DailyReward" + i + ".ActiveItemGlow"),
                            cfg.getString("DailyReward" + i + ".InactiveItem"), cfg.getInt("DailyReward" + i + ".InactiveItemAmount"), cfg.getBoolean("DailyReward" + i + ".InactiveItemGlow"),
                            cfg.getString("DailyReward" + i + ".Heading"), cfg.getString("DailyReward" + i + ".ActiveLore"), cfg.getString("DailyReward" + i + ".InactiveLore"),
                            cfg.getInt("DailyReward" + i + ".DaysUntilPlayerCanClaim"),
                            cfg.getString("DailyReward" + i + ".TimeToClaimFormat"), cfg.getString("DailyReward" + i + ".CanBeClaimedFormat"),
                            cfg.getString("DailyReward" + i + ".CanBeClaimedTomorrowFormat")));

                    // Assigned again, with the same value, for each loaded reward; if DailyReward1
                    // is absent this line is never reached and the field keeps its previous value.
                    DailyRewardChecker.resetAtMaxDays = cfg.getBoolean("DailyRewards.GeneralConfig.ResetRewardsAfterReachingMaxLevel");
                } else {
                    break;
                }
            }
        } catch (NullPointerException npe) {
            // A NullPointerException in the loop is only printed; rewards added before it stay in
            // the list and the reorder below still runs.
            npe.printStackTrace();
        }


        DailyRewards.reorderDailyRewards();
    }



    //Configfile Settings and functions
    public static File getFile() {
        // Relative path, resolved against the process working directory.
        return new File("plugins/RewardPro", "dailyReward.yml");
    }

    public static FileConfiguration loadConfig() {
        return YamlConfiguration.loadConfiguration(getFile());
    }

    private void addDefaultValues(FileConfiguration cfg) {
        cfg.addDefault("DailyRewards.GeneralConfig.ResetRewardsAfterReachingMaxLevel", true);

        // Seven rewards on slots 1 to 7, where reward i gets commands with i*100 and i*10 and is
        // claimable after i-1 days: reward 3 runs "coins add [Player] 300" and "coins add [Player]
        // 30" and needs 2 days.
        for (int i = 1; i <= 7; i++) {
            // The file is absent when this runs, so getStringList returns an empty list and the
            // default holds only the two commands added below.
            List<String> configCommands = cfg.getStringList("DailyReward" + i + ".Commands");
            configCommands.add("coins add [Player] " + (i * 100));
            configCommands.add("coins add [Player] " + (i * 10));
            cfg.addDefault("DailyReward" + i + ".Commands", configCommands);
            cfg.addDefault("DailyReward" + i + ".ShiftClickPreviewCommands", cfg.getStringList("DailyReward" + i + ".ShiftClickPreviewCommands"));
            cfg.addDefault("DailyReward" + i + ".Slot", i);
            // A spigotServerVersion at or above 1130 gets CHEST_MINECART; lower values get
            // STORAGE_MINECART.
            if (RewardPro.spigotServerVersion >= 1130) {
                cfg.addDefault("DailyReward" + i + ".ActiveItem", "CHEST_MINECART");
            } else {
                cfg.addDefault("DailyReward" + i + ".ActiveItem", "STORAGE_MINECART");
            }
            cfg.addDefault("DailyReward" + i + ".ActiveItemAmount", 1);
            cfg.addDefault("DailyReward" + i + ".ActiveItemGlow", true);
            cfg.addDefault("DailyReward" + i + ".InactiveItem", "MINECART");
            cfg.addDefault("DailyReward" + i + ".InactiveItemAmount", 1);
            cfg.addDefault("DailyReward" + i + ".InactiveItemGlow", false);
            cfg.addDefault("DailyReward" + i + ".Heading", "&6Reward Day #" + i);
            cfg.addDefault("DailyReward" + i + ".ActiveLore", "&7Join this server every day;&7You get every day a bigger reward!;");
            cfg.addDefault("DailyReward" + i + ".InactiveLore", "&8You joined some days in a row;&8so get now a bigger reward!;;&7Checkout the following rewards.");
            cfg.addDefault("DailyReward" + i + ".DaysUntilPlayerCanClaim", i - 1);
            cfg.addDefault("DailyReward" + i + ".TimeToClaimFormat", "&8You can claim this reward in &7%days &8days.");
            cfg.addDefault("DailyReward" + i + ".CanBeClaimedFormat", "&aYou get this reward today!");
            cfg.addDefault("DailyReward" + i + ".CanBeClaimedTomorrowFormat", "&8You get this reward tomorrow!");

        }

        //Add one reward that is placed in the middle
        List<String> configCommands = cfg.getStringList("DailyReward8.Commands");
        configCommands.add("eco give [Player] 800");
        cfg.addDefault("DailyReward8.Commands", configCommands);
        // The eighth reward sits on slot 13, away from slots 1 to 7; unlike them it has no
        // ShiftClickPreviewCommands default and needs 8 days instead of following the i-1 pattern.
        cfg.addDefault("DailyReward8.Slot", 13);
        if (RewardPro.spigotServerVersion >= 1130) {
            cfg.addDefault("DailyReward8.ActiveItem", "CHEST_MINECART");
        } else {
            cfg.addDefault("DailyReward8.ActiveItem", "STORAGE_MINECART");
        }
        cfg.addDefault("DailyReward8.ActiveItemAmount", 1);
        cfg.addDefault("DailyReward8.ActiveItemGlow", true);
        cfg.addDefault("DailyReward8.InactiveItem", "MINECART");
        cfg.addDefault("DailyReward8.InactiveItemAmount", 1);
        cfg.addDefault("DailyReward8.InactiveItemGlow", false);
        cfg.addDefault("DailyReward8.Heading", "&6Reward Day #8");
        cfg.addDefault("DailyReward8.ActiveLore", "&7Join this server every day;&7You get every day a bigger reward!");
        cfg.addDefault("DailyReward8.InactiveLore", "&8You joined some days in a row;&8so get now a bigger reward!;;&7Checkout the following rewards.");
        cfg.addDefault("DailyReward8.DaysUntilPlayerCanClaim", 8);
        cfg.addDefault("DailyReward8.TimeToClaimFormat", "&8You can claim this reward in &7%days &8days.");
        cfg.addDefault("DailyReward8.CanBeClaimedFormat", "&aYou get this reward today!");
        cfg.addDefault("DailyReward8.CanBeClaimedTomorrowFormat", "&8You get this reward tomorrow!");
    }
}
