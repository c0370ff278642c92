// Stand-in for org.bukkit.plugin.messaging.PluginMessageRecipient (Bukkit API 1.16).
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
