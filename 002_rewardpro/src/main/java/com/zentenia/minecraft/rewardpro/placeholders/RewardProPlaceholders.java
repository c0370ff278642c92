/*
 * Answers the firstjoin and lastjoin placeholders from RewardProPlayer's loaded-player map.
 * Matching ignores case, and the value is returned as text. A null answer, for a missing player,
 * unloaded data or an unknown name, tells PlaceholderAPI the placeholder is not handled.
 */
package com.zentenia.minecraft.rewardpro.placeholders;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion "rewardpro": %rewardpro_firstjoin% and %rewardpro_lastjoin% of a loaded
 * player, the same data the web API answers.
 */
public class RewardProPlaceholders extends PlaceholderExpansion {

    @Override
    public String getIdentifier() {
        return "rewardpro";
    }

    @Override
    public String getAuthor() {
        return "RewardPro";
    }

    @Override
    public String getVersion() {
        return RewardPro.pluginVersion;
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        if (player == null) {
            return null;
        }
        // Players whose data is not loaded yet get no value.
        RewardProPlayer rpp = RewardProPlayer.getRewardPlayerList().get(player.getUniqueId());
        if (rpp == null) {
            return null;
        }
        if (identifier.equalsIgnoreCase("firstjoin")) {
            // String.valueOf turns a null join time into the text "null".
            return String.valueOf(rpp.getFirstJoin());
        }
        if (identifier.equalsIgnoreCase("lastjoin")) {
            return String.valueOf(rpp.getLastJoin());
        }
        return null;
    }
}
