// Stand-in for org.bukkit.enchantments.Enchantment (Bukkit API 1.16): a few enchantments by their Bukkit names.
package org.bukkit.enchantments;

/**
 * Three enchantments by name and max level; toString omits the key Bukkit prints.
 */
public class Enchantment {
    public static final Enchantment KNOCKBACK = new Enchantment("KNOCKBACK", 2);
    public static final Enchantment DURABILITY = new Enchantment("DURABILITY", 3);
    public static final Enchantment LUCK = new Enchantment("LUCK", 3);

    private final String name;
    private final int maxLevel;

    protected Enchantment(String name, int maxLevel) { this.name = name; this.maxLevel = maxLevel; }
    @Deprecated public String getName() { return name; }
    public int getMaxLevel() { return maxLevel; }
    @Override public String toString() { return "Enchantment[" + name + "]"; }
}
