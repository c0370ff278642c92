/*
 * Builds a paged chest menu of play-time rewards from a JSON settings row and handles clicks on
 * it. For each server group, the constructor puts a header item in row 0 and that group's rewards
 * beneath it in columns of four; page 0 also gets an overall block. Every reward and arrow item
 * carries a hidden lore string, which the click handler decodes to claim a reward or change page.
 * Settings are cached in a static field shared by all instances. A claim updates the player's
 * in-memory claimed map at once, while the database insert runs on one background thread.
 */
package com.zentenia.minecraft.rewardpro.bungee.playtime;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentenia.minecraft.api.date.format.DateString;
import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.api.utils.HiddenStringUtils;
import com.zentenia.minecraft.rewardpro.database.PlayerRecords;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.presentman.SpawnMenu;
import com.zentenia.minecraft.rewardpro.messages.GeneralMessages;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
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

public class PlayTimeRewardsMenu implements Listener {
	
	public static final String OVERALL_PLAY_TIME_REWARD = "OverallPlayTimeReward";
	/**
	 * Parsed settings JSON, loaded once and shared by every menu; only loadSettings(true) replaces
	 * it once set.
	 */
	private static JsonObject settings;
	private static final String TITLE = "§cPlayTime Rewards";
	
	private final HiddenStringUtils hiddenStringUtils	= RewardPro.zenteNiaApi.getHidenStringUtils();
	/**
	 * A single daemon thread, so claim inserts run one after another away from the server thread
	 * and do not keep the JVM running.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("rewardpro-scheduler").build());
	
	/**
	 * Builds no inventory, unlike the constructors that take a player.
	 */
	public PlayTimeRewardsMenu() {
	}
	
	/**
	 * Returns true when settings are already cached and forceReload is false, or when the
	 * PlayTimeRewards row parses to a JSON object. Returns false when the JSON parses to null,
	 * which also clears addonAvailable, or when the query throws.
	 */
	public boolean loadSettings(boolean forceReload){
		if(settings == null || forceReload){
			try{
				settings = new Gson().fromJson(RewardPro.dbHa.selectSqlStatement("SELECT Setting FROM RewardPro_Settings WHERE Type='PlayTimeRewards'", 
						Lists.newArrayList("Setting")).get("Setting").toString(), JsonObject.class);
				if(settings == null){
					BungeeMessenger.addonAvailable = false;
				}else
					return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}else	
			return true;
		
		return false;
	}

	/**
	 * The menu is opened by a second instance on page 0; this instance builds nothing itself.
	 */
	public PlayTimeRewardsMenu(Player p) {
		new PlayTimeRewardsMenu(p, 0, 0);
	}
	
	/**
	 * page is the index in the PlayTimeRewards array of the first group shown, and lastPage is the
	 * index the back button returns to. The player's RewardProPlayer entry must already hold
	 * loaded PlayTimeRewards.
	 */
	public PlayTimeRewardsMenu(Player player, int page, int lastPage) {
		
		if(!loadSettings(false))
			return;
		
		RewardProPlayer rewardPlayer = RewardProPlayer.getRewardPlayerList().get(player.getUniqueId());
				
		// Six rows of nine. Row 0 holds headers, rows 1 to 4 hold rewards, and slots 45 and 53 of
		// row 5 hold back and next.
		Inventory inv = Bukkit.createInventory(null, 6*9, new PrepareStringWithPlayeHolders(player, TITLE).getFormattedMessage());
		
		int slotItem = 0;
		
		if(page == 0){
			Long timeCompletePlayed = 0l;
			
			// The sum is computed only while the overall key is absent. Once it is stored below,
			// later openings reuse that Long instead of counting it inside its own sum.
			if(!rewardPlayer.getPlayTimeRewards().getRewardTimePlayed().containsKey(OVERALL_PLAY_TIME_REWARD)){
				//Calculate Overall Time Played
				for(Map.Entry<Object, Object> entry : rewardPlayer.getPlayTimeRewards().getRewardTimePlayed().entrySet()){
					// Each value is parsed from its string form as a Double, so any numeric type
					// from the query works; for example, "3600.0" becomes 3600.
					timeCompletePlayed += (new Double(entry.getValue().toString().trim())).longValue();
				}
			}else{
				timeCompletePlayed =  	(Long) rewardPlayer.getPlayTimeRewards().getRewardTimePlayed().get(OVERALL_PLAY_TIME_REWARD);
			}
			
			JsonObject overallPlayTime = settings.get(OVERALL_PLAY_TIME_REWARD).getAsJsonObject();
			if(overallPlayTime != null){
				ItemStack item = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
						new ItemStack(Material.getMaterial(
								overallPlayTime.get("item").getAsString())),
									overallPlayTime.get("title").getAsString());
				
				ItemMeta itemMeta = item.getItemMeta();
				itemMeta.setLore(new PrepareStringWithPlayeHolders(player, 
						new ArrayList<String>(Arrays.asList(overallPlayTime.get("description").getAsString().split(";")))).getFormattedMessages());
				item.setItemMeta(itemMeta);
				
				// The overall header takes column 0, and its rewards start at slot 9 directly
				// below it.
				inv.setItem(0, item);
				
				// We need to Update this value so the rewards does correctly work
				rewardPlayer.getPlayTimeRewards().getRewardTimePlayed().put(OVERALL_PLAY_TIME_REWARD, timeCompletePlayed);
				
				// Adds the overall block's extra columns, which shifts the group headers right
				// past them.
				slotItem += addRewardItems(player, inv, overallPlayTime, 9, rewardPlayer.getPlayTimeRewards().getRewardTimePlayed(), rewardPlayer.getPlayTimeRewards().getRewardTimeClaimed(), OVERALL_PLAY_TIME_REWARD);
			}
		}
			
		// Each array element is an object whose first key names a server group and whose value
		// holds item, title, description and rewards.
		JsonArray playTimeRewards = settings.get("PlayTimeRewards").getAsJsonArray();
		int columnOffset = 0; 
		
		// On page 0, groups start at column 2 plus the overall block's extra columns, leaving one
		// empty column after that block.
		if(page == 0)
			columnOffset += 2;
		
		int itemIDFromLoop = 0;

		// The loop stops when the array runs out or the next header column would reach 9. slotItem
		// counts the extra columns used by earlier blocks.
		while(playTimeRewards.size() > itemIDFromLoop + page && 9 > itemIDFromLoop + slotItem + columnOffset){
			String key = null;
			// Only the first key is read; it is the group name that played and claimed times are
			// stored under.
			for(Map.Entry<String, JsonElement> entry: playTimeRewards.get(itemIDFromLoop + page).getAsJsonObject().entrySet()){	
				key = entry.getKey();
				break;
			}
			JsonObject je = playTimeRewards.get(itemIDFromLoop + page).getAsJsonObject().get(key).getAsJsonObject();
			
			ItemStack item = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
					new ItemStack(Material.getMaterial(
							je.get("item").getAsString())),
								je.get("title").getAsString());
			
			ItemMeta itemMeta = item.getItemMeta();
		    ArrayList<String> lores = new PrepareStringWithPlayeHolders(player, 
		    		new ArrayList<String>(Arrays.asList(je.get("description").getAsString().split(";")))).getFormattedMessages();
		    
		    itemMeta.setLore(lores);
		    item.setItemMeta(itemMeta);
		    
		    // Counts the columns the group would span: 0 for fewer than 4 rewards, otherwise n/4
		    // rounded up. For example, 4 gives 1, 5 gives 4/4+1 = 2, and 8 gives 2.
		    int rewardSize = je.get("rewards").getAsJsonArray().size();
		    
		    int modulo = rewardSize % 4;
		    rewardSize = rewardSize - modulo;
		    if(modulo != 0 && rewardSize > 0)
		    	rewardSize = rewardSize / 4 + 1;
		    else
		    	rewardSize = rewardSize / 4;
		    
		    // Stops before a group that would run past column 8. A header in column 7 with 5
		    // rewards gives 7+2 = 9, which fits in columns 7 and 8; column 8 gives 10 and breaks.
		    if( 9 < itemIDFromLoop + columnOffset + rewardSize + slotItem)
		    	break;
		    
			inv.setItem(columnOffset + itemIDFromLoop + slotItem, item);
			
			// Rewards begin nine slots after the header, in the same column one row down.
			slotItem += addRewardItems(player, inv, je, 9 + columnOffset + slotItem + itemIDFromLoop, rewardPlayer.getPlayTimeRewards().getRewardTimePlayed(), rewardPlayer.getPlayTimeRewards().getRewardTimeClaimed(), key);
			itemIDFromLoop++;
		}
		
		ItemStack itemBack = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
				new ItemStack(Material.getMaterial(
						"ARROW")),
							GeneralMessages.menuBack);
		
		ItemStack itemNext = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
				new ItemStack(Material.getMaterial(
						"ARROW")),
							GeneralMessages.menuNextPage);
		
		// Index of the first group not shown on this page, which becomes the page value of the
		// next page.
		int nextPage = page + itemIDFromLoop;
		if(playTimeRewards.size() > itemIDFromLoop){
		    ItemMeta itemNextMeta = itemNext.getItemMeta();
	    	ArrayList<String> loreItemNext = new ArrayList<String>();
	    	
	    	// The hidden lore "nextPage::page" lets the click handler open the next page with this
	    	// page as its back target.
	    	loreItemNext.add(hiddenStringUtils.encodeString(String.valueOf(nextPage)+"::"+String.valueOf(page)));    	
	    	itemNextMeta.setLore(loreItemNext);
	    	itemNext.setItemMeta(itemNextMeta);
			
		    // The next button is placed only when groups remain after those shown on this page.
		    if(playTimeRewards.size() != itemIDFromLoop + page)
				inv.setItem(53, itemNext);
		}	
		
	    ItemMeta itemBackMeta = itemBack.getItemMeta();
    	ArrayList<String> loreItemBack = new ArrayList<String>();
    	
    	// -1 marks the first page; clicking back there opens the spawn menu instead of another
    	// page.
    	if(page == 0)
    		lastPage = -1;
    	
    	loreItemBack.add(hiddenStringUtils.encodeString(String.valueOf(lastPage)));  	   	
    	itemBackMeta.setLore(loreItemBack);
    	itemBack.setItemMeta(itemBackMeta);

		inv.setItem(45, itemBack);
        
        player.openInventory(inv);
		
	}
	
	/**
	 * Places one group's rewards from rewItemSlot downward and returns how many columns past the
	 * first they use. Each reward gets a gray item, which a green one replaces once the group's
	 * played value reaches the reward's threshold.
	 */
	private int addRewardItems(Player player, Inventory inv, JsonObject jo, int rewItemSlot,
							HashMap<Object, Object> rewardsPlayTime, HashMap<Object, Object> rewardTimeClaimed, String serverGroup){
		
		JsonArray rewards = jo.get("rewards").getAsJsonArray();
		int slotItem = 0;
		
		// With 4 or fewer rewards no extra column is needed. With 8 rewards it gives (8-1)/4=1,
		// with 9 rewards (9-1)/4=2.
		if(rewards.size() > 4){
			int size = rewards.size();
			
			size = size - 1;
			
			slotItem = size / 4;	
		}
				
		for(int t = 0; rewards.size() > t; t++){
			String key = null;
			for(Map.Entry<String, JsonElement> entry: rewards.get(t).getAsJsonObject().entrySet()){	
				key = entry.getKey();
				break;
			}
			JsonObject rew = rewards.get(t).getAsJsonObject().get(key).getAsJsonObject();
			// The reward's key serves as its display name, with placeholders filled in for this
			// player.
			key = new PrepareStringWithPlayeHolders(player, key).getFormattedMessage();
			// The threshold is seconds times 1000, so 60 seconds gives 60000.
			Long rewardMilliseconds = rew.get("seconds").getAsLong()*1000;
			
			ItemStack rewActiveItem = null;
			ItemStack rewInItem = null;
			
			// Versions numbered above 1130 use the GREEN_DYE and GRAY_DYE materials; older ones
			// use INK_SACK with the green or gray dye data.
			if(RewardPro.spigotServerVersion > 1130){
				 rewActiveItem = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
							new ItemStack(Material.getMaterial(
									"GREEN_DYE")), 
										key);
				 
				 rewInItem = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
							new ItemStack(Material.getMaterial(
									"GRAY_DYE")), 
										key);
			}else{
				 rewActiveItem = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
							new ItemStack(Material.getMaterial(
									"INK_SACK"),1,(short)DyeColor.GREEN.getDyeData()), 
										key);
				 
				 rewInItem = RewardPro.zenteNiaApi.getInventoryUtil().getItemStackWithName(
							new ItemStack(Material.getMaterial(
									"INK_SACK"),1,(short)DyeColor.GRAY.getDyeData()), 
										key);
			}
			
			ItemMeta rewActiveItemMeta = rewActiveItem.getItemMeta();	    		    
			ItemMeta rewInItemMeta = rewInItem.getItemMeta();	    		    
			
			Long timePlayed = 0l;
			
			// A group with no played entry keeps 0, so every one of its rewards with a positive
			// threshold stays gray.
			if(rewardsPlayTime.get(serverGroup) != null){
				timePlayed = (new Double(rewardsPlayTime.get(serverGroup).toString().trim())).longValue();
			}
			
			DateString ds = RewardPro.zenteNiaApi.getDateStringUtils(rew.get("dateFormat").getAsString(), rewardMilliseconds, timePlayed);
			
	    	ArrayList<String> loreInActive = new ArrayList<String>();
	    	// The gray item's hidden string has two parts, which the click handler ignores, so an
	    	// unearned reward cannot be claimed.
	    	loreInActive.add(hiddenStringUtils.encodeString(serverGroup+"::"+rewardMilliseconds));			    			
	    	if(rew.has("rewardDescription")){
	    		loreInActive.add(new PrepareStringWithPlayeHolders(player, rew.get("rewardDescription").getAsString()).getFormattedMessage());	    		
	    	}
	    	loreInActive.add("§8"+ds.getDateString());
	    	rewInItemMeta.setLore(loreInActive);	 
	    		
	    	ArrayList<String> loreActive = new ArrayList<String>();
	    	// A reward counts as claimed when the group's highest claimed value reaches its
	    	// threshold. Claiming a larger reward therefore also marks every smaller one in the
	    	// group as claimed.
	    	if(rewardTimeClaimed.get(serverGroup) != null && (new Double(rewardTimeClaimed.get(serverGroup).toString().trim())).longValue() >= rewardMilliseconds){
		    	loreActive.add(hiddenStringUtils.encodeString(serverGroup+"::"+rewardMilliseconds));
		    	if(rew.has("rewardClamed")){
			    	loreActive.add(new PrepareStringWithPlayeHolders(player, rew.get("rewardClamed").getAsString()).getFormattedMessage());	    	
		    	}
	    	}else{
		    	// The three-part string group::ms::command is the only form the click handler
		    	// claims. A command containing "::" splits into more parts and is never claimed.
		    	loreActive.add(hiddenStringUtils.encodeString(serverGroup+"::"+rewardMilliseconds+"::"+rew.get("command").getAsString()));
		    	if(rew.has("rewardCanBeClamed")){
			    	loreActive.add(new PrepareStringWithPlayeHolders(player, rew.get("rewardCanBeClamed").getAsString()).getFormattedMessage());	    	
		    	}
		    	// The hidden enchantment makes a claimable item glow; the click handler removes it
		    	// after a claim.
		    	rewActiveItemMeta.addEnchant(Enchantment.KNOCKBACK, 10, true);
		    	rewActiveItemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			}
		    		
	    	rewActiveItemMeta.setLore(loreActive);
			
	    	rewInItem.setItemMeta(rewInItemMeta);
	    	rewActiveItem.setItemMeta(rewActiveItemMeta);
			inv.setItem(rewItemSlot, rewInItem);
	        
	        // Swaps in the green item once the played value reaches the threshold.
	        if(timePlayed != null && timePlayed >= rewardMilliseconds){
		        inv.setItem(rewItemSlot, rewActiveItem);
	        }
	        
	        // rewards run down a column of four rows, then continue at the top of the next column
	        if(t != 0 && (t+1) % 4 == 0){
	        	// After every fourth reward the slot moves up three rows and right one column: at
	        	// t=3 on slot 36, 36-35+9 gives 10.
	        	rewItemSlot = rewItemSlot - 35;
        	}
	        rewItemSlot = rewItemSlot + 9;
        }
		return slotItem;
	}
	
    @EventHandler
	public void onInventoryClick(InventoryClickEvent event) throws NullPointerException, SQLException{
		if(event.getWhoClicked() instanceof Player){
		    Player player = (Player) event.getWhoClicked();
		    
			// The menu is recognized only by its formatted title. Cancelling the click keeps items
			// from being taken or moved.
			if(event.getView().getTitle() != null && event.getView().getTitle().equals(new PrepareStringWithPlayeHolders(player, TITLE).getFormattedMessage())){
				//slots always 45 for the itemBack, 53 for the itemNext
		        event.setCancelled(true);
		        
		        ItemStack item = event.getCurrentItem();
		        if(item != null && item.getType() != Material.AIR){
		        	List<String> lore = item.getItemMeta().getLore();
		    	        	
		        	// Arrows are the navigation buttons; any other item may be a reward.
		        	if(!item.getType().equals(Material.getMaterial("ARROW"))){
		        		if(lore != null)
		        		for(String hidString : lore){
		        			// Only the first hidden line is used, because the break runs whether
		        			// or not it led to a claim.
		        			if(hiddenStringUtils.hasHiddenString(hidString)){
			        			String[] config = hiddenStringUtils.extractHiddenString(hidString).split("::");
			        			if(config.length == 3){
			        				RewardProPlayer rpp = RewardProPlayer.getRewardPlayerList().get(player.getUniqueId());
			        				
			        				// The claim is recorded in memory before the insert, so
			        				// reopening the menu shows it as claimed at once.
			        				rpp.getPlayTimeRewards().getRewardTimeClaimed().put(config[0], Long.valueOf(config[1]));
			        				
			        				// The insert runs on the scheduler thread. Errors are only
			        				// printed, and the in-memory claim remains.
			        				scheduler.execute(() -> {
			        					 try {
			        						 PlayerRecords.insertPlayTimeReward(rpp.getRewardProPlayerID(), 
			        								 config[0], Long.valueOf(config[1]));
			        						 
			 							} catch (NumberFormatException e1) {
			 								e1.printStackTrace();
			 							} catch (SQLException e1) {
			 								e1.printStackTrace();
			 							}
			        				});
			        				
			        				// config[2] may hold several commands separated by ";", and
			        				// each runs from the console for this player.
			        				new PrepareStringWithPlayeHolders(player, new ArrayList<String>(Arrays.asList(config[2].split(";")))).executeConsoleCommands();
			    					new PrepareStringWithPlayeHolders(player, RewardPro.prefix + GeneralMessages.creditReward).sendChatMessage();	    	    	
		
						        	ItemMeta clickedItemMeta = item.getItemMeta();
						        	
						        	clickedItemMeta.removeEnchant(Enchantment.KNOCKBACK);
						        	    
						        	// Removing the hidden line and the glow leaves no claim string
						        	// on the item, so a second click does nothing.
						        	lore.remove(hidString);
						        	
						        	clickedItemMeta.setLore(lore);
						        	
						        	item.setItemMeta(clickedItemMeta);
						    	    event.getInventory().setItem(event.getSlot(), item);
			        			}
		        				break;
		        			}
		        		}
		        	}
		        	else{
			        	// Arrows are told apart by display name, compared with the formatted back
			        	// and next labels.
			        	if(item.getItemMeta().getDisplayName().equals(new PrepareStringWithPlayeHolders(player, GeneralMessages.menuBack).getFormattedMessage())){
			        		int lastPage = 0;
			        		if(lore != null){
			        			for(String hidString : lore){
		        					if(hiddenStringUtils.hasHiddenString(hidString)){			        			
			        					// If several lines are hidden the last one wins; with
			        					// none, page 0 opens.
			        					lastPage = Integer.valueOf(hiddenStringUtils.extractHiddenString(hidString));
		        					}
			        			}
			        		}
			        		
			        		if(lastPage == -1)
			        			new SpawnMenu(player, null);
			        		else
					            new PlayTimeRewardsMenu(player, lastPage, 0);
			        	}
			        	else if(item.getItemMeta().getDisplayName().equals(new PrepareStringWithPlayeHolders(player, GeneralMessages.menuNextPage).getFormattedMessage())){
		        			int intNextPage = 0;
		        			int lastPage = 0;
			        		if(lore != null){
			        			for(String hidString : lore){
		        					if(hiddenStringUtils.hasHiddenString(hidString)){			        			
			        					String[] config = hiddenStringUtils.extractHiddenString(hidString).split("::");
			        					// Without a two-part "next::last" string, both values stay
			        					// 0 and page 0 opens.
			        					if(config.length == 2){
			        						intNextPage = Integer.valueOf(config[0]);
			        						lastPage = Integer.valueOf(config[1]);
			        					}
			        					break;
		        					}
			        			}
			        		}
			    				
				            player.closeInventory();
				            new PlayTimeRewardsMenu(player, intNextPage, lastPage);
			        	}
		        	}
		        }
			}
		}
    }
	 
}
