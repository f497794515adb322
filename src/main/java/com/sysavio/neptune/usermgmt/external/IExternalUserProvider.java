package com.sysavio.neptune.usermgmt.external;

/**
 * Interface describing behavior of a provider of users kept outside the application.
 */
public interface IExternalUserProvider {
}
