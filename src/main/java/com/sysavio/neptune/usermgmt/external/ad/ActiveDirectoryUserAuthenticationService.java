/*
 * Checks a password by opening a JNDI LDAP context bound with the user's credentials; whether the
 * bind succeeds is the answer. The server URL and the domain come from the url and domain entries
 * of the Properties given at construction, and no search or lookup is made.
 */
package com.sysavio.neptune.usermgmt.external.ad;

import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;

/**
 * Authenticates users by a simple LDAP bind to Active Directory as <code>username@domain</code>.
 */
public class ActiveDirectoryUserAuthenticationService implements IUserAuthenticationService {

	private static final Logger logger = Logger.getLogger(ActiveDirectoryUserAuthenticationService.class);

	private final Properties properties;

	public ActiveDirectoryUserAuthenticationService(Properties properties) {
		this.properties = properties;
	}

	@Override
	public boolean authenticate(String username, String password) {
		// An empty password would make the bind anonymous, which succeeds
		if (password == null || password.isEmpty()) {
			logger.warn("Empty password refused for " + username);
			return false;
		}
		Hashtable<String, String> environment = new Hashtable<>();
		// This is the LDAP context factory shipped with the JDK.
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(Context.PROVIDER_URL, properties.getProperty("url"));
		// A missing domain entry gives a principal ending in @null.
		environment.put(Context.SECURITY_PRINCIPAL, username + "@" + properties.getProperty("domain"));
		environment.put(Context.SECURITY_CREDENTIALS, password);
		try {
			// The context is opened only to prove the bind and is closed at once. Any
			// NamingException gives false: a wrong password, an unreachable server and a bad URL
			// alike.
			new InitialDirContext(environment).close();
			return true;
		} catch (NamingException e) {
			logger.error("Could not authenticate " + username, e);
			return false;
		}
	}
}
