package com.cyteza.model;

/**
 * A car brand in the brand list: userId holds the brand id, phone its name, token the logo url,
 * avatar the index letter.
 */
public class User {

	private String userId;
	private String phone;
	private String token;
	private String avatar;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
