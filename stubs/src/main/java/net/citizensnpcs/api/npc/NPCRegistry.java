// Stand-in for Citizens' net.citizensnpcs.api.npc.NPCRegistry.
package net.citizensnpcs.api.npc;

import java.util.UUID;
import org.bukkit.entity.EntityType;

public interface NPCRegistry {
    NPC createNPC(EntityType type, String name);
    NPC getById(int id);
    NPC getByUniqueId(UUID uuid);
}
