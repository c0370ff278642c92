/*
 * Runs an embedded JDK HttpServer on the static port that serves player JSON under /rewardpro.
 * Each request's query string is parsed into parameters. Valid apiKey and apiPassword values get
 * the JSON for playerUUID, and anything else gets "{}" and raises a failure counter. After more
 * than five failures the server stops itself. requestProcessor, server and the counter are static,
 * so the constructor must run before any request arrives, and stopServer acts on the one shared
 * server.
 */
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

public class WebServer {

    public static final String RED_COLOR = "\u001B[31m";
    /**
     * port is read only when the constructor runs, so a change after that has no effect on a
     * running server.
     */
    public static int port = 4578;
    private static ApiRequestProcessor requestProcessor = null;
    /**
     * Failures are counted across all clients and requests, not per address.
     */
    private static int wrongKeyAttempts = 0;
    private static HttpServer server;

    public WebServer(ApiRequestProcessor requestProcessor) throws IOException {
        WebServer.requestProcessor = requestProcessor;
        RewardPro.instance.getLogger().log(Level.INFO, "Setup WebServer");
        // A backlog of 0 lets the system choose its default queue length.
        server = HttpServer.create(new InetSocketAddress(port), 0);
        // HttpServer matches contexts by path prefix, so paths such as /rewardpro/x also reach
        // this handler.
        server.createContext("/rewardpro", new RequestHandler());
        // No executor is set, so requests are handled on the thread that start() creates.
        server.start();
    }

    static class RequestHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            RewardPro.instance.getLogger().log(Level.FINE, "Receive API request.");
            // A request with no query string gets an empty parameter map.
            Map<String,String> params = parseQuery(exchange.getRequestURI().getQuery());
            String jsonResponse = "{}";
            // A missing apiKey or apiPassword parameter is null and counts as a wrong attempt.
            if(requestProcessor.checkCredentials(params.get("apiKey"), params.get("apiPassword"))){
                try {
                    // Only SQLException is caught here, and in that case the reply stays "{}".
                    jsonResponse = requestProcessor.buildPlayerJson(params.get("playerUUID")).toJSONString();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                // shut the API down after too many failed logins
                wrongKeyAttempts++;
                // Failures 1 to 5 just return "{}"; the sixth makes the counter 6 and stops the
                // server, which waits up to one second for open exchanges.
                if(wrongKeyAttempts > 5){
                    RewardPro.instance.getLogger().log(Level.WARNING, RED_COLOR + "Stop API for Security Reasons! APIKey was wrongly entered several times!");
                    server.stop(1);
                }
            }

            // The status is 200 in every case, including bad credentials and unknown players.
            exchange.sendResponseHeaders(200, jsonResponse.length());
            OutputStream os = exchange.getResponseBody();
            os.write(jsonResponse.getBytes());
            os.close();
        }
    }

    /**
     * Splits the query on "&" and then "=": "a=b" maps a to b, "flag" maps flag to "", "a=b=c"
     * keeps only b, and a repeated key keeps its last value.
     */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        if (query == null) return result;
        for (String param : query.split("&")) {
            String[] pair = param.split("=");
            if (pair.length > 1) {
                result.put(pair[0], pair[1]);
            }else{
                result.put(pair[0], "");
            }
        }
        return result;
    }

    /**
     * Does nothing if the server was never created, so it can be called when the API never
     * started.
     */
    public static void stopServer(){
        if(server != null){
            server.stop(1);
        }
    }
}
