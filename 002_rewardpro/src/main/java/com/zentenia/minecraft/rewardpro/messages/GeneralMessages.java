package com.zentenia.minecraft.rewardpro.messages;

/**
 * General texts; the values here are message.yml's defaults and are replaced by its texts.
 */
public class GeneralMessages {

    /**
     * The fields stay mutable so loading message.yml can replace each default.
     */
    public static String noPermission = "&cYou don't have the permission to do that!";
    public static String creditReward = "&aYou received your reward!";
    public static String playerOnlineDb = "&3Players from the database";
    public static String playerOnlineLast24 = "&7who joined in the last 24 hours:";
    /**
     * Labels of the paging items.
     */
    public static String menuBack = "&cBack";
    public static String menuNextPage = "&aNext page";

}
