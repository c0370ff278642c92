// Stand-in for org.bukkit.inventory.ItemStack (Bukkit API 1.16): getItemMeta gives a copy, setItemMeta copies in.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }
    public ItemStack(Material type, int amount, short damage) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type; this.amount = amount; this.durability = damage;
    }
    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount, stack.durability);
        if (stack.meta != null) this.meta = stack.meta.clone();
    }

    public Material getType() { return type; }
    public void setType(Material type) { if (type == null) throw new IllegalArgumentException("Material cannot be null"); this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    @Deprecated public short getDurability() { return durability; }

    /** A copy of the meta, or a fresh one for the type; null for AIR. */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : standin.StandInItemMeta.forType(type); }
    public boolean hasItemMeta() { return meta != null && !meta.equals(standin.StandInItemMeta.forType(type)); }
    public boolean setItemMeta(ItemMeta itemMeta) {
        // Only AIR is refused; Bukkit checks that the meta suits the type and accepts null for
        // any.
        if (type == Material.AIR) return false;
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Same type, durability and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        return stack == this || type == stack.type && durability == stack.durability && Objects.equals(getItemMeta(), stack.getItemMeta());
    }

    @Override public boolean equals(Object obj) { return obj instanceof ItemStack && ((ItemStack) obj).amount == amount && isSimilar((ItemStack) obj); }
    @Override public int hashCode() { return Objects.hash(type, amount, durability, getItemMeta()); }
    @Override public ItemStack clone() { return new ItemStack(this); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}"; }
}
