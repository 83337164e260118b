package com.tallelor.hub.media;

/**
 * The user name and password posted to a shop's sessions to log in.
 */
public class Credentials {
	private final String username;
	private final String password;

	/**
	 * Both values are kept as given; nothing here checks them for null or empty.
	 */
	public Credentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
