/* Stand-in: a plain OAuth sign-in provider and the page it protects, on 127.0.0.1; the session cookie holds the access token. */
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
		boolean login = path.equals("/provider/login.do");
		Map<String, String> query = new HashMap<>();
		String raw = login ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery();
		for (String pair : String.valueOf(raw).split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
		}
		String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
		String session = query.getOrDefault("access_token", cookie.replaceAll(".*SID=([^;]*).*", "$1"));
		String location = null;
		if (login) {
			location = base + "/provider/login?error";
			// A login post without j_password throws here, before any response is sent.
			if (query.get("j_password").equals(users.get(query.get("j_username")))) {
				session = UUID.randomUUID().toString();
				sessions.add(session);
				// The token goes back in the query string of the redirect, whereas the OAuth 2.0
				// implicit grant returns it in the URI fragment.
				location = base + page + "?access_token=" + session;
			}
		} else if (query.containsKey("logoutsrc")) {
			sessions.remove(session);
			location = base + "/provider/login";
		} else if (path.equals(page) && !sessions.contains(session)) {
			location = base + "/provider/login";
		}
		if (sessions.contains(session)) {
			exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session + "; Path=/");
		}
		if (location != null) {
			exchange.getResponseHeaders().add("Location", location);
		}
		exchange.sendResponseHeaders(location == null ? 200 : 302, -1);
		exchange.close();
	}
}
