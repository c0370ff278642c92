// Stand-in for MVdWPlaceholderAPI's be.maximvdw.placeholderapi.PlaceholderReplaceEvent.
package be.maximvdw.placeholderapi;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlaceholderReplaceEvent {
    private final OfflinePlayer offlinePlayer;
    private final String placeholder;

    public PlaceholderReplaceEvent(OfflinePlayer offlinePlayer, String placeholder) { this.offlinePlayer = offlinePlayer; this.placeholder = placeholder; }
    public OfflinePlayer getOfflinePlayer() { return offlinePlayer; }
    public Player getPlayer() { return offlinePlayer == null ? null : offlinePlayer.getPlayer(); }
    public String getPlaceholder() { return placeholder; }
}
