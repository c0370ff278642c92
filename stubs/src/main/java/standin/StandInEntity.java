// Stand-in for CraftBukkit's entities: a living entity in a world, with the villager and armour stand kinds.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Villager;
import org.bukkit.potion.PotionEffect;

public class StandInEntity implements LivingEntity {
    protected final StandInServer server;
    private final int id;
    private final UUID uuid;
    private final EntityType type;
    private final Location location;
    private String customName;
    private volatile boolean dead;

    StandInEntity(StandInServer server, EntityType type, Location location, UUID uuid) {
        this.server = server; this.type = type; this.location = location.clone(); this.uuid = uuid;
        this.id = server.nextEntityId();
    }

    /** Makes the entity for a type: villagers and armour stands get their own kinds. */
    static StandInEntity create(StandInServer server, EntityType type, Location location, UUID uuid) {
        if (type == EntityType.VILLAGER) return new StandInVillager(server, location, uuid);
        if (type == EntityType.ARMOR_STAND) return new StandInArmorStand(server, location, uuid);
        return new StandInEntity(server, type, location, uuid);
    }

    void markDead() { dead = true; }

    @Override public int getEntityId() { return id; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public void remove() {
        if (dead) return;
        dead = true;
        ((StandInWorld) getWorld()).removeEntity(this);
        server.print("[remove] " + id + " " + type);
    }
    @Override public boolean isValid() { return !dead; }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { customName = name; }
    /**
     * This setter, with those for gravity, item pickup and armour stand visibility, stores
     * nothing, whereas CraftBukkit keeps the value for its matching getter.
     */
    @Override public void setCustomNameVisible(boolean flag) { }
    /**
     * No passenger is attached here; the result is false only for a null argument.
     */
    @Override public boolean setPassenger(Entity passenger) { return passenger != null; }
    @Override public void setGravity(boolean gravity) { }
    /**
     * True is returned but the effect is neither applied nor kept, unlike CraftBukkit, which adds
     * it to the entity's active effects.
     */
    @Override public boolean addPotionEffect(PotionEffect effect) { return true; }
    @Override public void setCanPickupItems(boolean pickup) { }
    @Override public String toString() { return "StandIn" + type + "{id=" + id + ", uuid=" + uuid + "}"; }

    static class StandInVillager extends StandInEntity implements Villager {
        private Profession profession = Profession.NONE;

        StandInVillager(StandInServer server, Location location, UUID uuid) { super(server, EntityType.VILLAGER, location, uuid); }
        @Override public Profession getProfession() { return profession; }
        @Override public void setProfession(Profession profession) { this.profession = profession; }
    }

    static class StandInArmorStand extends StandInEntity implements ArmorStand {
        StandInArmorStand(StandInServer server, Location location, UUID uuid) { super(server, EntityType.ARMOR_STAND, location, uuid); }
        @Override public void setVisible(boolean visible) { }
    }
}
