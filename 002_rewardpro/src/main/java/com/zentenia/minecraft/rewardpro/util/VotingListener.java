/*
 * Handles Votifier vote events while voting is enabled by resolving the voter's name to a UUID,
 * storing the vote time with it, then running the current voting slot's commands from the console.
 */
package com.zentenia.minecraft.rewardpro.util;

import com.zentenia.minecraft.rewardpro.d.b;
import com.zentenia.minecraft.rewardpro.d.d;
import com.zentenia.minecraft.rewardpro.f.j;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class VotingListener implements Listener{

	/**
	 * Index into the list from f.d.c(), shared by all votes.
	 */
	public static int presentManVotingSlot = 0;
	
	@EventHandler(priority=EventPriority.NORMAL)
	public void onVotifierEvent(VotifierEvent event) throws SQLException{
		
		if(RewardPro.isVoting){
			Vote vote = event.getVote();
			String name = vote.getUsername();
			
			UUID pUUID = b.a(name);
			// A name that resolves to null is ignored, with no time stored and no command run.
			if(pUUID != null){
				long syTime = System.currentTimeMillis();
				d.a(pUUID, syTime);
				
				// run the reward commands of the current voting slot for the voter
				j voting = (j) ((com.zentenia.minecraft.rewardpro.f.d)
						com.zentenia.minecraft.rewardpro.f.d.c().get(presentManVotingSlot)).b();
				for(String cmd : voting.d()){
					// For voter Alex, "give [Player] diamond" becomes "give Alex diamond".
					cmd = cmd.replace("[Player]", name);
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
				}
			}
		}
	}
	
}
