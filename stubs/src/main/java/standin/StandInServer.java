// Stand-in for the Minecraft server (CraftServer): players, worlds, plug-ins and their events, commands, messenger, printed output.
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import org.bukkit.Bukkit;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements org.bukkit.Server {
    private static final ThreadLocal<PluginSetup> SETUP = new ThreadLocal<>();
    private static Logger serverLogger;

    public final Map<String, PlaceholderExpansion> placeholderExpansions = new ConcurrentHashMap<>();
    public final Map<String, be.maximvdw.placeholderapi.PlaceholderReplacer> mvdwReplacers = new ConcurrentHashMap<>();

    final File serverDir;
    private final List<String> output = new ArrayList<>();
    final StandInScheduler scheduler;
    private final Plugins plugins = new Plugins();
    private final Channels messenger = new Channels();
    /**
     * Every call to this services manager does nothing, so no service provider is ever kept or
     * found. Bukkit's manager, by contrast, stores registered providers per plug-in and drops them
     * on unregisterAll.
     */
    private final ServicesManager services = plugin -> { };
    private final Console console = new Console();
    private final Map<UUID, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final AtomicInteger entityIds = new AtomicInteger(1);
    private final Npcs npcs = new Npcs();

    StandInServer(File serverDir, ClassLoader pluginLoader) {
        this.serverDir = serverDir;
        this.scheduler = new StandInScheduler(pluginLoader);
        worlds.add(new StandInWorld(this, "world"));
        HandlerList.unregisterAll();
        Bukkit.setServer(this);
    }

    // ---- static plumbing used by the API stand-ins ----

    public static final class PluginSetup {
        public final org.bukkit.Server server;
        public final PluginDescriptionFile description;
        public final File dataFolder;

        PluginSetup(org.bukkit.Server server, PluginDescriptionFile description, File dataFolder) {
            this.server = server; this.description = description; this.dataFolder = dataFolder;
        }
    }

    public static PluginSetup takePluginSetup() { PluginSetup s = SETUP.get(); SETUP.remove(); return s; }
    public static StandInServer get() { return (StandInServer) Bukkit.getServer(); }
    public static synchronized Logger serverLogger() { if (serverLogger == null) serverLogger = new PluginLogger("Server"); return serverLogger; }

    /** Prints a line of output (to the running server's list too, if there is one). */
    public static void out(String line) {
        if (Bukkit.getServer() instanceof StandInServer) get().print(line); else System.out.println(line);
    }

    void print(String line) {
        synchronized (output) { output.add(line); output.notifyAll(); }
        System.out.println(line);
    }

    List<String> output() { synchronized (output) { return new ArrayList<>(output); } }

    String waitFor(String substring, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (output) {
            while (true) {
                for (String line : output) if (line.contains(substring)) return line;
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new AssertionError("No output line containing \"" + substring + "\" within " + timeoutMillis + " ms");
                try { output.wait(left); } catch (InterruptedException e) { Thread.currentThread().interrupt(); throw new AssertionError("interrupted"); }
            }
        }
    }

    /** § shown as &, other control characters as \\uXXXX, so hidden text stays readable. */
    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == ChatColor.COLOR_CHAR) b.append('&');
            else if (c < 0x20 || (c >= 0x7f && c < 0xa0) || Character.getType(c) == Character.FORMAT) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    static String num(double d) {
        if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String describe(int slot, ItemStack item) {
        StringBuilder b = new StringBuilder("  slot " + slot + ": " + item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (meta.hasDisplayName()) b.append(" name=\"").append(esc(meta.getDisplayName())).append('"');
            if (meta.hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String l : meta.getLore()) lore.add(esc(String.valueOf(l)));
                b.append(" lore=[").append(String.join(" | ", lore)).append(']');
            }
            if (meta.hasEnchants()) b.append(" glow");
        }
        return b.toString();
    }

    static String describe(Entity e) {
        Location l = e.getLocation();
        return e.getEntityId() + " " + e.getType() + " name=\"" + esc(e.getCustomName() == null ? "" : e.getCustomName()) + "\" " + l.getWorld().getName()
                + " " + num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ());
    }

    void printInventory(String player, InventoryView view) {
        Inventory top = view.getTopInventory();
        print("[open " + player + "] \"" + esc(view.getTitle()) + "\" size " + top.getSize());
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null) print(describe(i, item));
        }
    }

    int nextEntityId() { return entityIds.getAndIncrement(); }
    public NPCRegistry npcRegistry() { return npcs; }
    boolean isOp(UUID id) { return ops.contains(id); }
    void setOp(UUID id, boolean op) { if (op) ops.add(id); else ops.remove(id); }

    static UUID offlineUuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    // ---- players joining and leaving (host actions) ----

    StandInPlayer join(String name, UUID uuid) {
        World world = worlds.get(0);
        StandInPlayer player = new StandInPlayer(this, name, uuid, world.getSpawnLocation());
        knownNames.put(uuid, name);
        online.put(uuid, player);
        ((StandInWorld) world).addEntity(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00a7e" + name + " joined the game");
        plugins.callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) broadcastMessage(event.getJoinMessage());
        return player;
    }

    void quit(StandInPlayer player, String reason) {
        if (online.get(player.getUniqueId()) != player) return;
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00a7e" + player.getName() + " left the game");
        plugins.callEvent(event);
        online.remove(player.getUniqueId());
        ((StandInWorld) player.getWorld()).removeEntity(player);
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) broadcastMessage(event.getQuitMessage());
    }

    Entity findEntity(int id) {
        for (World w : worlds) for (Entity e : w.getEntities()) if (e.getEntityId() == id) return e;
        return null;
    }

    // ---- plug-in loading ----

    /** A plugin.yml found in a jar or on the class path, with the root its resources come from. */
    static final class Found {
        final PluginDescriptionFile description;
        final URL base;

        Found(PluginDescriptionFile description, URL base) { this.description = description; this.base = base; }
    }

    /** A plug-in the start command names (PlaceholderAPI, MVdWPlaceholderAPI, Citizens); it does nothing itself. */
    public static final class StandInPlugin extends JavaPlugin {
    }

    Plugin loadStandIn(String name, String version) {
        return construct(new PluginDescriptionFile(name, version, StandInPlugin.class.getName()), null, StandInServer.class.getClassLoader());
    }

    /** Constructs the plug-ins dependencies first (a missing hard dependency skips the plug-in), calls onLoad, then enables them in that order. */
    void loadAndEnable(List<Found> found, ClassLoader loader) {
        Map<String, Found> byName = new LinkedHashMap<>();
        for (Found f : found) {
            if (byName.containsKey(f.description.getName()) || plugins.getPlugin(f.description.getName()) != null) {
                serverLogger().severe("Ambiguous plugin name `" + f.description.getName() + "' in " + f.base);
            } else {
                byName.put(f.description.getName(), f);
            }
        }
        List<Found> order = new ArrayList<>();
        Set<String> loaded = new LinkedHashSet<>();
        for (Plugin p : plugins.getPlugins()) loaded.add(p.getName());
        boolean progress = true;
        // Only hard dependencies break a deadlock here. If soft dependencies form a loop, every
        // plug-in in it keeps waiting, gets no progress and ends up in the circular-dependency
        // log. Bukkit's loader retries such a round with soft dependencies ignored, so those
        // plug-ins still load. The loadbefore entries of plugin.yml also play no part in this
        // order, unlike in Bukkit.
        while (!byName.isEmpty() && progress) {
            progress = false;
            for (Iterator<Found> it = byName.values().iterator(); it.hasNext(); ) {
                Found f = it.next();
                String missing = null;
                boolean waiting = false;
                for (String dep : f.description.getDepend()) {
                    if (loaded.contains(dep)) continue;
                    if (byName.containsKey(dep)) waiting = true; else missing = dep;
                }
                for (String dep : f.description.getSoftDepend()) if (!loaded.contains(dep) && byName.containsKey(dep)) waiting = true;
                if (missing != null) {
                    serverLogger().severe("Could not load '" + f.base + "'\norg.bukkit.plugin.UnknownDependencyException: Unknown dependency " + missing
                            + ". Please download and install " + missing + " to run this plugin.");
                    it.remove();
                    progress = true;
                } else if (!waiting) {
                    order.add(f);
                    loaded.add(f.description.getName());
                    it.remove();
                    progress = true;
                }
            }
        }
        for (Found f : byName.values()) serverLogger().severe("Circular dependency, could not load " + f.description.getFullName());
        List<Plugin> created = new ArrayList<>();
        for (Found f : order) {
            Plugin p = construct(f.description, f.base, loader);
            if (p != null) created.add(p);
        }
        // Every plug-in is constructed and has onLoad run before any is enabled, then all are
        // enabled together in dependency order. The plugin.yml load setting makes no difference
        // here, whereas CraftBukkit enables STARTUP plug-ins before the worlds load and POSTWORLD
        // ones after.
        for (Plugin p : created) plugins.enablePlugin(p);
    }

    private Plugin construct(PluginDescriptionFile description, URL base, ClassLoader loader) {
        try {
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
            SETUP.set(new PluginSetup(this, description, new File(serverDir, "plugins" + File.separator + description.getName())));
            JavaPlugin plugin;
            try {
                plugin = main.getDeclaredConstructor().newInstance();
            } finally {
                SETUP.remove();
            }
            plugin.getLogger().info("Loading " + description.getFullName());
            plugin.onLoad();
            plugins.list.add(plugin);
            return plugin;
        } catch (Throwable ex) {
            serverLogger().log(Level.SEVERE, "Could not load " + description.getFullName() + " (main class " + description.getMain() + ")",
                    ex instanceof InvocationTargetException ? ex.getCause() : ex);
            return null;
        }
    }

    private void registerCommands(Plugin plugin) {
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> props = e.getValue();
            if (props.get("description") != null) command.setDescription(props.get("description").toString());
            if (props.get("usage") != null) command.setUsage(props.get("usage").toString());
            List<String> aliases = new ArrayList<>();
            Object a = props.get("aliases");
            if (a instanceof Iterable) for (Object o : (Iterable<?>) a) aliases.add(o.toString());
            else if (a != null) aliases.add(a.toString());
            command.setAliases(aliases);
            String prefix = plugin.getName().toLowerCase(Locale.ENGLISH) + ":";
            List<String> labels = new ArrayList<>(aliases);
            labels.add(0, e.getKey());
            for (String label : labels) {
                label = label.toLowerCase(Locale.ENGLISH);
                commands.putIfAbsent(label, command);
                commands.putIfAbsent(prefix + label, command);
            }
        }
    }

    /** Disables every plug-in, last enabled first. */
    void disableAll() {
        List<Plugin> all = new ArrayList<>(plugins.list);
        Collections.reverse(all);
        for (Plugin p : all) plugins.disablePlugin(p);
    }

    // ---- Server ----

    @Override public String getName() { return "CraftBukkit"; }
    @Override public String getVersion() { return "git-StandIn-1.0 (MC: 1.16.5)"; }
    @Override public String getBukkitVersion() { return "1.16.5-R0.1-SNAPSHOT"; }
    /**
     * Each call returns a fresh snapshot copy, so later joins and quits never show up in a
     * collection already taken. CraftBukkit returns an unmodifiable live view of its player list
     * instead.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { synchronized (online) { return Collections.unmodifiableList(new ArrayList<>(online.values())); } }
    @Override public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    @Override public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        int delta = Integer.MAX_VALUE;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().toLowerCase(Locale.ENGLISH).startsWith(name.toLowerCase(Locale.ENGLISH)) && p.getName().length() - name.length() < delta) {
                found = p;
                delta = p.getName().length() - name.length();
            }
        }
        return found;
    }
    @Override public Player getPlayer(UUID id) { return online.get(id); }
    @Override public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        for (Map.Entry<UUID, String> e : knownNames.entrySet()) if (e.getValue().equalsIgnoreCase(name)) return new Offline(e.getKey(), e.getValue());
        return new Offline(offlineUuid(name), name);
    }
    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : new Offline(id, knownNames.get(id));
    }
    @Override public PluginManager getPluginManager() { return plugins; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return services; }
    @Override public Messenger getMessenger() { return messenger; }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds); }
    @Override public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equalsIgnoreCase(name)) return w;
        return null;
    }
    @Override public PluginCommand getPluginCommand(String name) { return name == null ? null : commands.get(name.toLowerCase(Locale.ENGLISH)); }

    /** Console commands are printed as "[dispatch] ..." (run or not); a player's unknown command answers "Unknown command". */
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (sender == null || commandLine == null) throw new IllegalArgumentException("Sender and command line cannot be null");
        if (sender instanceof ConsoleCommandSender) print("[dispatch] " + commandLine);
        String[] args = commandLine.split(" ");
        if (args.length == 0) return false;
        String label = args[0].toLowerCase(Locale.ENGLISH);
        PluginCommand target = commands.get(label);
        // An unknown label from the console returns false silently, apart from the "[dispatch]"
        // line already printed. CraftBukkit sends its unknown-command message to any sender, the
        // console included.
        if (target == null) {
            if (!(sender instanceof ConsoleCommandSender)) sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            target.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            serverLogger().log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", ex);
        }
        return true;
    }

    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public int broadcastMessage(String message) {
        Collection<? extends Player> players = getOnlinePlayers();
        for (Player p : players) p.sendMessage(message);
        console.sendMessage(message);
        return players.size() + 1;
    }
    @Override public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new StandInInventory(owner, type, type.getDefaultSize(), title == null ? type.getDefaultTitle() : title);
    }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new StandInInventory(owner, InventoryType.CHEST, size, title == null ? InventoryType.CHEST.getDefaultTitle() : title);
    }
    @Override public Logger getLogger() { return serverLogger(); }
    @Override public boolean isPrimaryThread() { return scheduler.isMainThread(); }

    /** As in Bukkit, the message goes out once through each online player's connection. */
    @Override public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        for (Player player : getOnlinePlayers()) player.sendPluginMessage(source, channel, message);
    }

    /** One send through one player's connection. */
    void printPluginMessage(Plugin source, String channel, byte[] message) {
        channel = Channels.correct(channel);
        if (!messenger.isOutgoingChannelRegistered(source, channel)) throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel `" + channel + "'.");
        print("[plugin-message out " + channel + "] " + decode(message));
    }

    /** The message as text: its writeUTF strings joined by spaces, or the raw bytes if it isn't made of them. */
    static String decode(byte[] message) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            List<String> parts = new ArrayList<>();
            while (in.available() > 0) parts.add(in.readUTF());
            return esc(String.join(" ", parts));
        } catch (IOException e) {
            return esc(new String(message, StandardCharsets.UTF_8));
        }
    }

    // ---- plug-in manager and event handlers ----

    private final class Plugins implements PluginManager {
        final List<Plugin> list = new CopyOnWriteArrayList<>();

        @Override public Plugin getPlugin(String name) {
            for (Plugin p : list) if (p.getName().equals(name.replace(' ', '_'))) return p;
            return null;
        }
        @Override public Plugin[] getPlugins() { return list.toArray(new Plugin[0]); }
        @Override public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }
        @Override public boolean isPluginEnabled(Plugin plugin) { return plugin != null && list.contains(plugin) && plugin.isEnabled(); }

        @Override public void enablePlugin(Plugin plugin) {
            if (plugin.isEnabled()) return;
            registerCommands(plugin);
            plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
            try {
                setEnabled(plugin, true);
            } catch (Throwable ex) {
                serverLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
                disablePlugin(plugin);
            }
            if (plugin.isEnabled()) serverLogger().info(plugin.getDescription().getFullName() + " enabled");
        }

        @Override public void disablePlugin(Plugin plugin) {
            if (!plugin.isEnabled()) return;
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                setEnabled(plugin, false);
            } catch (Throwable ex) {
                serverLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
            scheduler.cancelTasks(plugin);
            services.unregisterAll(plugin);
            HandlerList.unregisterAll(plugin);
            messenger.unregisterIncomingPluginChannel(plugin);
            messenger.unregisterOutgoingPluginChannel(plugin);
        }

        private void setEnabled(Plugin plugin, boolean enabled) throws Throwable {
            Method m = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
            m.setAccessible(true);
            try {
                m.invoke(plugin, enabled);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        /** The event's HandlerList, by priority; a handler gets only events of its parameter type. */
        @Override public void callEvent(Event event) {
            // Only a synchronous event fired off the main thread is rejected here. An asynchronous
            // event fired on the main thread goes through, whereas Bukkit's plug-in manager throws
            // IllegalStateException for that case.
            if (!event.isAsynchronous() && !isPrimaryThread()) throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from another thread.");
            for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
                if (!registration.getPlugin().isEnabled()) continue;
                try {
                    registration.callEvent(event);
                } catch (EventException ex) {
                    serverLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), ex.getCause());
                } catch (Throwable ex) {
                    serverLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), ex);
                }
            }
        }

        @Override public void registerEvents(Listener listener, Plugin plugin) {
            if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
            Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
            methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
            for (Method method : methods) {
                EventHandler eh = method.getAnnotation(EventHandler.class);
                if (eh == null || method.isBridge() || method.isSynthetic()) continue;
                if (method.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                    continue;
                }
                method.setAccessible(true);
                handlerList(method.getParameterTypes()[0]).register(new RegisteredListener(listener, method, eh.priority(), plugin, eh.ignoreCancelled()));
            }
        }

        /** The HandlerList of the event class, or of the nearest superclass that declares getHandlerList(). */
        private HandlerList handlerList(Class<?> clazz) {
            for (Class<?> c = clazz; c != null && c != Event.class && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod("getHandlerList");
                    m.setAccessible(true);
                    return (HandlerList) m.invoke(null);
                } catch (NoSuchMethodException e) {
                    // look further up
                } catch (ReflectiveOperationException e) {
                    throw new IllegalPluginAccessException(e.toString());
                }
            }
            throw new IllegalPluginAccessException("Unable to find handler list for event " + clazz.getName() + ". Static getHandlerList method required!");
        }
    }

    // ---- messenger ----

    private static final class Channels implements Messenger {
        private final Map<String, List<Object[]>> incoming = new ConcurrentHashMap<>();
        private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();

        static String correct(String channel) {
            if (channel == null) throw new IllegalArgumentException("Channel cannot be null");
            if (channel.equals("BungeeCord")) return "bungeecord:main";
            if (channel.length() > 64) throw new IllegalArgumentException("Channel must be no more than 64 characters long");
            if (channel.indexOf(':') == -1) throw new IllegalArgumentException("Channel must contain : separator (attempted to use " + channel + ")");
            // A channel with upper-case letters is silently lowercased and accepted here. Bukkit's
            // messenger instead throws IllegalArgumentException for a channel that is not entirely
            // lowercase. So with this stub, "Foo:Bar" and "foo:bar" name the same registration.
            return channel.toLowerCase(Locale.ROOT);
        }

        @Override public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
            if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
            outgoing.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(correct(channel));
        }
        @Override public void unregisterOutgoingPluginChannel(Plugin plugin) { outgoing.remove(plugin); }
        @Override public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
            if (plugin == null || listener == null) throw new IllegalArgumentException("Plugin and listener cannot be null");
            incoming.computeIfAbsent(correct(channel), c -> new CopyOnWriteArrayList<>()).add(new Object[] {plugin, listener});
        }
        @Override public void unregisterIncomingPluginChannel(Plugin plugin) { for (List<Object[]> l : incoming.values()) l.removeIf(r -> r[0] == plugin); }
        @Override public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
            Set<String> s = outgoing.get(plugin);
            return s != null && s.contains(correct(channel));
        }
        @Override public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
            List<Object[]> l = incoming.get(correct(channel));
            if (l == null) return;
            for (Object[] r : l) {
                Plugin plugin = (Plugin) r[0];
                if (!plugin.isEnabled()) continue;
                try {
                    ((PluginMessageListener) r[1]).onPluginMessageReceived(channel, source, message);
                } catch (Throwable t) {
                    serverLogger().log(Level.SEVERE, "Could not pass incoming plugin message to " + plugin, t);
                }
            }
        }
    }

    // ---- console and offline players ----

    private final class Console implements ConsoleCommandSender {
        @Override public void sendMessage(String message) {
            if (message == null) return;
            for (String line : message.split("\n", -1)) print("[console] " + line);
        }
        @Override public org.bukkit.Server getServer() { return StandInServer.this; }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
    }

    private final class Offline implements OfflinePlayer {
        private final UUID id;
        private final String name;

        Offline(UUID id, String name) { this.id = id; this.name = name; }
        @Override public boolean isOnline() { return getPlayer() != null; }
        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return id; }
        @Override public Player getPlayer() { return StandInServer.this.getPlayer(id); }
        @Override public boolean isOp() { return ops.contains(id); }
        @Override public void setOp(boolean value) { StandInServer.this.setOp(id, value); }
        @Override public boolean equals(Object o) { return o instanceof OfflinePlayer && id.equals(((OfflinePlayer) o).getUniqueId()); }
        @Override public int hashCode() { return id.hashCode(); }
        @Override public String toString() { return "CraftOfflinePlayer[UUID=" + id + "]"; }
    }

    // ---- Citizens ----

    private final class Npcs implements NPCRegistry {
        private final List<Npc> all = new CopyOnWriteArrayList<>();
        private final AtomicInteger ids = new AtomicInteger(0);

        @Override public NPC createNPC(EntityType type, String name) { Npc npc = new Npc(ids.getAndIncrement(), type, name); all.add(npc); return npc; }
        @Override public NPC getById(int id) { for (Npc n : all) if (n.id == id) return n; return null; }
        @Override public NPC getByUniqueId(UUID uuid) { for (Npc n : all) if (n.uuid.equals(uuid)) return n; return null; }
    }

    private final class Npc implements NPC {
        final int id;
        final UUID uuid = UUID.randomUUID();
        final EntityType type;
        final String name;
        StandInEntity entity;

        Npc(int id, EntityType type, String name) { this.id = id; this.type = type; this.name = name; }
        @Override public int getId() { return id; }
        @Override public UUID getUniqueId() { return uuid; }
        @Override public String getName() { return ChatColor.stripColor(name); }
        @Override public Entity getEntity() { return entity; }
        @Override public boolean isSpawned() { return entity != null && entity.isValid(); }
        /** The NPC's entity carries the NPC's own UUID. */
        @Override public boolean spawn(Location location) {
            if (isSpawned()) return false;
            entity = ((StandInWorld) location.getWorld()).spawn(type, location, uuid, name);
            return entity.isValid();
        }
        @Override public void destroy() {
            if (isSpawned()) entity.remove();
            entity = null;
            npcs.all.remove(this);
        }
    }
}
