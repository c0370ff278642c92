/*
 * Reads and writes referral and voting-choice rows in RewardPro_Friend, tying them to
 * RewardPro_Player IDs through joins or the ID subquery. Statements run through RewardPro.dbHa,
 * and getUuidByName also logs a warning and returns null for an unknown name.
 */
package com.zentenia.minecraft.rewardpro.database;

import com.google.common.collect.Lists;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

public class FriendRecords {

	/**
	 * IDFriend 0 records the voting choice without a referring friend.
	 */
	public static void insertFriend(int rewardProID, int auswahlZahl) throws SQLException {
		RewardPro.dbHa.updateSqlStatement(
				"INSERT INTO RewardPro_Friend (IDRecommendation,IDFriend,IDVoting) VALUES ("
						+ rewardProID +", "
						+ "0"+", "
						+ auswahlZahl
						+ ")");
	}
	
	/**
	 * The player ID is copied from its own row, so nothing is inserted if that ID has no row; an
	 * unknown friend UUID becomes IDFriend -1 through IFNULL.
	 */
	public static void insertFriendReferral(int rewardProID, int auswahlZahl, UUID friendUUID) throws SQLException {
		RewardPro.dbHa.updateSqlStatement(
				"INSERT INTO RewardPro_Friend (IDRecommendation,IDFriend,IDVoting)" +
					" SELECT ID AS IDRecommendation, IFNULL("+getPlayerIdSubquery(friendUUID)+", -1) AS IDFriend, "
						+ auswahlZahl +" AS IDVoting" +
					" FROM RewardPro_Player" +
					" WHERE RewardPro_Player.ID=" + rewardProID
					);
	}
	
	public static boolean hasVotingRecord(UUID uuid) throws SQLException {
		// True when the joined lookup yields any IDVoting for this UUID.
		if (RewardPro.dbHa.selectSqlStatement(
				"SELECT IDVoting FROM RewardPro_Friend join RewardPro_Player on IDRecommendation=ID WHERE UUID='" + uuid.toString() + "'", Lists.newArrayList("IDVoting")
				).get("IDVoting") != null)
		return true;
		return false;
	}
	
	public static UUID getUuidByName(String playername) throws SQLException {
		try {
			// A name with no row leaves UUID null, so toString throws the NullPointerException
			// caught below.
			return UUID.fromString(RewardPro.dbHa.selectSqlStatement(
					"SELECT UUID FROM RewardPro_Player WHERE Name=?", Lists.newArrayList("UUID"), playername
					).get("UUID").toString());
		} catch (NullPointerException e) {
			RewardPro.instance.getLogger().log(Level.WARNING,"Can't find player '" + playername + "' inside database!");
		}
		return null;
	}
	
	public static int countReferrals(UUID uuid) throws SQLException {
		// Counts the rows whose IDFriend is this player's ID, i.e. players who named this one as
		// their friend; the count is read through Number so any numeric type the driver returns
		// works.
		return ((Number) RewardPro.dbHa.selectSqlStatement(
				"SELECT count(IDRecommendation) as refers FROM RewardPro_Friend join RewardPro_Player on IDFriend=ID WHERE UUID='" + uuid.toString() + "'",
				Lists.newArrayList("refers")).get("refers")).intValue();
	}
	
	public static Map<Object,Object> getVotingCounts() throws SQLException {
		return RewardPro.dbHa.selectListSqlStatement(
				"Select IDVoting, count(*) as Anzahl From RewardPro_Friend group by IDVoting order by IDVoting",
				"IDVoting", "Anzahl");
	}
	
	public static String getPlayerIdSubquery(UUID uuid) {
		// LIMIT 1 keeps the subquery to a single value so it can sit inside IFNULL.
		return "(Select ID from RewardPro_Player WHERE UUID='" + uuid.toString() + "' LIMIT 1)";
	}
	
}
