/*
 * Runs the plugin against a local MySQL-protocol database named rewards instead of H2, starting
 * from empty tables, and checks the playtime rewards menu fed by the Bungee add-on's data. The
 * test inserts the player, the per-server play time and the reward settings the way the add-on
 * would, then opens the menu and claims a reward. It checks the stored claim both in the database
 * and after the player rejoins. Finally it swaps in a settings document with sixteen groups to
 * check the column layout and the paging.
 */
package com.zentenia.minecraft.rewardpro;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

import com.zentenia.minecraft.rewardpro.bungee.playtime.PlayTimeRewardsMenu;
import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import org.junit.jupiter.api.*;

/** The MySQL start and the playtime rewards on the local MariaDB (database rewards), with the Bungee add-on's rows put in as it would. */
class PlaytimeTest {
    static TestServer s;
    /**
     * The reward settings JSON as the add-on stores it. An overall group covers all servers and
     * holds a 1-hour and a 10-hour reward, and a lobby group holds a 30-minute reward. seconds is
     * the play time needed, and command runs with [Player] replaced by the name.
     */
    static final String SETTINGS = "{\"OverallPlayTimeReward\":{\"item\":\"CLOCK\",\"title\":\"&6All servers\",\"description\":\"&7Your time on all servers\","
            + "\"rewards\":[{\"&a1 hour\":{\"seconds\":3600,\"dateFormat\":\"%hours h\",\"command\":\"eco give [Player] 100\",\"rewardClamed\":\"&7Claimed\"}},"
            + "{\"&a10 hours\":{\"seconds\":36000,\"dateFormat\":\"%hours h\",\"command\":\"eco give [Player] 1000\"}}]},"
            + "\"PlayTimeRewards\":[{\"lobby\":{\"item\":\"DIAMOND\",\"title\":\"&bLobby\",\"description\":\"&7Lobby time\","
            + "\"rewards\":[{\"&a30 minutes\":{\"seconds\":1800,\"dateFormat\":\"%minutes m\",\"command\":\"eco give [Player] 50\"}}]}}]}";

    @BeforeAll
    static void start() throws Exception {
        // Drops every table the plugin uses, so startup creates all of them again on an empty
        // database.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/rewards?useSSL=false", "localhostUser", "password");
             Statement st = c.createStatement()) {
            for (String t : new String[]{"RewardPro_Player", "RewardPro_Friend", "rewardpro_ad_voting", "rewardpro_ad_voting_page", "RewardPro_Presentman",
                    "RewardPro_Settings", "RewardPro_DailyReward", "rewardpro_playtime", "rewardpro_playtimerewards", "rewardpro_ipaddresses", "rewardpro_storereward"})
                st.execute("DROP TABLE IF EXISTS " + t);
        }
        // database.yml with LocalStorage false points the plugin at this database. With the Bungee
        // add-on on in config.yml, /playtime opens its menu here instead of the console message
        // seen in CommandTest.
        s = new TestServer(Map.of(
                "database.yml", "Database:\n  Host: localhost\n  Port: '3306'\n  Database: rewards\n  Username: localhostUser\n  Password: password\n  LocalStorage: false\n  SSL: false\n",
                "config.yml", "Function:\n  CheckUpdate: false\nRewardProAddOns:\n  Bungee: true\n"));
    }

    @AfterAll
    static void stop() {
        s.r.stop();
    }

    @Test
    void playtimeMenuClaimOnMariaDb() throws Exception {
        // Startup has recreated all eleven dropped tables.
        assertEquals(11L, ((Number) TestServer.one("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='rewards'")).longValue());
        // the add-on's rows: the player, their play time (milliseconds) per server, its settings
        TestServer.update("INSERT INTO RewardPro_Player (UUID,Name,LastJoin,FirstJoin) VALUES ('" + TestServer.uuid("Paul") + "', 'Paul', '1', '1')");
        int id = ((Number) TestServer.one("SELECT ID FROM RewardPro_Player WHERE Name='Paul'")).intValue();
        // 7200000 ms is 2 h on lobby-1, and 1800000 ms below is 30 min on survival-1, which makes
        // 2.5 h in all for the overall group.
        TestServer.update("INSERT INTO rewardpro_playtime VALUES (" + id + ", '7200000', '1', '1', 'lobby-1', 'lobby')");
        TestServer.update("INSERT INTO rewardpro_playtime VALUES (" + id + ", '1800000', '1', '1', 'survival-1', 'survival')");
        TestServer.update("INSERT INTO RewardPro_Settings (Type, Setting) VALUES ('PlayTimeRewards', '" + SETTINGS + "')");

        int m = s.mark();
        s.join("Paul");
        s.run("cmd Paul playtime");
        s.after(m, "[open Paul] \"&cPlayTime Rewards\" size 54");
        assertTrue(s.after(m, "  slot 0: CLOCK").contains("All servers"));
        assertTrue(s.after(m, "  slot 9: ").contains("GREEN_DYE x1 name=\"&a1 hour\""));   // 2.5 h played
        assertTrue(s.after(m, "  slot 18: ").contains("GRAY_DYE"));                         // 10 h not reached
        assertTrue(s.after(m, "  slot 2: ").contains("Lobby"));
        // The lobby group counts only lobby time, 2 h, which reaches its 30-minute reward.
        assertTrue(s.after(m, "  slot 11: ").contains("GREEN_DYE"));

        // Slot 18 holds the 10-hour reward, which isn't reached, so its click dispatches nothing;
        // slot 9 pays the 1-hour reward.
        s.run("click Paul 18", "click Paul 9");
        s.after(m, "[dispatch] eco give Paul 100");
        s.after(m, "[chat Paul] §0[§3RewardPro§0]§f §aYou received your reward!");
        assertFalse(s.printedAfter(m, "eco give Paul 1000"));
        // The claim is stored per group as the reward's seconds in milliseconds: 3600 s gives
        // 3600000 under OverallPlayTimeReward.
        TestServer.await(() -> {
            try {
                return "3600000".equals(TestServer.one("SELECT rewardseconds FROM rewardpro_playtimerewards WHERE id=" + id + " AND servergroup='OverallPlayTimeReward'"));
            } catch (Exception e) {
                return false;
            }
        }, "claim not stored");

        // loaded again (the claimed rewards read back with the numeric cast), the reward shows claimed
        m = s.mark();
        s.quit("Paul");
        s.join("Paul");
        s.run("cmd Paul playtime");
        assertTrue(s.after(m, "  slot 9: ").contains("&7Claimed"));
        // Once the reward is claimed, another click dispatches nothing.
        s.run("click Paul 9");
        assertFalse(s.printedAfter(m, "eco give Paul 100"));
        // an item without lore in the player's own inventory is left alone
        Bukkit.getPlayer("Paul").getInventory().setItem(9, new ItemStack(Material.STONE));
        // Raw slot 54 is the first slot past the 54-slot menu, i.e. index 9 of the player's own
        // inventory, where the stone was just placed; no event error may be printed.
        s.run("click Paul 54");
        assertFalse(s.printedAfter(m, "Could not pass event"));
        // the back arrow leads to the presentman menu
        s.run("click Paul 45");
        s.after(m, "[open Paul] \"&3&lPresent Man\"");

        // a group of 8 rewards takes two columns; 16 groups fill three pages, and back goes to the page before
        String reward = "{\"&ar\":{\"seconds\":1,\"dateFormat\":\"%seconds s\",\"command\":\"say r\"}}";
        StringBuilder groups = new StringBuilder();
        for (int g = 1; g <= 16; g++)
            groups.append(g > 1 ? "," : "").append("{\"g").append(g).append("\":{\"item\":\"DIAMOND\",\"title\":\"Group ").append(g)
                    .append("\",\"description\":\"d\",\"rewards\":[").append(String.join(",", Collections.nCopies(g == 1 ? 8 : 1, reward))).append("]}}");
        // Replaces only the per-group list and keeps the overall group from SETTINGS; loadSettings
        // is then called so the menu uses the new document.
        RewardPro.dbHa.updateSqlStatement("UPDATE RewardPro_Settings SET Setting = ? WHERE Type = 'PlayTimeRewards'",
                SETTINGS.substring(0, SETTINGS.indexOf("\"PlayTimeRewards\"")) + "\"PlayTimeRewards\":[" + groups + "]}");
        new PlayTimeRewardsMenu().loadSettings(true);
        m = s.mark();
        s.run("cmd Paul playtime");
        // Overall sits in slot 0 and group 1 starts at slot 2, taking two columns, so group 2
        // lands in slot 4.
        assertTrue(s.after(m, "  slot 4: ").contains("Group 2"));
        // Two clicks on slot 53 move forward two pages, and the third page begins with Group 16.
        s.run("click Paul 53", "click Paul 53");
        s.after(m, "  slot 0: DIAMOND x1 name=\"Group 16\"");
        m = s.mark();
        // Slot 45 on a later page goes back one page, to the second, which begins with Group 7.
        s.run("click Paul 45");
        s.after(m, "  slot 0: DIAMOND x1 name=\"Group 7\"");
    }
}
