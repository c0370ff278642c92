/*
 * Builds chest-style menus and recognises clicks in them by a title formatted with placeholders.
 * getDefaultInventory rounds a highest slot index up to whole nine-slot rows and creates an
 * inventory with no holder. isInventoryClickEventValide compares a click's view title, ignoring
 * case, with the same formatted title, so both calls need the same raw title.
 */
package com.zentenia.minecraft.api.mcitems;

import com.zentenia.minecraft.api.mainclasses.ZenteNiaApi;
import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InventoryUtil {

	public Inventory getDefaultInventory(int inventoryMaxSlotsCount, String inventoryTitle) {
		
		int inventorySlotCount = 9;
		
		// The argument is treated as the highest zero-based slot index, so index 8 fits in one row
		// of 9, and index 20 falls in the 18–26 band and gets 27 slots.
		if (inventoryMaxSlotsCount <= 8) {
			inventorySlotCount = 9;
		}else if (inventoryMaxSlotsCount > 8 && inventoryMaxSlotsCount <= 17) {
			inventorySlotCount = 18;
		}else if (inventoryMaxSlotsCount > 17 && inventoryMaxSlotsCount <= 26) {
			inventorySlotCount = 27;
		}else if (inventoryMaxSlotsCount > 26 && inventoryMaxSlotsCount <= 35) {
			inventorySlotCount = 36;
		}else if (inventoryMaxSlotsCount > 35 && inventoryMaxSlotsCount <= 44) {
			inventorySlotCount = 45;
		}else {
			// A chest has at most six rows, so anything above 44 gets 54 slots.
			inventorySlotCount = 54;
		}
		
		ZenteNiaApi.instance.getLogger().log(Level.FINE, InventoryUtil.class + ": - Create new UI with "
				+ "highestSlotID: '" +  inventoryMaxSlotsCount + "' and InvSlots: '" + inventorySlotCount + "'");
		
		return Bukkit.createInventory(null, inventorySlotCount, new PrepareStringWithPlayeHolders(inventoryTitle).getFormattedMessage());
	}
	
	public Player isInventoryClickEventValide(InventoryClickEvent event, String inventoryTitle) {
		
		if(event.getWhoClicked() instanceof Player) {
			
			InventoryView inv = event.getView();
			
			try {
				if(event.getView().getTitle().isEmpty()) {
					return null;
				}
				
				if (inv.getTitle().equalsIgnoreCase(new PrepareStringWithPlayeHolders(inventoryTitle).getFormattedMessage())) {
					
					Player player = (Player) event.getWhoClicked();
					
					if(event.getCurrentItem() == null) {
						return null;
					}
					
					// A click with a null item returns before this and is not cancelled; a click
					// on an air slot is cancelled but still returns null.
					event.setCancelled(true);
					
					if(event.getCurrentItem().getType() != Material.AIR) {
						return player;
					}else {
						return null;
					}
				}else {
					return null;
				}
			}catch(IllegalStateException e) {
				return null;
			}
		}else {
			return null;
		}
	}
	
	public ItemStack getItemStackWithName(ItemStack item, String name) {
		
		// Changes the given stack itself, with no copy, and returns that same object.
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(new PrepareStringWithPlayeHolders(name).getFormattedMessage());
		
		item.setItemMeta(meta);
		
		return item;
	}
}
