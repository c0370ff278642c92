/*
 * Holds the web API key and password, checks a request's credentials against them, and builds the
 * JSON reply for a single player. The reply has only the player's first and last join times, and
 * only for players in the loaded player list.
 */
package com.zentenia.minecraft.rewardpro.webapi;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.sql.SQLException;
import java.util.UUID;
import java.util.logging.Level;

import org.json.simple.JSONObject;

public class ApiRequestProcessor {

    private String apiKey;
    private String apiPassword;


    public ApiRequestProcessor(String apiKey, String apiPassword){
        this.apiKey = apiKey;
        this.apiPassword = apiPassword;
    }


    /**
     * The comparison is exact and case-sensitive, and both stored values must be non-null.
     */
    public boolean checkCredentials(String givenApiKey, String givenApiPassword){
        // A null key or password given here does not match.
        if(apiKey.equals(givenApiKey) && apiPassword.equals(givenApiPassword)){
            return true;
        }
        return false;
    }

    public JSONObject buildPlayerJson(String playerUUID) throws SQLException {
        JSONObject playerJson = new JSONObject();
        // Only players in the loaded player list are found, others get an empty object; a
        // malformed UUID throws IllegalArgumentException.
        RewardProPlayer player = RewardProPlayer.getRewardPlayerList().get(UUID.fromString(playerUUID));

        if (player != null)
            playerJson = fillPlayerJson(playerJson, player);
        // Every reply is logged at INFO level, including the empty one sent for unknown players.
        RewardPro.instance.getLogger().log(Level.INFO, "Reply with player json: "+playerJson.toString());
        return playerJson;
    }

    private JSONObject fillPlayerJson(JSONObject inputObject, RewardProPlayer player){
        // Each value is stored as its getter returns it, under the keys FirstJoin and LastJoin.
        inputObject.put("FirstJoin", player.getFirstJoin());
        inputObject.put("LastJoin", player.getLastJoin());
        return inputObject;
    }
}
