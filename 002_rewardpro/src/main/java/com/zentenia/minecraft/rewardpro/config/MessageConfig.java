/*
 * Keeps the plugin's chat and menu texts in a YAML file under plugins/RewardPro.
 * saveDefaultMessages registers the current values of the static fields in the four message
 * classes as defaults and saves them, so every key ends up in the file. loadMessages reads the
 * same keys back into those fields. Each method loads the file from disk again through
 * loadMessageConfig rather than sharing one loaded instance. saveDefaultMessages must run first,
 * because loadMessages registers no defaults, so any key missing from the file becomes null in its
 * field.
 */
package com.zentenia.minecraft.rewardpro.config;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.messages.DailyRewardMessages;
import com.zentenia.minecraft.rewardpro.messages.FriendMessages;
import com.zentenia.minecraft.rewardpro.messages.GeneralMessages;
import com.zentenia.minecraft.rewardpro.messages.PresentMessages;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessageConfig {

    /**
     * Keys already in the file keep the values set there; only paths the file lacks receive the
     * field values as they are at the moment of the call.
     */
    public void saveDefaultMessages() {
        // Bukkit returns an empty configuration when the file is missing or cannot be read, so on
        // a first run every value comes from the defaults below.
        FileConfiguration cfg = loadMessageConfig();

        try {
            // With copyDefaults on, the defaults registered below are included when the
            // configuration is saved, for every path the file does not already set.
            cfg.options().copyDefaults(true);
            // Written as the comment block at the top of the saved YAML; it embeds the running
            // plugin version on each save.
            cfg.options().header(""
                    + "==================================== #"
                    + "\n"
                    + "\nRewardPro " + RewardPro.pluginVersion
                    + "\nA complete reward solution."
                    + "\n(c) ExampleStudio"
                    + "\n"
                    + "\n==================================== #"
                    + "\n"
                    + "\nThank you for using the plugin! "
                    + "\nIf you like the plugin, please rate it with 5 stars on SpigotMc!"
                    + "\n"
                    + "\n==================================== #"
                    + "\n          Settings "
                    + "\n==================================== #"
                    + "\nYou see the full documentation of this file here: "
                    + "\nhttps://docs.example/messages"
                    + "\n");
            // These key paths must match the ones read in loadMessages; a dotted path such as
            // Choice.GuiTitle.Player becomes nested sections in the YAML.
            cfg.addDefault("noPermission", GeneralMessages.noPermission);
            cfg.addDefault("creditReward", GeneralMessages.creditReward);
            
            cfg.addDefault("Choice.GuiTitle.Player", FriendMessages.choiceGuiTitlePlayer);
            cfg.addDefault("Choice.GuiTitle.Admin", FriendMessages.choiceGuiTitleAdmin);
            cfg.addDefault("Choice.GuiTitle.NumberOfPlayers", FriendMessages.choiceGuiTitleNumberOfPlayers);
            cfg.addDefault("Choice.answer", FriendMessages.choiceAnswer);
            
            cfg.addDefault("PlayerOnline.DB", GeneralMessages.playerOnlineDb);
            cfg.addDefault("PlayerOnline.last24", GeneralMessages.playerOnlineLast24);
            
            cfg.addDefault("Friend.answer", FriendMessages.friendAnswer);
            cfg.addDefault("Friend.ownName", FriendMessages.ownName);
            cfg.addDefault("Friend.notExists", FriendMessages.notExists);
            cfg.addDefault("Friend.thank", FriendMessages.thank);
            cfg.addDefault("Friend.already", FriendMessages.already);

            cfg.addDefault("Present.cooldown", PresentMessages.cooldown);
            cfg.addDefault("Present.availableTime", PresentMessages.availableTime);
            cfg.addDefault("Present.right", PresentMessages.right);
            cfg.addDefault("Present.wrong", PresentMessages.wrong);
            cfg.addDefault("Present.databaseError", PresentMessages.databaseError);
            cfg.addDefault("Present.loadingData", PresentMessages.loadingData);
            
            cfg.addDefault("DailyReward.UIHeading", DailyRewardMessages.uiHeading);
            cfg.addDefault("DailyReward.CanNotClaimReward", DailyRewardMessages.canNotClaimReward);
            cfg.addDefault("DailyReward.ClaimYourReward", DailyRewardMessages.claimYourReward);
            cfg.addDefault("DailyReward.IPDeny", DailyRewardMessages.ipDeny);

            cfg.addDefault("MenuControl.Back", GeneralMessages.menuBack);
            cfg.addDefault("MenuControl.NextPage", GeneralMessages.menuNextPage);

            // An IOException from the write is only printed and not passed to the caller, so
            // startup goes on either way.
            cfg.save(getMessageFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File getMessageFile() {
        // Relative path, resolved against the working directory of the server process; a new File
        // is built on each call.
        return new File("plugins/RewardPro", "message.yml");
    }

    public static FileConfiguration loadMessageConfig() {
        // Reads the disk on every call, so edits to the file are picked up the next time either
        // method runs.
        return YamlConfiguration.loadConfiguration(getMessageFile());
    }

    /**
     * Overwrites the shared static message fields that other classes read when they send text.
     * getString gives null for any key absent from the file, since this freshly loaded
     * configuration carries no defaults.
     */
    public void loadMessages() {
        FileConfiguration cfg = loadMessageConfig();
        
        DailyRewardMessages.claimYourReward = cfg.getString("DailyReward.ClaimYourReward");
        DailyRewardMessages.canNotClaimReward = cfg.getString("DailyReward.CanNotClaimReward");
        DailyRewardMessages.ipDeny = cfg.getString("DailyReward.IPDeny");
        DailyRewardMessages.uiHeading = cfg.getString("DailyReward.UIHeading");
        
        PresentMessages.cooldown = cfg.getString("Present.cooldown");
        PresentMessages.availableTime = cfg.getString("Present.availableTime");
        PresentMessages.right = cfg.getString("Present.right");
        PresentMessages.wrong = cfg.getString("Present.wrong");
        PresentMessages.databaseError = cfg.getString("Present.databaseError");
        PresentMessages.loadingData = cfg.getString("Present.loadingData");

        FriendMessages.friendAnswer = cfg.getString("Friend.answer");
        FriendMessages.ownName = cfg.getString("Friend.ownName");
        FriendMessages.notExists = cfg.getString("Friend.notExists");
        FriendMessages.thank = cfg.getString("Friend.thank");
        FriendMessages.already = cfg.getString("Friend.already");
        
        FriendMessages.choiceGuiTitlePlayer = cfg.getString("Choice.GuiTitle.Player");
        FriendMessages.choiceGuiTitleAdmin = cfg.getString("Choice.GuiTitle.Admin");
        FriendMessages.choiceGuiTitleNumberOfPlayers = cfg.getString("Choice.GuiTitle.NumberOfPlayers");
        FriendMessages.choiceAnswer = cfg.getString("Choice.answer");

        GeneralMessages.noPermission = cfg.getString("noPermission");
        GeneralMessages.playerOnlineDb = cfg.getString("PlayerOnline.DB");
        GeneralMessages.playerOnlineLast24 = cfg.getString("PlayerOnline.last24");
        GeneralMessages.menuBack = cfg.getString("MenuControl.Back");
        GeneralMessages.menuNextPage = cfg.getString("MenuControl.NextPage");
        GeneralMessages.creditReward = cfg.getString("creditReward");
    }
}
