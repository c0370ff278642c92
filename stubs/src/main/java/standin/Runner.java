// Stand-in for the server's start and console: loads the plug-ins, enables them, runs host actions (stdin or in-process) and stops.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.PluginDescriptionFile;

public class Runner {
    /** The plug-ins the start command can stand in for, with the version they present. Never RewardPROVoting. */
    private static final String[][] STAND_INS = {{"PlaceholderAPI", "2.10.9"}, {"MVdWPlaceholderAPI", "3.1.1"}, {"Citizens", "2.0.27"}};

    private final File serverDir;
    private final List<String> standIns;
    private final ClassLoader loader;
    private final List<StandInServer.Found> jars;
    private StandInServer server;
    private volatile boolean stopped;

    /** In-process: the plug-ins are every plugin.yml on the class path. */
    public Runner(File serverDir, String... standIns) { this(serverDir, null, null, standIns); }

    private Runner(File serverDir, ClassLoader loader, List<StandInServer.Found> jars, String... standIns) {
        this.serverDir = serverDir;
        this.loader = loader != null ? loader : Runner.class.getClassLoader();
        this.jars = jars;
        this.standIns = Arrays.asList(standIns);
    }

    public void start() {
        server = new StandInServer(serverDir, loader);
        List<StandInServer.Found> found;
        try {
            found = jars != null ? jars : fromClassPath(loader);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read plugin.yml files", e);
        }
        server.scheduler.runOnMain(() -> {
            for (String name : standIns) {
                String version = null;
                for (String[] s : STAND_INS) if (s[0].equalsIgnoreCase(name.trim())) { name = s[0]; version = s[1]; }
                if (version == null) { server.print("[runner] no stand-in for plug-in '" + name.trim() + "'"); continue; }
                if (server.getPluginManager().getPlugin(name) == null) server.getPluginManager().enablePlugin(server.loadStandIn(name, version));
            }
            server.loadAndEnable(found, loader);
            StandInServer.serverLogger().info("Done (stand-in server for Minecraft 1.16.5)");
        });
    }

    private static List<StandInServer.Found> fromClassPath(ClassLoader loader) throws IOException {
        List<StandInServer.Found> found = new ArrayList<>();
        Enumeration<URL> urls = loader.getResources("plugin.yml");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            try (InputStream in = url.openStream()) {
                found.add(new StandInServer.Found(new PluginDescriptionFile(in), new URL(url, ".")));
            } catch (InvalidDescriptionException e) {
                StandInServer.serverLogger().severe("Invalid plugin.yml at " + url + ": " + e.getMessage());
            }
        }
        return found;
    }

    /** Runs one host action on the main thread and returns once it and the tick after it are done; "wait N" sleeps while ticks go on. */
    public void run(String actionLine) {
        String line = actionLine.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] a = line.split("\\s+");
        if (a[0].equals("wait")) {
            try { Thread.sleep((long) (Double.parseDouble(a.length > 1 ? a[1] : "1") * 1000)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            return;
        }
        if (a[0].equals("stop")) { stop(); return; }
        if (stopped) { server.print("[runner] the server has stopped: " + line); return; }
        long[] tick = new long[1];
        server.scheduler.runOnMain(() -> {
            try {
                act(a, line);
            } catch (RuntimeException ex) {
                server.print("[runner] action failed: " + line + " (" + ex + ")");
                ex.printStackTrace();
            }
            tick[0] = server.scheduler.currentTick();
        });
        if (!server.scheduler.isMainThread()) server.scheduler.awaitTick(tick[0] + 1);
    }

    public String waitFor(String substring, long timeoutMillis) { return server.waitFor(substring, timeoutMillis); }
    public List<String> output() { return server.output(); }

    /** Disables the plug-ins, last enabled first, and stops the threads. */
    public synchronized void stop() {
        if (stopped || server == null) return;
        stopped = true;
        server.scheduler.runOnMain(() -> {
            StandInServer.serverLogger().info("Stopping server");
            server.disableAll();
        });
        server.scheduler.shutdown();
    }

    private static String rest(String line, int words) {
        String[] parts = line.split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private StandInPlayer player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) server.print("[runner] no player online named " + name);
        return (StandInPlayer) p;
    }

    private void act(String[] a, String line) {
        StandInPlayer p;
        switch (a[0]) {
            case "join":
                if (server.getPlayerExact(a[1]) != null) { server.print("[runner] " + a[1] + " is already online"); return; }
                server.join(a[1], a.length > 2 ? UUID.fromString(a[2]) : StandInServer.offlineUuid(a[1]));
                return;
            case "quit":
                if ((p = player(a[1])) != null) server.quit(p, null);
                return;
            case "op":
                server.getOfflinePlayer(a[1]).setOp(true);
                server.getConsoleSender().sendMessage("Made " + a[1] + " a server operator");
                return;
            case "perm":
                if ((p = player(a[1])) != null) { p.addPermission(a[2]); server.print("[perm] " + a[1] + " " + a[2]); }
                return;
            case "cmd":
                if ((p = player(a[1])) != null) {
                    String command = rest(line, 2);
                    p.performCommand(command.startsWith("/") ? command.substring(1) : command);
                }
                return;
            case "console":
                server.dispatchCommand(server.getConsoleSender(), rest(line, 1));
                return;
            case "click": case "shiftclick":
                if ((p = player(a[1])) != null) click(p, Integer.parseInt(a[2]), a[0].equals("shiftclick"));
                return;
            case "anvil":
                if ((p = player(a[1])) != null) anvil(p, rest(line, 2));
                return;
            case "rightclick": case "hit": {
                if ((p = player(a[1])) == null) return;
                Entity e = server.findEntity(Integer.parseInt(a[2]));
                if (e == null) { server.print("[" + a[0] + "] " + a[2] + " no such entity"); return; }
                if (a[0].equals("rightclick")) {
                    server.getPluginManager().callEvent(new PlayerInteractEntityEvent(p, e));
                } else {
                    // The damage is always 1.0, whatever the player holds, where a real server
                    // works it out from the attack.
                    EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(p, e, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1.0);
                    server.getPluginManager().callEvent(event);
                    // Nothing's health changes here, even when no listener cancels the event; a
                    // real server goes on to apply the damage.
                    server.print("[hit] " + e.getEntityId() + (event.isCancelled() ? " cancelled" : " damaged"));
                }
                return;
            }
            case "npcclick": {
                if ((p = player(a[1])) == null) return;
                if (!server.getPluginManager().isPluginEnabled("Citizens")) { server.print("[npcclick] Citizens is not enabled"); return; }
                NPC npc = server.npcRegistry().getById(Integer.parseInt(a[2]));
                if (npc == null) { server.print("[npcclick] " + a[2] + " no such NPC"); return; }
                server.getPluginManager().callEvent(new NPCRightClickEvent(npc, p));
                return;
            }
            case "message": {
                Player first = server.getOnlinePlayers().isEmpty() ? null : server.getOnlinePlayers().iterator().next();
                if (first == null) { server.print("[message] no player online to carry it"); return; }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (DataOutputStream out = new DataOutputStream(bytes)) { out.writeUTF(rest(line, 2)); } catch (IOException e) { throw new IllegalStateException(e); }
                server.getMessenger().dispatchIncomingMessage(first, a[1], bytes.toByteArray());
                return;
            }
            case "entities":
                for (org.bukkit.World w : server.getWorlds()) for (Entity e : w.getEntities()) server.print("[entity] " + StandInServer.describe(e));
                return;
            default:
                server.print("[runner] unknown action: " + line);
        }
    }

    /** A left click (or shift-click) on a raw slot of the player's open view; what happens is up to the listeners. */
    private void click(StandInPlayer p, int rawSlot, boolean shift) {
        InventoryView view = p.getOpenInventory();
        if (view.getType() == InventoryType.CRAFTING) { server.print("[runner] " + p.getName() + " has no inventory open"); return; }
        InventoryType.SlotType slotType = rawSlot == InventoryView.OUTSIDE ? InventoryType.SlotType.OUTSIDE
                : view.getType() == InventoryType.ANVIL && rawSlot == 2 ? InventoryType.SlotType.RESULT
                : rawSlot >= view.getTopInventory().getSize() + 27 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
        // Only the event is fired: when no listener cancels it, no item moves, whereas a real
        // server then carries out the click.
        server.getPluginManager().callEvent(new InventoryClickEvent(view, slotType, rawSlot, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT));
    }

    /** The player types a name into the open anvil and takes the result: a renamed copy of the left input in slot 2, then a click on it. */
    private void anvil(StandInPlayer p, String text) {
        Inventory top = p.getOpenInventory().getTopInventory();
        if (top.getType() != InventoryType.ANVIL) { server.print("[runner] " + p.getName() + " has no anvil open"); return; }
        ItemStack left = top.getItem(0);
        if (left == null) { server.print("[runner] the anvil of " + p.getName() + " has nothing to rename"); return; }
        // No PrepareAnvilEvent is fired and no experience cost is charged, unlike a real anvil,
        // where typing a name fires PrepareAnvilEvent before the result appears.
        ItemStack result = left.clone();
        ItemMeta meta = result.getItemMeta();
        meta.setDisplayName(text);
        result.setItemMeta(meta);
        top.setItem(2, result);
        click(p, 2, false);
    }

    /** From a server folder: java -jar stubs.jar [--with PlaceholderAPI,MVdWPlaceholderAPI,Citizens] — loads ./plugins/*.jar, reads actions from stdin. */
    public static void main(String[] args) throws IOException {
        List<String> standIns = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String names = args[i].equals("--with") && i + 1 < args.length ? args[++i] : args[i].startsWith("--with=") ? args[i].substring(7) : "";
            for (String name : names.split(",")) if (!name.trim().isEmpty()) standIns.add(name.trim());
        }
        File[] files = new File("plugins").listFiles((d, n) -> n.endsWith(".jar"));
        List<File> jarFiles = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(jarFiles);
        List<URL> urls = new ArrayList<>();
        List<StandInServer.Found> found = new ArrayList<>();
        for (File f : jarFiles) {
            try (JarFile jar = new JarFile(f)) {
                ZipEntry entry = jar.getEntry("plugin.yml");
                if (entry == null) { StandInServer.serverLogger().severe("Could not load '" + f + "': Jar does not contain plugin.yml"); continue; }
                try (InputStream in = jar.getInputStream(entry)) {
                    found.add(new StandInServer.Found(new PluginDescriptionFile(in), new URL("jar:" + f.toURI().toURL() + "!/")));
                    urls.add(f.toURI().toURL());
                } catch (InvalidDescriptionException e) {
                    StandInServer.serverLogger().severe("Could not load '" + f + "': " + e.getMessage());
                }
            }
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), Runner.class.getClassLoader());
        Runner runner = new Runner(null, loader, found, standIns.toArray(new String[0]));
        runner.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("stop")) break;
            runner.run(line);
        }
        runner.stop();
        System.exit(0);
    }
}
