/*
 * Maintains the main settings file plugins/RewardPro/config.yml. writeDefaults fills in any
 * missing keys and saves. applySettings then reads the file, copies each value into static fields
 * on other classes, and builds the REST web server when it is enabled. setDebugMode rewrites the
 * single debug key. applySettings expects writeDefaults to have run first, since absent keys read
 * as false, 0 or null.
 */
package com.zentenia.minecraft.rewardpro.config;

import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.rewardpro.bungee.playtime.BungeeMessenger;
import com.zentenia.minecraft.rewardpro.addons.voting.VotingConfig;
import com.zentenia.minecraft.rewardpro.dailyreward.DailyRewardChecker;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.presentman.PresentmanManager;
import com.zentenia.minecraft.rewardpro.presentman.SpawnMenu;
import com.zentenia.minecraft.rewardpro.webapi.ApiRequestProcessor;
import com.zentenia.minecraft.rewardpro.webapi.WebServer;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PresentmanLoader {

    //Configfile Settings and functions
    public void writeDefaults() {
        //Load Config and write default settings
        FileConfiguration cfg = loadConfig();
        // With copyDefaults(true), each value already in the file is kept and only missing keys
        // are added, so running this on every start leaves user edits in place.
        cfg.options().copyDefaults(true);
        cfg.options().header("" +
                "==================================== #\n" +
                "\n" +
                "RewardPro " + RewardPro.pluginVersion + "\n" +
                "A complete reward solution.\n" +
                "(c) Sample Author\n" +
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
                "https://docs.example/rewardpro/config\n");
        cfg.addDefault("Prefix", "&0[&3RewardPro&0]&f");
        cfg.addDefault("DefaultPresentManName", "&3&lPresent Man");
        cfg.addDefault("Function.ReferSystem", false);
        cfg.addDefault("Function.CheckUpdate", true);
        cfg.addDefault("Function.Debug", false);
        cfg.addDefault("Function.RespawnPresentMan", false);
        cfg.addDefault("Function.DailyRewards.Enable", true);
        cfg.addDefault("Function.DailyRewards.AnnounceDailyRewardOnJoin", true);
        cfg.addDefault("Function.DailyRewards.IPChecker", false);
        cfg.addDefault("Function.RESTfulAPI.Enable", false);
        // A new random UUID is made on every call, but it is saved only when the key is absent, so
        // a file keeps the key and password generated on its first write.
        cfg.addDefault("Function.RESTfulAPI.APIKey", UUID.randomUUID().toString());
        cfg.addDefault("Function.RESTfulAPI.APIPassword", UUID.randomUUID().toString());
        cfg.addDefault("Function.RESTfulAPI.Port", 4578);

        cfg.addDefault("RewardProAddOns.Bungee", false);
        cfg.addDefault("RewardProAddOns.Voting", false);

        try {
            cfg.save(getFile());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void applySettings() {
        FileConfiguration cfg = loadConfig();

        //Apply loaded Settings
        RewardPro.prefix = new PrepareStringWithPlayeHolders(null, cfg.getString("Prefix") + " ").getFormattedMessage();
        SpawnMenu.defaultPresentManName = new PrepareStringWithPlayeHolders(null, cfg.getString("DefaultPresentManName")).getFormattedMessage();


        DailyRewardChecker.checkOnJoin = cfg.getBoolean("Function.DailyRewards.Enable");
        DailyRewardChecker.announceOnJoin = cfg.getBoolean("Function.DailyRewards.AnnounceDailyRewardOnJoin");
        DailyRewardChecker.ipCheckEnabled = cfg.getBoolean("Function.DailyRewards.IPChecker");

        RewardPro.isReferSystem = cfg.getBoolean("Function.ReferSystem");
        RewardPro.isDebug = cfg.getBoolean("Function.Debug");
        RewardPro.isCheckUpdate = cfg.getBoolean("Function.CheckUpdate");
        // The RespawnPresentMan key is what sets removeEntitiesOnShutdown.
        PresentmanManager.removeEntitiesOnShutdown = cfg.getBoolean("Function.RespawnPresentMan");

        BungeeMessenger.addonAvailable = cfg.getBoolean("RewardProAddOns.Bungee");
        // Once VotingConfig.isVotingEnabled has failed its plugin check, it keeps returning false,
        // so turning this flag on again in a later call has no effect.
        VotingConfig.enabled = cfg.getBoolean("RewardProAddOns.Voting");

        //Start the API if enabled
        if (cfg.getBoolean("Function.RESTfulAPI.Enable")) {
            // The port goes into a static field rather than the constructor, so it is assigned
            // before the server is built.
            WebServer.port = cfg.getInt("Function.RESTfulAPI.Port");
            ApiRequestProcessor processor = new ApiRequestProcessor(cfg.getString("Function.RESTfulAPI.APIKey"), cfg.getString("Function.RESTfulAPI.APIPassword"));
            try {
                new WebServer(processor);
            } catch (IOException e) {
                // If the server cannot be created, the error is only printed and applySettings
                // returns normally without the API.
                e.printStackTrace();
            }
        }
    }

    public static void setDebugMode(boolean isDebug) {
        FileConfiguration cfg = loadConfig();
        // Only the file changes; RewardPro.isDebug is set by applySettings, so it reflects this
        // value only after that runs again.
        cfg.set("Function.Debug", isDebug);

        try {
            cfg.save(getFile());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    //Configfile Settings and functions
    public static File getFile() {
        // Relative path, resolved against the process working directory; loadConfig reads it fresh
        // from disk on each call.
        return new File("plugins/RewardPro", "config.yml");
    }

    public static FileConfiguration loadConfig() {
        return YamlConfiguration.loadConfiguration(getFile());
    }
}
