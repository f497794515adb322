package com.ericsson.neptune.jaas;

/**
 * Interface describing behavior of the service responsible for the JBoss JAAS security cache.
 */
public interface IJBossJAASService {
	/**
	 * Flushes the JAAS authentication cache.
	 */
	void flushCache();
}
