package com.brametix.entity;

/** A user account; the lifecycle only checks that an admin user exists. */
public class AMUser extends AMEntity {
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
