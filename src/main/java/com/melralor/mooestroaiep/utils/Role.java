package com.melralor.mooestroaiep.utils;

/**
 * The roles of a user: STUDENT, PROFESSOR and ALUMNI are the backend's roleId values (pref "roleId"),
 * the PROFILE_* values are the pref "profile" that the mashups receive.
 */
public enum Role {
	STUDENT("1"),
	PROFESSOR("2"),
	ALUMNI("3"),
	PROFILE_STUDENT("student"),
	PROFILE_PROFESSOR("professor"),
	PROFILE_ALUMNI("alumni");

	private final String role;

	Role(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}
}
