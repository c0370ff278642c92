/*
 * Drives the plugin's player and admin commands through one test server, started once for the
 * class with update checks off and the refer system on, with two players joined and only one of
 * them opped. Each test first takes an output mark and then checks only the lines printed after
 * it, so both tests share the server and can run in either order. Commands go in as text lines.
 * Their effects are read back as printed lines (opened menus, chat, console messages, plugin
 * messages), plus a few checks on static plugin state and on config.yml on disk.
 */
package com.zentenia.minecraft.rewardpro;

import static org.junit.jupiter.api.Assertions.*;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.presentman.PresentmanManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.*;

/** The nine commands on H2, the refer system on (for /friendpromote's menu). */
class CommandTest {
    /**
     * Shared by both tests; start builds it and stop stops its runner r.
     */
    static TestServer s;

    @BeforeAll
    static void start() throws Exception {
        s = new TestServer(Map.of("config.yml", "Function:\n  CheckUpdate: false\n  ReferSystem: true\n"));
        s.join("Steve");
        s.join("Admin");
        // Only Admin is opped, so the second test can expect Steve to be refused on the same admin
        // commands.
        s.run("op Admin");
    }

    @AfterAll
    static void stop() {
        s.r.stop();
    }

    /**
     * Counts the output lines from index m onward that start with the given text, for cases where
     * one line is expected more than once; e.g. /reward and /rewards each open Present Man, so the
     * count reaches 2.
     */
    static long count(int m, String line) {
        return s.r.output().subList(m, s.r.output().size()).stream().filter(l -> l.startsWith(line)).count();
    }

    @Test
    void commandsThatOpenMenus() throws Exception {
        int m = s.mark();
        s.run("cmd Steve daily");
        s.after(m, "[open Steve] \"&6Daily Rewards\" size 18");
        // Both aliases print the same menu line, so the test waits for the count to reach two
        // instead of matching the line once.
        s.run("cmd Steve reward", "cmd Steve rewards");
        TestServer.await(() -> count(m, "[open Steve] \"&3&lPresent Man\" size 18") == 2, "/reward and /rewards");
        // Without the Bungee add-on, /playtime only reports to the console that it can't find it.
        s.run("cmd Steve playtime");
        s.after(m, "[console] §3§lRewardPro >>> §cCan't locate the RewardProBungee Addon!");
        // Given no name argument, /friendrefer answers with its usage line.
        s.run("cmd Steve friendrefer");
        s.after(m, "[chat Steve] §0[§3RewardPro§0]§f §7/friendrefer NAME");
        s.run("cmd Admin friendpromote");
        s.after(m, "[open Admin] \"&3How players found us\" size 9");
        s.run("cmd Admin presentman");
        s.after(m, "[open Admin] \"Spawn Presentman\" size 18");
        // Slot 5 of the spawn menu asks for a Citizens presentman, and this server runs without
        // Citizens, so it is refused in chat.
        s.run("click Admin 5");
        s.after(m, "[chat Admin] §0[§3RewardPro§0]§f §cThe plugin Citizens isn't installed!");

        // /rewardpro reload after editing dailyReward.yml: /daily shows the change
        File daily = new File(TestServer.DIR, "dailyReward.yml");
        // Changes day 8's heading in the file on disk; the running plugin shows the new text only
        // after the reload below.
        Files.writeString(daily.toPath(), Files.readString(daily.toPath()).replace("&6Reward Day #8", "&6Big Day"));
        // The reload runs before Steve's /daily, so the menu that opens shows the new heading.
        s.run("cmd Admin rewardpro reload", "cmd Steve daily");
        s.after(m, "[chat Admin] §0[§3RewardPro§0]§f §aAll config files have been reloaded.");
        s.after(m, "name=\"&6Big Day\"");
    }

    @Test
    void adminCommandsAndRefusal() throws Exception {
        int m = s.mark();
        // Steve isn't opped, so each of the three admin commands gives the same permission
        // message, and no menu may open for him.
        s.run("cmd Steve presentman", "cmd Steve rewardpro reload", "cmd Steve friendpromote");
        TestServer.await(() -> count(m, "[chat Steve] §0[§3RewardPro§0]§f §cYou don't have the permission to do that!") == 3, "three refusals");
        assertFalse(s.printedAfter(m, "[open Steve]"));
        // Run from the console, /daily is refused because it needs a player.
        s.run("console daily");
        s.after(m, "[console] §3§lRewardPro >>> This command can only be used by a player.");

        // Steve joined in start, so he appears among the players who joined in the last 24 hours.
        s.run("cmd Steve onlineplayer");
        s.after(m, "[chat Steve] §0[§3RewardPro§0]§f §3Players from the database §7who joined in the last 24 hours:");
        s.after(m, "[chat Steve] §7- §fSteve");

        s.run("cmd Admin rewardpro");
        s.after(m, "[chat Admin] §0[§3RewardPro§0]§f §7RewardPro version §f4.3.8");
        // The bungee subcommand sends one plugin message. Its fields are joined by :: with the
        // sender's UUID added, and [Player] in the command text is replaced by the sender's name.
        s.run("cmd Admin rewardpro bungee lobby true say [Player] won");
        s.after(m, "[plugin-message out rewardpro:channel] BUNGEEREWARDS::lobby::true::" + TestServer.uuid("Admin") + "::say Admin won");
        assertEquals(1, count(m, "[plugin-message out")); // once, though two players are online

        // debug flips both the static flag and the Debug key written to config.yml; the second
        // call turns it off again so the shared server is left as it was.
        s.run("cmd Admin rewardpro debug");
        s.after(m, "Debug mode: §aon");
        assertTrue(RewardPro.isDebug);
        assertTrue(Files.readString(new File(TestServer.DIR, "config.yml").toPath()).contains("Debug: true"));
        s.run("cmd Admin rewardpro debug");
        s.after(m, "Debug mode: §coff");
        assertFalse(RewardPro.isDebug);

        // remove flips PresentmanManager.removeOnInteract the same way, and running it twice
        // restores the off state.
        s.run("cmd Admin presentman remove");
        s.after(m, "Remove mode on");
        assertTrue(PresentmanManager.removeOnInteract);
        s.run("cmd Admin presentman remove");
        s.after(m, "Remove mode off");
        assertFalse(PresentmanManager.removeOnInteract);
    }
}
