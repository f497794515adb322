package com.ericsson.neptune.jaas;

import java.io.Serializable;

/**
 * Message carried by a Hazelcast topic to {@link UserPrincipalMessageListener}.
 */
public class UserPrincipalMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The name of the topic that carries the message. */
	public static final String TOPIC = "UserPrincipalMessage";
}
