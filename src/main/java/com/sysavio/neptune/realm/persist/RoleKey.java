package com.sysavio.neptune.realm.persist;

public class RoleKey {
}
