/*
 * Holds mutable static switches for daily rewards and the shared yyyy-MM-dd format that produces
 * the keys of each player's claimed-rewards map.
 */
package com.zentenia.minecraft.rewardpro.dailyreward;

import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DailyRewardChecker {

    public static boolean announceOnJoin = false;
    public static boolean checkOnJoin = false;
    public static boolean ipCheckEnabled = false;
    public static boolean resetAtMaxDays = false;

    private static final String datePattern = "yyyy-MM-dd";
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);

    /**
     * True when today's date string maps to false. Today's key must be present, because unboxing
     * the null from a missing entry throws NullPointerException.
     */
    public static boolean canClaimToday(RewardProPlayer player) {
        HashMap<String, Boolean> rewards = player.getDailyRewardClaimed();
        if (!rewards.get(dateFormat.format(new Date()))) {
            return true;
        }
        return false;

    }
}
