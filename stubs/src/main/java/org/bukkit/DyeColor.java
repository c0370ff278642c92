// Stand-in for org.bukkit.DyeColor (Bukkit API 1.16) with the legacy dye data values.
package org.bukkit;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    @Deprecated public byte getDyeData() { return (byte) (15 - ordinal()); }
}
