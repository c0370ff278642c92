package com.zentenia.minecraft.rewardpro;

import static org.junit.jupiter.api.Assertions.*;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import standin.Runner;

/**
 * RewardPro in the stand-in server for one test class. RewardPro reads and writes ./plugins/RewardPro
 * (surefire runs each test class in its own JVM in target/test-server), so that folder is wiped and
 * seeded with the given files first.
 */
class TestServer {
    static final File DIR = new File("plugins/RewardPro");
    final Runner r;

    TestServer(Map<String, String> files, String... standIns) throws Exception {
        deleteTree(DIR);
        DIR.mkdirs();
        // A config.yml in files overwrites this default, which only turns the update check off.
        Files.writeString(new File(DIR, "config.yml").toPath(), "Function:\n  CheckUpdate: false\n");
        for (Map.Entry<String, String> f : files.entrySet()) Files.writeString(new File(DIR, f.getKey()).toPath(), f.getValue());
        // Keeps a URL a test has already set. Otherwise the URL is local port 9, so an update
        // check never leaves the machine.
        System.setProperty("zentenia.updateUrl", System.getProperty("zentenia.updateUrl", "http://127.0.0.1:9/"));
        // The server directory is new on each start. RewardPro's data live under DIR, relative to
        // the working directory.
        r = new Runner(Files.createTempDirectory("rewardpro").toFile(), standIns);
        r.start();
        r.waitFor("Plugin RewardPro is enabled", 20000);
        // The tables must exist before any test queries them.
        r.waitFor("Create tables for DB!", 20000);
        // the players online at the start are loaded 5 seconds after it; wait, so that no joins of the test get loaded twice
        r.waitFor("Loading complete player informations", 20000);
    }

    static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }

    static void await(BooleanSupplier ok, String what) throws InterruptedException {
        // Polls up to 300 times, every 50 ms, so for about 15 seconds, then fails with the message
        // in what.
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(ok.getAsBoolean(), what);
    }

    void run(String... actions) {
        for (String a : actions) r.run(a);
    }

    int mark() {
        // A mark is an index into the output list. after and printedAfter read only the lines from
        // it on.
        return r.output().size();
    }

    /** The first line printed after mark that contains s (waits for it). */
    String after(int mark, String s) throws InterruptedException {
        // The array lets the lambda hand the matched line out.
        String[] found = new String[1];
        await(() -> {
            List<String> out = r.output();
            for (int i = mark; i < out.size(); i++) if (out.get(i).contains(s)) { found[0] = out.get(i); return true; }
            return false;
        }, "no output line with: " + s);
        return found[0];
    }

    boolean printedAfter(int mark, String s) {
        List<String> out = r.output();
        // This does not wait, so it sees only lines that are already printed.
        return out.subList(mark, out.size()).stream().anyMatch(l -> l.contains(s));
    }

    /** A player joins and is loaded by RewardPro (2 seconds later). */
    RewardProPlayer join(String name) throws InterruptedException {
        r.run("join " + name);
        UUID id = Bukkit.getPlayerExact(name).getUniqueId();
        // The join alone is not enough: loading happens later, so this waits until the player is
        // in RewardPro's list.
        await(() -> RewardProPlayer.getRewardPlayerList().containsKey(id), name + " not loaded");
        return RewardProPlayer.getRewardPlayerList().get(id);
    }

    /** A player quits; RewardPro saves and drops them. */
    void quit(String name) throws InterruptedException {
        r.run("quit " + name);
        await(() -> !RewardProPlayer.getRewardPlayerList().containsKey(uuid(name)), name + " still loaded");
    }

    static UUID uuid(String name) {
        // This is the UUID that an offline-mode server gives this name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** First column of the first row, or null. */
    static Object one(String sql) throws Exception {
        // Uses RewardPro's own open connection, so it reads the same H2 database the plugin
        // writes.
        try (Statement st = RewardPro.dbHa.con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    static void update(String sql) throws Exception {
        RewardPro.dbHa.updateSqlStatement(sql);
    }
}
