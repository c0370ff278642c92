// Stand-in for org.bukkit.inventory.meta.SkullMeta (Bukkit API 1.16): the owner of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    OfflinePlayer getOwningPlayer();
    boolean setOwningPlayer(OfflinePlayer owner);
}
