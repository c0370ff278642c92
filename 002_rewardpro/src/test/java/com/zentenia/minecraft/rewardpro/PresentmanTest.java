/*
 * Follows one presentman through its life in a fixed order, on a server started with the Citizens
 * plugin and RespawnPresentMan on. The steps are spawning and naming it through the menus, the
 * present rules in its menu, a hit on it, a full restart that reads it back, remove mode, and last
 * a Citizens NPC presentman. The runner r and the villager's entity id sit in static fields, so
 * each ordered step relies on the state left by the one before. The class keeps its own join, mark
 * and after helpers built on r, because the restart step replaces r with a new Runner.
 */
package com.zentenia.minecraft.rewardpro;

import static org.junit.jupiter.api.Assertions.*;

import com.zentenia.minecraft.rewardpro.model.Presentmans;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;
import com.zentenia.minecraft.rewardpro.presentman.PresentmanManager;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.citizensnpcs.api.CitizensAPI;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.*;
import standin.Runner;

/** The presentman spawned, its menu and present rules, hits, restart, remove mode, a Citizens NPC. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PresentmanTest {
    /**
     * RespawnPresentMan makes joins spawn stored presentmen again, which the restart step checks.
     */
    static final String CONFIG = "Function:\n  CheckUpdate: false\n  RespawnPresentMan: true\n";
    /**
     * Replaced by a new Runner in the restart step; the helpers read this field on each call, so
     * they follow the swap.
     */
    static Runner r;
    /**
     * The entity id of the current presentman villager, parsed from its spawn line and set again
     * after the restart.
     */
    static String villager;

    @BeforeAll
    static void start() throws Exception {
        // Only the runner is kept from the TestServer.
        r = new TestServer(Map.of("config.yml", CONFIG), "Citizens").r;
        join("Admin", "Steve");
        r.run("op Admin");
    }

    @AfterAll
    static void stop() {
        r.stop();
    }

    /**
     * Sends all joins first, then waits until every name has an entry in RewardProPlayer's list,
     * so callers can rely on the player data being loaded.
     */
    static void join(String... names) throws InterruptedException {
        for (String n : names) r.run("join " + n);
        for (String n : names) TestServer.await(() -> RewardProPlayer.getRewardPlayerList().containsKey(TestServer.uuid(n)), n + " not loaded");
    }

    /**
     * An index into the output; after(m, …) then searches only the lines from there on.
     */
    static int mark() {
        return r.output().size();
    }

    /**
     * Polls until a line from index m onward contains s and returns the first such line for
     * further checks; it fails with the given message if no such line appears.
     */
    static String after(int m, String s) throws InterruptedException {
        String[] found = new String[1];
        TestServer.await(() -> {
            List<String> out = r.output();
            for (int i = m; i < out.size(); i++) if (out.get(i).contains(s)) { found[0] = out.get(i); return true; }
            return false;
        }, "no output line with: " + s);
        return found[0];
    }

    static String spawnedVillager(int m) throws InterruptedException {
        // Takes the first VILLAGER line after m and returns the number following [spawn]; e.g.
        // "[spawn] 42 VILLAGER" gives "42".
        Matcher id = Pattern.compile("\\[spawn\\] (\\d+) VILLAGER").matcher(after(m, "VILLAGER"));
        assertTrue(id.find());
        return id.group(1);
    }

    @Test @Order(1)
    void spawnMenuRenamesAndSavesAVillagerPresentman() throws Exception {
        int m = mark();
        r.run("cmd Admin presentman");
        // Slot 1 of the spawn menu opens an anvil to enter the name.
        r.run("click Admin 1");
        after(m, "[open Admin] \"&eChange the name of the Presentman:\" size 3");
        m = mark();
        // The name is typed with & codes; the stored name holds them as § codes.
        r.run("anvil Admin &6Santa's");
        after(m, "lore=[&8Current name of the Presentman: | &6Santa's]");
        // Slot 8 spawns the presentman: one villager, two armor stands and one Presentman row in
        // RewardPro_Settings.
        r.run("click Admin 8");
        villager = spawnedVillager(m);
        assertEquals(2, r.output().subList(m, r.output().size()).stream().filter(l -> l.contains(" ARMOR_STAND ")).count());
        after(m, "[chat Admin] §0[§3RewardPro§0]§f §aPresentman is ready");
        assertEquals("§6Santa's", Presentmans.getPresentmans().get(0).getPresentmanName());
        assertEquals(1, ((Number) TestServer.one("SELECT COUNT(*) FROM RewardPro_Settings WHERE Type='Presentman'")).intValue());
        // with RespawnPresentMan, a later join doesn't spawn the new presentman a second time
        join("Alex");
        assertEquals(1, r.output().subList(m, r.output().size()).stream().filter(l -> l.contains(" VILLAGER ")).count());
    }

    @Test @Order(2)
    void presentRules() throws Exception {
        // no permission: the inactive item, and a click says wrong
        int m = mark();
        r.run("rightclick Steve " + villager);
        after(m, "[open Steve] \"&6Santa's\" size 18");
        assertFalse(after(m, "  slot 12: ").contains("Available in"));
        // The menu also holds a greeting head in slot 4, a Daily Rewards head in slot 14 and black
        // panes in other slots such as 0.
        after(m, "  slot 4: PLAYER_HEAD x1 name=\"&9Hey &eSteve\"");
        after(m, "  slot 14: PLAYER_HEAD x1 name=\"&eDaily Rewards\"");
        after(m, "  slot 0: BLACK_STAINED_GLASS_PANE x1 name=\" \"");
        r.run("click Steve 12");
        after(m, "[chat Steve] §0[§3RewardPro§0]§f §cYou don't have the permission for this present!");

        // claim: commands, recorded time, particle, closed
        r.run("perm Steve reward.default");
        r.run("perm Steve reward.rank1");
        m = mark();
        r.run("rightclick Steve " + villager);
        after(m, "  slot 12: CHEST_MINECART x2 name=\"&8Default &cPresent\" lore=[&7This present is for everyone! | &7Buy it at our Shop! | &fhttps://bit.ly/2L6l8Cw | &aNOW]");
        assertTrue(after(m, "  slot 1: CHEST_MINECART x1").endsWith("glow"));
        r.run("click Steve 12");
        after(m, "[dispatch] eco give Steve 500");
        after(m, "[chat Steve] §0[§3RewardPro§0]§f §aYou claimed your present!");
        after(m, "[close Steve]");
        // The claim time is kept in the player's in-memory map under the present's slot, 12.
        assertNotNull(RewardProPlayer.getRewardPlayerList().get(TestServer.uuid("Steve")).getPresentManRewards().get(12));
        r.run("rightclick Steve " + villager);
        r.run("click Steve 1");
        after(m, "[dispatch] eco give Steve 800");
        after(m, "[particle] FLAME at 0 64 0");

        // cooldown: the time left in the lore, a click says cooldown
        m = mark();
        r.run("rightclick Steve " + villager);
        // Right after a claim the lore counts down from seven days, shown as 6 days 23 hours 59
        // minutes.
        after(m, "  slot 12: MINECART x1 name=\"&8Default &cPresent\" lore=[&cSteve you already claimed that present! | &7Come back soon | &7Available in: &e6 days 23 hours 59 minutes]");
        r.run("click Steve 12");
        after(m, "[chat Steve] §0[§3RewardPro§0]§f §cYou can't claim this present yet!");

        // cooldown passed (claimed 8 days ago): claimable again
        RewardProPlayer.getRewardPlayerList().get(TestServer.uuid("Steve")).getPresentManRewards().put(12, System.currentTimeMillis() - 8 * 86400000L);
        m = mark();
        r.run("rightclick Steve " + villager);
        after(m, "  slot 12: CHEST_MINECART x2");
        r.run("click Steve 12");
        after(m, "[dispatch] eco give Steve 500");
    }

    @Test @Order(3)
    void hitIsCancelled() throws Exception {
        int m = mark();
        r.run("hit Steve " + villager);
        // The runner prints the hit as cancelled because the plugin cancels it.
        after(m, "[hit] " + villager + " cancelled");
    }

    @Test @Order(4)
    void claimAndPresentmanReadBackAfterRestart() throws Exception {
        // Quitting must save Steve's data, and with it the claim for present 12 in
        // RewardPro_Presentman, before the server stops.
        r.run("quit Steve");
        TestServer.await(() -> RewardProPlayer.getRewardPlayerList().get(TestServer.uuid("Steve")) == null, "Steve not saved");
        TestServer.await(() -> { try { return TestServer.one("SELECT PresentTime FROM RewardPro_Presentman WHERE PresentID=12") != null; } catch (Exception e) { return false; } }, "claim not saved");
        // Kept to compare with the armor stand id read back after the restart.
        UUID armorstand = Presentmans.getPresentmans().get(0).getArmorstandID();
        int m = mark();
        // Stopping the server removes the villager from the world.
        r.stop();
        after(m, "[remove] " + villager + " VILLAGER");
        after(m, "Plugin RewardPro is diabled");

        // a new server process: RewardPro's statics start empty
        Presentmans.getPresentmans().clear();
        PresentmanManager.spawningExisting = false;
        r = new Runner(Files.createTempDirectory("rewardpro").toFile(), "Citizens");
        r.start();
        // Startup logs the presentman it loaded, and its armor stand ids come back from the stored
        // row.
        after(0, "RewardPro- Presentman: '");
        assertEquals(armorstand, Presentmans.getPresentmans().get(0).getArmorstandID());
        assertNotNull(Presentmans.getPresentmans().get(0).getPresentmanArmorID());

        // RespawnPresentMan: the first join spawns it again and updates its row
        join("Steve");
        villager = spawnedVillager(0);
        // The respawn rewrites the existing row instead of adding a new one, so exactly one
        // settings row holds the presentman's id.
        assertEquals(1, ((Number) TestServer.one("SELECT COUNT(*) FROM RewardPro_Settings WHERE Setting LIKE '%"
                + Presentmans.getPresentmans().get(0).getPresentmanID() + "%'")).intValue());
        m = mark();
        r.run("rightclick Steve " + villager);
        // Steve's claim survived the restart, so present 12 is still counting down.
        assertTrue(after(m, "  slot 12: MINECART x1").contains("Available in"));
    }

    @Test @Order(5)
    void removeModeRemovesEntitiesAndRow() throws Exception {
        // Admin joins the new runner and is opped.
        join("Admin");
        r.run("op Admin");
        int m = mark();
        r.run("cmd Admin presentman remove");
        after(m, "Remove mode on");
        // In remove mode a right-click deletes the villager, its two armor stands, the in-memory
        // entry and its settings row, which leaves RewardPro_Settings empty.
        r.run("rightclick Admin " + villager);
        after(m, "[remove] " + villager + " VILLAGER");
        assertEquals(2, r.output().subList(m, r.output().size()).stream().filter(l -> l.contains("[remove]") && l.contains("ARMOR_STAND")).count());
        assertTrue(Presentmans.getPresentmans().isEmpty());
        assertEquals(0, ((Number) TestServer.one("SELECT COUNT(*) FROM RewardPro_Settings")).intValue());
        // Turned off again so later clicks act normally.
        r.run("cmd Admin presentman remove");
        after(m, "Remove mode off");
    }

    @Test @Order(6)
    void citizensNpcOpensTheMenu() throws Exception {
        int m = mark();
        r.run("cmd Admin presentman");
        // With Citizens loaded, slot 5's Citizens option is accepted here, and slot 8 then spawns
        // the NPC.
        r.run("click Admin 5");
        r.run("click Admin 8");
        after(m, "[spawn]");
        // The presentman's stored id is the NPC's unique id; the registry turns it into the
        // numeric id that npcclick takes.
        int npc = CitizensAPI.getNPCRegistry().getByUniqueId(Presentmans.getPresentmans().get(0).getPresentmanID()).getId();
        r.run("npcclick Steve " + npc);
        after(m, "[open Steve] \"&3Present Man\" size 18");
        // Citizens keeps its NPC itself: a respawn on join spawns no villager for it
        Presentmans npcPresentman = Presentmans.getPresentmans().get(0);
        // Called directly with the NPC presentman's name, profession and id at 0 64 0; the count
        // that follows shows it added no spawn.
        PresentmanManager.respawnPresentman(Bukkit.getWorld("world"), 0, 64, 0, 0f, 0f, npcPresentman.getPresentmanName(), npcPresentman.getProfession(), npcPresentman.getId());
        assertEquals(1, r.output().subList(m, r.output().size()).stream().filter(l -> l.startsWith("[spawn]")).count());
    }
}
