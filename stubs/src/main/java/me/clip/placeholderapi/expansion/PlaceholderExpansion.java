// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion: register() works only while the PlaceholderAPI stand-in is enabled.
package me.clip.placeholderapi.expansion;

import java.util.Locale;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }
    public boolean canRegister() { return true; }

    public boolean register() {
        if (!(Bukkit.getServer() instanceof standin.StandInServer) || !Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") || !canRegister()) return false;
        standin.StandInServer.get().placeholderExpansions.put(getIdentifier().toLowerCase(Locale.ROOT), this);
        return true;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player != null && player.isOnline() ? player.getPlayer() : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) { return null; }
}
