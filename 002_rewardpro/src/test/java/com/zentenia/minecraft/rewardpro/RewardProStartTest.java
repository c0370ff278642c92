/*
 * Takes one server through its life in a fixed order: the files and tables written on enable, a
 * first join with its announcement, update notice and licence warning, plugin messages in both
 * directions, then quit and shutdown. The tests depend on each other. Steve joins in the second
 * test and must still be online for the messages in the third. The fourth test stops the server
 * itself, so the after-all hook only stops the local HTTP server that answers the update check.
 */
package com.zentenia.minecraft.rewardpro;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.*;

/** On H2: enable, join/quit, plugin messages, placeholders, the voting licence check. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RewardProStartTest {
    static TestServer s;
    static HttpServer updates;
    /**
     * This is the offline-mode UUID derived from the name, the same key the plugin lists Steve
     * under. It is used in the SQL checks and in the outgoing message.
     */
    static final UUID STEVE = TestServer.uuid("Steve");

    @BeforeAll
    static void start() throws Exception {
        // the update check asks this local server, which names a newer version
        updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same two-version list, whatever the request asks for.
        updates.createContext("/", t -> {
            byte[] b = "[{\"id\":1,\"name\":\"4.3.7\"},{\"id\":2,\"name\":\"9.9.9\"}]".getBytes(StandardCharsets.UTF_8);
            t.sendResponseHeaders(200, b.length);
            t.getResponseBody().write(b);
            t.close();
        });
        updates.start();
        // This must be set before the TestServer is built. Its constructor keeps an existing value
        // and only otherwise points the URL at closed port 9.
        System.setProperty("zentenia.updateUrl", "http://127.0.0.1:" + updates.getAddress().getPort() + "/");
        // The third argument is passed on to the Runner. The message.yml entry holds the
        // %rewardpro_firstjoin% placeholder, which the join expects to see resolved.
        s = new TestServer(Map.of(
                "config.yml", "Function:\n  CheckUpdate: true\nRewardProAddOns:\n  Voting: true\n",
                "message.yml", "DailyReward:\n  ClaimYourReward: '&aDaily reward waiting, first join %rewardpro_firstjoin%'\n"),
                "PlaceholderAPI");
    }

    @AfterAll
    static void stop() {
        updates.stop(0);
    }

    @Test
    @Order(1)
    void enableWritesFilesAndTables() throws Exception {
        // Each default file must exist after enable, including those the test did not write.
        for (String f : new String[]{"database.yml", "config.yml", "message.yml", "presentman.yml", "refer.yml", "dailyReward.yml"})
            assertTrue(new File(TestServer.DIR, f).isFile(), f);
        // Upper-casing the table names makes the match independent of how they are stored; exactly
        // 11 tables are expected.
        assertEquals(11L, ((Number) TestServer.one("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_NAME) LIKE 'REWARDPRO%'")).longValue());
    }

    @Test
    @Order(2)
    void joinAnnouncesSavesAndRefusesVoting() throws Exception {
        int m = s.mark();
        // Steve is made operator before joining, and the update notice and licence warning are
        // then expected in the output.
        s.run("op Steve");
        RewardProPlayer steve = s.join("Steve");
        // the announcement resolves RewardPro's placeholder through PlaceholderAPI
        s.after(m, "[chat Steve] §0[§3RewardPro§0]§f §aDaily reward waiting, first join " + steve.getFirstJoin());
        s.after(m, "RewardPro is not up to Date!");
        s.after(m, "WARNING You have enabled the VotingAddon, but RewardPro couldn't find a valid license!");
        // Without a valid licence no voting data is loaded, so the field stays null.
        assertNull(steve.getVotings());
        assertEquals(1L, ((Number) TestServer.one("SELECT COUNT(*) FROM RewardPro_Player WHERE UUID='" + STEVE + "'")).longValue());
        // The join creates today's daily-reward row with the reward not yet collected.
        assertEquals(Boolean.FALSE, TestServer.one("SELECT CollectReward FROM RewardPro_DailyReward WHERE ID=" + steve.getRewardProPlayerID() + " AND Day=CURRENT_DATE"));
        // no refer menu while the refer system is off
        assertFalse(s.printedAfter(m, "[open Steve]"));
    }

    @Test
    @Order(3)
    void pluginMessagesInAndOut() throws Exception {
        int m = s.mark();
        // An incoming message on the channel is shown as chat to the online player, here Steve
        // from the previous test.
        s.run("message rewardpro:channel Hello from the proxy");
        s.after(m, "[chat Steve] Hello from the proxy");
        s.run("cmd Steve rewardpro bungee lobby true say [Player] won");
        // Trace: the arguments lobby, true and "say [Player] won" become
        // BUNGEEREWARDS::lobby::true::<Steve's UUID>::say Steve won. The fields are joined by "::"
        // and [Player] is replaced by the sender's name.
        s.after(m, "[plugin-message out rewardpro:channel] BUNGEEREWARDS::lobby::true::" + STEVE + "::say Steve won");
    }

    @Test
    @Order(4)
    void quitAndStop() throws Exception {
        // The quit comes first so that Steve is saved and dropped before the shutdown.
        s.quit("Steve");
        int m = s.mark();
        // Stopping here rather than in an after-all hook lets the checks below read the shutdown
        // output.
        s.r.stop();
        s.after(m, "Disconnect from database.");
        s.after(m, "Plugin RewardPro is diabled");
        // the thread that loads, saves and times the saves has ended
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("rewardpro-scheduler")));
    }
}
