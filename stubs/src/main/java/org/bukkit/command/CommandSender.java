// Stand-in for org.bukkit.command.CommandSender (Bukkit API 1.16).
package org.bukkit.command;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

/**
 * A permissible message target with a server and a name.
 */
public interface CommandSender extends Permissible {
    void sendMessage(String message);
    Server getServer();
    String getName();
}
