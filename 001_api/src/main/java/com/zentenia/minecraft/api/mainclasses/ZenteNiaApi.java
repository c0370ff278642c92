package com.zentenia.minecraft.api.mainclasses;

import com.zentenia.minecraft.api.database.DatabaseHandler;
import com.zentenia.minecraft.api.date.format.DateString;
import com.zentenia.minecraft.api.jsonrest.JsonRestCall;
import com.zentenia.minecraft.api.mcitems.InventoryUtil;
import com.zentenia.minecraft.api.mcitems.PlayerSkull;
import com.zentenia.minecraft.api.mcitems.Skulls;
import com.zentenia.minecraft.api.utils.CheckUpdate;
import com.zentenia.minecraft.api.utils.HiddenStringUtils;
import com.zentenia.minecraft.messagingservice.InputMessageHandler;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Entry point of the API plugin; the other plugins reach the helpers through the static instance.
 */
public class ZenteNiaApi extends JavaPlugin implements Listener {
	
	public static final String pluginPrefix = "ZenteNiaApi";
	public static ZenteNiaApi instance;

	@Override
	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage(pluginPrefix+"API is enabled!");
		getServer().getPluginManager().registerEvents(this, this);
		// DatabaseHandler schedules its tasks with this instance, so handlers only work after
		// onEnable has run.
		instance = this;
		
		// Plugin messaging channel
		getServer().getMessenger().registerIncomingPluginChannel(this, InputMessageHandler.CHANNEL, new InputMessageHandler());
	}

	@Override
	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage(pluginPrefix+"API is diabled!");
		getServer().getServicesManager().unregisterAll(this);
		// This also stops database setup or reconnect tasks still pending, since they are
		// scheduled under this plugin.
		Bukkit.getScheduler().cancelTasks(this);
	}
	
	/**
	 * Creates a DatabaseHandler to Connect to the Database
	 * @return new DatabaseHandler
	 */
	public DatabaseHandler getDatabaseHandler() {
		// Every call makes a separate handler with its own connection; nothing is shared between
		// callers.
		return new DatabaseHandler();
	}

	/**
	 * Used tool to Check the Update
	 * @param pluginVersion The Plugin Version
	 * @param pluginID The Plugin ID
	 * @return new CheckUpdate
	 */
	public CheckUpdate getCheckUpdate(String pluginVersion, String pluginID) {
		return new CheckUpdate(pluginVersion, pluginID);
	}
	
	/**
	 * @param url The Url the Request should go
	 * @return new JsonRestCall
	 */
	public JsonRestCall getJsonRestCall(String url) {
		return new JsonRestCall(url);
	}
	
	/**
	 * @return new HiddenStringUtils
	 */
	public HiddenStringUtils getHidenStringUtils() {
		return new HiddenStringUtils();
	}

	/**
	 * Creates a new InventoryUtil
	 * @return new InventoryUtil
	 */
	public InventoryUtil getInventoryUtil() {
		return new InventoryUtil();
	}
	
	/**
	 * Convert a String like "Test %years and %months and %weeks and %days and %hours and %minutes and %seconds" into a time String
	 * @param dateString The dateTimeString
	 * @param lastClaimedTime Long time stamp
	 * @return new DateString
	 */
	public DateString getDateStringUtils(String dateString, long lastClaimedTime) {
		// The difference is measured against the current time at the moment of the call.
		return new DateString(dateString, lastClaimedTime);
	}
	
	/**
	 * Convert a String like "Test %years and %months and %weeks and %days and %hours and %minutes and %seconds" into a time String
	 * @param dateString The dateTimeString
	 * @param firstTimeStamp first Time Stamp
	 * @param secondTimeStamp second Time Stamp
	 * @return new DateString
	 */
	public DateString getDateStringUtils(String dateString, long firstTimeStamp, long secondTimeStamp) {
		// The difference is the first timestamp minus the second.
		return new DateString(dateString, firstTimeStamp, secondTimeStamp);
	}
	
	/**
	 * @param player The OfflinePlayer
	 * @param displayName The Display String Name
	 * @param serverVersion The server version, e.g. 1165 for 1.16.5
	 * @return the skull ItemStack
	 */
	public ItemStack getPlayerSkulls(OfflinePlayer player, String displayName, int serverVersion) {
		return PlayerSkull.getPlayerSkulls(player, displayName, serverVersion);
	}
	
	/**
	 * @param uuid The Player UUID
	 * @param displayName The Display String Name
	 * @param serverVersion The server version, e.g. 1165 for 1.16.5
	 * @return the skull ItemStack
	 */
	public ItemStack getPlayerSkulls(UUID uuid, String displayName, int serverVersion) {
		return PlayerSkull.getPlayerSkulls(uuid, displayName, serverVersion);
	}
	
	/**
	 * @param skulls The Skull name
	 * @param displayName The Display String Name
	 * @param serverVersion The server version, e.g. 1165 for 1.16.5
	 * @return the skull ItemStack
	 */
	public ItemStack getPlayerSkulls(Skulls skulls, String displayName, int serverVersion) {
		return PlayerSkull.getPlayerSkulls(skulls, displayName, serverVersion);
	}

}
