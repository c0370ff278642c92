// Stand-in for org.bukkit.entity.Entity (Bukkit API 1.16).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Entity identity, position, naming and removal calls.
 */
public interface Entity {
    int getEntityId();
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    void remove();
    boolean isValid();
    String getCustomName();
    void setCustomName(String name);
    void setCustomNameVisible(boolean flag);
    @Deprecated boolean setPassenger(Entity passenger);
    void setGravity(boolean gravity);
}
