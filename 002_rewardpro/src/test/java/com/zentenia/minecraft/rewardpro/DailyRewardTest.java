/*
 * Tests the daily reward menu and its claims on the default H2 storage, then rewrites the reward
 * files to check what the loaders reject. Players' earlier claims are seeded straight into the
 * database before they join. Each test marks the output before acting and reads the menu slots,
 * chat lines and dispatched commands printed after the mark. The loader test is ordered last
 * because it replaces dailyReward.yml and presentman.yml on the shared server.
 */
package com.zentenia.minecraft.rewardpro;

import static org.junit.jupiter.api.Assertions.*;

import com.zentenia.minecraft.rewardpro.model.DailyRewards;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.*;

/** The daily rewards on H2 with the default dailyReward.yml (days 1-7 in slots 1-7, day 8 in slot 13), then the config loaders' rejections. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DailyRewardTest {
    static TestServer s;

    @BeforeAll
    static void start() throws Exception {
        // An empty map leaves every config file at its default.
        s = new TestServer(Map.of());
    }

    @AfterAll
    static void stop() {
        s.r.stop();
    }

    /** A player whose RewardPro_DailyReward rows are days (from today) with their claim flags, as an earlier visit left them. */
    static int seed(String name, int... daysBackClaimed) throws Exception {
        TestServer.update("INSERT INTO RewardPro_Player (UUID,Name,LastJoin,FirstJoin) VALUES ('" + TestServer.uuid(name) + "', '" + name + "', '1', '1')");
        int id = ((Number) TestServer.one("SELECT ID FROM RewardPro_Player WHERE Name='" + name + "'")).intValue();
        for (int d : daysBackClaimed)
            TestServer.update("INSERT INTO RewardPro_DailyReward (ID, Day, CollectReward) VALUES (" + id + ", '" + LocalDate.now().minusDays(d) + "', true)");
        return id;
    }

    @Test
    void newPlayerClaimsDayOneOnce() throws Exception {
        int m = s.mark();
        RewardProPlayer alex = s.join("Alex");
        // A player with no claim for today is told on join that a reward is waiting.
        s.after(m, "[chat Alex] §0[§3RewardPro§0]§f §aYour daily reward is waiting!");
        s.run("cmd Alex daily");
        s.after(m, "[open Alex] \"&6Daily Rewards\" size 18");
        assertTrue(s.after(m, "  slot 1: CHEST_MINECART x1").contains("You get this reward today!"));
        assertTrue(s.after(m, "  slot 2: ").contains("You get this reward tomorrow!"));
        // Day 3 lies two days after today's day 1, hence the count of 2 in its lore.
        assertTrue(s.after(m, "  slot 3: ").contains("You can claim this reward in &72 &8days."));
        assertTrue(s.after(m, "  slot 13: ").contains("in &78 &8days."));
        // another player's menu, where day 1 is claimed already, leaves Alex's day 1 claimable
        seed("Eve", 0);
        s.join("Eve");
        s.run("cmd Eve daily");
        s.run("click Alex 1");
        // Day 1's reward dispatches two coin commands, each with Alex's name filled in.
        s.after(m, "[dispatch] coins add Alex 100");
        s.after(m, "[dispatch] coins add Alex 10");
        // The claim shows at once in the in-memory player, under today's ISO date as the key.
        assertTrue(alex.getDailyRewardClaimed().get(LocalDate.now().toString()));

        // the claimed day shows inactive and can't be claimed again
        m = s.mark();
        s.run("cmd Alex daily", "click Alex 1");
        // The second open shows slot 1 with the inactive MINECART, and the click that follows
        // dispatches nothing.
        assertTrue(s.after(m, "  slot 1: MINECART x1").contains("Checkout the following rewards"));
        s.after(m, "[chat Alex] §0[§3RewardPro§0]§f §cYou can't claim this reward!");
        assertFalse(s.printedAfter(m, "[dispatch]"));

        // The claim reaches the RewardPro_DailyReward row for CURRENT_DATE after the quit, so the
        // row is polled until CollectReward is true; a query error counts as not yet.
        s.quit("Alex");
        TestServer.await(() -> {
            try {
                return Boolean.TRUE.equals(TestServer.one("SELECT CollectReward FROM RewardPro_DailyReward WHERE ID=" + alex.getRewardProPlayerID() + " AND Day=CURRENT_DATE"));
            } catch (Exception e) {
                return false;
            }
        }, "claim not saved on quit");
    }

    @Test
    void streakGoesOnAfterYesterdayAndResetsAfterAMissedDay() throws Exception {
        // Bob claimed only yesterday, so his streak goes on with day 2 today. Carl claimed three
        // and two days ago, so yesterday is missing and his streak restarts.
        seed("Bob", 1);
        int carl = seed("Carl", 3, 2);
        int m = s.mark();
        s.join("Bob");
        s.run("cmd Bob daily");
        assertFalse(s.after(m, "  slot 1: ").contains("today"));
        assertTrue(s.after(m, "  slot 2: CHEST_MINECART").contains("You get this reward today!"));

        m = s.mark();
        s.join("Carl");
        // Carl's join leaves a single row in place of the two seeded ones.
        assertEquals(1L, ((Number) TestServer.one("SELECT COUNT(*) FROM RewardPro_DailyReward WHERE ID=" + carl)).longValue());
        s.run("cmd Carl daily");
        // After the reset, day 1 in slot 1 is today's reward again.
        assertTrue(s.after(m, "  slot 1: CHEST_MINECART").contains("You get this reward today!"));
    }

    @Test
    @Order(Integer.MAX_VALUE) // reloads other configs
    void loadersRejectSlotOutOfRangeAndMissingItemType() throws Exception {
        // One day's keys, shared by both entries below; the entries differ only in their Slot, 2
        // and 50.
        String day = "  Commands: [say day]\n  ActiveItem: CHEST_MINECART\n  InactiveItem: MINECART\n  Heading: Day\n  ActiveLore: a\n  InactiveLore: b\n"
                + "  DaysUntilPlayerCanClaim: 0\n  TimeToClaimFormat: t\n  CanBeClaimedFormat: c\n  CanBeClaimedTomorrowFormat: m\n";
        Files.writeString(new File(TestServer.DIR, "dailyReward.yml").toPath(), "DailyReward1:\n  Slot: 2\n" + day + "DailyReward2:\n  Slot: 50\n" + day);
        // Broken has a Slot but no ItemType and NoSlot the reverse, so each one produces its own
        // message.
        Files.writeString(new File(TestServer.DIR, "presentman.yml").toPath(), "Broken:\n  Slot: 3\nNoSlot:\n  ItemType: PRESENT\n");
        int m = s.mark();
        // Dan is opped before he joins, so the reload command is allowed for him.
        s.run("op Dan");
        s.join("Dan");
        s.run("cmd Dan rewardpro reload");
        s.after(m, "You can only use the Slots between 0 and 44!");
        s.after(m, "No 'ItemType' found for present : Broken");
        s.after(m, "No 'Slot' found for present : NoSlot");
        // Slot 50 lies outside 0 to 44, so only the entry in slot 2 is kept.
        assertEquals(1, DailyRewards.getDailyRewardsList().size());
        assertEquals(2, DailyRewards.getDailyRewardsList().get(0).getItemSlot());
    }
}
