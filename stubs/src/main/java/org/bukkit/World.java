// Stand-in for org.bukkit.World (Bukkit API 1.16): entities, spawning and particles.
package org.bukkit;

import java.util.List;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * A world's entity list, spawn point, entity spawning and particles.
 */
public interface World {
    String getName();
    List<Entity> getEntities();
    Location getSpawnLocation();
    Entity spawnEntity(Location location, EntityType type);
    void spawnParticle(Particle particle, Location location, int count);
    void spawnParticle(Particle particle, double x, double y, double z, int count);
}
