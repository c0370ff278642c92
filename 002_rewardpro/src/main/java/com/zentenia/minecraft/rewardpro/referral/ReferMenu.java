/*
 * Builds and handles the 9-slot referral choice inventory, which players see under one title and
 * admins under another. The two-argument constructor fills the inventory from ReferItems and opens
 * it on the main server thread, but only while the refer system is enabled. The admin version adds
 * each slot's stored choice count to that item's lore. onInventoryClick tells the two menus apart
 * by title. In the player menu, picking an ordinary item stores the choice and runs its commands,
 * while the friend-refer item only sends a message. Clicks in either menu are cancelled so items
 * cannot be taken out.
 */
package com.zentenia.minecraft.rewardpro.referral;

import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.rewardpro.database.FriendRecords;
import com.zentenia.minecraft.rewardpro.messages.FriendMessages;
import com.zentenia.minecraft.rewardpro.messages.PresentMessages;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.ReferItems;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ReferMenu implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {

        if (event.getWhoClicked() instanceof Player) {
            Player p, admin;

            // A non-null result is taken to mean the click happened in the menu with that title,
            // and it gives the clicking player.
            p = RewardPro.zenteNiaApi.getInventoryUtil().isInventoryClickEventValide(event, FriendMessages.choiceGuiTitlePlayer);
            admin = RewardPro.zenteNiaApi.getInventoryUtil().isInventoryClickEventValide(event, FriendMessages.choiceGuiTitleAdmin);

            if (p != null) {
                for(ReferItems refItems: ReferItems.getReferItems()){
                    // The raw slot index is compared with each configured item slot; clicks on
                    // empty slots match nothing but are still cancelled below.
                    if(event.getSlot() == refItems.getItemSlot()){
                        if(!refItems.isFriendRefer()) {
                            try {
                                RewardPro.instance.getLogger().log(Level.FINE, ReferMenu.class.getName() + " - Add Refer to DB by User: '" + p.getUniqueId() + "' select refer: '" + refItems.getHeading() + "'");
                                // The choice is stored before its commands run, so a failed insert
                                // skips the commands and the confirmation.
                                FriendRecords.insertFriend(RewardProPlayer.getRewardPlayerList().get(p.getUniqueId()).getRewardProPlayerID(), refItems.getItemSlot());
                                new PrepareStringWithPlayeHolders(p, new ArrayList<>(Arrays.asList(refItems.getCmd()))).executeConsoleCommands();
                                new PrepareStringWithPlayeHolders(p, RewardPro.prefix + FriendMessages.choiceAnswer).sendChatMessage();
                            } catch (Exception e) {
                                // Any exception, not just a database one, is printed and reported
                                // to the player as a database error.
                                e.printStackTrace();
                                new PrepareStringWithPlayeHolders(p, RewardPro.prefix + PresentMessages.databaseError).sendChatMessage();
                            }
                        } else {
                            // The friend-refer item stores nothing here; recording a friend
                            // referral is done by FriendReferCommand.referPlayer.
                            new PrepareStringWithPlayeHolders(p, RewardPro.prefix + FriendMessages.friendAnswer).sendChatMessage();
                        }
                        // The menu closes after every matching item, whether it succeeded, failed
                        // or was the friend item.
                        p.closeInventory();
                    }
                }
                event.setCancelled(true);
            } else if (admin != null){
                event.setCancelled(true);
            }
        }
    }

    /**
     * Builds no menu, so an instance made this way serves only as the click listener.
     */
    public ReferMenu() { }

    public ReferMenu(RewardProPlayer player, String title) throws SQLException {
        if (RewardPro.isReferSystem) {
            Inventory inv = buildInventory(title, player);
            // The inventory is built right away, but opening it is handed to the Bukkit scheduler
            // so that it happens on the main server thread.
            Bukkit.getScheduler().runTask(RewardPro.instance, () -> player.getBukkitPlayer().openInventory(inv));
        } else {
            new PrepareStringWithPlayeHolders(player.getBukkitPlayer(), RewardPro.prefix + "&cPlease enable the friend refer system in the config").sendChatMessage();
        }
    }

    private Inventory buildInventory(String title, RewardProPlayer player) throws SQLException {
        // Stays null unless the title is the admin one; the admin check in the loop below runs
        // first, so this null is never read.
        Map<Object, Object> choice = null;
        // The admin title is matched case-insensitively, the same way as the check inside the
        // loop.
        if(title.equalsIgnoreCase(FriendMessages.choiceGuiTitleAdmin)){
            choice = FriendRecords.getVotingCounts();
        }

        // With 9 slots, every configured item slot must be in the range 0–8 for setItem to accept
        // it.
        Inventory inv = Bukkit.createInventory(null, 9, new PrepareStringWithPlayeHolders(player.getBukkitPlayer(), title).getFormattedMessage());

        for(ReferItems refItem: ReferItems.getReferItems()){
            ItemStack item = refItem.getItemStack();
            // Head items show the viewing player's skull instead of the configured stack.
            if(refItem.isHeadPlayer()){
                item = player.getPlayerSkull();
            }
            ItemMeta itemMeta = item.getItemMeta();
            itemMeta.setDisplayName(new PrepareStringWithPlayeHolders(player.getBukkitPlayer(), refItem.getHeading()).getFormattedMessage());

            ArrayList<String> lore = new PrepareStringWithPlayeHolders(player.getBukkitPlayer(), new ArrayList<>(Arrays.asList(refItem.getLore()))).getFormattedMessages();

            // The map is read with the autoboxed Integer slot, so a count is found only if
            // FriendRecords stores its keys as Integer.
            if(title.equalsIgnoreCase(FriendMessages.choiceGuiTitleAdmin) && choice.get(refItem.getItemSlot()) != null){
                Integer numberOfChoices;
                try {
                    // The value is parsed from its string form: a stored 4 adds the lore line
                    // "<label> 4", and a value that is not a number adds no line.
                    numberOfChoices = Integer.valueOf(choice.get(refItem.getItemSlot()).toString());
                } catch (NumberFormatException e) {
                    numberOfChoices = null;
                }
                if(numberOfChoices != null){
                    lore.add(FriendMessages.choiceGuiTitleNumberOfPlayers+" "+ numberOfChoices);
                }
            }

            itemMeta.setLore(lore);
            item.setItemMeta(itemMeta);
            // An item that shares a slot with an earlier one overwrites it.
            inv.setItem(refItem.getItemSlot(), item);
        }
        return inv;
    }
}
