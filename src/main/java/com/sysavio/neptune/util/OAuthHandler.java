package com.sysavio.neptune.util;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class OAuthHandler {
	
	// Initializing variables
	private static String url = "http://localhost";
	private static String username = "admin";
	private static String password = "admin";
	private static String loginPage = "";
	private static String charset = "UTF-8";
	private static String loginAction = "";
	private static boolean loggedIn = false;
	private static String accessToken = null;
	private static CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	
	
	/**
	 * Initialize variables
	 */
	public static void initialize(String url, String username, String password, String loginPage) throws UnsupportedEncodingException{
		OAuthHandler.url = url;
		OAuthHandler.username = username;
		OAuthHandler.password = password;
		OAuthHandler.loginPage = loginPage;
		OAuthHandler.loginAction = new StringBuilder()
	            .append("j_username=")
	            .append(URLEncoder.encode(OAuthHandler.username, charset))
	            .append("&")
	            .append("j_password=")
	            .append(URLEncoder.encode(OAuthHandler.password, charset))
	            .append("&")
	            .append("login=")
	            .append(URLEncoder.encode("Log In", charset)).toString();
	}
	
	
	/**
	 * User OAuth service to login
	 * 
	 * @return the cookie manager holding the session cookies
	 * @throws Exception if the login fails
	 */
	public static CookieHandler login() throws Exception{
		// Copy the default cookie handler
		CookieHandler oldHandler = CookieHandler.getDefault();

		try{
			CookieHandler.setDefault(manager);
			
			// Remove any other cookies
			manager.getCookieStore().removeAll();

			// GET private resource, get redirected to login service
			String method = "GET";
			HttpURLConnection originalRequestConnection = OAuthHandler.getSSLconnection(OAuthHandler.url, method, OAuthHandler.loginPage);
			originalRequestConnection.connect();
			String redirectLocation = "";
			while(originalRequestConnection.getResponseCode() / 100 == 3){
				redirectLocation = originalRequestConnection.getHeaderField("Location");
				originalRequestConnection = OAuthHandler.getSSLconnection(redirectLocation, method, "");
				originalRequestConnection.connect();
			}
			//If the redirect was not successful
			if(originalRequestConnection.getResponseCode() != HttpsURLConnection.HTTP_OK){
				throw new Exception("Did not redirect to OAuth Login correctly. Received : " + originalRequestConnection.getResponseCode() + "    -    " + originalRequestConnection.getResponseMessage());
			}

			// Login to the OAuth System
			method = "POST";
			HttpURLConnection loginConnection = OAuthHandler.getSSLconnection(redirectLocation.replace("login", "login.do"), method, "");
			loginConnection.getOutputStream().write(loginAction.getBytes(charset));
			// Follow redirects, picking up the access token on the way
			while(loginConnection.getResponseCode() / 100 == 3){
				redirectLocation = loginConnection.getHeaderField("Location");
				loginConnection = OAuthHandler.getSSLconnection(redirectLocation, method, "");
				OAuthHandler.setAccessToken(loginConnection);
				loginConnection.connect();
			}
			//If login was not successful
			if(loginConnection.getResponseCode() != HttpsURLConnection.HTTP_OK){
				throw new Exception("Did not login correctly. Received : " + loginConnection.getResponseCode() + "    -    " + loginConnection.getResponseMessage());
			}

			//If they were redirected to the wrong login service
			if(!loginConnection.getURL().toString().contains(OAuthHandler.url+OAuthHandler.loginPage)){
				throw new Exception("User Authentication Unsuccessful.");
			}
			else{
				OAuthHandler.loggedIn = true;
			}

		} catch(Exception ex){
			OAuthHandler.loggedIn =false;
			throw ex;
		} finally {
			//Reset to saved handler
			CookieHandler.setDefault(oldHandler);
		}
		// Return the cookie manager handling the cookie with access token in it
		return manager;
	}
	
	
	/**
	 * Use OAuth service to log out
	 * 
	 * @throws Exception if the logout fails
	 */
	public static void logout() throws Exception{
		// Copy default cookie handler
		CookieHandler oldHandler = CookieHandler.getDefault();

		try {
			CookieHandler.setDefault(manager);

			//Logout
			String method = "POST";
			HttpURLConnection providerLogoutConnection = OAuthHandler.getSSLconnection(OAuthHandler.url, method, "?logoutsrc=logoutbutton"); 
			providerLogoutConnection.connect();
			String redirectLocation = "";
			// Follow redirects
			while(providerLogoutConnection.getResponseCode() / 100 == 3){
				redirectLocation = providerLogoutConnection.getHeaderField("Location");
				providerLogoutConnection = OAuthHandler.getSSLconnection(redirectLocation, method, "");
				providerLogoutConnection.connect();
			}
			//If the logout was not successful
			if(!providerLogoutConnection.getURL().toString().endsWith("/provider/login")){
				throw new Exception("Did not logout correctly. Was redirected to: " + providerLogoutConnection.getURL().toString());
			} 
			else{
				//Reset variables
				OAuthHandler.loggedIn = false;
			}
		} catch(Exception ex){
			throw ex;
		} finally {
			CookieHandler.setDefault(oldHandler);
		}
	}
	

	/**
	 * Use HttpsURLConnection to create SSL connections
	 * 
	 * @param address	base address to connect to
	 * @param method	HTTP request method
	 * @param entryPage	optional path appended to the address
	 * @return the unconnected connection
	 * @throws Exception if the connection cannot be created
	 */
	private static HttpURLConnection getSSLconnection(String address, String method, String entryPage) throws Exception{
		//Open url connection
		URL url;
		if(entryPage != null && !entryPage.isEmpty()){
			url = new URL(address + entryPage);
		}
		else{
			url = new URL(address);
		}
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod(method);
		return conn;
	}

	/**
	 * Getter getManager returns the manager
	 * 
	 * @return 		CookieManager
	 */
	public static CookieManager getManager() {
		return manager;
	}


	/**
	 * Getter isLoggedIn returns if a user is logged in
	 * 
	 * @return 		True if a user is logged in
	 */
	public static boolean isLoggedIn() {
		return loggedIn;
	}
	
	
	/**
	 * Getter for what user this is for
	 * 
	 * @param username	user name to compare
	 * @param password	password to compare
	 * @return	True if this is for the same user, and user is logged in. False otherwise.
	 */
	public static boolean isUserLoggedIn(String username, String password){
		return (username.equals(OAuthHandler.username)  &&
				password.equals(OAuthHandler.password) && 
				OAuthHandler.loggedIn);
	}
	

	/**
	 * Getter getAccessToken returns the accessToken if user is logged in,
	 * else, returns null
	 * 
	 * @return 		String accessToken
	 */
	public static String getAccessToken(){
		if(OAuthHandler.loggedIn){return OAuthHandler.accessToken;}
		return null;
	}
	

	/**
	 * Setter method setAccessToken, for setting the accessToken variable
	 * from the http response
	 * 
	 * @param connection 	HttpURLConnection
	 */
	private static void setAccessToken(HttpURLConnection connection){
		String query = connection.getURL().getQuery();
		if(null != query && query.contains("access_token")){
			OAuthHandler.accessToken = query.replaceFirst("^(.*&)?access_token=", "");
			int end = OAuthHandler.accessToken.indexOf("&");
			if(end >= 0){
				OAuthHandler.accessToken = OAuthHandler.accessToken.substring(0, end);
			}
			OAuthHandler.accessToken = OAuthHandler.accessToken.length() == 36 ? OAuthHandler.accessToken:null;
		}
	}
	
}
