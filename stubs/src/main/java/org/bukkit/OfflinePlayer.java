// Stand-in for org.bukkit.OfflinePlayer (Bukkit API 1.16).
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

/**
 * Online flag, name, UUID and live player.
 */
public interface OfflinePlayer extends ServerOperator {
    boolean isOnline();
    String getName();
    UUID getUniqueId();
    Player getPlayer();
}
