/*
 * Reacts to each UserPrincipalMessage delivered through Hazelcast by flushing the JAAS service's
 * cache; the message content is never read.
 */
package com.ericsson.neptune.jaas;

import com.hazelcast.core.MessageListener;

public class UserPrincipalMessageListener implements MessageListener<UserPrincipalMessage> {

  private IJBossJAASService jbossJAASService;
  
  public UserPrincipalMessageListener(IJBossJAASService jbossJAASService) {
    this.jbossJAASService = jbossJAASService;
  }
  
  @Override
  public void onMessage(UserPrincipalMessage userPrincipalMessage) {
    // The setter can replace the service after construction, and a null service makes delivery
    // throw here.
    jbossJAASService.flushCache();
  }
  
  public void setJbossJAASService(IJBossJAASService jbossJAASService) {
    this.jbossJAASService = jbossJAASService;
  }

}
