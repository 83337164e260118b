/*
 * Holds the registration fields as plain strings, with a getter and setter each. Nothing here
 * checks their format or that they are present.
 */
package com.tallelor.cloud.common.bean;

/**
 * The account data sent to register a cloud user.
 */
public class UserBean {

	private String username;
	/**
	 * Held as the exact String passed to setPassword.
	 */
	private String password;
	private String email;
	private String firstName;
	private String lastName;

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
}
