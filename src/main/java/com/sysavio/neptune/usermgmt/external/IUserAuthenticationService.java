package com.sysavio.neptune.usermgmt.external;

/**
 * Interface describing behavior of the service that authenticates users.
 */
public interface IUserAuthenticationService {
	/**
	 * Authenticates a user.
	 * @param username - user name.
	 * @param password - password.
	 * @return <code>true</code> if the user has been authenticated, <code>false</code> otherwise.
	 */
	boolean authenticate(String username, String password);
}
