// Stand-in for org.bukkit.entity.ArmorStand (Bukkit API 1.16).
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    void setVisible(boolean visible);
}
