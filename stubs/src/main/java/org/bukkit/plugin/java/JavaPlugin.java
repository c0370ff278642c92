// Stand-in for org.bukkit.plugin.java.JavaPlugin (Bukkit API 1.16): data folder, logger and the commands of plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Locale;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin {
    private boolean isEnabled = false;
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Logger logger;

    /** Set up by the stand-in's plugin loader, which hands over the server, plugin.yml and data folder. */
    public JavaPlugin() {
        standin.StandInServer.PluginSetup setup = standin.StandInServer.takePluginSetup();
        if (setup == null) throw new IllegalStateException("JavaPlugin requires to be created by the stand-in server's plugin loader");
        this.server = setup.server;
        this.description = setup.description;
        this.dataFolder = setup.dataFolder;
        this.logger = new PluginLogger(this);
    }

    public final File getDataFolder() { return dataFolder; }
    public final Server getServer() { return server; }
    public final boolean isEnabled() { return isEnabled; }
    public final PluginDescriptionFile getDescription() { return description; }
    public final String getName() { return description.getName(); }
    public Logger getLogger() { return logger; }

    /** Enabling calls onEnable, disabling onDisable (the plug-in manager calls this). */
    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) onEnable(); else onDisable();
        }
    }

    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(Locale.ENGLISH);
        PluginCommand command = getServer().getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) {
            command = getServer().getPluginCommand(description.getName().toLowerCase(Locale.ENGLISH) + ":" + alias);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public void onLoad() {}
    @Override public void onDisable() {}
    @Override public void onEnable() {}
    @Override public String toString() { return description.getFullName(); }
}
