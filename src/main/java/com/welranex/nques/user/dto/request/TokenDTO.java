package com.welranex.nques.user.dto.request;

import com.google.gson.annotations.SerializedName;

/**
 * The token answer of /connect/token, in the OAuth2 key names.
 */
public class TokenDTO {

	@SerializedName("token_type")
	private String tokenType;

	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("refresh_token")
	private String refreshToken;

	/**
	 * Lifetime of the access token in seconds.
	 */
	@SerializedName("expires_in")
	private long expiresIn;

	@SerializedName("scope")
	private String scope;

	public String getTokenType() {
		return tokenType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public String getScope() {
		return scope;
	}

}
