/*
 * Drives the static OAuthHandler against the stub provider on a free local port, once with the
 * right password and once with a wrong one. Each test calls initialize before anything else. Every
 * test instance starts its own provider, which is stopped after the test.
 */
package com.sysavio.neptune.util;

import static org.junit.Assert.*;

import com.sysavio.neptune.stubs.OAuthProvider;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Test;

public class OAuthHandlerTest {

	private final OAuthProvider provider;

	public OAuthHandlerTest() throws Exception {
		provider = new OAuthProvider(0, "/app/", Map.of("alice", "secret"));
		provider.start();
	}

	@After
	public void stopProvider() {
		provider.stop();
	}

	@Test
	public void logsInWithTokenAndLogsOut() throws Exception {
		OAuthHandler.initialize("http://127.0.0.1:" + provider.getPort(), "alice", "secret", "/app/");
		// The JVM-wide default HTTPS socket factory is captured so the test can check that login
		// leaves it unchanged.
		SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		assertSame(OAuthHandler.getManager(), OAuthHandler.login());
		assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
		assertTrue(OAuthHandler.isUserLoggedIn("alice", "secret"));
		assertFalse(OAuthHandler.isUserLoggedIn("alice", "other"));
		// The stub's tokens are random UUID strings, which are 36 characters long.
		assertEquals(36, OAuthHandler.getAccessToken().length());
		OAuthHandler.logout();
		assertFalse(OAuthHandler.isLoggedIn());
	}

	@Test
	public void refusesWrongPassword() throws Exception {
		OAuthHandler.initialize("http://127.0.0.1:" + provider.getPort(), "alice", "wrong", "/app/");
		assertThrows(Exception.class, OAuthHandler::login);
		// A failed login throws and leaves neither a login state nor a token behind.
		assertFalse(OAuthHandler.isLoggedIn());
		assertNull(OAuthHandler.getAccessToken());
	}
}
