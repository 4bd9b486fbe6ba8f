package com.melralor.mooestroaiep.profile;

/**
 * Names of the private-profile services; the alumni constant and the regular constant hold the
 * same string.
 */
public class ProfileConstants {

    public static final String PROFILE_GET_PRIVATE_PROFILE_CLIENT = "profileGetPrivateProfileClientV4";
    public static final String PROFILE_GET_PRIVATE_PROFILE_CLIENT_ALUMNI = "profileGetPrivateProfileClientV4";
}
