// Stand-in for CraftBukkit's player: chat, commands, op and permissions, inventories and views, particles, plugin messages.
package standin;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;

public class StandInPlayer extends StandInEntity implements Player {
    private final String name;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final StandInInventory inventory = new StandInInventory(this, InventoryType.PLAYER, 41, "Player");
    private final InventoryView craftingView = new StandInInventory.View(new StandInInventory(this, InventoryType.CRAFTING, 5, "Crafting"), inventory, this);
    private volatile InventoryView view = craftingView;

    StandInPlayer(StandInServer server, String name, UUID uuid, Location location) {
        super(server, EntityType.PLAYER, location, uuid);
        this.name = name;
    }

    void addPermission(String permission) { permissions.add(permission.toLowerCase(Locale.ENGLISH)); }

    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    /**
     * A fixed loopback address, with a port made from the entity id, where CraftBukkit gives the
     * client's own address.
     */
    @Override public InetSocketAddress getAddress() { return new InetSocketAddress("127.0.0.1", 40000 + getEntityId()); }
    @Override public Server getServer() { return server; }
    @Override public boolean isOnline() { return server.getPlayer(getUniqueId()) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean isOp() { return server.isOp(getUniqueId()); }
    @Override public void setOp(boolean value) { server.setOp(getUniqueId(), value); }
    /** Ops have every permission (an unregistered permission defaults to op); others only those given with "perm". */
    @Override public boolean hasPermission(String perm) { return isOp() || permissions.contains(perm.toLowerCase(Locale.ENGLISH)); }

    @Override public void sendMessage(String message) {
        if (message != null) for (String line : message.split("\n", -1)) server.print("[chat " + name + "] " + line);
    }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    @Override public StandInInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view; }

    /** Closes what is open (firing its close event), then opens the inventory and prints it. */
    @Override public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent is fired, so listeners cannot cancel the opening as they can on
        // CraftBukkit.
        if (view != craftingView) closeInventory();
        StandInInventory.View opened = new StandInInventory.View((StandInInventory) inv, inventory, this);
        view = opened;
        server.printInventory(name, opened);
        opened.getTopInventory().viewers.add(this);
        return opened;
    }

    @Override public void closeInventory() {
        InventoryView open = view;
        if (open == craftingView) return;
        server.print("[close " + name + "]");
        server.getPluginManager().callEvent(new InventoryCloseEvent(open));
        ((StandInInventory) open.getTopInventory()).viewers.remove(this);
        if (view == open) view = craftingView;
    }

    @Override public void spawnParticle(Particle particle, Location location, int count) { spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count); }
    @Override public void spawnParticle(Particle particle, double x, double y, double z, int count) {
        server.print("[particle] " + particle + " at " + StandInServer.num(x) + " " + StandInServer.num(y) + " " + StandInServer.num(z));
    }
    @Override public void sendPluginMessage(Plugin source, String channel, byte[] message) { server.printPluginMessage(source, channel, message); }
    @Override public void remove() { }
    @Override public String toString() { return "StandInPlayer{name=" + name + "}"; }
}
