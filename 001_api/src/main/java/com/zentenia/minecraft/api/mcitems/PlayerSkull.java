package com.zentenia.minecraft.api.mcitems;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Player heads as items. The server version is given as a number like 1165 (1.16.5): from 1130 on
 * the head is PLAYER_HEAD, below it the legacy skull item with the player data value 3.
 */
public class PlayerSkull {

	/**
	 * @return the head of the given player
	 */
	public static ItemStack getPlayerSkulls(OfflinePlayer player, String displayName, int serverVersion) {
		ItemStack skull = getSkull(displayName, serverVersion);
		SkullMeta meta = (SkullMeta) skull.getItemMeta();
		// setOwningPlayer takes an OfflinePlayer, so the player need not be online.
		meta.setOwningPlayer(player);
		skull.setItemMeta(meta);
		return skull;
	}

	/**
	 * @return the head of the player with the given UUID
	 */
	public static ItemStack getPlayerSkulls(UUID uuid, String displayName, int serverVersion) {
		// getOfflinePlayer by UUID gives a player object even for someone who never joined.
		return getPlayerSkulls(Bukkit.getOfflinePlayer(uuid), displayName, serverVersion);
	}

	/**
	 * The Bukkit API offers no call to put the skull's texture on a head, so it stays a plain head.
	 * @return a head for the given Skulls constant
	 */
	public static ItemStack getPlayerSkulls(Skulls skulls, String displayName, int serverVersion) {
		return getSkull(displayName, serverVersion);
	}

	private static ItemStack getSkull(String displayName, int serverVersion) {
		ItemStack skull;
		// 1130 stands for 1.13.0 in the version numbering described on the class.
		if (serverVersion >= 1130) {
			skull = new ItemStack(Material.PLAYER_HEAD);
		} else {
			// The legacy material is looked up by name; damage value 3 picks the player head among
			// the skull types.
			skull = new ItemStack(Material.getMaterial("SKULL_ITEM"), 1, (short) 3);
		}
		return new InventoryUtil().getItemStackWithName(skull, displayName);
	}
}
