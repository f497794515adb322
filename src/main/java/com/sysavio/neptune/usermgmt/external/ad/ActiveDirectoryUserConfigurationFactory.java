/*
 * Reads ActiveDirectory.properties from the configuration directory once, in the constructor, and
 * reports a hybrid user-configuration mode. The loaded properties feed each authentication service
 * it creates, and the createInternalUserAllowed key decides whether internal users may be created.
 * No external user provider is supplied.
 */
package com.sysavio.neptune.usermgmt.external.ad;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Active Directory configuration that delegates to ActiveDirectory implementations of the User concept
 */
public class ActiveDirectoryUserConfigurationFactory extends UserConfigurationFactory {

	private static final String CONFIG_FILE_NAME = "ActiveDirectory.properties";
	private static final Logger logger = Logger.getLogger(ActiveDirectoryUserConfigurationFactory.class);
	
    private boolean createInternalUserAllowed = false;
    private Properties properties;

	public ActiveDirectoryUserConfigurationFactory() {
	    loadConfigFile();
    }

	private void loadConfigFile() {
	    File configDirectory = UserConfigurationFactory.getNeptuneConfigurationDirectory();
	    File configFile = new File(configDirectory, CONFIG_FILE_NAME);

	    properties = new Properties();
	    FileReader reader = null;
		try {
            reader = new FileReader(configFile);
            properties.load(reader);
            // Only the exact string "true" enables this; a missing key, other casing or a failed
            // load leaves it false.
            createInternalUserAllowed = "true".equals(properties.getProperty("createInternalUserAllowed"));
        }
		catch (Exception e) {
		    // Load failures are logged rather than thrown, so construction still succeeds and
		    // later calls see whatever properties were read.
		    logger.error("Could not load " + configFile, e);
		}
		finally {
		    // If the file could not be opened, reader is null and the resulting exception is
		    // swallowed here.
		    try { reader.close(); } catch (Exception ignored) { }
		}
    }
    
	@Override
    public UserConfigurationMode getUserConfigurationMode() {
	    return UserConfigurationMode.Hybrid;
    }
	
	@Override
    public boolean allowCreateInternalUser() {
	    return createInternalUserAllowed;
    }
	
	@Override
    public boolean isLDAPHybridWithExternalRoles() {
	    return false;
    }
	
	@Override
    public IExternalUserProvider createExternalUserProvider() {
	    return null;
    }

	@Override
    public IUserAuthenticationService createUserAuthenticationService() {
	    // Each call builds a new service over the same Properties object held by this factory.
	    return new ActiveDirectoryUserAuthenticationService(properties);
    }
	
	public Properties getProperties() {
	    return properties;
    }

}
