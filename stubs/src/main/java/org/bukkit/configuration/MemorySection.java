// Stand-in for org.bukkit.configuration.MemorySection (Bukkit API 1.16): a section of a configuration kept in memory, with defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Keeps a section's values in an insertion-ordered map, resolves dotted paths by walking child
 * sections and falls back to the root's defaults configuration. Paths always split and join on
 * '.', where Bukkit reads the separator from the root's options.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final FileConfiguration root;
    private final ConfigurationSection parent;
    private final String path, fullPath;

    /** Only for the root configuration itself. */
    protected MemorySection() {
        // Only a FileConfiguration can be a root here; Bukkit accepts any Configuration, such as a
        // MemoryConfiguration.
        if (!(this instanceof FileConfiguration)) throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        this.path = ""; this.fullPath = ""; this.parent = null; this.root = (FileConfiguration) this;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        // The parent must be a MemorySection here, since its root is read through a cast; Bukkit
        // asks any section for getRoot().
        this.path = path; this.parent = parent; this.root = ((MemorySection) parent).root;
        this.fullPath = createPath(parent, path);
    }

    private static String createPath(ConfigurationSection section, String key) {
        return createPath(section, key, section == null ? null : ((MemorySection) section).root);
    }

    private static String createPath(ConfigurationSection section, String key, ConfigurationSection relativeTo) {
        StringBuilder builder = new StringBuilder();
        for (ConfigurationSection p = section; p != null && p != relativeTo; p = p.getParent()) {
            if (builder.length() > 0) builder.insert(0, '.');
            builder.insert(0, p.getName());
        }
        if (key != null && key.length() > 0) {
            if (builder.length() > 0) builder.append('.');
            builder.append(key);
        }
        return builder.toString();
    }

    public FileConfiguration getRoot() { return root; }
    @Override public ConfigurationSection getParent() { return parent; }
    @Override public String getName() { return path; }
    @Override public String getCurrentPath() { return fullPath; }

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        if (root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) result.addAll(defaults.getKeys(deep));
        }
        mapChildrenKeys(result, this, deep);
        return result;
    }

    @Override public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) result.putAll(defaults.getValues(deep));
        }
        mapChildrenValues(result, this, deep);
        return result;
    }

    private void mapChildrenKeys(Set<String> output, MemorySection section, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            output.add(createPath(section, entry.getKey(), this));
            if (deep && entry.getValue() instanceof MemorySection) mapChildrenKeys(output, (MemorySection) entry.getValue(), deep);
        }
    }

    private void mapChildrenValues(Map<String, Object> output, MemorySection section, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            String childPath = createPath(section, entry.getKey(), this);
            output.remove(childPath);
            output.put(childPath, entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection) mapChildrenValues(output, (MemorySection) entry.getValue(), deep);
        }
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isSet(String path) { return root.options().copyDefaults() ? contains(path) : get(path, null) != null; }

    @Override public Object get(String path) { return get(path, getDefault(path)); }

    @Override public Object get(String path, Object def) {
        if (path == null) throw new IllegalArgumentException("Path cannot be null");
        if (path.length() == 0) return this;
        int i1 = -1, i2;
        ConfigurationSection section = this;
        while ((i1 = path.indexOf('.', i2 = i1 + 1)) != -1) {
            section = section.getConfigurationSection(path.substring(i2, i1));
            if (section == null) return def;
        }
        String key = path.substring(i2);
        if (section == this) {
            Object result = map.get(key);
            return result == null ? def : result;
        }
        return section.get(key, def);
    }

    /** Creates the sections on the way; a Map value becomes a section, null removes. */
    @Override public void set(String path, Object value) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Cannot set to an empty path");
        int i = path.lastIndexOf('.');
        if (i >= 0) {
            ConfigurationSection section = getConfigurationSection(path.substring(0, i));
            if (section == null) {
                if (value == null) return;
                section = createSection(path.substring(0, i));
            }
            section.set(path.substring(i + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map) {
            ConfigurationSection section = createSection(path);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) section.set(e.getKey().toString(), e.getValue());
        } else {
            map.put(path, value);
        }
    }

    @Override public ConfigurationSection createSection(String path) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Cannot create section at empty path");
        int i = path.indexOf('.');
        if (i >= 0) {
            ConfigurationSection sub = getConfigurationSection(path.substring(0, i));
            return (sub == null ? createSection(path.substring(0, i)) : sub).createSection(path.substring(i + 1));
        }
        ConfigurationSection result = new MemorySection(this, path);
        map.put(path, result);
        return result;
    }

    /** The typed getters fall back to the default when the value is missing or of another type, as Bukkit's do. */
    private Object typed(String path, Class<?> type) {
        Object val = get(path);
        if (type.isInstance(val)) return val;
        Object def = getDefault(path);
        return type.isInstance(def) ? def : null;
    }

    @Override public String getString(String path) { Object val = get(path); return val != null ? val.toString() : null; }
    @Override public int getInt(String path) { Object v = typed(path, Number.class); return v == null ? 0 : ((Number) v).intValue(); }
    @Override public boolean getBoolean(String path) { Object v = typed(path, Boolean.class); return v != null && (Boolean) v; }
    @Override public double getDouble(String path) { Object v = typed(path, Number.class); return v == null ? 0 : ((Number) v).doubleValue(); }
    @Override public long getLong(String path) { Object v = typed(path, Number.class); return v == null ? 0 : ((Number) v).longValue(); }
    @Override public List<?> getList(String path) { return (List<?>) typed(path, List.class); }

    /** A new list of the list's strings and numbers as text; empty if there is no list. */
    @Override public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list == null) return result;
        for (Object object : list) {
            // Any Number counts here, so a BigInteger or BigDecimal entry becomes text; Bukkit's
            // check keeps only the primitive wrapper types.
            if (object instanceof String || object instanceof Number || object instanceof Boolean || object instanceof Character) result.add(String.valueOf(object));
        }
        return result;
    }

    @Override public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
        val = get(path, getDefault(path));
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }
    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    public ConfigurationSection getDefaultSection() {
        FileConfiguration defaults = root.getDefaults();
        if (defaults != null && defaults.isConfigurationSection(getCurrentPath())) return defaults.getConfigurationSection(getCurrentPath());
        return null;
    }

    @Override public void addDefault(String path, Object value) { root.addDefault(createPath(this, path), value); }

    protected Object getDefault(String path) {
        FileConfiguration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    /**
     * Bukkit's toString also names the root's class; this one gives only the path.
     */
    @Override public String toString() { return getClass().getSimpleName() + "[path='" + getCurrentPath() + "']"; }
}
