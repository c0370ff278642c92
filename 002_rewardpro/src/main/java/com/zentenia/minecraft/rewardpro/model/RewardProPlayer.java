/*
 * A loaded player's reward data, kept in a static map keyed by the Minecraft UUID. While a player
 * is missing from the map, the menus only send the loading message. setClaimedDailyReward and
 * setClaimedPresent change the maps and also set a flag each; the saver reads these flags to know
 * what to write back. Those two flags are never cleared in this class.
 */
package com.zentenia.minecraft.rewardpro.model;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A loaded player: what PlayerRecords.loadPlayer reads, and the claims made since then, which
 * RewardProPlayerHandler.doSavePlayer writes back.
 */
public class RewardProPlayer {

    // loaded players by their Minecraft UUID; filled on the handler's thread, read on the main thread
    private static final Map<UUID, RewardProPlayer> rewardPlayerList = new ConcurrentHashMap<>();

    // present slot -> time of the last claim (millis)
    private HashMap<Integer, Long> presentManRewards;
    // day (yyyy-MM-dd) -> claimed
    private HashMap<String, Boolean> dailyRewardClaimed;
    /**
     * Voting data, as read from the voting tables.
     */
    private RewardProPlayerVoting votings;
    private RewardProPlayerRecommendation recommendation;
    private int rewardProPlayerID;
    private String name;
    /**
     * Boxed Long values, so they can be null. The placeholders then print the text "null".
     */
    private Long lastJoin;
    private Long firstJoin;
    /**
     * Needed by getPlayerSkull. setBukkitPlayer swaps it for a new Player object.
     */
    private Player bukkitPlayer;
    private PlayTimeRewards playTimeRewards;

    /**
     * These become true on the first claim and stay true, because nothing in this class sets them
     * back to false.
     */
    private boolean didPlayerClaimDailyReward = false;
    private boolean didPlayerClaimPresentReward = false;
    /**
     * Only set from outside; nothing in this class reads it.
     */
    private boolean doResetOfDailyRewards = false;

    public RewardProPlayer(HashMap<Integer, Long> presentManRewards, HashMap<String, Boolean> dailyRewardClaimed,
                           RewardProPlayerVoting votings, RewardProPlayerRecommendation recommendation, int rewardProPlayerID,
                           String name, Long lastJoin, Long firstJoin, Player bukkitPlayer, PlayTimeRewards playTimeRewards) {
        this.presentManRewards = presentManRewards;
        this.dailyRewardClaimed = dailyRewardClaimed;
        this.votings = votings;
        this.recommendation = recommendation;
        this.rewardProPlayerID = rewardProPlayerID;
        this.name = name;
        this.lastJoin = lastJoin;
        this.firstJoin = firstJoin;
        this.bukkitPlayer = bukkitPlayer;
        this.playTimeRewards = playTimeRewards;
    }

    public static Map<UUID, RewardProPlayer> getRewardPlayerList() {
        return rewardPlayerList;
    }

    /**
     * Marks the day (yyyy-MM-dd) claimed; the next save writes it.
     */
    public void setClaimedDailyReward(String day) {
        // A second claim on the same day overwrites the same key with true again, so each day is
        // stored at most once.
        dailyRewardClaimed.put(day, true);
        didPlayerClaimDailyReward = true;
    }

    /**
     * Records the claim time of the present in the slot; the next save writes it.
     */
    public void setClaimedPresent(int slot, long timestamp) {
        // Overwrites any earlier time for the slot, so only the latest claim is kept. SpawnMenu's
        // cooldown check counts from that latest time.
        presentManRewards.put(slot, timestamp);
        didPlayerClaimPresentReward = true;
    }

    /**
     * The player's own head.
     */
    public ItemStack getPlayerSkull() {
        // bukkitPlayer must not be null here, because its name is read directly.
        return RewardPro.zenteNiaApi.getPlayerSkulls(bukkitPlayer, bukkitPlayer.getName(), RewardPro.spigotServerVersion);
    }

    /**
     * Returns the live map. Changes made directly through it do not set the claim flags that
     * saving relies on.
     */
    public HashMap<Integer, Long> getPresentManRewards() {
        return presentManRewards;
    }

    public HashMap<String, Boolean> getDailyRewardClaimed() {
        return dailyRewardClaimed;
    }

    public RewardProPlayerVoting getVotings() {
        return votings;
    }

    public RewardProPlayerRecommendation getRecommendation() {
        return recommendation;
    }

    public int getRewardProPlayerID() {
        return rewardProPlayerID;
    }

    public String getName() {
        return name;
    }

    public Long getLastJoin() {
        return lastJoin;
    }

    public Long getFirstJoin() {
        return firstJoin;
    }

    public Player getBukkitPlayer() {
        return bukkitPlayer;
    }

    public void setBukkitPlayer(Player bukkitPlayer) {
        this.bukkitPlayer = bukkitPlayer;
    }

    public PlayTimeRewards getPlayTimeRewards() {
        return playTimeRewards;
    }

    public boolean isDidPlayerClaimDailyReward() {
        return didPlayerClaimDailyReward;
    }

    public boolean isDidPlayerClaimPresentReward() {
        return didPlayerClaimPresentReward;
    }

    public boolean isDoResetOfDailyRewards() {
        return doResetOfDailyRewards;
    }

    public void setDoResetOfDailyRewards(boolean doResetOfDailyRewards) {
        this.doResetOfDailyRewards = doResetOfDailyRewards;
    }
}
