// Stand-in for org.bukkit.configuration.file.YamlConfiguration (Bukkit API 1.16): YAML read and written through SnakeYAML, with a "# " header.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Writes the configuration as block-style YAML with two-space indents behind a "# " comment
 * header, and reads YAML text back by replacing the current values with the parsed top-level
 * mapping, nested maps becoming sections.
 */
public class YamlConfiguration extends FileConfiguration {
    protected static final String COMMENT_PREFIX = "# ";
    protected static final String BLANK_CONFIG = "{}\n";

    @Override public String saveToString() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setAllowUnicode(true);
        String dump = new Yaml(dumperOptions).dump(plain(this));
        if (dump.equals(BLANK_CONFIG)) dump = "";
        return buildHeader() + dump;
    }

    /** Sections become plain maps, with the defaults merged in when copyDefaults is on (as Bukkit's representer does). */
    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((ConfigurationSection) value).getValues(false).entrySet()) out.put(e.getKey(), plain(e.getValue()));
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(plain(o));
            return out;
        }
        // Other values reach SnakeYAML unchanged; Bukkit's representer also writes
        // ConfigurationSerializable objects as maps, which this does not.
        return value;
    }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        if (contents == null) throw new IllegalArgumentException("Contents cannot be null");
        Object input;
        try {
            // SafeConstructor yields only plain YAML types, so a map carrying Bukkit's "==" type
            // key stays a map, and so a section, instead of becoming a ConfigurationSerializable
            // object as in Bukkit.
            input = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (input != null && !(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        String header = parseHeader(contents);
        if (header.length() > 0) options().header(header);
        map.clear();
        if (input != null) convertMapsToSections((Map<?, ?>) input, this);
    }

    protected void convertMapsToSections(Map<?, ?> input, ConfigurationSection section) {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            if (value instanceof Map) convertMapsToSections((Map<?, ?>) value, section.createSection(key));
            else section.set(key, value);
        }
    }

    protected String parseHeader(String input) {
        String[] lines = input.split("\r?\n", -1);
        StringBuilder result = new StringBuilder();
        boolean readingHeader = true, foundHeader = false;
        for (int i = 0; i < lines.length && readingHeader; i++) {
            String line = lines[i];
            if (line.startsWith(COMMENT_PREFIX)) {
                if (i > 0) result.append("\n");
                if (line.length() > COMMENT_PREFIX.length()) result.append(line.substring(COMMENT_PREFIX.length()));
                foundHeader = true;
            } else if (foundHeader && line.length() == 0) {
                result.append("\n");
            } else if (foundHeader) {
                readingHeader = false;
            }
        }
        return result.toString();
    }

    @Override protected String buildHeader() {
        String header = options().header();
        if (options().copyHeader() && getDefaults() != null) {
            String defaultsHeader = getDefaults().buildHeader();
            if (defaultsHeader != null && defaultsHeader.length() > 0) return defaultsHeader;
        }
        if (header == null) return "";
        StringBuilder builder = new StringBuilder();
        String[] lines = header.split("\r?\n", -1);
        boolean startedHeader = false;
        for (int i = lines.length - 1; i >= 0; i--) {
            builder.insert(0, "\n");
            if (startedHeader || lines[i].length() != 0) {
                builder.insert(0, lines[i]);
                builder.insert(0, COMMENT_PREFIX);
                startedHeader = true;
            }
        }
        return builder.toString();
    }

    public static YamlConfiguration loadConfiguration(File file) {
        if (file == null) throw new IllegalArgumentException("File cannot be null");
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException ex) {
            standin.StandInServer.serverLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }
}
