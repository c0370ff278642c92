// Stand-in for org.bukkit.plugin.ServicesManager (Bukkit API 1.16): no services are kept, only unregisterAll is called.
package org.bukkit.plugin;

public interface ServicesManager {
    void unregisterAll(Plugin plugin);
}
