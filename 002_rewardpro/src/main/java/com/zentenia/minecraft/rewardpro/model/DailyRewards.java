/*
 * A daily reward as read from dailyReward.yml, with its menu item stacks built once when it is
 * created. Instances are kept in one shared static list, which the menu code reads. After that
 * list is filled or changed, reorderDailyRewards has to run so that the list is sorted by claim
 * day and highestSlotID is up to date. The stacks are named through RewardPro.zenteNiaApi, so that
 * API must be set before any reward is created.
 */
package com.zentenia.minecraft.rewardpro.model;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;

import java.util.ArrayList;
import java.util.Comparator;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * One day of dailyReward.yml. ActiveLore and InactiveLore are ';'-separated texts.
 */
public class DailyRewards {

    /**
     * Shared by every caller. Other code adds the entries, and reorderDailyRewards fixes their
     * order afterwards.
     */
    private static final ArrayList<DailyRewards> dailyRewardsList = new ArrayList<>();
    /**
     * Stays 0 until reorderDailyRewards has run at least once.
     */
    private static int highestSlotID = 0;

    private ArrayList<String> command;
    private ArrayList<String> prevCommand;
    private int itemSlot;
    private ItemStack itemActiveStack;
    private int activeItemAmount;
    private boolean activeItemGlow;
    private ItemStack itemInactiveStack;
    private boolean inactiveItemGlow;
    private String heading;
    private String[] activeLore;
    private String[] inactiveLore;
    private int daysUntilPlayerCanClaim;
    private String timeToClaimFormat;
    private String canBeClaimedFormat;
    private String canBeClaimedTomorrowFormat;

    /**
     * inactiveItemAmount is used only to build the inactive stack and is not kept as a field. The
     * lore texts are split on ';' with String.split, which drops empty trailing parts, so "a;b;;"
     * gives ["a", "b"].
     */
    public DailyRewards(ArrayList<String> command, ArrayList<String> prevCommand, int itemSlot,
                        String activeItem, int activeItemAmount, boolean activeItemGlow,
                        String inactiveItem, int inactiveItemAmount, boolean inactiveItemGlow,
                        String heading, String activeLore, String inactiveLore, int daysUntilPlayerCanClaim,
                        String timeToClaimFormat, String canBeClaimedFormat, String canBeClaimedTomorrowFormat) {
        this.command = command;
        this.prevCommand = prevCommand;
        this.itemSlot = itemSlot;
        this.activeItemAmount = activeItemAmount;
        this.activeItemGlow = activeItemGlow;
        this.inactiveItemGlow = inactiveItemGlow;
        this.heading = heading;
        this.activeLore = activeLore.split(";");
        this.inactiveLore = inactiveLore.split(";");
        this.daysUntilPlayerCanClaim = daysUntilPlayerCanClaim;
        this.timeToClaimFormat = timeToClaimFormat;
        this.canBeClaimedFormat = canBeClaimedFormat;
        this.canBeClaimedTomorrowFormat = canBeClaimedTomorrowFormat;
        // The stacks are built here once, from the material names and amounts, and named with the
        // heading. Later reads get these same instances back.
        setItemActiveStack(new ItemStack(Material.getMaterial(activeItem), activeItemAmount), heading);
        setItemInactiveStack(new ItemStack(Material.getMaterial(inactiveItem), inactiveItemAmount), heading);
    }

    public static ArrayList<DailyRewards> getDailyRewardsList() {
        return dailyRewardsList;
    }

    /**
     * Sorts the rewards by their day and notes the highest slot, which sizes the menu and marks
     * the last reward.
     */
    public static void reorderDailyRewards() {
        // The sort is stable, so rewards with the same day keep the order in which they were
        // added.
        dailyRewardsList.sort(Comparator.comparingInt(DailyRewards::getDaysUntilPlayerCanClaim));
        // Resetting to 0 first keeps a higher slot from an earlier reload from surviving. For
        // example, slots 3, 12 and 7 give 12. The highest slot need not belong to the last day,
        // because the list is sorted by day and not by slot.
        highestSlotID = 0;
        for (DailyRewards reward : dailyRewardsList) {
            if (reward.getItemSlot() > highestSlotID) {
                highestSlotID = reward.getItemSlot();
            }
        }
    }

    public static int getHighestSlotID() {
        return highestSlotID;
    }

    /**
     * The stored stack itself, not a copy: the menu marks it claimable and the click reads the mark.
     */
    public ItemStack getItemActiveStack() {
        return itemActiveStack;
    }

    /**
     * Replaces the stored stack with a copy named through the API, so the name passed in takes the
     * place of the heading.
     */
    public void setItemActiveStack(ItemStack itemActiveStack, String name) {
        this.itemActiveStack = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(itemActiveStack, name);
    }

    public ItemStack getItemInactiveStack() {
        return itemInactiveStack;
    }

    public void setItemInactiveStack(ItemStack itemInactiveStack, String name) {
        this.itemInactiveStack = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(itemInactiveStack, name);
    }

    public ArrayList<String> getCommand() {
        return command;
    }

    public ArrayList<String> getPrevCommand() {
        return prevCommand;
    }

    public int getItemSlot() {
        return itemSlot;
    }

    public int getActiveItemAmount() {
        return activeItemAmount;
    }

    public boolean isActiveItemGlow() {
        return activeItemGlow;
    }

    public boolean isInactiveItemGlow() {
        return inactiveItemGlow;
    }

    public String getHeading() {
        return heading;
    }

    public String[] getActiveLore() {
        return activeLore;
    }

    public String[] getInactiveLore() {
        return inactiveLore;
    }

    public int getDaysUntilPlayerCanClaim() {
        return daysUntilPlayerCanClaim;
    }

    public String getTimeToClaimFormat() {
        return timeToClaimFormat;
    }

    public String getCanBeClaimedFormat() {
        return canBeClaimedFormat;
    }

    public String getCanBeClaimedTomorrowFormat() {
        return canBeClaimedTomorrowFormat;
    }
}
