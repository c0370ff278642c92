// Stand-in for org.bukkit.command.Command (Bukkit API 1.16): name, description, usage and aliases.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Named command; usage starts as slash plus name, a null description or usage becomes empty, and
 * subclasses implement execute.
 */
public abstract class Command {
    private final String name;
    private String description = "", usageMessage;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) { this.name = name; this.usageMessage = "/" + name; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = aliases; return this; }
    public String getDescription() { return description; }
    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; return this; }
    @Override public String toString() { return getClass().getName() + '(' + name + ')'; }
}
