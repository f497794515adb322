/* Stand-in: Active Directory as an in-memory LDAP server on 127.0.0.1 that binds by user principal name; no real directory. */
package com.sysavio.neptune.stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;
import java.util.Map;

public class ActiveDirectory {

	private static final String BASE = "dc=example,dc=com";

	private final InMemoryDirectoryServer server;

	public ActiveDirectory(int port, Map<String, String> passwordsByUserPrincipalName) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// Schema checking is off, so entries can use objectClass user with no schema defining it,
		// whereas Active Directory enforces its own schema.
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				SimpleBindRequest bind = request.getRequest();
				// Only a bind name that equals some userPrincipalName is rewritten to that entry's
				// DN. Any other form is passed on unchanged.
				SearchResultEntry entry = server.searchForEntry(BASE, SearchScope.SUB, Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
				if (bind.getPassword().getValue().length == 0) {
					request.setRequest(new SimpleBindRequest()); // an unauthenticated bind is taken as anonymous
				} else if (entry != null) {
					request.setRequest(new SimpleBindRequest(entry.getDN(), bind.getPassword().getValue()));
				}
			}
		});
		server = new InMemoryDirectoryServer(config);
		server.add("dn: " + BASE, "objectClass: domain");
		for (Map.Entry<String, String> user : passwordsByUserPrincipalName.entrySet()) {
			server.add("dn: cn=" + user.getKey() + "," + BASE, "objectClass: user", "userPrincipalName: " + user.getKey(), "userPassword: " + user.getValue());
		}
	}

	public void start() throws LDAPException {
		server.startListening();
	}

	public void stop() {
		server.shutDown(true);
	}

	public int getPort() {
		return server.getListenPort();
	}
}
