/*
 * Walks the referral feature through one server started with the refer system on. New players
 * answer a "how did you find us" menu, and referrers are paid according to how many referrals they
 * already have. An operator's statistics menu then counts the answers. All steps share one server
 * and one database, so the final counts include every answer given earlier in the test.
 */
package com.zentenia.minecraft.rewardpro;

import static org.junit.jupiter.api.Assertions.*;

import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.util.Map;

import org.junit.jupiter.api.*;

/** The referrals on H2 with the refer system on and the default refer.yml. */
class ReferralTest {
    static TestServer s;

    @BeforeAll
    static void start() throws Exception {
        s = new TestServer(Map.of("config.yml", "Function:\n  CheckUpdate: false\n  ReferSystem: true\n"));
    }

    @AfterAll
    static void stop() {
        s.r.stop();
    }

    @Test
    void referMenuFriendReferAndAdminCounts() throws Exception {
        // The mark is the output size now, so after() only searches lines printed from here on.
        int m = s.mark();
        RewardProPlayer fred = s.join("Fred");
        s.after(m, "[open Fred] \"&3How did you find us?\" size 9");
        // Clicking slot 7 answers with the prompt to name the referrer through /friendrefer.
        s.run("click Fred 7");
        s.after(m, "[chat Fred] §0[§3RewardPro§0]§f §7Type §e/friendrefer NAME");

        // This mark is kept until the admin part, so each check below searches everything since
        // Anna's join. Every expected line carries the player's name, which keeps one player's
        // line from matching another's check.
        m = s.mark();
        RewardProPlayer anna = s.join("Anna");
        s.after(m, "[open Anna]");
        s.run("click Anna 1");
        s.after(m, "[dispatch] eco give Anna 500");
        s.after(m, "[dispatch] eco give Anna 10");
        s.after(m, "[chat Anna] §0[§3RewardPro§0]§f §aThank you for your answer!");
        // The slot 1 answer is stored in Anna's RewardPro_Friend row, keyed by her player ID, with
        // IDVoting 1.
        assertEquals(1, ((Number) TestServer.one("SELECT IDVoting FROM RewardPro_Friend WHERE IDRecommendation=" + anna.getRewardProPlayerID())).intValue());
        // Once a menu answer exists, answering again through the command is refused.
        s.run("cmd Anna friendrefer Fred");
        s.after(m, "[chat Anna] §0[§3RewardPro§0]§f §cYou have already answered!");

        // the first referral rewards both, the friend by the first InvitationReward command
        s.join("Pia");
        s.run("cmd Pia friendrefer Fred");
        s.after(m, "[chat Pia] §0[§3RewardPro§0]§f §aThank you!");
        s.after(m, "[dispatch] eco give Pia 400");
        s.after(m, "[dispatch] eco give Fred 600");
        s.run("cmd Pia friendrefer Fred");
        s.after(m, "[chat Pia] §0[§3RewardPro§0]§f §cYou have already answered!");

        // past the list of rewards (4th referral, 3 commands) the last command is used
        TestServer.update("INSERT INTO RewardPro_Friend (IDRecommendation, IDFriend, IDVoting) VALUES (9001, " + fred.getRewardProPlayerID() + ", 7)");
        TestServer.update("INSERT INTO RewardPro_Friend (IDRecommendation, IDFriend, IDVoting) VALUES (9002, " + fred.getRewardProPlayerID() + ", 7)");
        s.join("Paul");
        s.run("cmd Paul friendrefer Paul");
        s.after(m, "[chat Paul] §0[§3RewardPro§0]§f §cYou can't name yourself!");
        // The name holds a single quote and never joined; the reply must still be the never-played
        // message.
        s.run("cmd Paul friendrefer O'Neil");
        s.after(m, "[chat Paul] §0[§3RewardPro§0]§f §cThis player has never played on this server!");
        s.run("cmd Paul friendrefer Fred");
        s.after(m, "[dispatch] eco give Fred 1500");
        // Because the mark dates from Anna's join, no 1200 payout to Fred may appear anywhere in
        // the run.
        assertFalse(s.printedAfter(m, "eco give Fred 1200"));

        m = s.mark();
        // Fred is made operator before the admin command.
        s.run("op Fred", "cmd Fred friendpromote");
        s.after(m, "[open Fred] \"&3How players found us\"");
        // after() returns the whole dumped line for the slot. Slot 1 must count Anna alone, and
        // slot 7 four players, the two inserted rows among them.
        assertTrue(s.after(m, "  slot 1: ").contains("Players: 1"));
        assertTrue(s.after(m, "  slot 7: ").contains("Players: 4"));
    }
}
