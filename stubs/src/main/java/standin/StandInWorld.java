// Stand-in for CraftBukkit's world: its entities, spawning (with CreatureSpawnEvent) and particles, printed.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    StandInWorld(StandInServer server, String name) { this.server = server; this.name = name; }

    void addEntity(Entity e) { entities.add(e); }
    void removeEntity(Entity e) { entities.remove(e); }

    /** Spawns an entity with the given id and name (a Citizens NPC keeps its own), fires CreatureSpawnEvent and prints it. */
    StandInEntity spawn(EntityType type, Location location, UUID uuid, String customName) {
        location = new Location(this, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        StandInEntity entity = StandInEntity.create(server, type, location, uuid);
        entity.setCustomName(customName);
        CreatureSpawnEvent event = new CreatureSpawnEvent(entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) { entity.markDead(); return entity; }
        entities.add(entity);
        server.print("[spawn] " + StandInServer.describe(entity));
        return entity;
    }

    @Override public String getName() { return name; }
    @Override public List<Entity> getEntities() { return new ArrayList<>(entities); }
    /**
     * Always 0, 64, 0 in this stub, unlike Bukkit, where each world stores its own changeable
     * spawn location.
     */
    @Override public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    @Override public Entity spawnEntity(Location location, EntityType type) {
        if (type == null || type == EntityType.PLAYER) throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        return spawn(type, location, UUID.randomUUID(), null);
    }
    @Override public void spawnParticle(Particle particle, Location location, int count) { spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count); }
    /**
     * Only prints, ignoring count, whereas Bukkit sends the particles to nearby players.
     */
    @Override public void spawnParticle(Particle particle, double x, double y, double z, int count) {
        server.print("[particle] " + particle + " at " + StandInServer.num(x) + " " + StandInServer.num(y) + " " + StandInServer.num(z));
    }
    @Override public String toString() { return "StandInWorld{name=" + name + "}"; }
}
