package com.zentenia.minecraft.rewardpro.model;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A choice of the refer menu (refer.yml): how the player found the server. Command and Lore are
 * ';'-separated texts.
 */
public class ReferItems {

    private static final ArrayList<ReferItems> referItems = new ArrayList<>();

    private String[] command;
    private int itemSlot;
    private String item;
    private String headName;
    private String heading;
    private boolean friendRefer;
    private String[] lore;

    public ReferItems(String command, int itemSlot, String item, String headName, String heading, boolean friendRefer, String lore) {
        // A null Command gives no commands, and a text without ';' gives a single command.
        this.command = command == null ? new String[0] : command.split(";");
        this.itemSlot = itemSlot;
        this.item = item;
        this.headName = headName;
        this.heading = heading;
        this.friendRefer = friendRefer;
        // Lore must not be null, unlike Command.
        this.lore = lore.split(";");
    }

    public static ArrayList<ReferItems> getReferItems() {
        return referItems;
    }

    public String[] getCmd() {
        return command;
    }

    public int getItemSlot() {
        return itemSlot;
    }

    /**
     * A new stack of the configured item.
     */
    public ItemStack getItemStack() {
        // A new stack on every call, so callers may change it.
        return new ItemStack(Material.getMaterial(item));
    }

    /**
     * With a HeadName the item is shown as a player head.
     */
    public boolean isHeadPlayer() {
        // An empty HeadName counts as none.
        return headName != null && !headName.isEmpty();
    }

    public String getHeadName() {
        return headName;
    }

    public String getHeading() {
        return heading;
    }

    public boolean isFriendRefer() {
        return friendRefer;
    }

    public String[] getLore() {
        return lore;
    }
}
