// Stand-in for org.bukkit.permissions.ServerOperator (Bukkit API 1.16).
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();
    void setOp(boolean value);
}
