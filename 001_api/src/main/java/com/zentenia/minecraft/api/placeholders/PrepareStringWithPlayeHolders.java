/*
 * Expands raw text for an optional player when the object is built, then sends the result as chat,
 * as player commands or as console commands. Each constructor fills either the single-message
 * fields or the list fields, and the send methods act on whichever is set, preferring the single
 * message. Expansion runs PlaceholderAPI or '&' color codes, then MVdWPlaceholderAPI, then the
 * inherited bracket tokens. Plugin presence is probed on the first expansion and cached in static
 * flags shared by all instances.
 */
package com.zentenia.minecraft.api.placeholders;

import java.util.ArrayList;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PrepareStringWithPlayeHolders extends ZenteNiaPlaceHoldersHandler {

  protected Player player;
  protected String unformattedMessage;
  protected String formattedMessage;
  protected ArrayList<String> unformattedMessages;
  protected ArrayList<String> formattedMessages;


  public PrepareStringWithPlayeHolders(Player player, String unformattedMessage) {
    // The player must be stored before expansion, since replaceStringsWithPlaceholder reads
    // this.player at every step.
    this.player = player;
    this.unformattedMessage = unformattedMessage;
    this.formattedMessage = replaceStringsWithPlaceholder(unformattedMessage);
  }

  /**
   * Player stays null here, so the inherited [Player] and [UUID] tokens are left as written.
   */
  public PrepareStringWithPlayeHolders(String unformattedMessage) {
    this.unformattedMessage = unformattedMessage;
    this.formattedMessage = replaceStringsWithPlaceholder(unformattedMessage);
  }

  public PrepareStringWithPlayeHolders(Player player, ArrayList<String> unformattedMessages) {
    this.player = player;
    this.unformattedMessages = unformattedMessages;
    // Each entry is expanded in order into a new list of the same size; formattedMessage stays
    // null, so the send methods take the list branch.
    formattedMessages = new ArrayList<String>();
    for (String s : unformattedMessages) {
      formattedMessages.add(replaceStringsWithPlaceholder(s));
    }
  }


  public void sendChatMessage() {
    // Single-message instances take this branch; list instances have formattedMessage null.
    if (formattedMessage != null) {
      this.player.sendMessage(formattedMessage);
    } else if (formattedMessages != null) {
      formattedMessages.forEach((s) -> {
        this.player.sendMessage(s);
      });
    }
  }

  public void executePlayerCommands() {

    if (formattedMessage != null) {
      this.player.performCommand(formattedMessage);
    } else if (formattedMessages != null) {
      formattedMessages.forEach((s) -> {
        this.player.performCommand(s);
      });
    }

  }

  public void executeConsoleCommands() {

    if (formattedMessage != null) {
      // Runs with console permissions, not the player's.
      Bukkit.dispatchCommand(Bukkit.getConsoleSender(), formattedMessage);
    } else if (formattedMessages != null) {
      formattedMessages.forEach((s) -> {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s);
      });
    }

  }


  /**
   * @return the unformattedMessages
   */
  public ArrayList<String> getUnformattedMessages() {
    return unformattedMessages;
  }


  /**
   * @return the formattedMessages
   */
  public ArrayList<String> getFormattedMessages() {
    return formattedMessages;
  }


  /**
   * @return the player
   */
  public Player getPlayer() {
    return player;
  }


  /**
   * @return the unformattedMessage
   */
  public String getUnformattedMessage() {
    return unformattedMessage;
  }


  /**
   * @return the formattedMessage
   */
  public String getFormattedMessage() {
    return formattedMessage;
  }

  /**
   * Shared by all instances and set only on the first expansion, so plugins enabled after that are
   * not picked up.
   */
  private static boolean isPlaceholderAPI = false;
  private static boolean isMVdWPlaceholderAPI = false;
  private static boolean isAPIChecked = false;

  private String replaceStringsWithPlaceholder(String s) {
    // Check once which placeholder plugins are enabled.
    if (!isAPIChecked) {
      if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
        isPlaceholderAPI = true;
      }
      if (Bukkit.getPluginManager().isPluginEnabled("MVdWPlaceholderAPI")) {
        isMVdWPlaceholderAPI = true;
      }

      isAPIChecked = true;

    }
    String returnString;
    if (isPlaceholderAPI) {
      returnString = PlaceholderAPI.setPlaceholders(this.player, s);
      

    } else {
      // '&' color codes are translated here only when PlaceholderAPI is not enabled.
      returnString = ChatColor.translateAlternateColorCodes('&', s);
    }

    if (isMVdWPlaceholderAPI) {
      returnString = be.maximvdw.placeholderapi.PlaceholderAPI.replacePlaceholders(this.player, returnString);
    }
    
    
    // Bracket tokens are replaced last, after both plugin passes.
    returnString = getStringAfterReplacingZenteNiaPlaceHolders(returnString, this);
    


    return returnString;

   


  }
  
  
  

  
  



}
