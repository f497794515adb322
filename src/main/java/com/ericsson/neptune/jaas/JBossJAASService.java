/*
 * Connects the cluster to the local JBoss security layer. create subscribes a
 * UserPrincipalMessageListener, built around this service, to the topic named by
 * UserPrincipalMessage.TOPIC. flushCache asks the platform MBean server to flush the
 * authentication cache of the one security domain fixed at construction. create reads the live
 * Hazelcast instance, so the cluster service's create must have run before it.
 */
package com.ericsson.neptune.jaas;

import com.ericsson.neptune.clustermgmt.service.IClusterConfigurationService;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Flushes the JAAS authentication cache of a JBoss security domain on each {@link UserPrincipalMessage} of the cluster.
 */
public class JBossJAASService implements IJBossJAASService {

	private static final Logger logger = Logger.getLogger(JBossJAASService.class);

	private final IClusterConfigurationService clusterConfigurationService;
	private final String securityDomain;

	public JBossJAASService(IClusterConfigurationService clusterConfigurationService, String securityDomain) {
		this.clusterConfigurationService = clusterConfigurationService;
		this.securityDomain = securityDomain;
	}

	/** Listens to the {@link UserPrincipalMessage} topic of the cluster. */
	public void create() {
		clusterConfigurationService.getHazelcastInstance().<UserPrincipalMessage>getTopic(UserPrincipalMessage.TOPIC)
				.addMessageListener(new UserPrincipalMessageListener(this));
	}

	@Override
	public void flushCache() {
		try {
			// The operation is found by its name and its single String signature, so the MBean
			// registered under this name must offer flushAuthenticationCache(String).
			ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("jboss.security:service=JaasSecurityManager"),
					"flushAuthenticationCache", new Object[] {securityDomain}, new String[] {String.class.getName()});
		} catch (Exception e) {
			// Every exception, including the case where no MBean is registered under that name, is
			// only logged, so flushCache never throws to its caller.
			logger.error("Could not flush the JAAS cache of " + securityDomain, e);
		}
	}
}
