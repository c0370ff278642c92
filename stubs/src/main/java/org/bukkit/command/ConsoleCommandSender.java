// Stand-in for org.bukkit.command.ConsoleCommandSender (Bukkit API 1.16).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
