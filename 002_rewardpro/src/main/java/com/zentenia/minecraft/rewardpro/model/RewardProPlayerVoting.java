/*
 * One player's voting counters, last vote date and per-page vote dates, set in the constructor and
 * only read afterwards.
 */
package com.zentenia.minecraft.rewardpro.model;

import java.util.Date;
import java.util.HashMap;

/**
 * The voting add-on's data of one player (rewardpro_ad_voting and rewardpro_ad_voting_page).
 */
public class RewardProPlayerVoting {

    private int votingGes;
    private int votingOfToday;
    private Date lastVoting;
    private int votingKeys;
    /**
     * Maps each voting page's key to the date of the player's vote on that page.
     */
    private HashMap<String, Date> votingPages;

    public RewardProPlayerVoting(int votingGes, int votingOfToday, Date lastVoting, int votingKeys, HashMap<String, Date> votingPages) {
        this.votingGes = votingGes;
        this.votingOfToday = votingOfToday;
        this.lastVoting = lastVoting;
        this.votingKeys = votingKeys;
        this.votingPages = votingPages;
    }

    public int getVotingGes() {
        return votingGes;
    }

    public int getVotingOfToday() {
        return votingOfToday;
    }

    public Date getLastVoting() {
        return lastVoting;
    }

    public int getVotingKeys() {
        return votingKeys;
    }

    public HashMap<String, Date> getVotingPages() {
        return votingPages;
    }
}
