/* Stand-in: the management interface of the JBoss host's JAAS security manager. */
package com.sysavio.neptune.stubs;

public interface JaasSecurityManagerMBean {
	void flushAuthenticationCache(String securityDomain);
}
