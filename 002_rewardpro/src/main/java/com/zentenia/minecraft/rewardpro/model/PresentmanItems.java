/*
 * One menu entry of a single type. Which constructor is used decides which payload is set: a
 * Present, a PlayerStatsItem, a RegularItem, or only a title. The other payloads stay null. All
 * entries are kept in a static map from slot to item, which SpawnMenu uses both to draw the menu
 * and to find the item behind a clicked slot.
 */
package com.zentenia.minecraft.rewardpro.model;

import java.util.HashMap;

/**
 * One item of the presentman menu (presentman.yml), by its ItemType: PRESENT, PLAYER_STATS,
 * REGULAR_ITEM, or DAILY_REWARDS, PLAYTIME, ADVENT_CALENDAR and VOTING with only a title.
 */
public class PresentmanItems {

    // slot -> item
    private static final HashMap<Integer, PresentmanItems> itemList = new HashMap<>();
    /**
     * Set from outside through setHighestSlot. SpawnMenu passes it to the API to size the menu,
     * and it stays 0 until it is set.
     */
    private static int highestSlot = 0;

    private String type;
    private String title;
    private Present present;
    private PlayerStatsItem playerStatsItem;
    private RegularItem regularItem;

    /**
     * The title is copied from the present, so a later change to the present's title does not show
     * here.
     */
    public PresentmanItems(String type, Present present) {
        this.type = type;
        this.present = present;
        this.title = present.getTitle();
    }

    public PresentmanItems(String type, PlayerStatsItem playerStatsItem) {
        this.type = type;
        this.playerStatsItem = playerStatsItem;
        this.title = playerStatsItem.getTitle();
    }

    public PresentmanItems(String type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * title stays null, which is why getTitle returns null for REGULAR_ITEM.
     */
    public PresentmanItems(String type, RegularItem regularItem) {
        this.type = type;
        this.regularItem = regularItem;
    }

    public static HashMap<Integer, PresentmanItems> getItemList() {
        return itemList;
    }

    public static int getHighestSlot() {
        return highestSlot;
    }

    public static void setHighestSlot(int highestSlot) {
        PresentmanItems.highestSlot = highestSlot;
    }

    public String getType() {
        return type;
    }

    /**
     * The title of every type but REGULAR_ITEM (null there).
     */
    public String getTitle() {
        return title;
    }

    public Present getPresent() {
        return present;
    }

    public PlayerStatsItem getPlayerStatsItem() {
        return playerStatsItem;
    }

    public RegularItem getRegularItem() {
        return regularItem;
    }
}
