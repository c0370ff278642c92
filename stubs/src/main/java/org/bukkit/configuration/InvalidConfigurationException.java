// Stand-in for org.bukkit.configuration.InvalidConfigurationException (Bukkit API 1.16): text that isn't a YAML mapping.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException() {}
    public InvalidConfigurationException(String msg) { super(msg); }
    public InvalidConfigurationException(Throwable cause) { super(cause); }
    public InvalidConfigurationException(String msg, Throwable cause) { super(msg, cause); }
}
