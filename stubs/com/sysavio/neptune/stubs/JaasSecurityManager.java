/* Stand-in: the JBoss host's JAAS security manager, a plain MBean keeping the authenticated principals of each domain. */
package com.sysavio.neptune.stubs;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;

/**
 * Registers on the platform MBean server; flushing a domain removes its principal set, so
 * getPrincipals returns empty.
 */
public class JaasSecurityManager implements JaasSecurityManagerMBean {

	private static final String NAME = "jboss.security:service=JaasSecurityManager";

	private final Map<String, Set<String>> principals = new ConcurrentHashMap<>();

	public void start() throws Exception {
		ManagementFactory.getPlatformMBeanServer().registerMBean(this, new ObjectName(NAME));
	}

	public void stop() throws Exception {
		ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(NAME));
	}

	public void addPrincipal(String securityDomain, String principal) {
		principals.computeIfAbsent(securityDomain, domain -> ConcurrentHashMap.newKeySet()).add(principal);
	}

	public Set<String> getPrincipals(String securityDomain) {
		return principals.getOrDefault(securityDomain, Set.of());
	}

	@Override
	public void flushAuthenticationCache(String securityDomain) {
		principals.remove(securityDomain);
	}
}
