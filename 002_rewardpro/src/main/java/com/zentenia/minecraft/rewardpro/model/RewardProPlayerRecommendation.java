package com.zentenia.minecraft.rewardpro.model;

/**
 * The player's row in RewardPro_Friend: the friend's player id (0 = none) and the slot of the
 * chosen refer item (-1 = no choice made).
 */
public class RewardProPlayerRecommendation {

    private int IDFriend;
    private int IDVoting;

    /**
     * Values are stored as read; 0 and -1 keep the meaning given in the class comment.
     */
    public RewardProPlayerRecommendation(int IDFriend, int IDVoting) {
        this.IDFriend = IDFriend;
        this.IDVoting = IDVoting;
    }

    public int getIDFriend() {
        return IDFriend;
    }

    public int getIDVoting() {
        return IDVoting;
    }
}
