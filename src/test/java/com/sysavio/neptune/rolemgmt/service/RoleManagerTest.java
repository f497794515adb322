/*
 * Tests RoleManager against a fresh in-memory H2 database built from roles.sql. It covers
 * creating, reading, updating and deleting roles, paged search, permission assignment,
 * administrator lookups and the validation rules.
 */
package com.sysavio.neptune.rolemgmt.service;

import static org.junit.Assert.*;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.RoleKey;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.validation.ValidationException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class RoleManagerTest {

	private final JdbcDataSource dataSource = new JdbcDataSource();
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own manager and
	 * database.
	 */
	private final RoleManager roleManager = new RoleManager(dataSource);

	public RoleManagerTest() {
		// The URL is set after the manager is built; that works because the manager opens a
		// connection only when it queries. The random name keeps databases apart,
		// DB_CLOSE_DELAY=-1 keeps the data alive between the manager's short-lived connections,
		// and INIT runs roles.sql as each connection opens.
		dataSource.setURL("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:roles.sql'");
	}

	private Role create(String name, boolean administrator) throws ValidationException {
		return roleManager.createRole(new Role(null, name, administrator));
	}

	@Test
	public void keepsRoles() throws Exception {
		Role users = create("users", false);
		// Records compare by value, so this checks the key, the name and the flag.
		assertEquals(users, roleManager.getRole(users.key()));
		assertEquals(users, roleManager.getRole("users"));
		Role staff = roleManager.updateRole(new Role(users.key(), "staff", false));
		assertEquals(List.of(staff), roleManager.getRoles());
		Role guests = create("guests", false);
		assertTrue(roleManager.deleteRole(users.key()));
		assertFalse(roleManager.deleteRole(users.key()));
		// users is already gone, so deleteRoles reports false, yet it still deletes guests,
		// leaving the table empty.
		assertFalse(roleManager.deleteRoles(guests.key(), users.key()));
		assertTrue(roleManager.getRoles().isEmpty());
	}

	@Test
	public void searchesPageOfMatchingRoles() throws Exception {
		// The names are inserted out of order, so the sort by name, not the insertion order,
		// decides the page.
		for (String name : new String[] {"role3", "other", "role1", "role2"}) {
			create(name, false);
		}
		// "ole" matches role1, role2 and role3 but not other. Offset 1 with page size 1 picks
		// role2, and the total is 3.
		SearchResult<Role> result = roleManager.getRoles(new SearchMetadata("ole", 1, 1));
		assertEquals(List.of(roleManager.getRole("role2")), result.results());
		assertEquals(3, result.totalCount());
	}

	@Test
	public void assignsAllPermissionsOnce() throws Exception {
		try (Connection connection = dataSource.getConnection()) {
			// The permissions are inserted directly, because the manager has no method that
			// creates them.
			connection.createStatement().execute("insert into permissions (name) values ('read'), ('write')");
			long roleId = create("users", false).key().id();
			roleManager.assignAllPermissionsByRoleName("users");
			// A permission added after the first assignment is picked up by the second, and the
			// two earlier pairs are not duplicated: 2 + 1 = 3 rows.
			connection.createStatement().execute("insert into permissions (name) values ('delete')");
			roleManager.assignAllPermissionsByRoleName("users");
			ResultSet pairs = connection.createStatement().executeQuery("select count(*) from role_permissions where role_id = " + roleId);
			pairs.next();
			assertEquals(3, pairs.getLong(1));
			// none matches no permission, so only two ids come back.
			assertEquals(2, roleManager.getPermissionByName(Set.of("read", "write", "none")).size());
			// The unknown role name is left out of the map.
			assertEquals(Map.of("users", roleId), roleManager.getRoleNameIdMap(Set.of("users", "none")));
		}
	}

	@Test
	public void findsAdministratorRoles() throws Exception {
		Role admins = create("admins", true);
		create("users", false);
		assertEquals(List.of(admins), roleManager.getAdministratorRoles());
		assertEquals(List.of(admins.key()), roleManager.getAdministratorRoleKeys());
	}

	@Test
	public void refusesInvalidChanges() throws Exception {
		RoleKey admins = create("admins", true).key();
		RoleKey users = create("users", false).key();
		// A whitespace-only name and a name already taken both fail on create.
		for (Role role : new Role[] {new Role(null, " ", false), new Role(null, "users", false)}) {
			assertThrows(ValidationException.class, () -> roleManager.createRole(role));
		}
		// Update fails for an unknown key, for a name held by another role and for an empty name.
		for (Role role : new Role[] {new Role(new RoleKey(-1L), "new", false), new Role(users, "admins", false), new Role(users, "", false)}) {
			assertThrows(ValidationException.class, () -> roleManager.updateRole(role));
		}
		// deleteRoles swallows the refusal to delete the last administrator role and returns
		// false.
		assertFalse(roleManager.deleteRoles(admins));
		// Once users is also an administrator role, admins is no longer the last one and can be
		// deleted.
		roleManager.updateRole(new Role(users, "users", true));
		assertTrue(roleManager.deleteRole(admins));
	}
}
