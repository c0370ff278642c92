/*
 * Lets a player name the friend who referred them, reward both sides, and send failures back to
 * the choice menu. Only players for whom FriendRecords.hasVotingRecord is false may refer. The
 * typed name is resolved to a UUID and stored as a friend referral under the friend-refer item's
 * slot. Then playerCommand runs for the player, and one entry of rewardCommands runs for the named
 * friend, picked by that friend's referral count. Both static command fields must be set before
 * referPlayer is called. Naming yourself or an unknown name sends a message and reopens ReferMenu
 * with the player title.
 */
package com.zentenia.minecraft.rewardpro.referral;

import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.rewardpro.database.FriendRecords;
import com.zentenia.minecraft.rewardpro.messages.FriendMessages;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.ReferItems;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.entity.Player;

public class FriendReferCommand {


    public static String[] rewardCommands;
    public static String playerCommand;
    // slot of the friend refer item, looked up once on first use
    private static int friendReferSlot = -1;


    public static void referPlayer(String name, Player player) throws SQLException {
        UUID userUUID;
            // A player who already has a record gets the "already" message from the outer else
            // branch, and no menu or command runs.
            if(!FriendRecords.hasVotingRecord(player.getUniqueId())){
                // The typed name is compared case-insensitively with the player's own name, so
                // "Steve" and "steve" both count as self-referral.
                if(name.toLowerCase().equals(player.getName().toLowerCase())){
                    // player tried to refer themselves
                    new PrepareStringWithPlayeHolders(player, RewardPro.prefix+ FriendMessages.ownName).sendChatMessage();
                    new ReferMenu(RewardProPlayer.getRewardPlayerList().get(player.getUniqueId()), FriendMessages.choiceGuiTitlePlayer);

                } else {
                    userUUID = FriendRecords.getUuidByName(name);
                    if(userUUID != null) {
                        try {
                            // If no ReferItems entry is marked as friend refer, the slot stays -1,
                            // the search runs again on every call, and -1 is what gets stored.
                            if (friendReferSlot < 0) {
                                for (ReferItems refItem : ReferItems.getReferItems()) {
                                    if (refItem.isFriendRefer()) {
                                        friendReferSlot = refItem.getItemSlot();
                                        break;
                                    }
                                }
                            }
                            // Any exception from here to the end of the try, including a failed
                            // insert, shows the "already" message, so no reward command runs
                            // unless the insert succeeded.
                            FriendRecords.insertFriendReferral(RewardProPlayer.getRewardPlayerList().get(player.getUniqueId()).getRewardProPlayerID(), friendReferSlot, userUUID);
                            // send successfull message
                            new PrepareStringWithPlayeHolders(player, RewardPro.prefix + FriendMessages.thank).sendChatMessage();
                            // execute player commands
                            String newPlayerCommand = playerCommand;
                            // Every "[Player]" in the configured command becomes the referring
                            // player's name.
                            newPlayerCommand = newPlayerCommand.replace("[Player]", player.getName());
                            new PrepareStringWithPlayeHolders(player, newPlayerCommand).executeConsoleCommands();
                            // execute refer player commands
                            int refers = FriendRecords.countReferrals(userUUID)-1;
                            // Counts past the end of the array reuse the last command: with 2
                            // commands, a count of 5 gives index 4, which is capped to 1.
                            if(refers >= rewardCommands.length) refers = rewardCommands.length - 1;
                            String cmd = rewardCommands[refers];
                            // The name is inserted as the player typed it, not as stored in the
                            // records.
                            cmd = cmd.replace("[Player]", name);
                            new PrepareStringWithPlayeHolders(player, cmd).executeConsoleCommands();
                        } catch (Exception e) {
                            // send error message
                            new PrepareStringWithPlayeHolders(player, RewardPro.prefix + FriendMessages.already).sendChatMessage();
                        }
                    } else {
                        new PrepareStringWithPlayeHolders(player, RewardPro.prefix+ FriendMessages.notExists).sendChatMessage();
                        new ReferMenu(RewardProPlayer.getRewardPlayerList().get(player.getUniqueId()), FriendMessages.choiceGuiTitlePlayer);
                    }
                }
            } else {
                // send error message already refered
                new PrepareStringWithPlayeHolders(player, RewardPro.prefix + FriendMessages.already).sendChatMessage();
            }

    }
}
