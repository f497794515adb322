package com.sysavio.neptune.realm.persist;

/**
 * Modes in which users are configured.
 */
public enum UserConfigurationMode {
	Hybrid
}
