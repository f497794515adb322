package com.sysavio.neptune.util;

import static org.junit.Assert.*;

import com.sysavio.neptune.stubs.OAuthProvider;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OAuthHandlerTest {

    private OAuthProvider provider;
    private String url;

    @Before
    public void startProvider() throws Exception {
        provider = new OAuthProvider(0, "/app/", Map.of("alice", "secret"));
        provider.start();
        url = "http://127.0.0.1:" + provider.getPort();
    }

    @After
    public void stopProvider() {
        provider.stop();
    }

    @Test
    public void logsInWithTokenAndLogsOut() throws Exception {
        OAuthHandler.initialize(url, "alice", "secret", "/app/");
        assertSame(OAuthHandler.getManager(), OAuthHandler.login());
        assertTrue(OAuthHandler.isLoggedIn());
        assertTrue(OAuthHandler.isUserLoggedIn("alice", "secret"));
        assertFalse(OAuthHandler.isUserLoggedIn("alice", "other"));
        assertEquals(36, OAuthHandler.getAccessToken().length());
        OAuthHandler.logout();
        assertFalse(OAuthHandler.isLoggedIn());
    }

    @Test
    public void refusesWrongPassword() throws Exception {
        OAuthHandler.initialize(url, "alice", "wrong", "/app/");
        try {
            OAuthHandler.login();
            fail("login with a wrong password succeeded");
        } catch (Exception expected) {
        }
        assertFalse(OAuthHandler.isLoggedIn());
        assertNull(OAuthHandler.getAccessToken());
    }
}
