// Stand-in for org.bukkit.configuration.ConfigurationSection (Bukkit API 1.16): nested values addressed by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dotted-path access to nested configuration values, with typed getters and defaults.
 */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    Map<String, Object> getValues(boolean deep);
    boolean contains(String path);
    boolean isSet(String path);
    String getCurrentPath();
    String getName();
    ConfigurationSection getParent();
    Object get(String path);
    Object get(String path, Object def);
    void set(String path, Object value);
    ConfigurationSection createSection(String path);
    String getString(String path);
    int getInt(String path);
    boolean getBoolean(String path);
    double getDouble(String path);
    long getLong(String path);
    List<?> getList(String path);
    List<String> getStringList(String path);
    ConfigurationSection getConfigurationSection(String path);
    boolean isConfigurationSection(String path);
    void addDefault(String path, Object value);
}
