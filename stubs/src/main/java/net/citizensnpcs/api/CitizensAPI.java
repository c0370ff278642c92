// Stand-in for Citizens' net.citizensnpcs.api.CitizensAPI: the NPC registry, there only while the Citizens stand-in is enabled.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import org.bukkit.Bukkit;

public final class CitizensAPI {
    private CitizensAPI() {}

    public static NPCRegistry getNPCRegistry() {
        if (!(Bukkit.getServer() instanceof standin.StandInServer) || !Bukkit.getPluginManager().isPluginEnabled("Citizens")) {
            throw new IllegalStateException("no implementation set");
        }
        return standin.StandInServer.get().npcRegistry();
    }
}
