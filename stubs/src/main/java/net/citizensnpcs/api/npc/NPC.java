// Stand-in for Citizens' net.citizensnpcs.api.npc.NPC.
package net.citizensnpcs.api.npc;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

public interface NPC {
    int getId();
    UUID getUniqueId();
    String getName();
    Entity getEntity();
    boolean isSpawned();
    boolean spawn(Location location);
    void destroy();
}
