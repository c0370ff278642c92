// Stand-in for org.bukkit.command.CommandException (Bukkit API 1.16).
package org.bukkit.command;

/**
 * Unchecked command failure with a message and optional cause.
 */
public class CommandException extends RuntimeException {
    public CommandException(String msg) { super(msg); }
    public CommandException(String msg, Throwable cause) { super(msg, cause); }
}
