// Stand-in for org.bukkit.event.Listener (Bukkit API 1.16).
package org.bukkit.event;

public interface Listener {
}
