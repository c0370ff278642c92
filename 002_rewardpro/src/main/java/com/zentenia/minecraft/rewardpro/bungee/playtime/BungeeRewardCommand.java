/*
 * Turns command arguments into one proxy request and sends it inside the constructor, in the form
 * BUNGEEREWARDS::server::storeFlag::uuid::command.
 */
package com.zentenia.minecraft.rewardpro.bungee.playtime;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;

import java.util.logging.Level;

import org.bukkit.entity.Player;

public class BungeeRewardCommand extends BungeeMessenger {

	/**
	 * The array needs at least three elements. Index 1 is the server, index 2 is true only for
	 * "true" in any letter case, and indexes from 3 on are joined with single spaces.
	 */
	public BungeeRewardCommand(Player player, String[] command) {
		String serverName = command[1];
		boolean storeCommand = Boolean.parseBoolean(command[2].toLowerCase());
		String execCommand = "";
		
		for(int i = 3; command.length > i; i++)
			execCommand += command[i] + " ";
		
		// Every "[Player]" token becomes the player's name before the message is sent.
		execCommand = execCommand.replace("[Player]", player.getName());
		RewardPro.instance.getLogger().log(Level.WARNING, "Execute command '"+execCommand+"' on server '"+serverName+"'");
		
		sendBungeeMessage("BUNGEEREWARDS::"+ serverName + "::"+storeCommand+"::" + player.getUniqueId() +"::" + execCommand.trim());
	}

}
