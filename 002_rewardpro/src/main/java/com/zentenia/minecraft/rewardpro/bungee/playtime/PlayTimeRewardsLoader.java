/*
 * Loads a player's played time and claimed reward thresholds per server group from the database
 * and wraps both maps in a PlayTimeRewards object. If either query throws SQLException, the trace
 * is printed and null is returned.
 */
package com.zentenia.minecraft.rewardpro.bungee.playtime;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.PlayTimeRewards;

import java.sql.SQLException;
import java.util.HashMap;

public class PlayTimeRewardsLoader {

	public static PlayTimeRewards loadPlayTimeRewards(int rewardProPlayerID){

		try {
			// Maps each servergroup to the sum of its stored seconds.
			HashMap<Object, Object> rewardTimePlayed = RewardPro.dbHa.selectListSqlStatement("SELECT servergroup, SUM(seconds) AS rewardtime FROM rewardpro_playtime WHERE id="
					+rewardProPlayerID+" GROUP BY servergroup", "servergroup", "rewardtime");
			
			// Maps each servergroup to its highest claimed rewardseconds. The cast compares the
			// values as numbers, so 3600 beats 900, whereas as text "900" would win.
			HashMap<Object, Object> rewardTimeClaimed = RewardPro.dbHa.selectListSqlStatement("SELECT servergroup, MAX(CAST(rewardseconds AS UNSIGNED)) AS rewardtime FROM rewardpro_playtimerewards WHERE id="
					+rewardProPlayerID+" GROUP BY servergroup", "servergroup", "rewardtime");
			
			return new PlayTimeRewards(rewardTimePlayed, rewardTimeClaimed);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return null;
	}
}
