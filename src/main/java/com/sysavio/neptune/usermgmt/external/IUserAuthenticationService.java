package com.sysavio.neptune.usermgmt.external;

/**
 * Interface describing behavior of the service that authenticates users.
 */
public interface IUserAuthenticationService {
}
