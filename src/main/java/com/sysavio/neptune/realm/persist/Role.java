package com.sysavio.neptune.realm.persist;

/**
 * A role: its key, name and administrator flag.
 */
public record Role(RoleKey key, String name, boolean administrator) {
}
