/*
 * Plugin entry point: on enable it requires ZenteNiaApi, loads the config into DataModel entries,
 * optionally checks for an update, registers the join listener and schedules every entry with a
 * positive interval. Entries also run on demand through /umysql NAME [value]; both paths hand the
 * work to one daemon scheduler thread, which performs either an HTTP GET or an SQL update. With a
 * single thread, runs happen one after another, so a slow call delays every other entry.
 */
package com.zentenia.minecraft.umysql.mainclasses;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.zentenia.minecraft.api.database.DatabaseHandler;
import com.zentenia.minecraft.api.mainclasses.ZenteNiaApi;
import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.umysql.util.Metrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class uMySQL extends JavaPlugin implements Listener {

	public static String prefix = "§3[uMySQL]";
	public static String pexAdmin = "uMySQL.admin";
	public static String noPermission = "§cYou have no Permission";
	private boolean pluginNeedUpdate = false;
	public static String pluginVersion = "3.0.0";
	public static ZenteNiaApi zenteNiaApi;
	public static uMySQL instance;
	public static boolean allowCheckUpdate = true;
	private ScheduledExecutorService scheduler;
	
	@Override
	public void onEnable() {
		// Created before the dependency check so that onDisable, which disablePlugin triggers,
		// still finds an executor to shut down.
		scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("uMySQL-scheduler").build());

		// Check if Plugin is Enabled
		if (!getServer().getPluginManager().isPluginEnabled("ZenteNiaApi")) {
			
			getLogger().log(Level.SEVERE, "ZenteNiaApi not found or not enabled");	
			getServer().getPluginManager().disablePlugin(this);
			return;		
		}
		zenteNiaApi = (ZenteNiaApi) Bukkit.getServer().getPluginManager().getPlugin("ZenteNiaApi");

		// Create or Read Config File
		ConfigFile config = new ConfigFile();
		config.setStart();
		// Sets prefix and allowCheckUpdate, so it must precede the update check below.
		config.readData();
		
		// Enable Metrics
		new Metrics(this);

		uMySQL.instance = this;

		// Check for Updates.
		if (allowCheckUpdate) {
			if (zenteNiaApi.getCheckUpdate(pluginVersion, "28111").isUpdateNeed()) {
				pluginNeedUpdate = true;
			}		
		}
	
		// Load Event Handler
		registerEvents();

		// Check and Start Auto Updaters
		checkAndStartAutoUpdater();

	}

	@Override
	public void onDisable() {
		scheduler.shutdown();
	}

	public void registerEvents() {
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(this, this);
	}

	private void checkAndStartAutoUpdater() {
		
		// Only entries loaded during enable are scheduled; an initial delay of 0 runs each one at
		// once, then every interval, e.g. 900 gives a run every 15 minutes.
		for (DataModel data : DataModel.savedData.values()) {
			if (data.getAutoUpdaterInSeconds() > 0) {
				System.out.println(data.getUrl());
				scheduler.scheduleAtFixedRate(() -> {
					
					if (data.getDatabase() != null) {						
						// Scheduled runs pass an empty argument, so "WHERE uuid=[UUID]" becomes
						// "WHERE uuid=".
						doSQLUpdate(data, "");
						Bukkit.getConsoleSender().sendMessage("Run AutoUpdater uMySQL for DATABASE: " + data.getDatabase());						
					}  else if (data.getUrl() != null) {
						doRestCall(data.getUrl(), data.getUrlHeaders(), "");
						Bukkit.getConsoleSender().sendMessage("Run AutoUpdater uMySQL for URL: " + data.getUrl());						
					}

					
				}, 0, data.getAutoUpdaterInSeconds(), TimeUnit.SECONDS);				
			}
		}
		
	}
	
	/**
	 * Make a RestCall
	 */
	private void doRestCall(String call, ArrayList<String> header, String args) {

		HttpURLConnection con = null;

		String urlString = call.trim();
		// Only one placeholder kind is replaced: when [Player] is present, any [UUID] stays as
		// written.
		if (urlString.contains("[Player]")) {
			urlString = urlString.replace("[Player]", args);
		} else if (urlString.contains("[UUID]")) {
			urlString = urlString.replace("[UUID]", args);
		}

		instance.getLogger().info("Call: " + urlString);
		
		try {
			URL url = new URL(urlString);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("User-Agent", "Mozilla 5.0 (Windows; U; " + "Windows NT 5.1; en-US; rv:1.8.0.11) ");
			if (header != null) {
				for (String s : header) {
					// The limit of 2 keeps later colons in the value: "x-api-key:abc:def" gives
					// name "x-api-key" and value "abc:def"; a line without a colon gets an empty
					// value.
					String headerString[] = s.split(":", 2);
					con.setRequestProperty(headerString[0], headerString.length > 1 ? headerString[1] : "");				
				}
			}
			con.setConnectTimeout(5000);
			con.setUseCaches(false);
			con.setDoOutput(true);

			// Sends the request; a status of 400 or above throws IOException, which is only
			// printed below.
			InputStream is = con.getInputStream();

			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null) {
				response.append(line);
				// Response lines are joined with carriage returns before logging.
				response.append('\r');
			}
			rd.close();

			instance.getLogger().info("Response: " + response);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

	}

	/**
	 * Executes the Database Update
	 */
	private void doSQLUpdate(DataModel data, String args) {

		// Both placeholders take the same argument, then the text is formatted by
		// PrepareStringWithPlayeHolders.
		String sqlUpdate = new PrepareStringWithPlayeHolders(data.getSqlUpdate().replace("[Player]", args).replace("[UUID]", args)).getFormattedMessage();
		DatabaseHandler dbHa = null;

		try {
			dbHa = uMySQL.zenteNiaApi.getDatabaseHandler();
			dbHa.setUpMySQL(data.getHost(), data.getPort(), data.getDatabase(), data.getUsername(), data.getPassword(), new ArrayList<String>());
			// setUpMySQL opens the connection on an async task: wait for it (at most 10 seconds)
			for (int i = 0; i < 100 && dbHa.getConnection() == null; i++) {
				Thread.sleep(100);
			}
			if (dbHa.getConnection() == null) {
				throw new SQLException("No connection to " + data.getHost() + "/" + data.getDatabase());
			}
			dbHa.updateSqlStatement(sqlUpdate);

			// Null only when the section lacks consoleCommand; the default section writes an empty
			// string instead.
			if(data.getConsoleCommand() != null) {
				// Commands may only be dispatched on the main thread
				Bukkit.getScheduler().runTask(instance, () -> new PrepareStringWithPlayeHolders(data.getConsoleCommand().replace("[Player]", args).replace("[UUID]", args)).executeConsoleCommands());
			}

		} catch (SQLException | InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the update succeeded, so each call closes the connection it
			// opened.
			if (dbHa != null && dbHa.getConnection() != null) {
				try {
					dbHa.getConnection().close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**********************
	 * EVENTS
	 **********************/

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();

		// pluginNeedUpdate is set only during enable, so operators see this on every join until a
		// restart.
		if (p.isOp() && pluginNeedUpdate) {
			new PrepareStringWithPlayeHolders(p,
					prefix + "&7uMySQL is not up to Date! \n&7Please download the new Version here: \n&chttps://www.spigotmc.org/resources/update.28111/").sendChatMessage();
		}

	}

	/**********************
	 * Command
	 **********************/

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String cmdlabel, String[] args) {

		if (cmd.getName().toLowerCase().equals("umysql")) {

			// The console is allowed without the permission.
			if (sender.hasPermission(pexAdmin) || sender instanceof ConsoleCommandSender) {

				if (args.length > 0) {
					// Upper-casing matches readData's keys, so "/umysql myfirstdatabaseupdate"
					// finds the MyFirstDatabaseUpdate section.
					if (DataModel.savedData.containsKey(args[0].toUpperCase())) {
						DataModel data = DataModel.savedData.get(args[0].toUpperCase());
						
						String dataString = "";
						
						if (args.length > 1) {
							dataString = args[1];							
						}
						
						// The lambda below needs an effectively final variable, which dataString
						// is not.
						String playerArgument = dataString;
						
						// Run on a new Task.
						scheduler.execute(() -> {

							if (data.getDatabase() != null) {						
								doSQLUpdate(data, playerArgument);						 	
							} else if (data.getUrl() != null) {
								doRestCall(data.getUrl(), data.getUrlHeaders(), playerArgument);
							}

						});

						// Sent as soon as the task is queued, before it runs; failures appear only
						// in the server log.
						sender.sendMessage(new PrepareStringWithPlayeHolders(prefix + " &aCommand executed.").getFormattedMessage());
					} else {
						sender.sendMessage(new PrepareStringWithPlayeHolders(prefix + " &cCan't find &eCONFIG_ITEM_NAME &cinside your config.yml").getFormattedMessage());
					}
				} else {
					sender.sendMessage(new PrepareStringWithPlayeHolders(prefix + " &eUse /uMySQL *CONFIG_ITEM_NAME* *PLAYERNAME*/*UUID*").getFormattedMessage());
				}

			} else {
				sender.sendMessage(new PrepareStringWithPlayeHolders(prefix + noPermission).getFormattedMessage());
			}

		}

		// Always true, so the server never prints the command's usage text.
		return true;
	}

}
