package com.zentenia.minecraft.rewardpro.webapi;

import com.zentenia.minecraft.rewardpro.mainclasses.RewardPro;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Small HTTP server for the API; its state is static, so only one instance is active at a time.
 */
public class WebServer {

    public static final String RED_COLOR = "\u001B[31m";
    public static int port = 4578;
    private static ApiRequestProcessor webHook = null;
    private static int wrongKeyAttempts = 0;
    private static HttpServer server;

    public WebServer(ApiRequestProcessor webHook) throws IOException {
        WebServer.webHook = webHook;
        RewardPro.instance.getLogger().log(Level.INFO, "Setup WebServer");
        // Binds to all interfaces on the configured port; the backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/rewardpro", new RequestHandler());
        server.start();
    }

    static class RequestHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange t) throws IOException {
            RewardPro.instance.getLogger().log(Level.FINE, "Receive API request.");
            // A request with no query string gets an empty parameter map.
            Map<String,String> parms = parseQuery(t.getRequestURI().getQuery());
            String jsonRespons = "{}";
            // A missing apiKey or apiPassword parameter is null and counts as a wrong attempt.
            if(webHook.checkCredentials(parms.get("apiKey"), parms.get("apiPassword"))){
                try {
                    jsonRespons = webHook.buildPlayerJson(parms.get("playerUUID").toString()).toJSONString();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                // shut the API down after too many failed logins
                wrongKeyAttempts++;
                // The counter is never reset, so the sixth failed attempt since start stops the
                // server, even if valid requests came in between.
                if(wrongKeyAttempts > 5){
                    RewardPro.instance.getLogger().log(Level.WARNING, RED_COLOR + "Stop API for Security Reasons! APIKey was wrongly entered several times!");
                    server.stop(1);
                }
            }

            // The length is counted in chars, which equals the byte count only when getBytes
            // yields one byte per char.
            t.sendResponseHeaders(200, jsonRespons.length());
            OutputStream os = t.getResponseBody();
            os.write(jsonRespons.getBytes());
            os.close();
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        if (query == null) return result;
        for (String param : query.split("&")) {
            // Splitting on "=" keeps only the part up to the next "="; "a=b=c" stores "b".
            String[] pair = param.split("=");
            if (pair.length > 1) {
                result.put(pair[0], pair[1]);
            }else{
                // A parameter with no value is stored as an empty string.
                result.put(pair[0], "");
            }
        }
        return result;
    }

    public static void stopServer(){
        if(server != null){
            server.stop(1);
        }
    }
}
