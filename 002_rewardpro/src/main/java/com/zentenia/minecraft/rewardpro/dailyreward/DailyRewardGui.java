/*
 * Builds the daily-reward chest menu and handles clicks on it. The constructor reads the player's
 * map from yyyy-MM-dd strings to claimed flags and finds the earliest and latest dates in it. It
 * then asks createRewardItem for each configured reward, whose day is the earliest date plus that
 * reward's offset. A claimable item has the HIDE_UNBREAKABLE flag and a hidden lore line holding
 * its date; onInventoryClick checks for both, records that date on the player object and runs the
 * reward's console command. When the last reward is already claimed and resetAtMaxDays is on,
 * scheduleRewardReset rebuilds the map on a later tick and reopens the menu.
 */
package com.zentenia.minecraft.rewardpro.dailyreward;

import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.rewardpro.bungee.playtime.BungeeMessenger;
import com.zentenia.minecraft.rewardpro.database.PlayerRecords;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.messages.DailyRewardMessages;
import com.zentenia.minecraft.rewardpro.messages.PresentMessages;
import com.zentenia.minecraft.rewardpro.model.DailyRewards;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DailyRewardGui implements Listener {

    public DailyRewardGui() {
    }

    public DailyRewardGui(Player player) {
        // If the player's data is not loaded yet, or the claimed map is still null, the player
        // gets the loading message and no menu opens.
        if (!RewardProPlayer.getRewardPlayerList().containsKey(player.getUniqueId())
                || RewardProPlayer.getRewardPlayerList().get(player.getUniqueId())
                .getDailyRewardClaimed() == null) {
            new PrepareStringWithPlayeHolders(player, RewardPro.prefix + PresentMessages.loadingData).sendChatMessage();
            return;
        }

        // create new inventory
        Inventory inv = RewardPro.zenteNiaApi.getInventoryUtil().getDefaultInventory(DailyRewards.getHighestSlotID(), DailyRewardMessages.uiHeading);

        HashMap<String, Boolean> claimedRewards = RewardProPlayer.getRewardPlayerList()
                .get(player.getUniqueId()).getDailyRewardClaimed();
        Calendar calendar = Calendar.getInstance();
        // All three dates start at the current instant. Parsed keys fall at midnight, so firstDate
        // can only move to a key of today or earlier, and lastDate only to a key of tomorrow or
        // later.
        Date firstDate = new Date();
        Date lastDate = new Date();
        Date currentDate = new Date();

        // Example: with keys for two days ago, yesterday and today, firstDate ends at midnight two
        // days ago and lastDate stays at now. A key that fails to parse is printed and skipped.
        for (Iterator<String> iterator = claimedRewards.keySet().iterator(); iterator.hasNext(); ) {
            try {
                Date checkDate = DailyRewardChecker.dateFormat.parse(iterator.next());
                if (checkDate.before(firstDate)) {
                    firstDate = checkDate;
                }
                if (checkDate.after(lastDate)) {
                    lastDate = checkDate;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        calendar.setTime(firstDate);
        // set item preferences here
        for (DailyRewards dayRewardItemOfList : DailyRewards.getDailyRewardsList()) {
            ItemStack rewardItem = createRewardItem(player, dayRewardItemOfList, firstDate, lastDate, currentDate, claimedRewards, DailyRewards.getHighestSlotID());
            // A null item, returned once a reset has been scheduled, leaves this slot empty. The
            // menu still opens and is replaced when the delayed task reopens it.
            inv.setItem(dayRewardItemOfList.getItemSlot(), rewardItem);
        }
        player.openInventory(inv);
    }

    /**
     * Does nothing unless the given reward day lies before now. The task clears the map and adds
     * false for each day from the day after highestDate through today. Example: a last reward
     * three days ago gives fresh keys for two days ago, yesterday and today.
     */
    private void scheduleRewardReset(final Player player, final Date currentDate, final Date highestDate) {
        if (highestDate.before(currentDate)) {
            // reset and refill the hashmap with false values
            Bukkit.getScheduler().scheduleSyncDelayedTask(RewardPro.instance, () -> {
                RewardProPlayer rpp = RewardProPlayer.getRewardPlayerList().get(player.getUniqueId());

                // set reset true to remove old DailyReward data in DB
                rpp.setDoResetOfDailyRewards(true);
                rpp.getDailyRewardClaimed().clear();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(highestDate);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                // Calendar times are midnight while currentDate keeps the time of day, so this
                // loop already reaches today's key; the put after it writes that same key again.
                while (calendar.getTime().before(currentDate)) {
                    rpp.getDailyRewardClaimed().put(DailyRewardChecker.dateFormat.format(calendar.getTime()), false);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                // add today's date
                rpp.getDailyRewardClaimed().put(DailyRewardChecker.dateFormat.format(currentDate), false);
                // Reopening builds the menu from the refilled map, so firstDate becomes the day
                // after the old last reward.
                new DailyRewardGui(player);
            }, 10L);
        }
    }

    /**
     * Picks one reward's state. It is inactive for a claimed day, claimable for an unclaimed day
     * in the map, and shows a countdown for a day not yet in the map. When the reward's day is in
     * the map and claimed, today's key must exist, since the highest-slot check unboxes it.
     */
    private ItemStack createRewardItem(Player player, DailyRewards dayRewardItemOfList, Date firstDate, Date lastDate,
                                       Date currentDate, HashMap<String, Boolean> claimedRewards, int highestSlotID) {
        ItemStack rewardItem = dayRewardItemOfList.getItemInactiveStack();
        ItemMeta rewardItemMeta = rewardItem.getItemMeta();
        boolean isItemGlow = dayRewardItemOfList.isInactiveItemGlow();
        boolean isItemActive = false;
        String lastLore = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstDate);
        // this variable is required in isItemActive scope
        calendar.add(Calendar.DAY_OF_MONTH, dayRewardItemOfList.getDaysUntilPlayerCanClaim());
        // Example: firstDate at midnight two days ago with an offset of 2 gives today's midnight,
        // and toDayRewardItemDate below becomes yesterday.
        Date currentRewardItemDate = calendar.getTime();
        // calculate a day before current reward item day
        calendar.add(Calendar.HOUR_OF_DAY, -24);
        Date toDayRewardItemDate = calendar.getTime();
        // Only a day present in the map can become claimable; later days get one of the two
        // countdown lores.
        if (claimedRewards.containsKey(DailyRewardChecker.dateFormat.format(currentRewardItemDate))) {
            boolean doClaimItem = true;
            // A claimed day stays inactive, except on the highest slot while today is unclaimed.
            // That reward is then either offered again for today or, with resetAtMaxDays, the map
            // is reset.
            if (claimedRewards.get(DailyRewardChecker.dateFormat.format(currentRewardItemDate))) {
                doClaimItem = false;
                // last reward already claimed, but today is not claimed yet
                if (dayRewardItemOfList.getItemSlot() == highestSlotID
                        && !claimedRewards.get(DailyRewardChecker.dateFormat.format(currentDate))) {
                    // check if reset at Max is enabled
                    if (DailyRewardChecker.resetAtMaxDays) {
                        // check if currentreward item date is before current date
                        // this scheduler runs in a delay so don't create the items
                        scheduleRewardReset(player, currentDate, currentRewardItemDate);
                        // Skips building this item; the caller leaves the slot empty.
                        return null;
                    }
                    doClaimItem = true;
                    // The hidden lore then carries today's date, so the claim is recorded under
                    // today.
                    currentRewardItemDate = currentDate;
                    RewardPro.instance.getLogger().log(Level.FINE, "Player has reached max dailyrewards");
                }
            }
            // check if item can be clicked
            if (doClaimItem) {
                RewardPro.instance.getLogger().log(Level.FINE, "Reward days setup: "
                        + "Day'" + DailyRewardChecker.dateFormat.format(currentRewardItemDate) + "' RewardClaimed'" + false + "'");
                lastLore = dayRewardItemOfList.getCanBeClaimedFormat();
                // HIDE_UNBREAKABLE marks this meta as claimable; onInventoryClick checks the
                // clicked item for it.
                rewardItemMeta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
                // set the flag to active
                isItemActive = true;
            }
        } else {
            // special lore if the item can be claimed on the next day
            if (DailyRewardChecker.dateFormat.format(toDayRewardItemDate).equals(DailyRewardChecker.dateFormat.format(currentDate))) {
                // toDayRewardItemDate is the reward day minus 24 hours, so this matches when the
                // reward day is tomorrow.
                lastLore = dayRewardItemOfList.getCanBeClaimedTomorrowFormat();
                isItemActive = true;
            } else {
                // ([END] - [CURRENT]) + 1 days
                long daysBetween = TimeUnit.DAYS.convert(currentRewardItemDate.getTime() - currentDate.getTime(), TimeUnit.MILLISECONDS) + 1;
                lastLore = dayRewardItemOfList.getTimeToClaimFormat().replace("%days", String.valueOf(daysBetween));
                isItemActive = true;
            }
        }
        ArrayList<String> lores;
        // set item lore
        if (isItemActive) {
            // item is maybe active but the claim function cares about that...
            rewardItem = dayRewardItemOfList.getItemActiveStack();
            // set item amount
            rewardItem.setAmount(dayRewardItemOfList.getActiveItemAmount());
            isItemGlow = dayRewardItemOfList.isActiveItemGlow();
            // The two lines appended after the configured active lore must stay last and in this
            // order, because onInventoryClick reads the hidden date at the lore size minus 2.
            lores = new PrepareStringWithPlayeHolders(player, new ArrayList<>(
                    Arrays.asList(dayRewardItemOfList.getActiveLore()))).getFormattedMessages();
            // hidden date information, read back in the inventory click event
            lores.add(RewardPro.zenteNiaApi.getHidenStringUtils().encodeString("RewardProPluginSaveInformation" + "#" + DailyRewardChecker.dateFormat.format(currentRewardItemDate)));
            lores.add(new PrepareStringWithPlayeHolders(player, lastLore).getFormattedMessage());
        } else {
            lores = new PrepareStringWithPlayeHolders(player, new ArrayList<>(
                    Arrays.asList(dayRewardItemOfList.getInactiveLore()))).getFormattedMessages();
        }
        // add glow item checker
        if (isItemGlow) {
            // add glowing effect to item
            rewardItemMeta.addEnchant(Enchantment.KNOCKBACK, 10, true);
            // The enchantment only supplies the glint; hiding it keeps the level-10 knockback out
            // of the tooltip.
            rewardItemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        // finally set item lore and itemmeta
        rewardItemMeta.setLore(lores);
        rewardItem.setItemMeta(rewardItemMeta);
        // check if size is correct
        if (rewardItem.getItemMeta().getLore() == null
                || rewardItem.getItemMeta().getLore().size() != lores.size()) {
            // Compares the lore read back from the stack with the list that was set. A mismatch
            // would also break the size-minus-2 lookup in onInventoryClick.
            RewardPro.instance.getLogger().log(Level.WARNING, "Can't handle current item! "
                    + "Visit our documentation to check your error: https://docs.example");
            String errorInConfig = "§cError inside the item config!";
            // Both stacks of this reward object become barriers, so this menu and later ones built
            // from the same object show the barrier, and the method runs again on the new stacks.
            dayRewardItemOfList.setItemActiveStack(new ItemStack(Material.BARRIER), errorInConfig);
            dayRewardItemOfList.setItemInactiveStack(new ItemStack(Material.BARRIER), errorInConfig);
            return createRewardItem(player, dayRewardItemOfList, firstDate, lastDate, currentDate, claimedRewards, highestSlotID);
        }
        return rewardItem;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Goes on only when the helper returns a player for this click on the menu titled
        // uiHeading.
        Player player = RewardPro.zenteNiaApi.getInventoryUtil().isInventoryClickEventValide(event, DailyRewardMessages.uiHeading);
        if (player != null) {
            for (DailyRewards dailyReward : DailyRewards.getDailyRewardsList()) {
                // There is no break, so every reward configured on the clicked slot is handled.
                if (dailyReward.getItemSlot() == event.getSlot()) {
                    // do available rewards:
                    if (event.getCurrentItem().getItemMeta().getItemFlags().contains(ItemFlag.HIDE_UNBREAKABLE)) {
                        try {
                            RewardPro.instance.getLogger().log(Level.FINE, this.getClass().getName()
                                    + " Execute DailyReward for player: '" + player.getName()
                                    + "' daysInARow: '" + dailyReward.getDaysUntilPlayerCanClaim() + "'");
                            // -2 because we add two pieces of information to the lore
                            int loreID = event.getCurrentItem().getItemMeta().getLore().size() - 2;
                            String hiddenLore = null;
                            // Lore shorter than two lines leaves hiddenLore null, and nothing is
                            // claimed.
                            if (loreID >= 0) {
                                hiddenLore = event.getCurrentItem().getItemMeta().getLore().get(loreID);
                            }
                            boolean doCommandExec = true;
                            // A shift-click on a reward that has getPrevCommand runs that command
                            // instead, and the claim is skipped for this click.
                            if (dailyReward.getPrevCommand() != null && event.isShiftClick()) {
                                new PrepareStringWithPlayeHolders(player, dailyReward.getPrevCommand()).executeConsoleCommands();
                                doCommandExec = false;
                            }
                            if (hiddenLore != null
                                    && RewardPro.zenteNiaApi.getHidenStringUtils().hasHiddenString(hiddenLore)
                                    && doCommandExec) {
                                boolean itemsCanBeClaimed = true;
                                // check ip
                                if (DailyRewardChecker.ipCheckEnabled) {
                                    // The claim is denied only when the addon is present and the
                                    // stored linked UUID differs from the player's own; without
                                    // the addon, the IP setting has no effect.
                                    if (BungeeMessenger.addonAvailable
                                            && !player.getUniqueId().equals(PlayerRecords.getLinkedUuid(player.getUniqueId()))) {
                                        new PrepareStringWithPlayeHolders(player, RewardPro.prefix + DailyRewardMessages.ipDeny).sendChatMessage();
                                        itemsCanBeClaimed = false;
                                    }
                                }
                                if (itemsCanBeClaimed) {
                                    // Strips the marker and the '#' after it, leaving the date
                                    // string written in createRewardItem.
                                    hiddenLore = RewardPro.zenteNiaApi.getHidenStringUtils().extractHiddenString(hiddenLore).substring("RewardProPluginSaveInformation".length() + 1);
                                    // add new date to player object
                                    RewardProPlayer.getRewardPlayerList().get(player.getUniqueId()).setClaimedDailyReward(hiddenLore);
                                    // The date is recorded on the player object before the reward
                                    // command runs.
                                    new PrepareStringWithPlayeHolders(player, dailyReward.getCommand()).executeConsoleCommands();
                                }
                            }
                            player.closeInventory();
                        } catch (SQLException e) {
                            // Any SQLException in the block skips the remaining steps, including
                            // closing the menu there, and sends the player the database error
                            // message.
                            new PrepareStringWithPlayeHolders(player, RewardPro.prefix + PresentMessages.databaseError).sendChatMessage();
                            RewardPro.instance.getLogger().log(Level.WARNING, this.getClass().getName() + " Database Error");
                            e.printStackTrace();
                        }
                    } else {
                        // Send a message to player u can't claim
                        new PrepareStringWithPlayeHolders(player, RewardPro.prefix + DailyRewardMessages.canNotClaimReward).sendChatMessage();
                    }
                }
            }
            // Closes the menu after every click that passed the check, even on slots with no
            // reward.
            player.closeInventory();
        }
    }
}
