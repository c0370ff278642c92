/*
 * Starts the plugin in a Runner with a written config of four entries and checks the results
 * against a local database and a local HTTP server. It covers the defaults added on start, timed
 * entries running at once, and entries run by command with [UUID] and [Player] filled in. It also
 * covers the version notice for operators, the error replies, and a broken config being set aside
 * and replaced. The ordered tests share the Runner, the player table, the HTTP call log and the
 * config file. The last test stops the Runner and starts a new one on the same directory.
 */
package com.zentenia.minecraft.umysql.mainclasses;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Runner;

/** uMySQL as the stand-in server loads it, against the local MariaDB (database umysql) and a local HTTP server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UMySQLTest {
	static final String UUID = "069a79f4-44e9-4726-a5be-fca90e38aaf5";
	static final File CONFIG = ConfigFile.getFile(); // plugins/uMySQL/config.yml below the working directory, as on a server
	/**
	 * This list is thread-safe because the HTTP handler adds to it on the server's threads while
	 * the tests read it.
	 */
	static final List<String> calls = new CopyOnWriteArrayList<>();
	static HttpServer http;
	static Runner runner;
	/**
	 * Static, so all ordered tests and the restarted Runner use the same server directory.
	 */
	@TempDir static Path serverDir;

	@BeforeAll
	static void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			String uri = ex.getRequestURI().toString();
			// Logs each request's URI with its x-api-key header; a request without one is logged
			// as key=null.
			calls.add(uri + " key=" + ex.getRequestHeaders().getFirst("x-api-key"));
			// A URI containing /versions gets two versions, newest first. Any other URI gets
			// "hello " plus its query; for example, /api?name=Steve is answered with "hello
			// name=Steve".
			byte[] body = (uri.contains("/versions") ? "[{\"id\":2,\"name\":\"3.1.0\"},{\"id\":1,\"name\":\"3.0.0\"}]" : "hello " + ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		// This is set before the Runner starts, so the update check goes to the local server.
		System.setProperty("zentenia.updateUrl", base + "/v2/resources/");
		// The default entry's https address goes to a closed local port instead of leaving this machine.
		try (ServerSocket s = new ServerSocket(0)) { System.setProperty("https.proxyPort", "" + s.getLocalPort()); }
		System.setProperty("https.proxyHost", "127.0.0.1");
		// Both rows start offline, so the tests can see which entries have run.
		sql("DROP TABLE IF EXISTS player", "CREATE TABLE player (uuid VARCHAR(36) PRIMARY KEY, online BOOLEAN)", "INSERT INTO player VALUES ('" + UUID + "', false), ('timer', false)");
		// The same connection settings are indented under each database entry.
		String db = "\n  host: localhost\n  port: 3306\n  database: umysql\n  username: localhostUser\n  password: password";
		// Removes a config left by an earlier run before the new one is written.
		clean();
		CONFIG.getParentFile().mkdirs();
		// Four entries: a database statement with a console command, a timed statement, a URL with
		// no header, and a URL with [Player] and an x-api-key header.
		Files.writeString(CONFIG.toPath(), "MyFirstDatabaseUpdate:" + db + "\n  databaseStatement: UPDATE player SET online=true WHERE uuid='[UUID]'\n  consoleCommand: say updated [Player]\n"
				+ "Timer:" + db + "\n  databaseStatement: UPDATE player SET online=true WHERE uuid='timer'\n  autoUpdateInSeconds: 3600\n"
				+ "MyAutoURLCall:\n  url: " + base + "/auto\n"
				+ "Web:\n  url: " + base + "/api?name=[Player]\n  header:\n  - x-api-key:secret\n");
		runner = new Runner(serverDir.toFile());
		runner.start();
		runner.waitFor("Done", 10000);
	}

	@AfterAll
	static void end() throws Exception {
		runner.stop();
		http.stop(0);
		clean();
	}

	static void clean() throws Exception {
		if (!CONFIG.getParentFile().exists()) return;
		try (Stream<Path> files = Files.walk(CONFIG.getParentFile().toPath())) {
			// Files.walk lists a folder before its contents. Reverse order deletes the contents
			// first, so each folder is empty when its turn comes.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		CONFIG.getParentFile().getParentFile().delete(); // plugins/, if nothing else is in it
	}

	@Test @Order(1)
	void startWritesDefaultsReadsEntriesAndStartsTimers() throws Exception {
		String config = Files.readString(CONFIG.toPath());
		// The written config never said 900, so its presence shows that the plugin added default
		// settings and entries on start.
		assertTrue(config.contains("CheckUpdate: true") && config.contains("autoUpdateInSeconds: 900") && config.contains("host: localhost"), config);
		runner.waitFor("Run AutoUpdater uMySQL for DATABASE: umysql", 15000);
		runner.waitFor("Run AutoUpdater uMySQL for URL: http://127.0.0.1", 15000);
		// The auto URL entry had no header in the config, yet its call carries YOUR_API_KEY.
		assertTrue(calls.contains("/auto key=YOUR_API_KEY"), calls.toString());
		// The timer's statement has already run although its interval is an hour, so a timed entry
		// runs once at start; the other database entry has not run.
		assertTrue(online("timer"));
		assertFalse(online(UUID));
	}

	@Test @Order(2)
	void commandRunsDatabaseAndUrlEntries() throws Exception {
		// The entry name is given in lower case and is still found. Its [UUID] and [Player] both
		// become the argument, so the dispatched line is "say updated" followed by the UUID.
		runner.run("console umysql myfirstdatabaseupdate " + UUID);
		runner.waitFor("[dispatch] say updated " + UUID, 15000);
		assertTrue(online(UUID));
		runner.run("join Alice");
		// Alice gets the admin permission, so her command runs; Dave later lacks it.
		runner.run("perm Alice uMySQL.admin");
		runner.run("cmd Alice umysql Web Steve");
		runner.waitFor("[chat Alice] §3[uMySQL] §aCommand executed.", 5000);
		// The Web entry's [Player] becomes Steve. The response body is logged, and the request
		// must carry the configured key, secret.
		runner.waitFor("Response: hello name=Steve", 15000);
		assertTrue(calls.contains("/api?name=Steve key=secret"), calls.toString());
	}

	@Test @Order(3)
	void opIsToldAboutNewerVersion() {
		// Bob is made operator before joining. Carl is not an operator and must get no notice.
		runner.run("op Bob");
		runner.run("join Bob");
		runner.run("join Carl");
		runner.waitFor("[chat Bob] §3[uMySQL]§7uMySQL is not up to Date!", 5000);
		assertTrue(runner.output().stream().noneMatch(l -> l.startsWith("[chat Carl]") && l.contains("up to Date")));
	}

	@Test @Order(4)
	void errorPathsAndBrokenConfig() throws Exception {
		runner.run("console umysql");
		runner.waitFor("Use /uMySQL *CONFIG_ITEM_NAME*", 5000);
		runner.run("console umysql Nothing");
		runner.waitFor("Can't find", 5000);
		runner.run("join Dave");
		runner.run("cmd Dave umysql Web Steve");
		runner.waitFor("[chat Dave] §3[uMySQL]§cYou have no Permission", 5000);

		// The thread is looked up before stopping; get() fails the test if no such thread is
		// running.
		Thread timers = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("uMySQL-scheduler")).findFirst().get();
		runner.stop();
		// Waits up to 5 seconds for the thread to end after the stop.
		timers.join(5000);
		assertFalse(timers.isAlive(), "timers run on after disable");
		// Unclosed YAML, left for the next start to read.
		Files.writeString(CONFIG.toPath(), "Web: [unclosed\n");
		// A fresh Runner starts on the same directory. The config lies under the working
		// directory, so the broken file is what it reads.
		runner = new Runner(serverDir.toFile());
		runner.start();
		runner.waitFor("Done", 10000);
		// The broken file must be kept exactly once, named config_ followed by digits and
		// unchanged, while a fresh default config takes its place.
		File[] setAside = CONFIG.getParentFile().listFiles((d, n) -> n.matches("config_\\d+\\.yml"));
		assertEquals(1, setAside.length);
		assertEquals("Web: [unclosed\n", Files.readString(setAside[0].toPath()));
		assertTrue(Files.readString(CONFIG.toPath()).contains("url: https://api.sample.example/account?uuid=[UUID]"));
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/umysql?useSSL=false", "localhostUser", "password")) {
			// Each call opens its own connection, which is closed after all the statements have
			// run.
			for (String s : statements) c.createStatement().execute(s);
		}
	}

	static boolean online(String uuid) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/umysql?useSSL=false", "localhostUser", "password");
				PreparedStatement ps = c.prepareStatement("SELECT online FROM player WHERE uuid=?")) {
			ps.setString(1, uuid);
			// A missing row counts as offline.
			try (ResultSet rs = ps.executeQuery()) { return rs.next() && rs.getBoolean(1); }
		}
	}
}
