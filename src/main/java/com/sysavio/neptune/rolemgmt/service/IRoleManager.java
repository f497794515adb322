package com.sysavio.neptune.rolemgmt.service;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.RoleKey;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.validation.ValidationException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface describing behavior of the role manager service.
 */
public interface IRoleManager {
    /**
     * Fetches all configured roles.
     * @return collection of Roles.
     */
    List<Role> getRoles();

    /**
     * Fetches roles matching the provided search metadata.
     * @param searchMetadata search metadata
     * @return search result containing the matching roles
     */
    SearchResult<Role> getRoles(SearchMetadata searchMetadata);

    /**
     * Fetches role by provided role ID.
     * @param roleId - {@link RoleKey} instance with role ID.
     * @return instance of {@link Role}.
     */
    Role getRole(RoleKey roleId);

    /**
     * Fetches role by provided role name.
     * @param roleName - role name.
     * @return instance of {@link Role}.
     */
    Role getRole(String roleName);

    /**
     * Creates role basing on provided object.
     * @param role - instance of {@link Role}.
     * @return instance of {@link Role} with added role ID.
     * @throws ValidationException exception containing details why validation failed
     */
    Role createRole(Role role) throws ValidationException;

    /**
     * Updates role using provided {@link Role} instance.
     * @param role - instance of {@link Role} with updated data.
     * @return updated instance of {@link Role}.
     * @throws ValidationException exception containing details why validation failed
     */
    Role updateRole(Role role) throws ValidationException;

    /**
     * Delete role from database.
     * @param roleId - instance of {@link RoleKey} with ID of role to be deleted.
     * @return <code>true</code> if role has been deleted, <code>false</code> otherwise.
     * @throws ValidationException exception containing details why validation failed
     */
    boolean deleteRole(RoleKey roleId) throws ValidationException;

    /**
     * Delete batch of roles
     * @param roleIds - instances of {@link RoleKey} with ID of roles to be deleted.
     * @return <code>true</code> if all roles have been deleted, <code>false</code> otherwise
     */
    boolean deleteRoles(RoleKey...roleIds);

    /**
     * Assign to the role Ids all permissions available.
     * @param roleId The role ID
     */
    void assignAllPermissionsByRoleId(RoleKey roleId);

    /**
     * Assign to the role name all permissions available.
     * @param roleName The role name
     */
    void assignAllPermissionsByRoleName(String roleName);

    /**
     * Checks if role manager is configured to operate in read-only mode.
     * @return <code>true</code> if role managing is configured to read-only mode.
     * @deprecated All Role attributes are now locked, the user should retrieve all attributes and cannot modify (including name)
     */
    @Deprecated
    boolean isReadOnly();

    /**
     * Checks if role manager is configured to operate for passed role in read-only mode.
     * @param role the role to be checked
     * @return <code>true</code> if role managing is configured to read-only mode.
     * @deprecated All Role attributes are now locked, the user should retrieve all attributes and cannot modify (including name)
     */
    @Deprecated
    boolean isReadOnly(Role role);

    /**
     * Fetches role keys of all roles with enabled admin role.
     * @return collection of role keys.
     */
    List<RoleKey> getAdministratorRoleKeys();

    /**
     * Fetches all roles with enabled admin role.
     * @return collection of roles.
     */
    List<Role> getAdministratorRoles();

    /**
     * Fetches role permission identifiers by the permission names
     * @param permissionNames set of permission names
     * @return collection of permission identifiers
     */
    List<Long> getPermissionByName(Set<String> permissionNames);

    /**
     * Fetches Map<String, Long> with a collection of role names and IDs.  Role names are the keys.
     * @param roleNames set of roles names
     * @return Map<String, Long>
     */
    Map<String, Long> getRoleNameIdMap(Set<String> roleNames);
}
