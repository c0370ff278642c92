// Stand-in for org.bukkit.plugin.messaging.PluginMessageListener (Bukkit API 1.16).
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
