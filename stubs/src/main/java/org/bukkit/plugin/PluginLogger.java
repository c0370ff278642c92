// Stand-in for org.bukkit.plugin.PluginLogger (Bukkit API 1.16): prints "[log NAME] LEVEL message"; INFO and up unless setLevel says otherwise.
package org.bukkit.plugin;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class PluginLogger extends Logger {
    public PluginLogger(Plugin context) { this(context.getDescription().getName()); }

    /** A logger printing under the given name (the stand-in server's own logger is "Server"). */
    public PluginLogger(String name) {
        super(name, null);
        // Unlike Bukkit, records are not passed to parent handlers; this handler prints them.
        setUseParentHandlers(false);
        setParent(Logger.getLogger(""));
        final SimpleFormatter formatter = new SimpleFormatter();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) {
                String message = formatter.formatMessage(record);
                for (String line : String.valueOf(message).split("\n", -1)) {
                    standin.StandInServer.out("[log " + name + "] " + record.getLevel().getName() + " " + line);
                }
                if (record.getThrown() != null) record.getThrown().printStackTrace();
            }
            @Override public void flush() {}
            @Override public void close() {}
        };
        handler.setLevel(Level.ALL);
        addHandler(handler);
    }
}
