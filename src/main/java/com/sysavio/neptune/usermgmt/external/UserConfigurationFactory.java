package com.sysavio.neptune.usermgmt.external;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;

import java.io.File;

/**
 * Configuration of where users are kept and how they are authenticated.
 */
public abstract class UserConfigurationFactory {

	public abstract UserConfigurationMode getUserConfigurationMode();
	public abstract boolean allowCreateInternalUser();
	public abstract boolean isLDAPHybridWithExternalRoles();
	public abstract IExternalUserProvider createExternalUserProvider();
	public abstract IUserAuthenticationService createUserAuthenticationService();

	/**
	 * Obtains the configuration directory.
	 * @return the directory named by the system property <code>neptune.config.dir</code>, else <code>conf</code>.
	 */
	public static File getNeptuneConfigurationDirectory() {
		return new File(System.getProperty("neptune.config.dir", "conf"));
	}
}
