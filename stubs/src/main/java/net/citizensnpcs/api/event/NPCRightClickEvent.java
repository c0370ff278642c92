// Stand-in for Citizens' net.citizensnpcs.api.event.NPCRightClickEvent: a player right-clicks an NPC.
package net.citizensnpcs.api.event;

import org.bukkit.event.HandlerList;
import net.citizensnpcs.api.npc.NPC;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * This class extends NPCEvent directly, while in Citizens it extends NPCClickEvent.
 */
public class NPCRightClickEvent extends NPCEvent implements Cancellable {
    private final Player clicker;
    private boolean cancelled;

    public NPCRightClickEvent(NPC npc, Player rightClicker) { super(npc); this.clicker = rightClicker; }
    public Player getClicker() { return clicker; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
