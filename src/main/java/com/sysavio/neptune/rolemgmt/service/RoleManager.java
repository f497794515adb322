/*
 * Keeps roles in the roles table of a JDBC DataSource and links them to permissions. Every public
 * method comes down to one or more calls of the private query helper, so a validation check and
 * the write it guards run as separate statements on separate connections. Writes first validate
 * through getRole lookups: names must be non-blank and unique, and the last administrator role may
 * not be deleted. The readOnly flag is only stored and reported back, and no method here consults
 * it.
 */
package com.sysavio.neptune.rolemgmt.service;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.RoleKey;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.validation.ValidationException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.sql.DataSource;

/**
 * Role manager keeping roles in the database that the host hands it (schema: roles.sql).
 */
public class RoleManager implements IRoleManager {

	/**
	 * The column order id, name, administrator is the order in which ROLE reads the row by
	 * position.
	 */
	private static final String SELECT_ROLES = "select id, name, administrator from roles";
	/**
	 * The casts assume the driver returns the id column as Long and the flag as Boolean.
	 */
	private static final Function<Object[], Role> ROLE = row -> new Role(new RoleKey((Long) row[0]), (String) row[1], (Boolean) row[2]);
	/**
	 * Reads the first column as a Long. It serves both permission ids and count(*), which H2
	 * returns as BIGINT.
	 */
	private static final Function<Object[], Long> ID = row -> (Long) row[0];

	private final DataSource dataSource;
	private boolean readOnly;

	public RoleManager(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public List<Role> getRoles() {
		return query(SELECT_ROLES + " order by name", ROLE);
	}

	@Override
	public SearchResult<Role> getRoles(SearchMetadata searchMetadata) {
		// The filter is wrapped in % without escaping, so % or _ in it act as wildcards. A null
		// filter becomes the text %null%.
		String filter = "%" + searchMetadata.filter() + "%";
		// This runs two queries: the page, whose offset counts from zero, and the total of all
		// matches regardless of paging. For example, "ole" over role1, role2, role3 and other
		// matches three; firstResult 1 and maxResults 1 give role2, and the total is 3. count(*)
		// always yields one row, so get(0) finds it.
		return new SearchResult<>(query(SELECT_ROLES + " where name like ? order by name offset ? rows fetch next ? rows only", ROLE,
				filter, searchMetadata.firstResult(), searchMetadata.maxResults()),
				query("select count(*) from roles where name like ?", ID, filter).get(0));
	}

	@Override
	public Role getRole(RoleKey roleId) {
		// Returns the first matching row, or null when none matches.
		return query(SELECT_ROLES + " where id = ?", ROLE, roleId.id()).stream().findFirst().orElse(null);
	}

	@Override
	public Role getRole(String roleName) {
		// validateName keeps names unique, so at most one row is expected here.
		return query(SELECT_ROLES + " where name = ?", ROLE, roleName).stream().findFirst().orElse(null);
	}

	@Override
	public Role createRole(Role role) throws ValidationException {
		validateName(role);
		// The key of the given role is ignored, and the database assigns the id.
		query("insert into roles (name, administrator) values (?, ?)", null, role.name(), role.administrator());
		// Reads the row back by name to return the generated key. This relies on validateName
		// having just made the name unique.
		return getRole(role.name());
	}

	@Override
	public Role updateRole(Role role) throws ValidationException {
		// A null key or a missing row is refused before the name check, so the update never runs
		// against zero rows.
		if (role.key() == null || getRole(role.key()) == null) {
			throw new ValidationException("Role does not exist");
		}
		// A role may keep its own name, because the row found under that name has this same key.
		validateName(role);
		query("update roles set name = ?, administrator = ? where id = ?", null, role.name(), role.administrator(), role.key().id());
		// Returns the argument itself, not a row re-read from the database.
		return role;
	}

	@Override
	public boolean deleteRole(RoleKey roleId) throws ValidationException {
		Role role = getRole(roleId);
		if (role == null) {
			return false;
		}
		// Deletion is refused only when this is the sole administrator role; with two such roles,
		// one may still be deleted.
		if (role.administrator() && getAdministratorRoles().size() == 1) {
			throw new ValidationException("The last administrator role cannot be deleted");
		}
		query("delete from roles where id = ?", null, roleId.id());
		return true;
	}

	@Override
	public boolean deleteRoles(RoleKey... roleIds) {
		boolean allDeleted = true;
		for (RoleKey roleId : roleIds) {
			try {
				// &= keeps false once any id fails. The loop never stops early, so every id is
				// still tried, and a missing id counts as a failure just like a refused one.
				allDeleted &= deleteRole(roleId);
			} catch (ValidationException e) {
				allDeleted = false;
			}
		}
		return allDeleted;
	}

	@Override
	public void assignAllPermissionsByRoleId(RoleKey roleId) {
		// Inserts this role paired with every permission, minus pairs already present. A repeat
		// call therefore adds only permissions created since: two, then one more, gives three
		// rows. An unknown id inserts nothing.
		query("insert into role_permissions (role_id, permission_id) select r.id, p.id from roles r, permissions p where r.id = ?"
				+ " and not exists (select 1 from role_permissions rp where rp.role_id = r.id and rp.permission_id = p.id)", null, roleId.id());
	}

	@Override
	public void assignAllPermissionsByRoleName(String roleName) {
		Role role = getRole(roleName);
		if (role != null) {
			assignAllPermissionsByRoleId(role.key());
		}
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public boolean isReadOnly(Role role) {
		// The role argument is ignored, and every role reports the manager-wide flag.
		return readOnly;
	}

	@Override
	public List<RoleKey> getAdministratorRoleKeys() {
		return getAdministratorRoles().stream().map(Role::key).collect(Collectors.toList());
	}

	@Override
	public List<Role> getAdministratorRoles() {
		return query(SELECT_ROLES + " where administrator = ? order by name", ROLE, true);
	}

	@Override
	public List<Long> getPermissionByName(Set<String> permissionNames) {
		List<Long> ids = new ArrayList<>();
		for (String name : permissionNames) {
			// Runs one query per name. Unknown names add nothing, and ids follow the set's
			// iteration order, so they do not line up with the names by position.
			ids.addAll(query("select id from permissions where name = ?", ID, name));
		}
		return ids;
	}

	@Override
	public Map<String, Long> getRoleNameIdMap(Set<String> roleNames) {
		Map<String, Long> ids = new HashMap<>();
		for (String name : roleNames) {
			Role role = getRole(name);
			// Names with no role are left out of the map rather than mapped to null.
			if (role != null) {
				ids.put(name, role.key().id());
			}
		}
		return ids;
	}

	private void validateName(Role role) throws ValidationException {
		// isBlank also rejects whitespace-only names such as " ".
		if (role.name() == null || role.name().isBlank()) {
			throw new ValidationException("Role name is blank");
		}
		Role other = getRole(role.name());
		// For a new role the key is null, so any existing row with that name makes the name taken.
		// other.key() is never null, because it comes from a table row.
		if (other != null && !other.key().equals(role.key())) {
			throw new ValidationException("Role name " + role.name() + " is taken");
		}
	}

	/** Runs the statement on a connection of its own and maps the rows of a query. */
	private <T> List<T> query(String sql, Function<Object[], T> mapper, Object... parameters) {
		// try-with-resources closes the statement and the connection after every call, and the
		// ResultSet closes with its statement.
		try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameter indexes start at 1.
				statement.setObject(i + 1, parameters[i]);
			}
			List<T> results = new ArrayList<>();
			// execute returns true only when there is a result set, so inserts, updates and
			// deletes return an empty list. Callers pass a null mapper for those, and it is never
			// applied.
			if (statement.execute()) {
				ResultSet resultSet = statement.getResultSet();
				while (resultSet.next()) {
					Object[] row = new Object[resultSet.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = resultSet.getObject(i + 1);
					}
					results.add(mapper.apply(row));
				}
			}
			return results;
		} catch (SQLException e) {
			// A database error, including a constraint violation, surfaces as an unchecked
			// IllegalStateException, never as a ValidationException.
			throw new IllegalStateException(e);
		}
	}
}
