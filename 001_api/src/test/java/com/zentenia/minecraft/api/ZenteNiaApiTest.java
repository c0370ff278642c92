/*
 * Starts one server through Runner, joins a single player and then drives the API through its
 * public calls. The calls cover plugin messaging, the H2 and MySQL handlers, the update check
 * against a local HTTP server, inventory helpers, placeholders, date strings, heads, hidden
 * strings and the anvil GUI. The runner, the api instance, the player and the Clicks listener are
 * static and shared by every test: start sets them up once and stop shuts down and clears the data
 * folder. Opening inventories, sending messages and opening anvils go through sync so they run on
 * the main thread. Runner commands such as join, click, anvil and message act as the player, and
 * the tests then read the output lines or the Clicks fields.
 */
package com.zentenia.minecraft.api;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.zentenia.minecraft.api.database.DatabaseHandler;
import com.zentenia.minecraft.api.date.format.DateInterval;
import com.zentenia.minecraft.api.mainclasses.ZenteNiaApi;
import com.zentenia.minecraft.api.mcitems.AnvilGUI;
import com.zentenia.minecraft.api.mcitems.InventoryUtil;
import com.zentenia.minecraft.api.mcitems.Skulls;
import com.zentenia.minecraft.api.placeholders.PrepareStringWithPlayeHolders;
import com.zentenia.minecraft.api.utils.HiddenStringUtils;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.*;
import standin.Runner;

/** ZenteNiaApi through the plug-in as the stand-in server loads it, then its rules. */
class ZenteNiaApiTest {
	/**
	 * A fixed UUID lets the assertions compare skull owners and the [UUID] placeholder against a
	 * known value.
	 */
	static final UUID STEVE_ID = UUID.fromString("00000000-0000-0000-0000-00000000abcd");
	static Runner r;
	static ZenteNiaApi api;
	static Player steve;

	@BeforeAll
	static void start() throws Exception {
		// The temporary directory is Runner's working area, and start comes before
		// ZenteNiaApi.instance is read on the lines below.
		r = new Runner(Files.createTempDirectory("zapi").toFile());
		r.start();
		// The join must come before Bukkit.getPlayer, which finds only online players.
		r.run("join Steve " + STEVE_ID);
		api = ZenteNiaApi.instance;
		steve = Bukkit.getPlayer(STEVE_ID);
		// Registered once under the api plugin, so each test can read the last click that was
		// recorded.
		Bukkit.getPluginManager().registerEvents(CLICKS, api);
	}

	@AfterAll
	static void stop() throws Exception {
		r.stop();
		// Checked after stop because the plugin prints this line while it is being disabled.
		assertTrue(r.output().stream().anyMatch(l -> l.contains("API is diabled!")));
		// Removes the folder that the H2 test creates for its database file.
		deleteTree(new File("plugins/ZenteNiaApiTest"));
		// File.delete removes a directory only when it is empty, so a plugins folder that still
		// holds other files stays.
		new File("plugins").delete(); // only if empty
	}

	static <T> T sync(Callable<T> c) throws Exception {
		// callSyncMethod queues c on the main thread, and get waits up to 10 seconds. A longer
		// wait fails the test with a TimeoutException, and an exception thrown inside c comes back
		// wrapped in an ExecutionException.
		return Bukkit.getScheduler().callSyncMethod(api, c).get(10, TimeUnit.SECONDS);
	}

	/** Waits until more than `before` output lines contain s (set-ups run on async tasks). */
	static void awaitCount(String s, long before) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 seconds in all. Passing in the count taken
		// before the call stops lines from earlier set-ups from satisfying the wait.
		for (int i = 0; i < 200 && count(s) <= before; i++) Thread.sleep(50);
		assertTrue(count(s) > before, "no new line: " + s);
	}

	static long count(String s) {
		// Counts matching lines, not occurrences, so a line that holds s twice counts once.
		return r.output().stream().filter(l -> l.contains(s)).count();
	}

	static void deleteTree(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion
		// there. Children go first because a directory is deleted only when empty.
		File[] kids = f.listFiles();
		if (kids != null) for (File k : kids) deleteTree(k);
		f.delete();
	}

	// Records every inventory click as seen after the API's click validation.
	static class Clicks implements Listener {
		/**
		 * Both fields are volatile because the listener writes them on the server thread and the
		 * test thread reads them after r.run.
		 */
		volatile Player valid;
		volatile boolean cancelled;

		/**
		 * MONITOR priority runs after the other listeners, so cancelled holds the final outcome of
		 * the API's handling of the click.
		 */
		@EventHandler(priority = EventPriority.MONITOR)
		public void on(InventoryClickEvent e) {
			// Holds the clicking player when the click counts as a valid click in a menu titled
			// "&6Menu", and null otherwise; the assertions in inventoryUtil check both cases.
			valid = new InventoryUtil().isInventoryClickEventValide(e, "&6Menu");
			cancelled = e.isCancelled();
		}
	}
	static final Clicks CLICKS = new Clicks();

	@Test // enabled, channel "zentenia:messaging" broadcasts what comes in
	void enableAndPluginMessage() {
		assertTrue(r.output().stream().anyMatch(l -> l.contains("API is enabled!")));
		// The ä checks that the UTF encoding survives the channel, and the ; and # check that the
		// text passes through unchanged.
		r.run("message zentenia:messaging Hello from the proxy: ä;#");
		// The chat line seen by the joined player shows that the broadcast reached online players.
		r.waitFor("[chat Steve] Hello from the proxy: ä;#", 5000);
	}

	/**
	 * A mutable ArrayList because the set-up methods take one; it is shared by both database
	 * tests.
	 */
	static final ArrayList<String> TABLES = new ArrayList<>(List.of(
			"CREATE TABLE IF NOT EXISTS ZApi_Test (ID INT AUTO_INCREMENT PRIMARY KEY, Name VARCHAR(40), Points BIGINT)"));

	static void useDatabase(DatabaseHandler db) throws Exception {
		// Clears the table first so the assertions see only the two rows inserted here.
		db.updateSqlStatement("DELETE FROM ZApi_Test");
		db.updateSqlStatement("INSERT INTO ZApi_Test (Name, Points) VALUES ('a', 1), ('b', 2)");
		db.updateSqlStatement("UPDATE ZApi_Test SET Points = 5 WHERE Name = 'b'");
		// Maps each Name to its Points. BIGINT comes back as Long, which is why the expected
		// values are 1L and 5L.
		assertEquals(Map.of("a", 1L, "b", 5L), db.selectListSqlStatement("SELECT Name, Points FROM ZApi_Test", "Name", "Points"));
		// With a single matching row, each listed column maps straight to its value.
		HashMap<String, Object> row = db.selectSqlStatement("SELECT Name, Points FROM ZApi_Test WHERE Name = 'a'", new ArrayList<>(List.of("Name", "Points")));
		assertEquals("a", row.get("Name"));
		// Read through Number so the check holds whatever boxed numeric type the driver returns.
		assertEquals(1L, ((Number) row.get("Points")).longValue());
	}

	@Test // local H2 set-up creates the tables; update, select and select-as-list
	void h2Database() throws Exception {
		DatabaseHandler db = api.getDatabaseHandler();
		// The count is taken before the set-up, so awaitCount waits for the line from this call
		// only.
		long before = count("Create tables for DB!");
		db.setUpH2DB("sa", "", TABLES, "ZenteNiaApiTest");
		awaitCount("Create tables for DB!", before);
		// The database file lands under the plugin folder named by the last argument of setUpH2DB.
		assertTrue(new File("plugins/ZenteNiaApiTest/database/LocalRewardProDB.mv.db").isFile());
		useDatabase(db);
		db.disconnect();
	}

	@Test // MySQL set-up against the local MariaDB, without SSL
	void mysqlDatabase() throws Exception {
		DatabaseHandler db = api.getDatabaseHandler();
		long before = count("Create tables for DB!");
		// The statements run in list order, so the drop removes any old table before the create.
		ArrayList<String> tables = new ArrayList<>(List.of("DROP TABLE IF EXISTS ZApi_Test", TABLES.get(0))); // in list order
		db.setUpMySQL("localhost", "3306", "umysql", "localhostUser", "password", false, tables);
		awaitCount("Create tables for DB!", before);
		useDatabase(db);
		// values as parameters; a column of two rows maps to its own values
		db.updateSqlStatement("INSERT INTO ZApi_Test (Name, Points) VALUES (?, ?)", "c'", 3);
		// ORDER BY Points yields 3 then 5, which fixes the list order as c', b.
		HashMap<String, Object> rows = db.selectSqlStatement("SELECT Name, Points FROM ZApi_Test WHERE Points > ? ORDER BY Points", new ArrayList<>(List.of("Name", "Points")), 2);
		// With two matching rows, each column maps to a list of its values instead of a single
		// value.
		assertEquals(List.of("c'", "b"), rows.get("Name"));
		assertEquals(List.of(3L, 5L), rows.get("Points"));
		// after a lost connection each statement runs again on a new one
		killConnection(db);
		db.updateSqlStatement("UPDATE ZApi_Test SET Points = ? WHERE Name = ?", 6, "a");
		killConnection(db);
		assertEquals(6L, db.selectListSqlStatement("SELECT Name, Points FROM ZApi_Test", "Name", "Points").get("a"));
		killConnection(db);
		assertEquals("b", db.selectSqlStatement("SELECT Name FROM ZApi_Test WHERE Points = 5", new ArrayList<>(List.of("Name"))).get("Name"));
		// The table is dropped at the end so the shared MySQL schema keeps nothing from the test.
		db.updateSqlStatement("DROP TABLE ZApi_Test");
		db.disconnect();

		// a set-up that fails (wrong password) leaves the API's other tasks alone
		CompletableFuture<Boolean> later = new CompletableFuture<>();
		// 120 ticks is 6 seconds at 20 ticks a second, which falls after the failing set-up. The
		// future completing shows that the scheduler still runs the API's tasks.
		Bukkit.getScheduler().runTaskLater(api, () -> later.complete(true), 120); // after the failure (4 s)
		api.getDatabaseHandler().setUpMySQL("localhost", "3306", "umysql", "localhostUser", "wrong", false, new ArrayList<>());
		assertTrue(later.get(10, TimeUnit.SECONDS));
	}

	static void killConnection(DatabaseHandler db) throws Exception {
		// Asks the server for the session id of the handler's own connection.
		Object id = db.selectSqlStatement("SELECT CONNECTION_ID() AS Id", new ArrayList<>(List.of("Id"))).get("Id");
		// A separate admin connection sends KILL, so the statement does not run on the connection
		// it ends.
		try (java.sql.Connection admin = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/umysql?useSSL=false", "localhostUser", "password")) {
			admin.createStatement().execute("KILL " + id);
		}
	}

	@Test // the newest version (highest id) from the address set by zentenia.updateUrl
	void updateCheck() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the URL below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		List<String> asked = new CopyOnWriteArrayList<>();
		server.createContext("/v2/resources/", ex -> {
			asked.add(ex.getRequestURI().toString());
			// The ids are 3, 7 and 5. The highest id, 7, is named 1.2, while 9.9 is the highest
			// name, so the check must choose by id to get 1.2.
			byte[] body = "[{\"id\":3,\"name\":\"1.1\"},{\"id\":7,\"name\":\"1.2\"},{\"id\":5,\"name\":\"9.9\"}]".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			System.setProperty("zentenia.updateUrl", "http://localhost:" + server.getAddress().getPort() + "/v2/resources/");
			// 1.1 differs from the newest version, 1.2, so an update is needed; 1.2 itself needs
			// none.
			assertTrue(api.getCheckUpdate("1.1", "42").isUpdateNeed());
			assertFalse(api.getCheckUpdate("1.2", "42").isUpdateNeed());
			// The first request shows the resource id 42 and the versions?sort=-name suffix added
			// to the base URL.
			assertEquals("/v2/resources/42/versions?sort=-name", asked.get(0));
			// Nothing listens on port 1, so the request fails and the check reports no update
			// instead of throwing.
			System.setProperty("zentenia.updateUrl", "http://localhost:1/"); // nobody answers: no update
			assertFalse(api.getCheckUpdate("1.0", "42").isUpdateNeed());
		} finally {
			// Cleared in finally so the property never leaks into later tests, even when an
			// assertion fails.
			System.clearProperty("zentenia.updateUrl");
			server.stop(0);
		}
	}

	@Test // sizes at the row edges, item naming, click validation by title
	void inventoryUtil() throws Exception {
		InventoryUtil util = api.getInventoryUtil();
		// Each pair is a highest slot and the expected size, rounded up to whole rows of 9: slot 9
		// needs a second row, giving 18, and slot 53 fits in 54.
		int[][] sizes = {{0, 9}, {8, 9}, {9, 18}, {17, 18}, {18, 27}, {26, 27}, {27, 36}, {35, 36}, {36, 45}, {44, 45}, {45, 54}, {53, 54}};
		for (int[] s : sizes) assertEquals(s[1], util.getDefaultInventory(s[0], "&6Menu").getSize(), "highest slot " + s[0]);
		ItemStack paper = new ItemStack(Material.PAPER);
		// getItemStackWithName changes and returns the same stack, and translates & codes to §
		// codes.
		assertSame(paper, util.getItemStackWithName(paper, "&aPaper"));
		assertEquals("§aPaper", paper.getItemMeta().getDisplayName());

		sync(() -> { Inventory inv = util.getDefaultInventory(8, "&6Menu"); inv.setItem(0, paper); return steve.openInventory(inv); });
		r.run("click Steve 0");
		// A click on the item in the "&6Menu" inventory counts as valid, and the click is
		// cancelled.
		assertSame(steve, CLICKS.valid);
		assertTrue(CLICKS.cancelled);
		// Slot 4 is empty, so this click is not valid.
		r.run("click Steve 4"); // empty slot of the menu
		assertNull(CLICKS.valid);

		// The title differs from "&6Menu", so clicks here are neither valid nor cancelled.
		sync(() -> { Inventory inv = Bukkit.createInventory(null, 9, "Other"); inv.setItem(0, paper.clone()); return steve.openInventory(inv); });
		r.run("click Steve 0"); // a click outside its menu is left alone
		assertNull(CLICKS.valid);
		assertFalse(CLICKS.cancelled);
		// Closing the inventory leaves the player with no open menu for the following tests.
		sync(() -> { steve.closeInventory(); return null; });
	}

	@Test // & colours and [Player]/[UUID]; chat and console commands
	void textFormatting() throws Exception {
		PrepareStringWithPlayeHolders p = new PrepareStringWithPlayeHolders(steve, "&aHi [Player] [UUID]");
		// & becomes §, [Player] becomes the name and [UUID] becomes the id.
		assertEquals("§aHi Steve " + STEVE_ID, p.getFormattedMessage());
		// Without a player, the placeholders stay as they are.
		assertEquals("Hi [Player]", new PrepareStringWithPlayeHolders("Hi [Player]").getFormattedMessage());
		sync(() -> { p.sendChatMessage(); new PrepareStringWithPlayeHolders(steve, new ArrayList<>(List.of("eco give [Player] 800"))).executeConsoleCommands(); return null; });
		r.waitFor("Hi Steve " + STEVE_ID, 5000);
		// The console command gets its placeholder replaced before it is dispatched.
		r.waitFor("[dispatch] eco give Steve 800", 5000);
	}

	@Test // DateString's units; units left out of the text fold into the next smaller one
	void dateString() {
		long s = DateInterval.configMillisecondsSeconds();
		// 61 s shown as minutes and seconds is 1 m and 1 s.
		assertEquals("1 m 1 s", api.getDateStringUtils("%minutes m %seconds s", 61 * s, 0).getDateString());
		long all = new DateInterval(1, 1, 1, 1, 1, 1, 1).getMilliseconds();
		// A year is 365 days and a month 30 days. The week plus the day make 8 days, and the hour,
		// minute and second make 3661 s.
		assertEquals(DateInterval.configMillisecondsYear() + DateInterval.configMillisecondsMonth() + 8 * 86400 * s + 3661 * s, all);
		// The extra 500 ms is below the smallest unit and is dropped, so every unit shows 1.
		assertEquals("1 y 1 mo 1 w 1 d 1 h 1 m 1 s", api.getDateStringUtils("%years y %months mo %weeks w %days d %hours h %minutes m %seconds s", all + 500, 0).getDateString());
		// 90061 s is 86400 (1 d) + 3600 (1 h) + 61 s. Minutes are missing from the text, so the 1
		// minute folds into seconds: 60 + 1 = 61.
		assertEquals("1 d 1 h 61 s", api.getDateStringUtils("%days d %hours h %seconds s", 90061 * s, 0).getDateString());
		// 999 ms is under one second, so both units show 0.
		assertEquals("0 h 0 s", api.getDateStringUtils("%hours h %seconds s", 999, 0).getDateString());
	}

	@Test // heads for a player, a UUID and a Skulls constant
	void playerSkulls() {
		// 1165 is at least 1130, so the item is PLAYER_HEAD.
		ItemStack own = api.getPlayerSkulls(steve, "&eHead", 1165);
		assertEquals(Material.PLAYER_HEAD, own.getType());
		assertEquals("§eHead", own.getItemMeta().getDisplayName());
		assertEquals(STEVE_ID, ((SkullMeta) own.getItemMeta()).getOwningPlayer().getUniqueId());
		assertEquals(STEVE_ID, ((SkullMeta) api.getPlayerSkulls(STEVE_ID, "x", 1165).getItemMeta()).getOwningPlayer().getUniqueId());
		// The Skulls overload only names the head, so it has no owning player.
		ItemStack plain = api.getPlayerSkulls(Skulls.PRESENT, "&cGift", 1165);
		assertEquals(Material.PLAYER_HEAD, plain.getType());
		assertNull(((SkullMeta) plain.getItemMeta()).getOwningPlayer());
	}

	@Test // hidden text round-trips, is invisible, and is found inside a lore line
	void hiddenStrings() {
		HiddenStringUtils h = api.getHidenStringUtils();
		// The texts cover plain ASCII, separators, multi-byte UTF-8 characters and the empty
		// string, where only the start and end sequences remain.
		for (String text : List.of("RewardProPluginSaveInformation#2024-01-31", "vip::3600::say hi;give [Player] 1", "ä€😀", "")) {
			String hidden = h.encodeString(text);
			// Stripping every § and the character after it leaves nothing, so no visible character
			// remains.
			assertEquals("", hidden.replaceAll("§.", ""));
			assertTrue(h.hasHiddenString("§7Page " + hidden + " §8x"));
			assertEquals(text, h.extractHiddenString("§7Page " + hidden + " §8x"));
		}
		// A start sequence with no end sequence after it does not count as a hidden string.
		assertFalse(h.hasHiddenString("§8Visible §r§k§r only"));
		assertFalse(h.hasHiddenString(null));
		assertNull(h.extractHiddenString("§8Visible"));
	}

	@Test // the anvil hands clicks with the item's name to the handler and goes when done or closed
	void anvil() throws Exception {
		List<String> got = new CopyOnWriteArrayList<>();
		sync(() -> {
			AnvilGUI gui = new AnvilGUI(steve, e -> {
				got.add(e.getSlot() + "=" + e.getText());
				if (e.getSlot() == AnvilGUI.AnvilSlot.OUTPUT && e.hasText()) e.setWillDestroy(true);
			});
			// setSlot must come before setSlotName, which names only an item already in the slot.
			gui.setSlot(AnvilGUI.AnvilSlot.INPUT_LEFT, new ItemStack(Material.PAPER));
			gui.setSlotName(AnvilGUI.AnvilSlot.INPUT_LEFT, "Present Man");
			gui.setTitle("Rename");
			gui.open();
			return null;
		});
		// Waits until the anvil shows with the title set above.
		r.waitFor("[open Steve] \"Rename\"", 5000);
		r.run("click Steve 0");
		// The text is the display name set on the left input.
		assertEquals(List.of("INPUT_LEFT=Present Man"), got);
		// The anvil's listener cancels every click inside it.
		assertTrue(CLICKS.cancelled);
		r.run("anvil Steve &aBob"); // names the result slot and clicks it
		// The & code is translated because colorRename is true unless it is turned off.
		assertEquals("OUTPUT=§aBob", got.get(1));
		// setWillDestroy in the handler makes the listener close the player's inventory.
		r.waitFor("[close Steve]", 5000);
		// No AnvilListener is left registered after the GUI is destroyed.
		assertEquals(0, anvilListeners());

		// A second GUI is opened and then closed without any click, which checks that the close
		// event alone drops its listener.
		sync(() -> { AnvilGUI gui = new AnvilGUI(steve, e -> got.add("late")); gui.setColorRename(false); gui.open(); return null; });
		assertEquals(1, anvilListeners());
		sync(() -> { steve.closeInventory(); return null; });
		assertEquals(0, anvilListeners());
	}

	static long anvilListeners() {
		// The handler list is shared by every InventoryClickEvent listener, so this filters it
		// down to anvil listeners only.
		return Arrays.stream(InventoryClickEvent.getHandlerList().getRegisteredListeners())
				.filter(l -> l.getListener() instanceof AnvilGUI.AnvilListener).count();
	}
}
