// Stand-in for org.bukkit.event.inventory.InventoryClickEvent (Bukkit API 1.16): a click on a slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final ClickType click;
    private final InventoryType.SlotType slotType;
    private final int whichSlot, rawSlot;

    /** Bukkit also takes an InventoryAction; nothing here reads it. */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.whichSlot = view.convertSlot(slot);
        this.click = click;
    }

    public InventoryType.SlotType getSlotType() { return slotType; }
    public ItemStack getCurrentItem() { return slotType == InventoryType.SlotType.OUTSIDE ? null : getView().getItem(rawSlot); }
    public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public int getSlot() { return whichSlot; }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }

    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
