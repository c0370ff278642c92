// Stand-in for org.bukkit.inventory.InventoryHolder (Bukkit API 1.16).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
