/*
 * Checks the plugin's HTTP API on a port picked at start. A loaded player's first and last join
 * come back as JSON, and requests without a valid player or key get an empty object. After enough
 * requests without the right key, the API shuts itself down. One server serves the single test and
 * is stopped afterwards.
 */
package com.zentenia.minecraft.rewardpro;

import static org.junit.jupiter.api.Assertions.*;

import com.zentenia.minecraft.rewardpro.model.RewardProPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.*;

/** The web API on a free local port. */
class WebApiTest {
    static TestServer s;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        // Opening and closing a socket on port 0 finds a port that is free at this moment; the API
        // is then configured to listen on it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        s = new TestServer(Map.of("config.yml", "Function:\n  CheckUpdate: false\n  RESTfulAPI:\n    Enable: true\n"
                + "    APIKey: key-1\n    APIPassword: pass-1\n    Port: " + port + "\n"));
    }

    @AfterAll
    static void stop() {
        s.r.stop();
    }

    static String get(String key, String uuid) throws IOException {
        // Always sends the right password, so only the key and the UUID vary.
        return get("?apiKey=" + key + "&apiPassword=pass-1&playerUUID=" + uuid);
    }

    static String get(String query) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/rewardpro" + query).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        // getInputStream throws IOException on a refused connection or an error status, and the
        // last checks rely on that.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void answersPlayerDataAndStopsAfterTheSixthWrongKey() throws Exception {
        RewardProPlayer wendy = s.join("Wendy");
        String uuid = TestServer.uuid("Wendy").toString();
        String json = get("key-1", uuid);
        assertTrue(json.contains("\"FirstJoin\":" + wendy.getFirstJoin()), json);
        assertTrue(json.contains("\"LastJoin\":" + wendy.getLastJoin()), json);

        // a player who isn't online, a request without parameters or without a key: an empty answer
        assertEquals("{}", get("key-1", TestServer.uuid("Nobody").toString()));
        assertEquals("{}", get(""));
        assertEquals("{}", get("?apiPassword=pass-1&playerUUID=" + uuid));
        // Three requests with a wrong key still get an answer.
        for (int i = 0; i < 3; i++) assertEquals("{}", get("wrong", uuid));
        // Counting the two keyless requests above, this is the sixth request without the right
        // key. It may fail if the API closes before answering.
        try {
            get("wrong", uuid);
        } catch (IOException expected) {
            // the server may stop before it answers
        }
        s.r.waitFor("Stop API for Security Reasons!", 5000);
        // Once the API has stopped, even the right key gets no connection.
        assertThrows(IOException.class, () -> get("key-1", uuid));
    }
}
