package com.sysavio.neptune.realm.persist;

/**
 * The ID of a role.
 */
public record RoleKey(Long id) {
}
