package com.zentenia.minecraft.rewardpro.messages;

/**
 * Texts of the refer system; the values here are message.yml's defaults and are replaced by its
 * texts.
 */
public class FriendMessages {

    /**
     * The player's and the admin's view of the choice menu get separate titles.
     */
    public static String choiceGuiTitlePlayer = "&3How did you find us?";
    public static String choiceGuiTitleAdmin = "&3How players found us";
    public static String choiceGuiTitleNumberOfPlayers = "&7Players:";
    public static String choiceAnswer = "&aThank you for your answer!";

    /**
     * NAME is shown to the player as it stands; nothing in this class replaces it.
     */
    public static String friendAnswer = "&7Type &e/friendrefer NAME &7to name the friend who brought you here.";
    public static String ownName = "&cYou can't name yourself!";
    public static String notExists = "&cThis player has never played on this server!";
    public static String thank = "&aThank you! You and your friend get a reward.";
    public static String already = "&cYou have already answered!";

}
