/*
 * Sends one UTF string to the proxy over the plugin channel declared here. Bukkit plugin messages
 * go out through a player's connection, so the last player in the online-player collection carries
 * the message. Subclasses call sendBungeeMessage, and the channel listener in this package reads
 * the same single-string format.
 */
package com.zentenia.minecraft.rewardpro.bungee.playtime;

import com.google.common.collect.Iterables;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BungeeMessenger {
	
	/**
	 * Static flag shared across the plugin; the menu's settings loader sets it to false when the
	 * settings JSON parses to null.
	 */
	public static boolean addonAvailable = false;
	public static final String CHANNEL = "rewardpro:channel";	
	public static final String MISSING_ADDON_MESSAGE = RewardPro.prefixConsole + "§cCan't locate the RewardProBungee Addon! |<>| §7This is a premium addon for RewardPro, you could buy it on §8https://addon-store.example";
	
	public void sendBungeeMessage(String message){
			
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			try {
				// writeUTF writes a two-byte length prefix followed by modified UTF-8, so a
				// message over 65535 encoded bytes throws; the catch only prints the trace.
				out.writeUTF(message);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
				// At least one player must be online, because Guava's getLast throws
				// NoSuchElementException on an empty collection.
				Player player = Iterables.getLast(Bukkit.getOnlinePlayers());
				player.sendPluginMessage(RewardPro.instance, CHANNEL, b.toByteArray());
	}
}
