package com.zentenia.minecraft.rewardpro.model;

import java.util.HashMap;

/**
 * Play time per server group (rewardpro_playtime) and the highest claimed reward per server group
 * (rewardpro_playtimerewards), both in milliseconds.
 */
public class PlayTimeRewards {

    /**
     * Keys and values are untyped, so readers must cast them.
     */
    private HashMap<Object, Object> rewardTimePlayed;
    private HashMap<Object, Object> rewardTimeClaimed;

    /**
     * Both maps are kept by reference, so changes made through the getters change this record.
     */
    public PlayTimeRewards(HashMap<Object, Object> rewardTimePlayed, HashMap<Object, Object> rewardTimeClaimed) {
        this.rewardTimePlayed = rewardTimePlayed;
        this.rewardTimeClaimed = rewardTimeClaimed;
    }

    public HashMap<Object, Object> getRewardTimePlayed() {
        return rewardTimePlayed;
    }

    public HashMap<Object, Object> getRewardTimeClaimed() {
        return rewardTimeClaimed;
    }
}
