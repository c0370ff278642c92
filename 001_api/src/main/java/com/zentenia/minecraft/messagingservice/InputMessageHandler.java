package com.zentenia.minecraft.messagingservice;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Receives the messages on the "zentenia:messaging" channel and broadcasts them.
 */
public class InputMessageHandler implements PluginMessageListener {

	public static final String CHANNEL = "zentenia:messaging";

	@Override
	public void onPluginMessageReceived(String channel, Player player, byte[] message) {
		// Messages on other channels are ignored.
		if (!channel.equals(CHANNEL)) {
			return;
		}
		// One length-prefixed UTF string, as written with DataOutputStream.writeUTF.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
		try {
			// Only the first string is read, and any bytes after it are ignored. An empty or
			// cut-off message throws an EOFException, and then nothing is broadcast.
			Bukkit.broadcastMessage(in.readUTF());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
