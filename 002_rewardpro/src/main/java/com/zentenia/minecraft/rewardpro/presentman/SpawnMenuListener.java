/*
 * Shows the 18-slot "Spawn Presentman" menu and turns clicks in it into a presentman spawn.
 * openSpawnInventory places an anvil in slot 1 whose second lore line holds the name, villager and
 * Citizens skulls in slots 3 and 5, and a save skull in slot 8. It also puts green or gray filler
 * in slots 12 and 14, with green marking the chosen type. onInventoryClick recognises the menu by
 * its title, swaps the fillers, or opens an anvil to rename. On save it calls
 * PresentmanManager.spawnPresentman with the player's location, the lore name and whether slot 14
 * is green; a rename reopens the menu through reopenWithName.
 */
package com.zentenia.minecraft.rewardpro.presentman;

import com.zentenia.minecraft.api.mcitems.AnvilGUI;
import com.zentenia.minecraft.api.mcitems.Skulls;
import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;

import java.sql.SQLException;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SpawnMenuListener implements Listener {

    /**
     * The same constant names the inventory when it is created and identifies it on click, so both
     * sides change together.
     */
    private static final String SPAWN_INVENTORY_TITLE = "Spawn Presentman";
    /**
     * Serves both as the anvil item's name and as the anvil window's title.
     */
    private static final String CHANGE_NAME_LORE = "&eChange the name of the Presentman:";
    private static final String CURRENT_NAME_LORE = "&8Current name of the Presentman:";
    private static final String VILLAGER_SKULL_TITLE = "&eVillager Presentman";
    private static final String CITIZENS_SKULL_TITLE = "&eCitizens Support";
    private static final String SAVE_BUTTON_TITLE = "&aSave and spawn Presentman.";
    /**
     * Used without colour as the anvil's starting text, and with &3 as the name when none is
     * given.
     */
    private static final String DEFAULT_PRESENTMAN_NAME = "Present Man";

    /**
     * Static stacks shared by every instance, built on the first menu open; at save, slot 14
     * holding an item similar to GREEN_FILLER is what selects Citizens.
     */
    private static ItemStack GREEN_FILLER = null;
    private static ItemStack GRAY_FILLER = null;


    /**
     * Creates the listener without opening an inventory.
     */
    public SpawnMenuListener(){}

    /**
     * This functions opens the inventory to change the options of the Presentman
     *
     * @param player Player who opened the inventory
     * @param presentmanName name of the Presentman
     *
     */
    public SpawnMenuListener(Player player, String presentmanName) {
        openSpawnInventory(player, presentmanName);
    }

    private synchronized void openSpawnInventory(Player player, String presentmanName) {
        Inventory inv = Bukkit.createInventory(null, 18, SPAWN_INVENTORY_TITLE);

        // Anvil to change the name
        ItemStack namePresentman = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
                new ItemStack(Material.ANVIL),
                CHANGE_NAME_LORE
        );
        ItemMeta nameMeta = namePresentman.getItemMeta();

        // With no name given, the default is coloured &3 and formatted with the player's
        // placeholders.
        if (presentmanName == null) {
            presentmanName = new PrepareStringWithPlayeHolders(player, "&3" + DEFAULT_PRESENTMAN_NAME).getFormattedMessage();
        }

        // Lore order matters: the save click reads lore index 1, the second line, as the name to
        // spawn with.
        nameMeta.setLore(
                Arrays.asList(
                        new PrepareStringWithPlayeHolders(player, CURRENT_NAME_LORE).getFormattedMessage(),
                        new PrepareStringWithPlayeHolders(player, presentmanName).getFormattedMessage()));
        namePresentman.setItemMeta(nameMeta);

        // onInventoryClick checks the fixed slots 1, 3, 5, 8, 12 and 14, so moving an item here
        // means changing those checks too.
        inv.setItem(1, namePresentman);

        // Villager
        ItemStack villagerPresent = RewardPro.zenteNiaApi.getPlayerSkulls(Skulls.SKELETON, VILLAGER_SKULL_TITLE, RewardPro.spigotServerVersion);
        inv.setItem(3, villagerPresent);

        // Citizens
        ItemStack pinguinPresent = RewardPro.zenteNiaApi.getPlayerSkulls(Skulls.PINGUIN, CITIZENS_SKULL_TITLE, RewardPro.spigotServerVersion);
        inv.setItem(5, pinguinPresent);

        // Save icon
        ItemStack savePresent = RewardPro.zenteNiaApi.getPlayerSkulls(Skulls.ARROWRIGHT, SAVE_BUTTON_TITLE, RewardPro.spigotServerVersion);
        inv.setItem(8, savePresent);

        // Filler
        if (GREEN_FILLER == null || GRAY_FILLER == null) {
            // Exactly 1132 gets stained glass panes, any other value above 1130 gets GREEN_DYE and
            // GRAY_DYE, and 1130 or below gets INK_SACK coloured through its dye data value.
            if (RewardPro.spigotServerVersion > 1130) {
                if (RewardPro.spigotServerVersion == 1132) {
                    GREEN_FILLER = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
                            new ItemStack(Material.getMaterial("GREEN_STAINED_GLASS_PANE")),
                            " "
                    );
                    GRAY_FILLER = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
                            new ItemStack(Material.getMaterial("GRAY_STAINED_GLASS_PANE")),
                            " "
                    );
                } else {
                    GREEN_FILLER = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
                            new ItemStack(Material.getMaterial("GREEN_DYE")),
                            " "
                    );
                    GRAY_FILLER = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
                            new ItemStack(Material.getMaterial("GRAY_DYE")),
                            " "
                    );
                }
            } else {
                GREEN_FILLER = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
                        new ItemStack(Material.getMaterial("INK_SACK"), 1, (short) DyeColor.GREEN.getDyeData()),
                        " "
                );
                GRAY_FILLER = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
                        new ItemStack(Material.getMaterial("INK_SACK"), 1, (short) DyeColor.GRAY.getDyeData()),
                        " "
                );
            }
        }

        // Green Filler
        inv.setItem(12, GREEN_FILLER);

        // Gray Filler
        inv.setItem(14, GRAY_FILLER);

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks by a non-Player HumanEntity are ignored before any other check.
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        // Returns null for a click this menu does not own, which ends handling before the event is
        // cancelled.
        Player player = RewardPro.zenteNiaApi.getInventoryUtil().isInventoryClickEventValide(event, SPAWN_INVENTORY_TITLE);
        if (player == null) {
            return;
        }

        // Cancelling keeps menu items from being taken or moved on every click past the title
        // check, including clicks on empty slots.
        event.setCancelled(true);

        ItemStack currentItem = event.getCurrentItem();
        if (currentItem == null || currentItem.getType() == Material.AIR) {
            return;
        }

        // The anvil opens with paper named by the default text; only a click on its output slot
        // with text flags the anvil for destroying and reopens the menu with that text.
        if (event.getSlot() == 1) {
            AnvilGUI gui = new AnvilGUI(player, new AnvilGUI.AnvilClickEventHandler() {
                @Override
                public void onAnvilClick(AnvilGUI.AnvilClickEvent e) {
                    if (e.getSlot() == AnvilGUI.AnvilSlot.OUTPUT && e.hasText()) {
                        e.setWillDestroy(true);
                        reopenWithName(player, e.getText());
                    }
                }
            });

            gui.setSlot(AnvilGUI.AnvilSlot.INPUT_LEFT, new ItemStack(Material.PAPER));
            gui.setColorRename(false);
            gui.setSlotName(
                    AnvilGUI.AnvilSlot.INPUT_LEFT,
                    new PrepareStringWithPlayeHolders(player, DEFAULT_PRESENTMAN_NAME).getFormattedMessage());
            gui.setTitle(new PrepareStringWithPlayeHolders(player, CHANGE_NAME_LORE).getFormattedMessage());
            gui.open();
            return;
        }

        // Villager chosen: green goes to slot 12 and gray to slot 14, and a click on the filler
        // slot itself counts as choosing its option.
        if (event.getSlot() == 3 || event.getSlot() == 12) {
            event.getInventory().setItem(12, GREEN_FILLER);
            event.getInventory().setItem(14, GRAY_FILLER);
            return;
        }

        if (event.getSlot() == 5 || event.getSlot() == 14) {
            // Without Citizens the selection stays as it was and the player only gets a chat
            // message.
            if (!RewardPro.isCitizens) {
                new PrepareStringWithPlayeHolders(
                        player,
                        RewardPro.prefix + "&cThe plugin Citizens isn't installed!").sendChatMessage();
                return;
            }

            event.getInventory().setItem(14, GREEN_FILLER);
            event.getInventory().setItem(12, GRAY_FILLER);
            return;
        }

        // The type is Citizens exactly when slot 14 holds an item similar to GREEN_FILLER; the
        // name is the anvil item's second lore line, and the presentman takes the player's
        // position, pitch and yaw.
        if (event.getSlot() == 8) {
            player.closeInventory();
            try {
                PresentmanManager.spawnPresentman(
                        player.getLocation().getWorld(),
                        player.getLocation().getX(),
                        player.getLocation().getY(),
                        player.getLocation().getZ(),
                        player.getLocation().getPitch(),
                        player.getLocation().getYaw(),
                        event.getInventory().getItem(1).getItemMeta().getLore().get(1),
                        event.getInventory().getItem(14).isSimilar(GREEN_FILLER));

                new PrepareStringWithPlayeHolders(player, RewardPro.prefix + "&aPresentman is ready").sendChatMessage();
            } catch (SQLException e) {
                // Only SQLException is caught; the world entities may already exist, because
                // registerPresentman runs its database steps after spawning them.
                new PrepareStringWithPlayeHolders(player, RewardPro.prefix + "&cAn error has occurred, check your Database!").sendChatMessage();
                e.printStackTrace();
            }
        }
    }

    private void reopenWithName(final Player player, final String text) {
        // scheduleSyncDelayedTask runs the reopen 5 ticks later on the main server thread, outside
        // the anvil's click handling; the typed text then becomes the second lore line.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(RewardPro.instance, new Runnable() {
            @Override
            public void run() {
                openSpawnInventory(player, text);
            }
        }, 5L);
    }

}
