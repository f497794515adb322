/*
 * Runs one local Hazelcast member and the stub JAAS MBean, then starts the service for domain web.
 * It publishes messages until web's principals are gone, and checks that domain other is untouched
 * and that destroy stops the member.
 */
package com.ericsson.neptune.jaas;

import static org.junit.Assert.*;

import com.ericsson.neptune.clustermgmt.service.ClusterConfigurationService;
import com.sysavio.neptune.stubs.JaasSecurityManager;

import java.util.Set;

import org.junit.Test;

public class JBossJAASServiceTest {

	@Test
	public void messageFlushesDomainCacheAcrossCluster() throws Exception {
		JaasSecurityManager securityManager = new JaasSecurityManager();
		securityManager.start();
		securityManager.addPrincipal("web", "alice");
		securityManager.addPrincipal("other", "bob");
		ClusterConfigurationService cluster = new ClusterConfigurationService();
		cluster.create();
		try {
			new JBossJAASService(cluster, "web").create();
			// a message published while the listener registers may be lost
			for (int i = 0; i < 50 && !securityManager.getPrincipals("web").isEmpty(); i++) {
				// Up to 50 tries, 100 ms apart, allow about five seconds before the assertion
				// fails.
				cluster.getHazelcastInstance().getTopic(UserPrincipalMessage.TOPIC).publish(new UserPrincipalMessage());
				Thread.sleep(100);
			}
			assertEquals(Set.of(), securityManager.getPrincipals("web"));
			assertEquals(Set.of("bob"), securityManager.getPrincipals("other"));
		} finally {
			cluster.destroy();
			securityManager.stop();
		}
		// The instance reference is still held after shutdown, so its lifecycle can report that it
		// is no longer running.
		assertFalse(cluster.getHazelcastInstance().getLifecycleService().isRunning());
	}
}
