// Stand-in for org.bukkit.inventory.PlayerInventory (Bukkit API 1.16): a player's own 41 slots.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
