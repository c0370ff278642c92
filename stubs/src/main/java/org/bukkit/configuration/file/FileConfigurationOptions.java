// Stand-in for org.bukkit.configuration.file.FileConfigurationOptions (Bukkit API 1.16): copyDefaults and header.
package org.bukkit.configuration.file;

/**
 * Options: copyDefaults starts off, copyHeader on, header unset.
 */
public class FileConfigurationOptions {
    private boolean copyDefaults = false, copyHeader = true;
    private String header = null;

    public boolean copyDefaults() { return copyDefaults; }
    public FileConfigurationOptions copyDefaults(boolean value) { copyDefaults = value; return this; }
    public String header() { return header; }
    public FileConfigurationOptions header(String value) { header = value; return this; }
    public boolean copyHeader() { return copyHeader; }
    public FileConfigurationOptions copyHeader(boolean value) { copyHeader = value; return this; }
}
