/*
 * Holds the four password-grant login values; the constructor fixes them, since there is no
 * setter, and the getters are the only way to read them.
 */
package com.welranex.nques.user.dto.request;

/**
 * Password-grant login parameters; LoginHttpModel sends them as form fields under these names.
 */
public class LoginRequestParamsDto {

	private String client_id;

	private String grant_type;

	private String username;

	private String password;

	/**
	 * Each argument is stored as given, with no check for null or empty values.
	 */
	public LoginRequestParamsDto(String client_id, String grant_type, String username, String password) {
		this.client_id = client_id;
		this.grant_type = grant_type;
		this.username = username;
		this.password = password;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getGrant_type() {
		return grant_type;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
