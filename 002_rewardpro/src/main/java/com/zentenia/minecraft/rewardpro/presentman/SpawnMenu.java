/*
 * Draws the presentman menu and handles clicks in it. The constructor reads the player's loaded
 * RewardProPlayer, builds one item for each PresentmanItems entry, fills the empty slots with the
 * autofill item and opens the inventory. The no-argument constructor serves as the click listener.
 * A click is matched against the default title and each presentman's name, then the clicked slot
 * is looked up in the same item map. A present is claimed only when the same permission and
 * cooldown test passes as the one used to draw it. After a claim the menu is reopened under the
 * same name, which draws it fresh.
 */
package com.zentenia.minecraft.rewardpro.presentman;

import com.zentenia.minecraft.api.mcitems.Skulls;
import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.rewardpro.addons.voting.VotingConfig;
import com.zentenia.minecraft.rewardpro.bungee.playtime.BungeeMessenger;
import com.zentenia.minecraft.rewardpro.bungee.playtime.PlayTimeRewardsMenu;
import com.zentenia.minecraft.rewardpro.dailyreward.DailyRewardGui;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.messages.PresentMessages;
import com.zentenia.minecraft.rewardpro.model.Present;
import com.zentenia.minecraft.rewardpro.model.PresentmanItems;
import com.zentenia.minecraft.rewardpro.model.Presentmans;
import com.zentenia.minecraft.rewardpro.model.RegularItem;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.util.ArrayList;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The presentman menu: the items of presentman.yml for the player who opened it.
 */
public class SpawnMenu implements Listener {

    /**
     * Set from outside. It is the menu title when no presentman name is given, and the first title
     * checked on a click.
     */
    public static String defaultPresentManName;

    /**
     * Creates the listener without opening an inventory.
     */
    public SpawnMenu() {
    }

    /**
     * Opens the menu titled with the presentman's name (the default name when null), or only sends
     * the loading message while the player's data is not loaded yet.
     */
    public SpawnMenu(Player player, String presentmanName) {
        RewardProPlayer rpp = RewardProPlayer.getRewardPlayerList().get(player.getUniqueId());
        if (rpp == null) {
            new PrepareStringWithPlayeHolders(player, RewardPro.prefix + PresentMessages.loadingData).sendChatMessage();
            return;
        }

        // The API builds the inventory from the highest slot. That slot is used as is and is not
        // computed here.
        Inventory inv = RewardPro.zenteNiaApi.getInventoryUtil().getDefaultInventory(PresentmanItems.getHighestSlot(),
                presentmanName == null ? defaultPresentManName : presentmanName);

        // Each map key is a distinct slot, so the order of iteration does not change the result.
        for (Map.Entry<Integer, PresentmanItems> entry : PresentmanItems.getItemList().entrySet()) {
            ItemStack item = createItem(player, rpp, entry.getValue());
            // Types with no case in createItem give null and leave the slot empty, so the autofill
            // item may take it.
            if (item != null) {
                inv.setItem(entry.getKey(), item);
            }
        }

        // the regular item with Autofill goes into every slot left empty
        if (RegularItem.isAutofill() && RegularItem.getAutofillItem() != null) {
            // Every slot still null gets the autofill item, including slots whose item type
            // produced nothing.
            for (int i = 0; i < inv.getSize(); i++) {
                if (inv.getItem(i) == null) {
                    inv.setItem(i, createRegularItem(RegularItem.getAutofillItem()));
                }
            }
        }
        player.openInventory(inv);
    }

    private ItemStack createItem(Player player, RewardProPlayer rpp, PresentmanItems presItem) {
        switch (presItem.getType()) {
            case "PRESENT":
                return createPresentItem(player, rpp, presItem.getPresent());
            case "PLAYER_STATS":
                ItemStack head = RewardPro.zenteNiaApi.getPlayerSkulls(player,
                        new PrepareStringWithPlayeHolders(player, presItem.getTitle()).getFormattedMessage(), RewardPro.spigotServerVersion);
                ItemMeta headMeta = head.getItemMeta();
                // The configured lore is copied first, so formatting does not change the list
                // stored in PlayerStatsItem.
                headMeta.setLore(new PrepareStringWithPlayeHolders(player, new ArrayList<>(presItem.getPlayerStatsItem().getLore())).getFormattedMessages());
                head.setItemMeta(headMeta);
                return head;
            case "DAILY_REWARDS":
                return getSkull(player, Skulls.PRESENT, presItem.getTitle());
            case "PLAYTIME":
                return getSkull(player, Skulls.CLOCK, presItem.getTitle());
            case "ADVENT_CALENDAR":
                return getSkull(player, Skulls.GOLDEN_CHEST, presItem.getTitle());
            case "VOTING":
                return getSkull(player, Skulls.DEFAULT, presItem.getTitle());
            case "REGULAR_ITEM":
                return createRegularItem(presItem.getRegularItem());
            default:
                return null;
        }
    }

    private ItemStack getSkull(Player player, Skulls skull, String title) {
        return RewardPro.zenteNiaApi.getPlayerSkulls(skull, new PrepareStringWithPlayeHolders(player, title).getFormattedMessage(), RewardPro.spigotServerVersion);
    }

    private ItemStack createRegularItem(RegularItem regularItem) {
        // The single-space name replaces the item's default name.
        return RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(new ItemStack(Material.getMaterial(regularItem.getItem())), " ");
    }

    /**
     * Active item when the player has the permission and the cooldown has passed (or the present
     * was never claimed), otherwise the inactive item with the time left while the cooldown runs.
     */
    private ItemStack createPresentItem(Player player, RewardProPlayer rpp, Present present) {
        // Example: a claim at 1000 with a cooldown of 3,600,000 ms gives claimableAt 3,601,000. A
        // present never claimed gives 0, so only the permission decides.
        Long lastClaim = rpp.getPresentManRewards().get(present.getSlot());
        long claimableAt = lastClaim == null ? 0 : lastClaim + present.getCooldown().getMilliseconds();
        boolean isActive = player.hasPermission(present.getPermission()) && System.currentTimeMillis() >= claimableAt;

        ItemStack item;
        ArrayList<String> lores;
        boolean isGlow;
        if (isActive) {
            item = new ItemStack(Material.getMaterial(present.getActiveItem()), present.getActiveAmount());
            isGlow = present.isActiveGlow();
            lores = formatLore(player, present.getActiveLore());
            lores.add(new PrepareStringWithPlayeHolders(player, present.getRewardCanBeClaimed()).getFormattedMessage());
        } else {
            item = new ItemStack(Material.getMaterial(present.getInactiveItem()), present.getInactiveAmount());
            isGlow = present.isInactiveGlow();
            lores = formatLore(player, present.getInactiveLore());
            // An item that is inactive only because of a missing permission has no time line,
            // because its cooldown has already passed.
            if (System.currentTimeMillis() < claimableAt) {
                lores.add(new PrepareStringWithPlayeHolders(player, PresentMessages.availableTime
                        + RewardPro.zenteNiaApi.getDateStringUtils(present.getDateFormat(), claimableAt).getDateString()).getFormattedMessage());
            }
        }

        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(new PrepareStringWithPlayeHolders(player, present.getTitle()).getFormattedMessage());
        if (isGlow) {
            // add glowing effect to item
            meta.addEnchant(Enchantment.KNOCKBACK, 10, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        meta.setLore(lores);
        item.setItemMeta(meta);
        return item;
    }

    private ArrayList<String> formatLore(Player player, ArrayList<String> lore) {
        if (lore == null) {
            return new ArrayList<>();
        }
        // The lore is copied so that placeholder formatting leaves the Present's list unchanged.
        return new PrepareStringWithPlayeHolders(player, new ArrayList<>(lore)).getFormattedMessages();
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // the default title, then each presentman's name
        String menuName = null;
        // If the default title matches, the loop never runs and menuName stays null, so a later
        // reopen uses the default name. Otherwise the loop stops at the first presentman whose
        // name matches.
        Player player = RewardPro.zenteNiaApi.getInventoryUtil().isInventoryClickEventValide(event, defaultPresentManName);
        for (int i = 0; player == null && i < Presentmans.getPresentmans().size(); i++) {
            menuName = Presentmans.getPresentmans().get(i).getPresentmanName();
            player = RewardPro.zenteNiaApi.getInventoryUtil().isInventoryClickEventValide(event, menuName);
        }
        // only clicks in the menu itself, not in the player's own inventory below
        if (player == null || event.getRawSlot() >= event.getInventory().getSize()) {
            return;
        }

        // Autofilled slots have no map entry and so ignore clicks.
        PresentmanItems presItem = PresentmanItems.getItemList().get(event.getRawSlot());
        if (presItem == null) {
            return;
        }

        // PLAYER_STATS, REGULAR_ITEM, ADVENT_CALENDAR and any other type fall to default and do
        // nothing.
        switch (presItem.getType()) {
            case "PRESENT":
                claimPresent(player, presItem.getPresent(), menuName);
                break;
            case "DAILY_REWARDS":
                new DailyRewardGui(player);
                break;
            case "PLAYTIME":
                if (BungeeMessenger.addonAvailable) {
                    new PlayTimeRewardsMenu(player);
                } else {
                    // Without the add-on, the player sees nothing and only the console gets the
                    // message.
                    Bukkit.getConsoleSender().sendMessage(BungeeMessenger.MISSING_ADDON_MESSAGE);
                }
                break;
            case "VOTING":
                // licence check of the voting addon
                if (!VotingConfig.isVotingEnabled()) {
                    Bukkit.getConsoleSender().sendMessage(VotingConfig.missingLicenseMessage);
                }
                break;
            default:
                break;
        }
    }

    private void claimPresent(Player player, Present present, String menuName) {
        // The checks are run again here because the open menu can be out of date, for example
        // after a cooldown ended or a permission changed.
        RewardProPlayer rpp = RewardProPlayer.getRewardPlayerList().get(player.getUniqueId());
        if (rpp == null) {
            new PrepareStringWithPlayeHolders(player, RewardPro.prefix + PresentMessages.loadingData).sendChatMessage();
            return;
        }
        Long lastClaim = rpp.getPresentManRewards().get(present.getSlot());

        // The permission is checked before the cooldown, so a player who lacks both gets only the
        // permission message.
        if (!player.hasPermission(present.getPermission())) {
            new PrepareStringWithPlayeHolders(player, RewardPro.prefix + PresentMessages.wrong).sendChatMessage();
        } else if (lastClaim != null && System.currentTimeMillis() < lastClaim + present.getCooldown().getMilliseconds()) {
            new PrepareStringWithPlayeHolders(player, RewardPro.prefix + PresentMessages.cooldown).sendChatMessage();
        } else {
            if (present.getCommands() != null) {
                // The commands are copied, filled with the player's placeholders and run as the
                // console.
                new PrepareStringWithPlayeHolders(player, new ArrayList<>(present.getCommands())).executeConsoleCommands();
            }
            // saved with the player (PlayerRecords.savePresent)
            rpp.setClaimedPresent(present.getSlot(), System.currentTimeMillis());
            new PrepareStringWithPlayeHolders(player, RewardPro.prefix + PresentMessages.right).sendChatMessage();
            if (present.getParticle() != null) {
                // Spawns 20 particles at the player's position in the player's world.
                player.getWorld().spawnParticle(Particle.valueOf(present.getParticle()), player.getLocation(), 20);
            }

            if (present.isCloseUIAfterClaiming()) {
                player.closeInventory();
            } else {
                // Reopening under the same menuName keeps the presentman's title and redraws the
                // present as inactive with its new time left.
                new SpawnMenu(player, menuName);
            }
        }
    }
}
