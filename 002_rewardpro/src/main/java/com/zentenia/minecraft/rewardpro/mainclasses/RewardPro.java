/*
 * Starts the plugin. It requires the ZenteNiaApi plugin and takes its database handler, then
 * creates the tables, writes and reads the config files, and registers listeners, commands and the
 * plugin-message channel. Player data is then handed to a RewardProPlayerHandler. Shared state
 * lives in public static fields that other classes read, and `instance` must be set before
 * anything schedules tasks with it. Presentman locations are read from the settings table in a
 * main-thread task that runs 100 ticks after the database is set up. On shutdown, presentmen are
 * shut down first, then player data is saved and the database closed, and last the web server is
 * stopped.
 */
package com.zentenia.minecraft.rewardpro.mainclasses;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentenia.minecraft.api.database.DatabaseHandler;
import com.zentenia.minecraft.api.mainclasses.ZenteNiaApi;
import com.zentenia.minecraft.rewardpro.bungee.playtime.BungeeMessenger;
import com.zentenia.minecraft.rewardpro.bungee.playtime.PlayTimeRewardsMenu;
import com.zentenia.minecraft.rewardpro.bungee.playtime.PluginMessageReceiver;
import com.zentenia.minecraft.rewardpro.config.DailyRewardsConfig;
import com.zentenia.minecraft.rewardpro.config.DatabaseConfig;
import com.zentenia.minecraft.rewardpro.config.MessageConfig;
import com.zentenia.minecraft.rewardpro.config.PresentmanConfig;
import com.zentenia.minecraft.rewardpro.config.PresentmanLoader;
import com.zentenia.minecraft.rewardpro.config.ReferConfig;
import com.zentenia.minecraft.rewardpro.dailyreward.DailyRewardGui;
import com.zentenia.minecraft.rewardpro.database.SettingRecords;
import com.zentenia.minecraft.rewardpro.messages.GeneralMessages;
import com.zentenia.minecraft.rewardpro.placeholders.RewardProPlaceholders;
import com.zentenia.minecraft.rewardpro.presentman.CitizensListener;
import com.zentenia.minecraft.rewardpro.presentman.PresentmanManager;
import com.zentenia.minecraft.rewardpro.presentman.SpawnMenu;
import com.zentenia.minecraft.rewardpro.presentman.SpawnMenuListener;
import com.zentenia.minecraft.rewardpro.referral.ReferMenu;
import com.zentenia.minecraft.rewardpro.webapi.WebServer;
import com.zentenia.minecraft.rewardpro.model.DailyRewards;
import com.zentenia.minecraft.rewardpro.model.PresentmanItems;
import com.zentenia.minecraft.rewardpro.model.Presentmans;
import com.zentenia.minecraft.rewardpro.model.ReferItems;
import com.zentenia.minecraft.rewardpro.model.RegularItem;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;
import com.zentenia.minecraft.rewardpro.util.Metrics;

import java.sql.SQLException;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class RewardPro extends JavaPlugin implements Listener {

    /**
     * Console prefix built from § formatting codes, put in front of messages sent to the console
     * sender.
     */
    public static String prefixConsole = "§3§lRewardPro >>> ";
    public static RewardPro instance;
    public static String pluginVersion = "4.3.8";
    /**
     * Static flags that other classes set and read: isDebug is read once in onEnable to choose the
     * logger level, isReferSystem gates the referral menu on join, and isCheckUpdate gates the
     * remote update check.
     */
    public static boolean isReferSystem, isDebug, isCheckUpdate;
    public static String prefix;
    /**
     * Set only when the update check runs and reports a newer release; the player handler then
     * tells operators and holders of rewardpro.update when they join.
     */
    public static boolean pluginNeedUpdate = false;
    /**
     * Guards the delayed presentman load in setupDatabase, so Presentmans entries are added once
     * per plugin object.
     */
    private boolean isPresentmanLoad = false;
    /**
     * Database handler taken from ZenteNiaApi in setupDatabase; the player handler closes it when
     * the plugin stops.
     */
    public static DatabaseHandler dbHa;
    public static ZenteNiaApi zenteNiaApi;
    /**
     * Bukkit version reported by Metrics, with dots and quotes removed, kept as a plain integer.
     */
    public static int spigotServerVersion;
    /**
     * True when a plugin named Citizens is present; registerEvents then adds CitizensListener.
     */
    public static boolean isCitizens = false;
    // Loads and saves players and runs the save timer on one thread; onDisable saves through it
    // and stops it.
    private final RewardProPlayerHandler playerHandler = new RewardProPlayerHandler();

    @Override
    public void onEnable() {

        // Metrics is created first because its server data supplies the version text parsed below.
        Metrics serverStats = new Metrics(this);
        // Set before setupDatabase and the player handler run, because both schedule tasks with
        // RewardPro.instance.
        instance = this;

        // Example: a JSON string 1.16.5, printed with its quotes, becomes 1165; any character left
        // that is not a digit makes Integer.valueOf throw NumberFormatException.
        spigotServerVersion = Integer.valueOf(serverStats.getServerData().get("bukkitVersion").toString().replace(".", "").replace("\"", ""));

        // This check comes before setupDatabase because that method reads zenteNiaApi.
        if (!getServer().getPluginManager().isPluginEnabled("ZenteNiaApi")) {
            getLogger().log(Level.SEVERE, "ZenteNiaApi not found or not enabled");
            // Disabling and returning here stops all later setup, so no configs, listeners or
            // commands are registered without the API.
            getServer().getPluginManager().disablePlugin(this);
            return;
        } else {
            zenteNiaApi = (ZenteNiaApi) Bukkit.getServer().getPluginManager().getPlugin("ZenteNiaApi");
        }

        if (!setupDatabase()) {
            Bukkit.getConsoleSender().sendMessage(RewardPro.prefixConsole + "Couldn't setup database connection!");
        }

        // Only checks that Citizens is installed, not that it is enabled; the flag must be set
        // before registerEvents reads it.
        if (getServer().getPluginManager().getPlugin("Citizens") != null) {
            getLogger().log(Level.INFO, "Citizens 2.0 found.");
            isCitizens = true;
        }

        // Configs are written and read before registerEvents and the commands, so listeners and
        // commands see the loaded reward lists and flags.
        setupConfigs();

        registerEvents();

        // Each command gets its own PlayerCommandHandler object, separate from the one registered
        // as a listener, so instance fields of that class are not shared among them.
        getCommand("reward").setExecutor(new PlayerCommandHandler());
        getCommand("rewardpro").setExecutor(new PlayerCommandHandler());
        getCommand("daily").setExecutor(new PlayerCommandHandler());
        getCommand("rewards").setExecutor(new PlayerCommandHandler());
        getCommand("onlineplayer").setExecutor(new PlayerCommandHandler());
        getCommand("friendpromote").setExecutor(new PlayerCommandHandler());
        getCommand("friendrefer").setExecutor(new PlayerCommandHandler());
        getCommand("presentman").setExecutor(new PlayerCommandHandler());
        getCommand("playtime").setExecutor(new PlayerCommandHandler());

        // Outgoing registration lets the plugin send on BungeeMessenger.CHANNEL; incoming messages
        // on the same channel are handled by a PluginMessageReceiver.
        this.getServer().getMessenger().
                registerOutgoingPluginChannel(this, BungeeMessenger.CHANNEL);
        this.getServer().getMessenger().
                registerIncomingPluginChannel(this, BungeeMessenger.CHANNEL, new PluginMessageReceiver());

        // Reset to INFO first, so FINE messages stay hidden unless isDebug was set while the
        // configs were read.
        getLogger().setLevel(Level.INFO);
        if (isDebug)
            getLogger().setLevel(Level.FINE);

        // prüft auf neue update
        if (isCheckUpdate && zenteNiaApi.getCheckUpdate(pluginVersion, "24346").isUpdateNeed()) {
            pluginNeedUpdate = true;
        }

        // Platzhalter API
        new RewardProPlaceholders().register();

        // all players from the database
        // Players already online are loaded here, 5 seconds later, through the same path a join
        // takes. The save timer's first run is 15 minutes out.
        playerHandler.doLoadAllPlayerData();
        playerHandler.startUpdatingTimer();

        Bukkit.getConsoleSender().sendMessage(prefixConsole + "Plugin RewardPro is enabled with plugin version: '" + pluginVersion + "' and on spigot version: '" + spigotServerVersion + "'");

    }

    @Override
    public synchronized void onDisable() {

        PresentmanManager presentmanManager = new PresentmanManager();
        presentmanManager.shutdown();

        // Blocks the server thread for up to one minute while the queued saves finish, then closes
        // dbHa.
        playerHandler.doSaveDataOnPluginStop();

        // stoppe webserver
        WebServer.stopServer();

        Bukkit.getConsoleSender().sendMessage(prefixConsole + "Plugin RewardPro is diabled");

    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) throws Exception {

        // Returns at once; the database load runs two seconds later on the handler's own thread,
        // not the server thread.
        playerHandler.doOnPlayerJoin(e.getPlayer(), false);

        // respawn all armorstand if not done before
        if (!PresentmanManager.spawningExisting && PresentmanManager.removeEntitiesOnShutdown) {

            // spawn presentman
            for (Presentmans pres : Presentmans.getPresentmans()) {
                Bukkit.getScheduler().runTask(RewardPro.instance, () -> {
                    try {
                        // Bukkit.getWorld returns null when no world with the stored name is
                        // loaded.
                        PresentmanManager.respawnPresentman(Bukkit.getWorld(pres.getWorld()), pres.getX(), pres.getY(), pres.getZ(), pres.getPitch(), pres.getYaw(), pres.getPresentmanName(), pres.getProfession(), pres.getId());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }

        }

    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) throws Exception {
        // Reads the record that the join load stored; saving it and removing it both happen later
        // on the handler thread.
        RewardProPlayer rpp = RewardProPlayer.getRewardPlayerList().get(e.getPlayer().getUniqueId());
        playerHandler.doOnPlayerDisconnect(rpp);
    }

    // register in bukkit
    public void registerEvents() {

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new PlayerCommandHandler(), this);
        // The plugin object itself listens for the join and quit events handled above.
        pm.registerEvents(this, this);
        pm.registerEvents(new ReferMenu(), this);
        pm.registerEvents(new PresentmanManager(), this);
        pm.registerEvents(new SpawnMenu(), this);
        pm.registerEvents(new DailyRewardGui(), this);
        pm.registerEvents(new SpawnMenuListener(), this);

        // isCitizens was set in onEnable before this runs. BungeeMessenger.addonAvailable is read
        // only at this moment, so a later change does not register the menu.
        if (isCitizens) {
            pm.registerEvents(new CitizensListener(), this);
        }

        if (BungeeMessenger.addonAvailable) {
            pm.registerEvents(new PlayTimeRewardsMenu(), this);
        }

    }

    // create all files
    private void setupConfigs() {

        // Default files are written before readConfigs(false), so each loader finds a file to
        // read.
        MessageConfig messageConfig = new MessageConfig();
        messageConfig.saveDefaultMessages();

        PresentmanLoader presentmanLoader = new PresentmanLoader();
        presentmanLoader.writeDefaults();

        PresentmanConfig presentmanConfig = new PresentmanConfig();
        presentmanConfig.createDefaultFile();

        ReferConfig referConfig = new ReferConfig();
        referConfig.createDefaultFile();

        DailyRewardsConfig dailyRewardsConfig = new DailyRewardsConfig();
        dailyRewardsConfig.createDefaultFileIfMissing();

        // Passes isReload false, so the playtime menu settings are not reloaded at startup.
        readConfigs(false);

    }

    // read all values from files
    public static void readConfigs(boolean isReload) {

        // Lists are cleared first, so a reload replaces entries instead of adding duplicates;
        // autofill is reset to false before the configs are read again.
        DailyRewards.getDailyRewardsList().clear();
        ReferItems.getReferItems().clear();
        PresentmanItems.getItemList().clear();
        RegularItem.setAutofill(false);

        DailyRewardsConfig dailyRewardsConfig = new DailyRewardsConfig();
        dailyRewardsConfig.loadDailyRewards();

        ReferConfig referConfig = new ReferConfig();
        referConfig.loadRefers();

        PresentmanConfig presentmanConfig = new PresentmanConfig();
        presentmanConfig.loadPresents();

        PresentmanLoader presentmanLoader = new PresentmanLoader();
        presentmanLoader.applySettings();

        MessageConfig messageConfig = new MessageConfig();
        messageConfig.loadMessages();

        // The menu settings are reloaded only on a reload and only when the playtime addon is
        // present.
        if (BungeeMessenger.addonAvailable && isReload) {
            new PlayTimeRewardsMenu().loadSettings(true);
        }

    }

    private boolean setupDatabase() {

        dbHa = zenteNiaApi.getDatabaseHandler();

        DatabaseConfig databaseConfig = new DatabaseConfig();
        databaseConfig.createDefaultFile();

        // Keys read below are localStorage, host, port, database, username, password and ssl.
        java.util.HashMap<String, String> mySQLConnectionData = databaseConfig.getSettings();
        // Statements handed to the database handler at setup; each CREATE uses IF NOT EXISTS, so
        // existing tables are left in place.
        java.util.ArrayList<String> listTables = new java.util.ArrayList<>();
        // speichert alle spielerdaten from rewardpro
        listTables.add("CREATE TABLE IF NOT EXISTS RewardPro_Player (ID int AUTO_INCREMENT PRIMARY KEY, UUID VARCHAR(100) NOT NULL UNIQUE, Name VARCHAR(100), LastJoin LONG, FirstJoin LONG)");
        // friendrecommendation
        listTables.add("CREATE TABLE IF NOT EXISTS RewardPro_Friend (IDRecommendation int PRIMARY KEY, IDFriend int, IDVoting int)");
        // voting
        listTables.add("CREATE TABLE IF NOT EXISTS rewardpro_ad_voting (ID int PRIMARY KEY, votingGes INT, votingOfToday TINYINT, lastVoting DATE, votingKeys INT)");
        // The composite key allows one row per player, date and page.
        listTables.add("CREATE TABLE IF NOT EXISTS rewardpro_ad_voting_page (ID int, votingDate DATE, page VARCHAR(50), PRIMARY KEY (ID, votingDate, page))");
        // presentman rewards
        listTables.add("CREATE TABLE IF NOT EXISTS RewardPro_Presentman (PlayerID int, PresentID TINYINT, PresentTime LONG, PRIMARY KEY (PlayerID, PresentID))");
        // settings table
        listTables.add("CREATE TABLE IF NOT EXISTS RewardPro_Settings (SettingID int AUTO_INCREMENT PRIMARY KEY, Type VARCHAR(20), Setting MEDIUMTEXT)");
        // dailyrewards collected
        listTables.add("CREATE TABLE IF NOT EXISTS RewardPro_DailyReward (ID int, Day DATE, CollectReward BOOLEAN NOT NULL DEFAULT false, PRIMARY KEY (ID, Day))");
        // playtime
        listTables.add("CREATE TABLE IF NOT EXISTS rewardpro_playtime (id int, seconds LONG, lastplayed LONG, firstjoin LONG, server VARCHAR(100), servergroup VARCHAR(50), PRIMARY KEY (id, server, servergroup))");
        listTables.add("CREATE TABLE IF NOT EXISTS rewardpro_playtimerewards (id int, rewardseconds TEXT, claimed TIMESTAMP, servergroup VARCHAR(50))");
        listTables.add("CREATE TABLE IF NOT EXISTS rewardpro_ipaddresses (id int, ipaddresse VARCHAR(100), lastjoineddate TIMESTAMP, claimed boolean, PRIMARY KEY (id, ipaddresse))");
        // rewards
        listTables.add("CREATE TABLE IF NOT EXISTS rewardpro_storereward (id int NOT NULL, command VARCHAR(100) NOT NULL, server VARCHAR(50), storetype VARCHAR(25) NOT NULL)");
        // update config table
        listTables.add("ALTER TABLE RewardPro_Settings MODIFY COLUMN Setting MEDIUMTEXT");

        // Boolean.valueOf returns true only for the text true, in any case. A missing or different
        // value selects MySQL with the stored host, port and credentials, while true selects a
        // local H2 database with fixed names.
        if (Boolean.valueOf(mySQLConnectionData.get("localStorage"))) {
            dbHa.setUpH2DB("rewardpro", "rewardpro", listTables, "RewardPro");
        } else {
            dbHa.setUpMySQL(mySQLConnectionData.get("host"), mySQLConnectionData.get("port"), mySQLConnectionData.get("database"), mySQLConnectionData.get("username"), mySQLConnectionData.get("password"), Boolean.valueOf(mySQLConnectionData.get("ssl")), listTables);
        }

        // 100 ticks is about five seconds at the normal 20 ticks per second. The load runs later
        // on the server thread, after setupDatabase has already returned.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(RewardPro.instance, new Runnable() {

            @Override
            public void run() {

                try {

                    // load presentman locations into a list
                    if (!isPresentmanLoad) {

                        isPresentmanLoad = true;
                        // Each element of the array is one saved presentman stored as a JSON
                        // object.
                        JsonArray ja = SettingRecords.getSettings("Presentman");

                        for (int i = 0; i < ja.size(); i++) {
                            JsonObject jo = (JsonObject) ja.get(i);
                            instance.getLogger().info(RewardPro.class.getName() + "- Presentman: '" + jo + "'");

                            UUID uuidArmorstandID = null;
                            UUID uuidPresentmanArmorID = null;

                            // ArmorstandID and PresentmanArmorID may be JSON null and then stay
                            // null. A key that is absent makes get return null, and the resulting
                            // NullPointerException disables the plugin.
                            if (!jo.get("ArmorstandID").isJsonNull()) {
                                // toString on a JSON string keeps its surrounding quote marks, so
                                // both are stripped before UUID.fromString parses the text.
                                uuidArmorstandID = UUID.fromString(jo.get("ArmorstandID").toString().replaceAll("\"", ""));
                            }
                            if (!jo.get("PresentmanArmorID").isJsonNull()) {
                                uuidPresentmanArmorID = UUID.fromString(jo.get("PresentmanArmorID").toString().replaceAll("\"", ""));
                            }

                            // Numbers are parsed from their JSON text, and the text fields for
                            // name, profession and world are unquoted the same way.
                            Presentmans.getPresentmans().add(new Presentmans(Integer.parseInt(jo.get("SettingID").toString()), UUID.fromString(jo.get("PresentmanID").toString().replaceAll("\"", "")), uuidArmorstandID, uuidPresentmanArmorID, jo.get("PresentmanName").toString().replaceAll("\"", ""), jo.get("Profession").toString().replaceAll("\"", ""), Double.parseDouble(jo.get("X").toString()), Double.parseDouble(jo.get("Y").toString()), Double.parseDouble(jo.get("Z").toString()), Float.valueOf(jo.get("Pitch").toString()), Float.valueOf(jo.get("Yaw").toString()), jo.get("World").toString().replaceAll("\"", "")));

                        }

                    }

                } catch (SQLException | NullPointerException e) {
                    e.printStackTrace();
                    // Any SQL or null error while loading presentmen disables the plugin.
                    Bukkit.getPluginManager().disablePlugin(instance);
                }

            }
        }, 100);

        return true;

    }

    /**
     * Builds a new GeneralMessages object on every call.
     */
    public static GeneralMessages getGeneralMessages() {
        return new GeneralMessages();
    }

}
