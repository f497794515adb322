/*
 * Runs one Hazelcast member for the application. create starts the member, getHazelcastInstance
 * hands it to services such as the JAAS cache flusher, and destroy shuts it down. The getter gives
 * null until create has run.
 */
package com.ericsson.neptune.clustermgmt.service;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

/**
 * Cluster service running a Hazelcast member configured by <code>-Dhazelcast.config</code>, else hazelcast.xml.
 */
public class ClusterConfigurationService implements IClusterConfigurationService {

	private HazelcastInstance hazelcastInstance;

	@Override
	public void create() throws Exception {
		// Each call starts a new member, so a second create leaves the first one running and drops
		// the only reference to it.
		hazelcastInstance = Hazelcast.newHazelcastInstance(null);
	}

	@Override
	public void destroy() {
		// destroy needs create to have run first, since the field is null until then.
		hazelcastInstance.getLifecycleService().shutdown();
	}

	@Override
	public HazelcastInstance getHazelcastInstance() {
		return hazelcastInstance;
	}
}
