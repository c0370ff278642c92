// Stand-in for MVdWPlaceholderAPI's be.maximvdw.placeholderapi.PlaceholderAPI: {placeholder} replaced only through registered replacers.
package be.maximvdw.placeholderapi;

import java.util.Map;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public final class PlaceholderAPI {
    private PlaceholderAPI() {}

    public static String replacePlaceholders(OfflinePlayer offlinePlayer, String input) {
        if (input == null) return null;
        String result = input;
        for (Map.Entry<String, PlaceholderReplacer> e : standin.StandInServer.get().mvdwReplacers.entrySet()) {
            String token = "{" + e.getKey() + "}";
            if (result.contains(token)) {
                String value = e.getValue().onPlaceholderReplace(new PlaceholderReplaceEvent(offlinePlayer, e.getKey()));
                if (value != null) result = result.replace(token, value);
            }
        }
        return result;
    }

    public static boolean registerPlaceholder(Plugin plugin, String placeholder, PlaceholderReplacer replacer) {
        if (plugin == null || placeholder == null || replacer == null) return false;
        standin.StandInServer.get().mvdwReplacers.put(placeholder.toLowerCase(), replacer);
        return true;
    }
}
