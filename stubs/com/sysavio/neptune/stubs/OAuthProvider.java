/* Stand-in: a plain OAuth sign-in provider and the page it protects, on loopback; no real sign-in service. */
package com.sysavio.neptune.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the protected page, the login page, the login action and the logout; the session cookie holds the access token.
 */
public class OAuthProvider {

    private final HttpServer server;
    private final String page;
    private final Map<String, String> users;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public OAuthProvider(int port, String page, Map<String, String> users) throws IOException {
        this.page = page;
        this.users = users;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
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

    private void handle(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? "" : cookie.replaceAll(".*SID=\"?([^;\"]*).*", "$1");
        String location = null;
        int status = 200;
        if (path.equals("/provider/login.do")) {
            String password = query.get("j_password");
            if (password != null && password.equals(users.get(query.get("j_username")))) {
                session = UUID.randomUUID().toString();
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session + "; Path=/");
                location = base + page + "?access_token=" + session;
            } else {
                location = base + "/provider/login?error";
            }
        } else if (query.containsKey("logoutsrc")) {
            sessions.remove(session);
            location = base + "/provider/login";
        } else if (path.equals(page)) {
            String token = query.get("access_token");
            if (token != null && sessions.contains(token)) {
                exchange.getResponseHeaders().add("Set-Cookie", "SID=" + token + "; Path=/");
            } else if (!sessions.contains(session)) {
                location = base + "/provider/login";
            }
        } else if (!path.equals("/provider/login")) {
            status = 404;
        }
        if (location != null) {
            exchange.getResponseHeaders().add("Location", location);
            status = 302;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
