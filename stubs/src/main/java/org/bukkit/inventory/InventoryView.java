// Stand-in for org.bukkit.inventory.InventoryView (Bukkit API 1.16): the top inventory a player has open over their own, with its title.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();
    public abstract Inventory getBottomInventory();
    public abstract HumanEntity getPlayer();
    public abstract InventoryType getType();
    public abstract String getTitle();

    /** An empty slot gives AIR, a slot outside the view null. */
    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        if (inventory == null) return null;
        ItemStack item = inventory.getItem(convertSlot(slot));
        return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
    }

    public final Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= getTopInventory().getSize() + 36) return null;
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    /** Raw slots below the top inventory's size are its slots; the rest are the player's 36 storage slots. */
    public int convertSlot(int rawSlot) {
        int top = getTopInventory().getSize();
        if (rawSlot < top) return rawSlot;
        int slot = rawSlot - top;
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public final void close() { getPlayer().closeInventory(); }
}
