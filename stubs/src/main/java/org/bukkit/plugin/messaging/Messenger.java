// Stand-in for org.bukkit.plugin.messaging.Messenger (Bukkit API 1.16): plugin channels in and out.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface Messenger {
    void registerOutgoingPluginChannel(Plugin plugin, String channel);
    void unregisterOutgoingPluginChannel(Plugin plugin);
    /** Bukkit returns a PluginMessageListenerRegistration; nothing here reads it. */
    void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener);
    void unregisterIncomingPluginChannel(Plugin plugin);
    boolean isOutgoingChannelRegistered(Plugin plugin, String channel);
    void dispatchIncomingMessage(Player source, String channel, byte[] message);
}
