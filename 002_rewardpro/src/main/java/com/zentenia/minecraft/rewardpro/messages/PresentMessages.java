package com.zentenia.minecraft.rewardpro.messages;

/**
 * Texts of the presentman menu; the values here are message.yml's defaults and are replaced by
 * its texts.
 */
public class PresentMessages {

    public static String cooldown = "&cYou can't claim this present yet!";
    /**
     * Ends on a colour code because SpawnMenu appends the formatted date right after it.
     */
    public static String availableTime = "&7Available in: &e";
    public static String right = "&aYou claimed your present!";
    public static String wrong = "&cYou don't have the permission for this present!";
    public static String databaseError = "&cA database error occurred, please inform an admin!";
    /**
     * Sent while the player has no loaded record yet.
     */
    public static String loadingData = "&7Your data is still loading, please try again in a moment.";

}
