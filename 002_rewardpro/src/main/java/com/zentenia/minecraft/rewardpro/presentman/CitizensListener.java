package com.zentenia.minecraft.rewardpro.presentman;

import java.sql.SQLException;

import net.citizensnpcs.api.event.NPCRightClickEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Registered when Citizens is there: a right-click on a Citizens NPC presentman is handled like the
 * villager click.
 */
public class CitizensListener implements Listener {

    @EventHandler
    public void onNPCRightClick(NPCRightClickEvent event) throws SQLException {
        // Only the NPC's UUID and the clicker are passed; the other two arguments are null.
        new PresentmanManager().handleVillagerInteraction(event.getNPC().getUniqueId(), null, event.getClicker(), null);
    }
}
