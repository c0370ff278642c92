// Stand-in for org.bukkit.plugin.IllegalPluginAccessException (Bukkit API 1.16): a disabled plug-in registers a task or listener.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String msg) { super(msg); }
}
