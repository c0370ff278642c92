// Stand-in for CraftBukkit's inventories and views: slots with titles; setItem stores a copy, getItem gives the stored stack.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Every inventory here is a PlayerInventory, even chest and anvil ones; CraftBukkit's are not.
 */
public class StandInInventory implements PlayerInventory {
    private final InventoryType type;
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;
    final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();

    StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder; this.type = type; this.items = new ItemStack[size]; this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public synchronized ItemStack getItem(int index) { return items[index]; }
    /** Stores a copy; a change while a player looks at it is printed as "[update NAME] slot K: ...". */
    @Override public void setItem(int index, ItemStack item) {
        ItemStack stored = item == null || item.getType() == Material.AIR ? null : item.clone();
        synchronized (this) { items[index] = stored; }
        for (HumanEntity viewer : viewers) {
            StandInServer.get().print("[update " + viewer.getName() + "] " + (stored == null ? "slot " + index + ": empty" : StandInServer.describe(index, stored).trim()));
        }
    }
    @Override public synchronized ItemStack[] getContents() { return items.clone(); }
    @Override public synchronized void clear() { Arrays.fill(items, null); }
    @Override public List<HumanEntity> getViewers() { return new ArrayList<>(viewers); }
    @Override public InventoryType getType() { return type; }
    @Override public InventoryHolder getHolder() { return holder; }

    /** What a player sees: a top inventory over their own, with the title it was made with. */
    static class View extends InventoryView {
        private final StandInInventory top, bottom;
        private final HumanEntity player;

        View(StandInInventory top, StandInInventory bottom, HumanEntity player) { this.top = top; this.bottom = bottom; this.player = player; }
        @Override public StandInInventory getTopInventory() { return top; }
        @Override public Inventory getBottomInventory() { return bottom; }
        @Override public HumanEntity getPlayer() { return player; }
        @Override public InventoryType getType() { return top.getType(); }
        @Override public String getTitle() { return top.title; }
    }
}
