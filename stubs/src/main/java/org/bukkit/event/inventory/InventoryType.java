// Stand-in for org.bukkit.event.inventory.InventoryType (Bukkit API 1.16): kinds of inventory with default size and title.
package org.bukkit.event.inventory;

public enum InventoryType {
    /**
     * Only five of Bukkit's inventory types.
     */
    CHEST(27, "Chest"), CRAFTING(5, "Crafting"), PLAYER(41, "Player"), ANVIL(3, "Repairing"), HOPPER(5, "Item Hopper");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) { this.size = defaultSize; this.title = defaultTitle; }
    public int getDefaultSize() { return size; }
    public String getDefaultTitle() { return title; }

    public enum SlotType { RESULT, CONTAINER, QUICKBAR, OUTSIDE }
}
