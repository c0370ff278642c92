package com.zentenia.minecraft.api.mcitems;

import com.zentenia.minecraft.api.mainclasses.ZenteNiaApi;

import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An anvil inventory to let a player type a text. While it is open, a listener hands every click in
 * it to the handler, with the name of the clicked item as the text; the listener is dropped when
 * the handler asks to destroy the GUI, when the anvil is closed or when the player quits.
 */
public class AnvilGUI {

	public interface AnvilClickEventHandler {
		void onAnvilClick(AnvilClickEvent event);
	}

	public enum AnvilSlot {
		INPUT_LEFT(0), INPUT_RIGHT(1), OUTPUT(2);

		private final int slot;

		AnvilSlot(int slot) {
			this.slot = slot;
		}

		public int getSlot() {
			return slot;
		}

		public static AnvilSlot bySlot(int slot) {
			for (AnvilSlot anvilSlot : values()) {
				if (anvilSlot.getSlot() == slot) {
					return anvilSlot;
				}
			}
			// Null for any raw slot outside the anvil's three.
			return null;
		}
	}

	public static class AnvilClickEvent {
		private final AnvilSlot slot;
		private final String text;
		private boolean willDestroy = false;

		public AnvilClickEvent(AnvilSlot slot, String text) {
			this.slot = slot;
			this.text = text;
		}

		public AnvilSlot getSlot() {
			return slot;
		}

		public boolean hasText() {
			return text != null;
		}

		public String getText() {
			return text;
		}

		/**
		 * @param willDestroy true closes the anvil and drops its listener after the handler
		 */
		public void setWillDestroy(boolean willDestroy) {
			this.willDestroy = willDestroy;
		}
	}

	/**
	 * Registered while the anvil is open; a public class so that the event system can call it.
	 */
	public class AnvilListener implements Listener {

		@EventHandler
		public void onInventoryClick(InventoryClickEvent event) {
			// Clicks in any other inventory pass through untouched. Every click in this anvil is
			// cancelled, so items can't be moved in or out of it.
			if (!(event.getWhoClicked() instanceof Player) || !inv.equals(event.getInventory())) {
				return;
			}
			event.setCancelled(true);

			// Raw slots above 2 belong to the player's inventory under the anvil. Those clicks are
			// cancelled too, but the handler never sees them.
			AnvilSlot slot = AnvilSlot.bySlot(event.getRawSlot());
			if (slot == null) {
				return;
			}
			String text = null;
			ItemStack item = event.getCurrentItem();
			// An item without a display name leaves the text null, and hasText then reports false.
			if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
				text = item.getItemMeta().getDisplayName();
				if (colorRename) {
					// The name is translated after it is read, so a typed "&aBob" reaches the
					// handler as "§aBob".
					text = ChatColor.translateAlternateColorCodes('&', text);
				}
			}

			AnvilClickEvent clickEvent = new AnvilClickEvent(slot, text);
			handler.onAnvilClick(clickEvent);
			// destroy clears the anvil before the close, so the player gets none of its items
			// back.
			if (clickEvent.willDestroy) {
				destroy();
				player.closeInventory();
			}
		}

		@EventHandler
		public void onInventoryClose(InventoryCloseEvent event) {
			// Closing the anvil by any means drops the listener; the handler gets no event for the
			// close.
			if (inv.equals(event.getInventory())) {
				destroy();
			}
		}

		@EventHandler
		public void onPlayerQuit(PlayerQuitEvent event) {
			if (event.getPlayer().equals(player)) {
				destroy();
			}
		}
	}

	private final Player player;
	private final AnvilClickEventHandler handler;
	/**
	 * Read only by open(); setting a slot after that doesn't change an anvil that is already open.
	 */
	private final Map<AnvilSlot, ItemStack> items = new HashMap<AnvilSlot, ItemStack>();
	private boolean colorRename = true;
	private String title = "Repair & Name";
	private Inventory inv;
	private Listener listener;

	public AnvilGUI(Player player, AnvilClickEventHandler handler) {
		this.player = player;
		this.handler = handler;
	}

	public void setSlot(AnvilSlot slot, ItemStack item) {
		items.put(slot, item);
	}

	/**
	 * Names the item already set in the slot.
	 */
	public void setSlotName(AnvilSlot slot, String name) {
		// A slot with no item yet is skipped, so setSlot has to come first.
		ItemStack item = items.get(slot);
		if (item != null) {
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(name);
			item.setItemMeta(meta);
		}
	}

	/**
	 * @param colorRename true translates &amp; colour codes in the typed text
	 */
	public void setColorRename(boolean colorRename) {
		this.colorRename = colorRename;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void open() {
		inv = Bukkit.createInventory(null, InventoryType.ANVIL, title);
		for (Map.Entry<AnvilSlot, ItemStack> entry : items.entrySet()) {
			inv.setItem(entry.getKey().getSlot(), entry.getValue());
		}
		// The listener is registered before the player sees the anvil, so the very first click
		// already reaches the handler.
		listener = new AnvilListener();
		Bukkit.getPluginManager().registerEvents(listener, ZenteNiaApi.instance);
		player.openInventory(inv);
	}

	/**
	 * Empties the anvil, so that closing it gives the player nothing, and drops the listener.
	 */
	private void destroy() {
		// A null listener means the GUI is already destroyed. A second call, e.g. a close after
		// the handler's destroy, then does nothing.
		if (listener != null) {
			inv.clear();
			HandlerList.unregisterAll(listener);
			listener = null;
		}
	}
}
