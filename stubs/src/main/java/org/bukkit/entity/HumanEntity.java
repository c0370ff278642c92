// Stand-in for org.bukkit.entity.HumanEntity (Bukkit API 1.16): name and inventories.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.Permissible;

/**
 * A human's name and open-inventory controls.
 */
public interface HumanEntity extends LivingEntity, InventoryHolder, Permissible {
    String getName();
    InventoryView getOpenInventory();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
}
