package net.belsavia.ehelpdesk.stubs.sso;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a KeyShield server, for trying the "keyshield" single sign-on type on this machine.
 * It answers only the user lookup the KeyShield client library makes,
 * GET /api/user?ip={client address}&amp;apiKey={key}: the user name signed in at that address as
 * plain text, an empty body when nobody is, 403 for a wrong API key. The users are given at start
 * as address=user pairs; the address * stands for every other address.
 *
 * Start: java -cp stubs/sso-servers/target/classes net.belsavia.ehelpdesk.stubs.sso.KeyShieldServer 8082 secret '*'=admin
 * (port, API key, address=user ...) and set sso.keyshield.serverUrl=http://localhost:8082, sso.keyshield.apiKey=secret.
 */
public class KeyShieldServer {

    private final HttpServer server;
    private final String apiKey;
    private final Map<String, String> usersByAddress;

    public KeyShieldServer(int port, String apiKey, Map<String, String> usersByAddress) throws IOException {
        this.apiKey = apiKey;
        this.usersByAddress = usersByAddress;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/user", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = CasServer.query(exchange);
                if (!KeyShieldServer.this.apiKey.equals(query.get("apiKey"))) {
                    CasServer.send(exchange, 403, "text/plain", "");
                    return;
                }
                String user = KeyShieldServer.this.usersByAddress.get(query.get("ip"));
                if (user == null) {
                    user = KeyShieldServer.this.usersByAddress.get("*");
                }
                CasServer.send(exchange, 200, "text/plain", user == null ? "" : user);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        String apiKey = args.length > 1 ? args[1] : "secret";
        Map<String, String> users = new HashMap<String, String>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            users.put(pair[0], pair[1]);
        }
        if (users.isEmpty()) {
            users.put("*", "admin");
        }
        KeyShieldServer server = new KeyShieldServer(port, apiKey, users);
        server.start();
        System.out.println("KeyShield server http://localhost:" + server.getPort() + " API key " + apiKey + " users " + users);
        Thread.currentThread().join();
    }
}
