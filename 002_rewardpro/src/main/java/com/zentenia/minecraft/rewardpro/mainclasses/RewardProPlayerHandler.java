/*
 * Keeps the shared in-memory map of RewardProPlayer records in step with the database. Loads and
 * saves in this class are queued on one daemon scheduler thread, so they run one at a time and off
 * the server thread; the update notice is passed back to the server thread. A join reloads the
 * player two seconds later, and a quit saves the player and then drops the record. A timer saves
 * and reloads all loaded players every 15 minutes, and plugin stop saves everyone, drains the
 * queue and closes the database.
 */
package com.zentenia.minecraft.rewardpro.mainclasses;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.rewardpro.addons.voting.VotingConfig;
import com.zentenia.minecraft.rewardpro.dailyreward.DailyRewardChecker;
import com.zentenia.minecraft.rewardpro.database.PlayerRecords;
import com.zentenia.minecraft.rewardpro.messages.DailyRewardMessages;
import com.zentenia.minecraft.rewardpro.messages.FriendMessages;
import com.zentenia.minecraft.rewardpro.referral.ReferMenu;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Klasse die während der Laufzeit alle Spieler Informationen die gebraucht
 * werden kümmert
 *
 */
public class RewardProPlayerHandler {

    // daemon thread with a fixed name
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setDaemon(true).setNameFormat("rewardpro-scheduler").build());

    /**
     * onlyReload true, used for timer and startup reloads, suppresses only the daily-reward chat
     * prompt; the refer menu and the update notice still follow.
     */
    public void doOnPlayerJoin(Player player, boolean onlyReload) {

        // The delayed task runs on the handler thread, after any save for this player that was
        // queued earlier.
        scheduler.schedule(() -> {

            try {

                // Spieler wird aus der Liste gelöscht, da dieser neu geladen werden muss
                if (RewardProPlayer.getRewardPlayerList().containsKey(player.getUniqueId())) {
                    // The old record is removed before loading, so if loadPlayer returns null or
                    // throws, the player has no record until the next load.
                    RewardProPlayer.getRewardPlayerList().remove(player.getUniqueId());
                }

                // load the player from database
                RewardProPlayer rewardProPlayer = PlayerRecords.loadPlayer(player.getUniqueId(), player.getName());

					/*
					 * Speichert den Spieler nur wenn dieser nicht null ist
					 */
                if (rewardProPlayer != null) {

                    rewardProPlayer.setBukkitPlayer(player);
                    RewardProPlayer.getRewardPlayerList().put(player.getUniqueId(), rewardProPlayer);

                    if (DailyRewardChecker.announceOnJoin && DailyRewardChecker.canClaimToday(rewardProPlayer)
                            && !onlyReload) {
                        new PrepareStringWithPlayeHolders(player,
                                RewardPro.prefix + DailyRewardMessages.claimYourReward).sendChatMessage();
                    }

                    if (RewardPro.isReferSystem) {
                        /*
                         * Prüft ob schon Online auf einen Friend gwartet wird
                         */
                        if (rewardProPlayer.getRecommendation().getIDVoting() == -1
                                && rewardProPlayer.getRecommendation().getIDFriend() == 0) {
                            new ReferMenu(rewardProPlayer, FriendMessages.choiceGuiTitlePlayer);
                        }
                    }

                }


            } catch (SQLException e) {
                // A failed load is only printed; the update check below still runs.
                e.printStackTrace();
            }

            /*
             * Prüft ob es eine neue Update gibt
             */
            if (player.isOp() && RewardPro.pluginNeedUpdate || player.hasPermission("rewardpro.update")
                    && RewardPro.pluginNeedUpdate) {
                Bukkit.getScheduler().runTask(RewardPro.instance, () -> {
                    new PrepareStringWithPlayeHolders(player,
                            RewardPro.prefix
                                    + "&7RewardPro is not up to Date! \n&7Please download the new Version here: \n&chttps://www.spigotmc.org/resources/update.24346/")
                            .sendChatMessage();
                });

            }

        }, 2, TimeUnit.SECONDS);

    }

    public void doOnPlayerDisconnect(RewardProPlayer player) {

        // execute queues the task with no delay, but it still waits behind tasks already due on
        // the thread; the record is saved before it leaves the map.
        scheduler.execute(() -> {

            doSavePlayer(player);

            // Spieler daten werden aus der Liste entfernt, weil dieser Disconnected
            RewardProPlayer.getRewardPlayerList().remove(player.getBukkitPlayer().getUniqueId());

        });
    }

    public void doSavePlayer(RewardProPlayer player) {

        // Runs on the calling thread and writes only the parts flagged as claimed; each failed row
        // write is printed and the loop moves on.
        if (player.isDidPlayerClaimDailyReward()) {

            boolean isResetDone = false;

            if (player.isDoResetOfDailyRewards()) {
                // Claimed dates are inserted again only when this delete reports success;
                // otherwise the existing rows are just marked collected.
                isResetDone = PlayerRecords.deleteDailyRewards(player.getRewardProPlayerID());
            }

            Iterator<String> it = player.getDailyRewardClaimed().keySet().iterator();
            while (it.hasNext()) {
                String checkDate = it.next();

                // Dates mapped to false, such as the day-switch entry added in
                // doSaveAllPlayerData, are skipped.
                if (player.getDailyRewardClaimed().get(checkDate)) {
                    try {

                        if (isResetDone) {
                            PlayerRecords.insertDailyReward(player.getRewardProPlayerID(), checkDate);
                        }

                        PlayerRecords.markRewardCollected(player.getRewardProPlayerID(), checkDate);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        if (player.isDidPlayerClaimPresentReward()) {

            // slot -> timestamp
            Iterator<Integer> it = player.getPresentManRewards().keySet().iterator();

            while (it.hasNext()) {

                int slotID = it.next();
                long timestamp = player.getPresentManRewards().get(slotID);

                try {
                    // Every slot in the map is written with its timestamp.
                    PlayerRecords.savePresent(player.getRewardProPlayerID(), slotID, timestamp);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

        }

        if (VotingConfig.isVotingEnabled() && player.getVotings() != null
                && player.getVotings().getLastVoting() != null) {

            // Votes are written only when the last vote falls on today's date as dateFormat prints
            // it; a vote from yesterday is not written here.
            if (DailyRewardChecker.dateFormat.format(player.getVotings().getLastVoting())
                    .equals(DailyRewardChecker.dateFormat.format(new Date()))) {

                try {
                    PlayerRecords.saveVoting(player.getVotings(), player.getRewardProPlayerID());
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * The day the timer last saw, truncated by formatting and then parsing with dateFormat; used
     * to notice a change of date between saves.
     */
    private static Date lastDate = null;

    public void startUpdatingTimer() {

        try {
            lastDate = DailyRewardChecker.dateFormat.parse(DailyRewardChecker.dateFormat.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The first run comes 15 minutes after start, then every 15 minutes; with nobody online
        // the run is skipped and the map is kept.
        scheduler.scheduleAtFixedRate(() -> {

            if (Bukkit.getOnlinePlayers().size() > 0) {
                doSaveAllPlayerData(true);
            }

        }, 15, 15, TimeUnit.MINUTES);

    }

    /**
     * Saves every loaded player and reloads them if requested.
     *
     */
    private void doSaveAllPlayerData(boolean loadAgain) {

        RewardPro.instance.getLogger().info("Save all player data in database, ...");

        boolean doDailySwitchUpdate = false;

        // The day-switch entry is added only when checkOnJoin is on and the date is later than
        // lastDate. Example: with lastDate on the 10th, a run on the 11th sets lastDate to the
        // 11th and adds a false entry for the 11th to each player lacking one; later runs that day
        // add nothing.
        if (DailyRewardChecker.checkOnJoin) {

            try {
                Date currentDate = DailyRewardChecker.dateFormat.parse(DailyRewardChecker.dateFormat.format(new Date()));

                // If startUpdatingTimer never set lastDate, no day switch is detected.
                if (lastDate != null && currentDate.after(lastDate)) {
                    lastDate = currentDate;
                    doDailySwitchUpdate = true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        Iterator<RewardProPlayer> it = RewardProPlayer.getRewardPlayerList().values().iterator();
        while (it.hasNext()) {

            RewardProPlayer rpp = it.next();

            if (doDailySwitchUpdate) {
                String dailySwitch = DailyRewardChecker.dateFormat.format(lastDate);
                if (!rpp.getDailyRewardClaimed().containsKey(dailySwitch)) {
                    rpp.getDailyRewardClaimed().put(DailyRewardChecker.dateFormat.format(lastDate), false);
                }
            }

            // Each save is queued, not run here, and the queued task keeps its own reference, so
            // clearing the map below does not lose the record.
            doOnPlayerDisconnect(rpp);
        }

        // The map stays empty until the reload puts players back about seven seconds later: five
        // seconds before the reload task and two more for each join load.
        RewardProPlayer.getRewardPlayerList().clear();

        if (loadAgain) {
            doLoadAllPlayerData();
        }
    }


    public void doSaveDataOnPluginStop() {
        // Saves without reloading, so no new load tasks are queued before shutdown.
        doSaveAllPlayerData(false);

        try {

            // The saves run on this handler's thread: it takes no new tasks, and the connection
            // closes once the queued saves are done.
            scheduler.shutdown();
            // A timeout makes awaitTermination return false, and the database is still
            // disconnected; only an interrupt skips the disconnect and logs the warning.
            scheduler.awaitTermination(1, TimeUnit.MINUTES);

            RewardPro.instance.getLogger().info("Disconnect from database.");
            RewardPro.dbHa.disconnect();

        } catch (InterruptedException e) {
            RewardPro.instance.getLogger().warning("Maybe not all data have been saved!");
        }

    }

    // lädt die Informationen aller Online-Spieler
    public void doLoadAllPlayerData() {

        // Each online player goes through doOnPlayerJoin with onlyReload true, which adds its own
        // two-second delay.
        scheduler.schedule(() -> {

            RewardPro.instance.getLogger().info("Loading complete player informations from database, ...");

            if (!Bukkit.getOnlinePlayers().isEmpty()) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    doOnPlayerJoin(player, true);
                }
            }

        }, 5, TimeUnit.SECONDS);

    }

}
