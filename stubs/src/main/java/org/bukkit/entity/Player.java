// Stand-in for org.bukkit.entity.Player (Bukkit API 1.16).
package org.bukkit.entity;

import java.net.InetSocketAddress;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

/**
 * Names, address, command running and particle spawning for one player.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender, PluginMessageRecipient {
    String getName();
    String getDisplayName();
    InetSocketAddress getAddress();
    boolean performCommand(String command);
    void spawnParticle(Particle particle, Location location, int count);
    void spawnParticle(Particle particle, double x, double y, double z, int count);
}
