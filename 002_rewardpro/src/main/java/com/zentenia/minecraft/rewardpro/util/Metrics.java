// Stands in for the statistics client RewardPro ships: it only gathers the server data that onEnable reads and sends nothing; no statistics service is rebuilt here.
package com.zentenia.minecraft.rewardpro.util;

import com.google.gson.JsonObject;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

    private final JavaPlugin plugin;

    public Metrics(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The server's data; bukkitVersion is the Minecraft version, "1.16.5" of "1.16.5-R0.1-SNAPSHOT".
     */
    public JsonObject getServerData() {
        JsonObject data = new JsonObject();
        // split always returns at least one element, so index 0 is always present; a version
        // string without a "-" is kept whole.
        data.addProperty("bukkitVersion", Bukkit.getBukkitVersion().split("-")[0]);
        data.addProperty("pluginVersion", plugin.getDescription().getVersion());
        return data;
    }
}
