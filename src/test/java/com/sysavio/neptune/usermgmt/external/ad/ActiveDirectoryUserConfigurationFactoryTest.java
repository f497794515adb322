/*
 * Points the configuration directory at a temporary folder and writes ActiveDirectory.properties
 * there. It checks that the factory reports Hybrid mode, reads createInternalUserAllowed, and
 * gives an authentication service that binds against the stub directory. The system property is
 * cleared after each test, so later tests see the default directory again.
 */
package com.sysavio.neptune.usermgmt.external.ad;

import static org.junit.Assert.*;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.stubs.ActiveDirectory;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;

import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActiveDirectoryUserConfigurationFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearConfigurationDirectory() {
		System.clearProperty("neptune.config.dir");
	}

	@Test
	public void authenticatesAgainstConfiguredDirectory() throws Exception {
		// Port 0 lets the stub take a free port, which getPort then reads back for the url entry.
		ActiveDirectory directory = new ActiveDirectory(0, Map.of("alice@example.com", "secret"));
		directory.start();
		try {
			Files.writeString(folder.newFile("ActiveDirectory.properties").toPath(),
					"url=ldap://127.0.0.1:" + directory.getPort() + "\ndomain=example.com\ncreateInternalUserAllowed=true\n");
			System.setProperty("neptune.config.dir", folder.getRoot().getPath());
			ActiveDirectoryUserConfigurationFactory factory = new ActiveDirectoryUserConfigurationFactory();
			assertEquals(UserConfigurationMode.Hybrid, factory.getUserConfigurationMode());
			assertTrue(factory.allowCreateInternalUser());
			IUserAuthenticationService service = factory.createUserAuthenticationService();
			assertTrue(service.authenticate("alice", "secret"));
			assertFalse(service.authenticate("alice", "wrong"));
			// The service refuses the empty password before any bind, since the stub would take
			// such a bind as anonymous and let it succeed.
			assertFalse(service.authenticate("alice", ""));
		} finally {
			directory.stop();
		}
	}

	@Test
	public void buildsWithoutConfigurationFile() {
		System.setProperty("neptune.config.dir", folder.getRoot().getPath());
		// With no properties file in the folder, the factory still builds and does not allow
		// internal users.
		assertFalse(new ActiveDirectoryUserConfigurationFactory().allowCreateInternalUser());
	}
}
