// Stand-in for org.bukkit.potion.PotionEffectType (Bukkit API 1.16).
package org.bukkit.potion;

public class PotionEffectType {
    /**
     * Bukkit defines many more effect types.
     */
    public static final PotionEffectType SLOW = new PotionEffectType("SLOW");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("INVISIBILITY");

    private final String name;

    protected PotionEffectType(String name) { this.name = name; }
    public String getName() { return name; }
}
