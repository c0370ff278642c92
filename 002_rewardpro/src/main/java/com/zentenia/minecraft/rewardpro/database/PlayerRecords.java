/*
 * Loads a full RewardProPlayer from the database and persists its parts: join times, friend
 * choice, daily reward streak, present times, voting totals and playtime rewards. loadPlayer is
 * the entry point: it creates the player row on first sight, updates the last join, then assembles
 * the results of loadDailyRewards, loadPresents and loadVoting, plus playtime rewards when
 * BungeeMessenger.addonAvailable is set. loadDailyRewards also writes, inserting today's row and
 * resetting broken streaks, so loading has side effects. The shared dateFormat fixes day strings
 * as yyyy-MM-dd for both writing and parsing.
 */
package com.zentenia.minecraft.rewardpro.database;

import com.google.common.collect.Lists;
import com.zentenia.minecraft.rewardpro.bungee.playtime.BungeeMessenger;
import com.zentenia.minecraft.rewardpro.bungee.playtime.PlayTimeRewardsLoader;
import com.zentenia.minecraft.rewardpro.addons.voting.VotingConfig;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.PlayTimeRewards;
import com.zentenia.minecraft.rewardpro.model.PresentmanItems;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayerRecommendation;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayerVoting;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class PlayerRecords {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Shared by the voting, present and daily reward code; its pattern must match how Day and
     * votingDate values are read back.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

    /**
     * Returns null when the connection is closed. For an unknown UUID without the Bungee addon it
     * inserts the player, waits 500 ms and calls itself again, so the second pass finds the new
     * row.
     */
    public static RewardProPlayer loadPlayer(UUID playerUUID, String playerName) throws SQLException {
        if (!RewardPro.dbHa.con.isClosed()) {
            String uuidString = playerUUID.toString();
            String name;
            int id;
            int idFriend = 0;
            int votingId = -1;
            Long lastLogin;
            Long firstJoin;
            Long currentMills = System.currentTimeMillis();

            HashMap<String, Object> playerFromDB = RewardPro.dbHa.selectSqlStatement("Select RewardPro_Player.ID AS PlayerID, " +
                    "Name, LastJoin, FirstJoin, IDFriend, IDVoting from RewardPro_Player " +
                    "left join RewardPro_Friend on RewardPro_Player.ID = RewardPro_Friend.IDRecommendation WHERE UUID='" + uuidString + "'", Lists.newArrayList("PlayerID", "Name", "LastJoin", "FirstJoin", "IDFriend", "IDVoting"));
            if (playerFromDB.get("PlayerID") == null && !BungeeMessenger.addonAvailable) {
                try {
                    upsertPlayer(uuidString, currentMills, playerName, true);
                    Thread.sleep(500);
                    return loadPlayer(playerUUID, playerName);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            // playerFromDB was read before this update, so the returned name and lastLogin are the
            // stored values from the previous join, not currentMills or the new name.
            upsertPlayer(uuidString, currentMills, playerName, false);
            name = (String) playerFromDB.get("Name");
            id = (int) playerFromDB.get("PlayerID");
            if (playerFromDB.get("IDFriend") != null) {
                idFriend = (Integer) playerFromDB.get("IDFriend");
            }
            if (playerFromDB.get("IDVoting") != null) {
                votingId = (Integer) playerFromDB.get("IDVoting");
            }
            // Join times are written as strings, but the driver may hand them back as Long; if
            // either is a Long both are cast, otherwise both are parsed from text.
            if (playerFromDB.get("LastJoin") instanceof Long || playerFromDB.get("FirstJoin") instanceof Long) {
                lastLogin = (Long) playerFromDB.get("LastJoin");
                firstJoin = (Long) playerFromDB.get("FirstJoin");
            } else {
                lastLogin = Long.valueOf((String) playerFromDB.get("LastJoin"));
                firstJoin = Long.valueOf((String) playerFromDB.get("FirstJoin"));
            }

            HashMap<String, Boolean> dailyRewards = loadDailyRewards(id);
            HashMap<Integer, Long> presentRewards = loadPresents(id);
            PlayTimeRewards playTimeReward = null;
            if (BungeeMessenger.addonAvailable) {
                playTimeReward = PlayTimeRewardsLoader.loadPlayTimeRewards(id);
            }
            // loadVoting gives null when voting is disabled or its query fails, and playTimeReward
            // stays null without the Bungee addon.
            return new RewardProPlayer(presentRewards, dailyRewards, loadVoting(id), new RewardProPlayerRecommendation(idFriend, votingId), id, name, lastLogin, firstJoin, null, playTimeReward);
        }
        return null;
    }

    /**
     * isNewUser picks an insert with both join times set to unixTime, or an update of LastJoin and
     * Name only, which keeps FirstJoin.
     */
    private static void upsertPlayer(String uuidString, long unixTime, String playername, boolean isNewUser) throws SQLException {
        // Player is new
        if (isNewUser) {
            RewardPro.dbHa.updateSqlStatement(
                    "INSERT INTO RewardPro_Player (UUID,Name,LastJoin,FirstJoin) VALUES (?, ?, ?, ?)",
                    uuidString, playername, String.valueOf(unixTime), String.valueOf(unixTime)
            );
        } else {
            // Player has been in db
            RewardPro.dbHa.updateSqlStatement(
                    "UPDATE RewardPro_Player SET LastJoin=?, Name=? WHERE UUID=?", String.valueOf(unixTime), playername, uuidString
            );
        }
    }

    private static void insertTodayDailyReward(int rewardProID) throws SQLException {
        // Today's date in yyyy-MM-dd, the same form loadDailyRewards compares against.
        insertDailyReward(rewardProID, dateFormat.format(new Date()));
    }

    /**
     * Rows start uncollected; markRewardCollected flips the flag for the same ID and day.
     */
    public static void insertDailyReward(int rewardProID, String day) throws SQLException {
        RewardPro.dbHa.updateSqlStatement(
                "INSERT INTO RewardPro_DailyReward (ID, Day, CollectReward) VALUES (" + rewardProID + ",'" + day + "', false)"
        );
    }

    /**
     * Returns null when voting is disabled or a query throws SQLException; absent columns fall
     * back to zero counts and a null lastVote.
     */
    private static RewardProPlayerVoting loadVoting(int playerId) {
        if (VotingConfig.isVotingEnabled()) {
            HashMap<String, Object> playerFromDB;
            int votingGes = 0;
            int votesOfToday = 0;
            Date lastVote = null;
            int votingKeys = 0;
            try {
                playerFromDB = RewardPro.dbHa.selectSqlStatement("SELECT votingGes, votingOfToday, lastVoting, " +
                        "votingKeys FROM rewardpro_ad_voting WHERE ID=" + playerId, Lists.newArrayList("votingGes", "votingOfToday", "lastVoting", "votingKeys"));
                if (playerFromDB.containsKey("votingGes")) {
                    votingGes = (int) playerFromDB.get("votingGes");
                }
                if (playerFromDB.containsKey("votingOfToday")) {
                    votesOfToday = (int) playerFromDB.get("votingOfToday");
                }
                if (playerFromDB.containsKey("lastVoting")) {
                    lastVote = (Date) playerFromDB.get("lastVoting");
                }
                if (playerFromDB.containsKey("votingKeys")) {
                    votingKeys = (int) playerFromDB.get("votingKeys");
                }
                HashMap<String, Date> votingPages = new HashMap<>();
                // MAX per page keeps only the latest vote date, since saveVoting only ever inserts
                // page rows.
                HashMap<Object, Object> votingPageDates = RewardPro.dbHa.selectListSqlStatement(
                        "SELECT page, MAX(votingDate) AS date FROM rewardpro_ad_voting_page WHERE ID=" + playerId + " GROUP BY page",
                        "page", "date");
                Iterator<Map.Entry<Object, Object>> it = votingPageDates.entrySet().iterator();
                while (it.hasNext()) {
                    try {
                        Map.Entry<Object, Object> pair = it.next();
                        String page = (String) pair.getKey();
                        // A value that does not parse as yyyy-MM-dd is printed and skipped, so
                        // that page is absent from the result.
                        Date date = dateFormat.parse(pair.getValue().toString());
                        votingPages.put(page, date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                return new RewardProPlayerVoting(votingGes, votesOfToday, lastVote, votingKeys, votingPages);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a map from yyyy-MM-dd day to whether that day's reward was collected, writing to the
     * table as needed: today's row is created if missing, and all rows are replaced by a fresh
     * today row when yesterday is absent.
     */
    private static HashMap<String, Boolean> loadDailyRewards(int rewardProId) throws SQLException {
        SimpleDateFormat dt = new SimpleDateFormat(DATE_PATTERN);
        HashMap<Object, Object> savedInDB = RewardPro.dbHa.selectListSqlStatement(
                "SELECT Day, CollectReward FROM RewardPro_DailyReward WHERE ID=" + rewardProId,
                "Day", "CollectReward"
        );
        HashMap<String, Boolean> convertedData = new HashMap<>();

        for (Map.Entry<Object, Object> entry : savedInDB.entrySet()) {
            String valueDate;
            // Day may come back as a Date or as text depending on the driver, so both are
            // normalised to the same string form.
            if (entry.getKey() instanceof Date) {
                valueDate = dt.format(((Date) entry.getKey()));
            } else {
                valueDate = (String) entry.getKey();
            }
            boolean claimed = (boolean) entry.getValue();
            convertedData.put(valueDate, claimed);
        }

        String currentDay = dt.format(new Date());

        Calendar lastDay = Calendar.getInstance();
        lastDay.setTime(new Date());
        // make sure an entry for today exists
        if (!convertedData.containsKey(dt.format(lastDay.getTime()))) {
            insertTodayDailyReward(rewardProId);
            convertedData.put(currentDay, false);
        }
        boolean hasBeenStreakReset = false;

        // streakreset after 24 hours without claiming
        lastDay.add(Calendar.HOUR_OF_DAY, -24);
        // A lone entry is a fresh streak and is kept. Example: rows for day 1 and today, day 3,
        // give size 2 with day 2 missing, so the history is deleted; today's row is inserted again
        // because the delete removed it too.
        if (convertedData.size() > 1 && !convertedData.containsKey(dateFormat.format(lastDay.getTime()))) {
            deleteDailyRewards(rewardProId);
            insertTodayDailyReward(rewardProId);
            hasBeenStreakReset = true;
        }

        // after a streak reset only today's entry remains
        if (hasBeenStreakReset) {
            convertedData.clear();
            convertedData.put(currentDay, false);
        }

        return convertedData;
    }

    /**
     * An SQLException is printed instead of thrown, and the result is true in both paths.
     */
    public static boolean deleteDailyRewards(int rewardPlayerID) {
        try {
            RewardPro.dbHa.updateSqlStatement(
                    "DELETE FROM RewardPro_DailyReward WHERE ID =" + rewardPlayerID
            );
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Returns present ID to stored time for rows whose ID matches a PresentmanItems entry of type
     * PRESENT; rows for other or unknown item IDs are dropped.
     */
    private static HashMap<Integer, Long> loadPresents(int rewardProPlayerID) throws SQLException {
        HashMap<Integer, Long> presentTimes = new HashMap<>();

        HashMap<Object, Object> hashList = RewardPro.dbHa.selectListSqlStatement(
                "SELECT PresentID, PresentTime FROM RewardPro_Presentman WHERE PlayerID=" + rewardProPlayerID + " ORDER BY PresentID",
                "PresentID", "PresentTime"
        );

        Iterator<Map.Entry<Object, Object>> it = hashList.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Object, Object> pair = it.next();

            // Each stored row is checked against every item; a row with PresentID 3 is kept only
            // if item 3 exists with type PRESENT.
            for (Map.Entry<Integer, PresentmanItems> hashOb : PresentmanItems.getItemList().entrySet()) {
                int presentID;

                // PresentID can arrive as Byte depending on the driver, so it is widened to int
                // before comparing.
                if (pair.getKey() instanceof Byte) {
                    Byte bt = (Byte) pair.getKey();
                    presentID = bt.intValue();
                } else {
                    presentID = (Integer) pair.getKey();
                }

                if (hashOb.getValue().getType().equals("PRESENT")) {
                    if (hashOb.getKey().intValue() == presentID) {
                        // PresentTime is parsed from its string form, so a numeric or text column
                        // both yield the Long.
                        Long time = Long.valueOf(pair.getValue().toString());
                        presentTimes.put(presentID, time);
                    }
                }
            }
        }
        return presentTimes;
    }

    /**
     * Besides the day's flag this sets CLAIMED on every rewardpro_ipaddresses row of the player,
     * which getLinkedUuid requires for a match.
     */
    public static void markRewardCollected(int playerID, String day) throws SQLException {
        RewardPro.dbHa.updateSqlStatement("UPDATE RewardPro_DailyReward SET " +
                "RewardPro_DailyReward.COLLECTREWARD = TRUE where RewardPro_DailyReward.ID=" + playerID + " AND RewardPro_DailyReward.Day= '" + day + "'");

        RewardPro.dbHa.updateSqlStatement("UPDATE rewardpro_ipaddresses SET " +
                "rewardpro_ipaddresses.CLAIMED = TRUE where rewardpro_ipaddresses.ID=" + playerID);
    }

    /**
     * Inserts first; if that throws, the row is taken to exist and its PresentTime is overwritten,
     * and an error from the update propagates.
     */
    public static void savePresent(int playerID, int slot, Long timestamp) throws SQLException {
        try {
            RewardPro.dbHa.updateSqlStatement(
                    "INSERT INTO RewardPro_Presentman(PlayerID, PresentID, PresentTime) VALUES (" + playerID + ", " + slot + ", '" + timestamp + "' )"
            );
        } catch (SQLException e) {
            RewardPro.dbHa.updateSqlStatement(
                    "UPDATE RewardPro_Presentman SET PresentTime='" + timestamp + "' WHERE PlayerID=" + playerID + " AND PresentID=" + slot
            );
        }
    }

    /**
     * Upserts the totals the same way as savePresent, then inserts one row per voting page; a
     * failing page insert is ignored without any message.
     */
    public static void saveVoting(RewardProPlayerVoting votingData, int playerID) throws SQLException {
        try {
            RewardPro.dbHa.updateSqlStatement(
                    "INSERT INTO rewardpro_ad_voting(ID, votingGes, votingOfToday, lastVoting, votingKeys) VALUES ("
                            + playerID + ", "
                            + votingData.getVotingGes() + ", "
                            + votingData.getVotingOfToday() + ", '"
                            + dateFormat.format(votingData.getLastVoting()) + "', "
                            + votingData.getVotingKeys() + " )"
            );
        } catch (SQLException e) {
            RewardPro.dbHa.updateSqlStatement(
                    "UPDATE rewardpro_ad_voting SET "
                            + "votingGes=" + votingData.getVotingGes() + ", "
                            + "votingOfToday=" + votingData.getVotingOfToday() + ", "
                            + "lastVoting='" + dateFormat.format(votingData.getLastVoting()) + "', "
                            + "votingKeys=" + votingData.getVotingKeys()
                            + " WHERE ID=" + playerID
            );
        }

        Iterator<Map.Entry<String, Date>> it = votingData.getVotingPages().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Date> pair = it.next();
            try {
                RewardPro.dbHa.updateSqlStatement(
                        "INSERT INTO rewardpro_ad_voting_page(ID, page, votingDate) VALUES (?, ?, ?)",
                        playerID, pair.getKey(), dateFormat.format(pair.getValue())
                );
            } catch (SQLException e) {
            }
        }

    }

    /**
     * claimed takes the database clock at insert time; rewardseconds is written as quoted text.
     */
    public static void insertPlayTimeReward(int rewardProPlayerID, String serverGroup, Long seconds) throws SQLException {
        RewardPro.dbHa.updateSqlStatement(
                "INSERT INTO rewardpro_playtimerewards (id, rewardseconds, claimed, servergroup) VALUES ("
                        + rewardProPlayerID + ", '"
                        + seconds + "', CURRENT_TIMESTAMP, '"
                        + serverGroup + "')"
        );
    }

    public static void deletePlayer(UUID playerID) throws SQLException {
        RewardPro.dbHa.updateSqlStatement(
                "DELETE FROM RewardPro_Player WHERE UUID='" + playerID.toString() + "'"
        );
    }

    /**
     * Window in milliseconds: hours 24 gives 24 * 3,600,000 = 86,400,000 ms before now. The result
     * holds only the Name values of the ID-to-Name map.
     */
    public static Object[] getPlayersJoinedWithin(int hours) throws SQLException {
        // UNIX Time
        long unixTime = System.currentTimeMillis();
        long unixTimeGestern = unixTime - (3600000L * Long.valueOf(hours));
        return RewardPro.dbHa.selectListSqlStatement(
                "SELECT ID, Name FROM RewardPro_Player WHERE LastJoin BETWEEN '"
                        + unixTimeGestern + "' AND '"
                        + unixTime + "'", "ID", "Name").values().toArray();
    }

    /**
     * Looks for a player sharing this player's IP address whose lastjoineddate is today and whose
     * claimed flag is set, returning that UUID, or the given UUID when none is found. The match
     * can be the player itself once it has claimed.
     */
    public static UUID getLinkedUuid(UUID uuid) throws SQLException {
        HashMap<String, Object> uuidsPlayer = RewardPro.dbHa.selectSqlStatement(
                "SELECT UUID FROM rewardpro_ipaddresses JOIN RewardPro_Player on rewardpro_ipaddresses.ID=RewardPro_Player.ID " +
                        "WHERE ipaddresse= (SELECT ipaddresse FROM rewardpro_ipaddresses JOIN RewardPro_Player " +
                        "on rewardpro_ipaddresses.ID=RewardPro_Player.ID WHERE UUID='" + uuid + "' LIMIT 1)" +
                        " AND DATE(lastjoineddate) = CURDATE() AND claimed = TRUE", Lists.newArrayList("UUID")
        );
        if (uuidsPlayer.containsKey("UUID")) {
            return UUID.fromString(uuidsPlayer.get("UUID").toString());
        }
        return uuid;
    }
}
