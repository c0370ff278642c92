// Stand-in for CraftBukkit's item meta (what ItemMeta and SkullMeta are on a server): name, lore, enchantments, flags, owner.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;

    /** A fresh meta for an item type, as the item factory gives it: none for AIR, a skull meta for heads. */
    public static ItemMeta forType(Material type) {
        if (type == null || type == Material.AIR) return null;
        return type == Material.PLAYER_HEAD || type == Material.SKULL_ITEM || type == Material.LEGACY_SKULL_ITEM ? new Skull() : new StandInItemMeta();
    }

    @Override public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public boolean hasEnchants() { return !enchants.isEmpty(); }
    @Override public Map<Enchantment, Integer> getEnchants() { return Collections.unmodifiableMap(new LinkedHashMap<>(enchants)); }
    @Override public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel())) return false;
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }
    @Override public boolean removeEnchant(Enchantment ench) { return enchants.remove(ench) != null; }
    @Override public void addItemFlags(ItemFlag... itemFlags) { Collections.addAll(flags, itemFlags); }
    @Override public void removeItemFlags(ItemFlag... itemFlags) { for (ItemFlag f : itemFlags) flags.remove(f); }
    @Override public Set<ItemFlag> getItemFlags() { return Collections.unmodifiableSet(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags)); }
    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

    @Override public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        StandInItemMeta m = (StandInItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && enchants.equals(m.enchants)
                && flags.equals(m.flags) && unbreakable == m.unbreakable;
    }
    @Override public int hashCode() { return Objects.hash(displayName, lore, enchants, flags, unbreakable); }
    /**
     * This text is not the form CraftBukkit prints for a meta, which is its serialized fields.
     */
    @Override public String toString() { return "ItemMeta{name=" + displayName + ", lore=" + lore + ", enchants=" + enchants.size() + ", flags=" + flags + "}"; }

    /** The meta of a player head. */
    public static class Skull extends StandInItemMeta implements SkullMeta {
        private OfflinePlayer owner;

        @Override public OfflinePlayer getOwningPlayer() { return owner; }
        @Override public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner; return true; }
        @Override public Skull clone() { return (Skull) super.clone(); }
        @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(id(), ((Skull) o).id()); }
        @Override public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(id()); }
        private Object id() { return owner == null ? null : owner.getUniqueId(); }
    }
}
