package com.ericsson.neptune.clustermgmt.service;

import com.hazelcast.core.HazelcastInstance;

/**
 * Interface describing behavior of the service responsible for configuration and initialization of the cluster.
 */
public interface IClusterConfigurationService {
    /**
     *  The name used to register the service in JMX 
     */
    public static final String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService";
    
    /**
     * Starts cluster and configure associated resources.
     * @throws Exception {@link Exception}
     */
    void create() throws Exception;
    
    /**
     * Stops cluster and clean associated resources.
     */
    void destroy();
    
    /**
     * Obtains instance of {@link HazelcastInstance} used in application.
     * @return instance of {@link HazelcastInstance}.
     */
    HazelcastInstance getHazelcastInstance();
}
