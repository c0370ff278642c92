/*
 * Listens on the plugin channel and broadcasts each received message to all online players.
 */
package com.zentenia.minecraft.rewardpro.bungee.playtime;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class PluginMessageReceiver implements PluginMessageListener{

        @Override
        public void onPluginMessageReceived(String channel, Player player, byte[] message) {
                // Messages on any other channel are ignored.
                if (!channel.equals(BungeeMessenger.CHANNEL)) {
                        return;
                }
                
                ByteArrayInputStream in = new ByteArrayInputStream(message);
                DataInputStream str = new DataInputStream(in);
                try {
                        // Reads exactly one length-prefixed UTF string, the format writeUTF
                        // produces when sending. Extra bytes are ignored, and a payload that is
                        // too short raises an IOException that is printed.
                        Bukkit.broadcastMessage(str.readUTF());
                } catch (IOException e) {
                        e.printStackTrace();
                }
        }
}
