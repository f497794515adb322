package com.sysavio.neptune.usermgmt.external.ad;

import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;

import java.util.Properties;

/**
 * Authenticates users against Active Directory.
 */
public class ActiveDirectoryUserAuthenticationService implements IUserAuthenticationService {

    private final Properties properties;

    public ActiveDirectoryUserAuthenticationService(Properties properties) {
        this.properties = properties;
    }
}
