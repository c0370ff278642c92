// Stand-in for org.bukkit.permissions.Permissible (Bukkit API 1.16): permission checks by name.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}
