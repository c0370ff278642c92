/*
 * Runs the RewardPro commands by name. It first rejects friendpromote, presentman and rewardpro
 * for senders without op or rewardpro.admin. onlineplayer and every non-bungee form of rewardpro
 * are answered for any sender, including the console. The remaining commands need a player, and
 * each opens a menu or calls the function behind it. An SQLException from any branch is caught in
 * one place, reported to the sender and logged. All replies go through sendText, which formats &
 * colours and, for players, the placeholders.
 */
package com.zentenia.minecraft.rewardpro.mainclasses;

import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.rewardpro.bungee.playtime.BungeeMessenger;
import com.zentenia.minecraft.rewardpro.bungee.playtime.BungeeRewardCommand;
import com.zentenia.minecraft.rewardpro.bungee.playtime.PlayTimeRewardsMenu;
import com.zentenia.minecraft.rewardpro.config.PresentmanLoader;
import com.zentenia.minecraft.rewardpro.dailyreward.DailyRewardGui;
import com.zentenia.minecraft.rewardpro.database.PlayerRecords;
import com.zentenia.minecraft.rewardpro.messages.FriendMessages;
import com.zentenia.minecraft.rewardpro.messages.GeneralMessages;
import com.zentenia.minecraft.rewardpro.messages.PresentMessages;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;
import com.zentenia.minecraft.rewardpro.presentman.PresentmanManager;
import com.zentenia.minecraft.rewardpro.presentman.SpawnMenu;
import com.zentenia.minecraft.rewardpro.presentman.SpawnMenuListener;
import com.zentenia.minecraft.rewardpro.referral.FriendReferCommand;
import com.zentenia.minecraft.rewardpro.referral.ReferMenu;

import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Executor of the nine RewardPro commands; each one hands on to the menu or function behind it.
 */
public class PlayerCommandHandler implements CommandExecutor, Listener {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-cased so every comparison below can use lower-case names.
        String cmd = command.getName().toLowerCase();

        // admin commands
        if ((cmd.equals("friendpromote") || cmd.equals("presentman") || cmd.equals("rewardpro"))
                && !(sender.isOp() || sender.hasPermission("rewardpro.admin"))) {
            // Returning true stops Bukkit from printing the command's usage text.
            sendText(sender, RewardPro.prefix + GeneralMessages.noPermission);
            return true;
        }

        try {
            // these two also work from the console
            if (cmd.equals("onlineplayer")) {
                // Names come from the player records in the database, so an SQLException here ends
                // in the catch below.
                Object[] names = PlayerRecords.getPlayersJoinedWithin(24);
                sendText(sender, RewardPro.prefix + GeneralMessages.playerOnlineDb + " " + GeneralMessages.playerOnlineLast24);
                for (Object name : names) {
                    sendText(sender, "&7- &f" + name);
                }
                return true;
            }
            // Reload, debug and the bare command are handled here for any sender; only the bungee
            // form falls through to the player check.
            if (cmd.equals("rewardpro") && !(args.length > 0 && args[0].equalsIgnoreCase("bungee"))) {
                onRewardProCommand(sender, args);
                return true;
            }

            // Every command below needs a player.
            if (!(sender instanceof Player)) {
                sender.sendMessage(RewardPro.prefixConsole + "This command can only be used by a player.");
                return true;
            }
            Player player = (Player) sender;

            switch (cmd) {
                case "daily":
                    new DailyRewardGui(player);
                    break;
                case "reward":
                case "rewards":
                    new SpawnMenu(player, null);
                    break;
                case "playtime":
                    // Without the addon, the message goes only to the console, and the player gets
                    // no reply.
                    if (BungeeMessenger.addonAvailable) {
                        new PlayTimeRewardsMenu(player);
                    } else {
                        Bukkit.getConsoleSender().sendMessage(BungeeMessenger.MISSING_ADDON_MESSAGE);
                    }
                    break;
                case "friendrefer":
                    // The friend's name is expected as the first argument.
                    if (args.length < 1) {
                        sendText(player, RewardPro.prefix + "&7/friendrefer NAME");
                    } else {
                        FriendReferCommand.referPlayer(args[0], player);
                    }
                    break;
                case "friendpromote":
                    // The player's record is null until it is loaded, so the player gets a loading
                    // message instead of the menu.
                    RewardProPlayer rpp = RewardProPlayer.getRewardPlayerList().get(player.getUniqueId());
                    if (rpp == null) {
                        sendText(player, RewardPro.prefix + PresentMessages.loadingData);
                    } else {
                        new ReferMenu(rpp, FriendMessages.choiceGuiTitleAdmin);
                    }
                    break;
                case "presentman":
                    if (args.length > 0 && args[0].equalsIgnoreCase("remove")) {
                        // This static flag is shared by everyone, so one admin's toggle changes
                        // what right-clicking a presentman does for all players.
                        PresentmanManager.removeOnInteract = !PresentmanManager.removeOnInteract;
                        sendText(player, RewardPro.prefix + (PresentmanManager.removeOnInteract
                                ? "&cRemove mode on: &7right-click a presentman to remove it."
                                : "&aRemove mode off: &7a right-click opens the presentman menu."));
                    } else {
                        new SpawnMenuListener(player, null);
                    }
                    break;
                case "rewardpro":
                    // only "bungee SERVER STORE COMMAND..." gets here
                    if (args.length < 4) {
                        sendText(player, RewardPro.prefix + "&7/rewardpro bungee SERVER STORE COMMAND...");
                    } else {
                        new BungeeRewardCommand(player, args);
                    }
                    break;
                default:
                    // Returning false for an unknown name lets Bukkit show the command's usage.
                    return false;
            }
        } catch (SQLException e) {
            // The sender gets a general message, while the log keeps the exception.
            sendText(sender, RewardPro.prefix + PresentMessages.databaseError);
            RewardPro.instance.getLogger().log(Level.WARNING, PlayerCommandHandler.class.getName() + " Database Error", e);
        }
        return true;
    }

    private void onRewardProCommand(CommandSender sender, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            RewardPro.readConfigs(true);
            sendText(sender, RewardPro.prefix + "&aAll config files have been reloaded.");
        } else if (args.length > 0 && args[0].equalsIgnoreCase("debug")) {
            // written to config.yml, then applied to the running plugin
            RewardPro.isDebug = !RewardPro.isDebug;
            // The presentman loader gets the new flag so its own debug output follows the toggle.
            PresentmanLoader.setDebugMode(RewardPro.isDebug);
            // FINE lets debug log lines through, while INFO hides them.
            RewardPro.instance.getLogger().setLevel(RewardPro.isDebug ? Level.FINE : Level.INFO);
            sendText(sender, RewardPro.prefix + "&7Debug mode: " + (RewardPro.isDebug ? "&aon" : "&coff"));
        } else {
            // Any other argument, or none, shows the version and the accepted forms.
            sendText(sender, RewardPro.prefix + "&7RewardPro version &f" + RewardPro.pluginVersion
                    + " &8(/rewardpro reload | debug | bungee SERVER STORE COMMAND...)");
        }
    }

    private void sendText(CommandSender sender, String text) {
        // Players get their placeholders filled in. The console uses the constructor without a
        // player, which only formats colours and leaves placeholders as they are.
        if (sender instanceof Player) {
            new PrepareStringWithPlayeHolders((Player) sender, text).sendChatMessage();
        } else {
            sender.sendMessage(new PrepareStringWithPlayeHolders(text).getFormattedMessage());
        }
    }
}
