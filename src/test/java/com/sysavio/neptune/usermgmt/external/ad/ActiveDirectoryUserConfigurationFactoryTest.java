package com.sysavio.neptune.usermgmt.external.ad;

import static org.junit.Assert.*;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.stubs.ActiveDirectory;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActiveDirectoryUserConfigurationFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActiveDirectory directory;

    @Before
    public void startDirectory() throws Exception {
        directory = new ActiveDirectory(0, Map.of("alice@example.com", "secret"));
        directory.start();
        System.setProperty("neptune.config.dir", folder.getRoot().getPath());
    }

    @After
    public void stopDirectory() {
        directory.stop();
        System.clearProperty("neptune.config.dir");
    }

    @Test
    public void authenticatesAgainstConfiguredDirectory() throws Exception {
        Files.writeString(new File(folder.getRoot(), "ActiveDirectory.properties").toPath(),
                "url=ldap://127.0.0.1:" + directory.getPort() + "\ndomain=example.com\ncreateInternalUserAllowed=true\n");
        ActiveDirectoryUserConfigurationFactory factory = new ActiveDirectoryUserConfigurationFactory();
        assertEquals(UserConfigurationMode.Hybrid, factory.getUserConfigurationMode());
        assertTrue(factory.allowCreateInternalUser());
        IUserAuthenticationService service = factory.createUserAuthenticationService();
        assertTrue(service.authenticate("alice", "secret"));
        assertFalse(service.authenticate("alice", "wrong"));
        assertFalse(service.authenticate("alice", ""));
    }

    @Test
    public void buildsWithoutConfigurationFile() {
        assertFalse(new ActiveDirectoryUserConfigurationFactory().allowCreateInternalUser());
    }
}
