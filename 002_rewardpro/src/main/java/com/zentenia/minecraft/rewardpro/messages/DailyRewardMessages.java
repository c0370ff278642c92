package com.zentenia.minecraft.rewardpro.messages;

/**
 * Texts of the daily rewards; the values here are message.yml's defaults and are replaced by its
 * texts.
 */
public class DailyRewardMessages {

    /**
     * Plain mutable fields, not constants, so loading message.yml can overwrite each default.
     */
    public static String uiHeading = "&6Daily Rewards";
    public static String canNotClaimReward = "&cYou can't claim this reward!";
    public static String claimYourReward = "&aYour daily reward is waiting! Type &e/daily &ato claim it.";
    public static String ipDeny = "&cToday's reward has already been claimed from your IP address!";

}
