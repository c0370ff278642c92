// Stand-in for org.bukkit.configuration.file.FileConfiguration (Bukkit API 1.16): a root configuration read from and saved to a file, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

/**
 * Root configuration read whole as UTF-8 from a file or reader into loadFromString, and saved as
 * saveToString's text after making parent folders.
 */
public abstract class FileConfiguration extends MemorySection {
    private FileConfiguration defaults;
    private FileConfigurationOptions options;

    public FileConfiguration() { super(); }

    public FileConfigurationOptions options() {
        if (options == null) options = new FileConfigurationOptions();
        return options;
    }

    @Override public void addDefault(String path, Object value) {
        // Defaults are a YamlConfiguration here, where Bukkit creates a MemoryConfiguration.
        if (defaults == null) defaults = new YamlConfiguration();
        defaults.set(path, value);
    }
    public FileConfiguration getDefaults() { return defaults; }

    public void save(File file) throws IOException {
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (FileInputStream stream = new FileInputStream(file)) {
            load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        }
    }
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder builder = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) != -1; ) builder.append(buf, 0, n);
        loadFromString(builder.toString());
    }

    public abstract String saveToString();
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
    protected abstract String buildHeader();
}
