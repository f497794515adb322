/* Stand-in host: plays the application server, starting the stand-ins and the services and calling each service once. */
package com.sysavio.neptune.stubs;

import com.ericsson.neptune.clustermgmt.service.ClusterConfigurationService;
import com.ericsson.neptune.jaas.JBossJAASService;
import com.ericsson.neptune.jaas.UserPrincipalMessage;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.rolemgmt.service.RoleManager;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.ad.ActiveDirectoryUserConfigurationFactory;
import com.sysavio.neptune.util.OAuthHandler;

import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;

public class Example {

	public static void main(String[] args) throws Exception {
		JaasSecurityManager securityManager = new JaasSecurityManager();
		securityManager.start();
		securityManager.addPrincipal("web", "alice");
		OAuthProvider provider = new OAuthProvider(0, "/app/", Map.of("alice", "secret"));
		provider.start();
		ActiveDirectory directory = new ActiveDirectory(10389, Map.of("alice@example.com", "secret"));
		directory.start();
		ClusterConfigurationService cluster = new ClusterConfigurationService();
		cluster.create();
		new JBossJAASService(cluster, "web").create();
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:roles;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:roles.sql'");
		RoleManager roleManager = new RoleManager(dataSource);

		System.out.println("Principals cached for 'web': " + securityManager.getPrincipals("web"));
		for (int i = 0; i < 50 && !securityManager.getPrincipals("web").isEmpty(); i++) {
			cluster.getHazelcastInstance().getTopic(UserPrincipalMessage.TOPIC).publish(new UserPrincipalMessage());
			Thread.sleep(100);
		}
		System.out.println("After the flush: " + securityManager.getPrincipals("web"));

		OAuthHandler.initialize("http://127.0.0.1:" + provider.getPort(), "alice", "secret", "/app/");
		OAuthHandler.login();
		System.out.println("OAuth access token: " + OAuthHandler.getAccessToken());
		OAuthHandler.logout();
		System.out.println("Logged in after logout: " + OAuthHandler.isLoggedIn());

		IUserAuthenticationService authentication = new ActiveDirectoryUserConfigurationFactory().createUserAuthenticationService();
		System.out.println("Active Directory, right and wrong password: " + authentication.authenticate("alice", "secret") + " "
				+ authentication.authenticate("alice", "wrong"));

		roleManager.createRole(new Role(null, "administrators", true));
		roleManager.createRole(new Role(null, "users", false));
		System.out.println("Roles: " + roleManager.getRoles());
		System.out.println("Administrator roles: " + roleManager.getAdministratorRoles());

		cluster.destroy();
		directory.stop();
		provider.stop();
		securityManager.stop();
	}
}
