/*
 * Holds string names used for server calls: AUTH_LOGIN_LIGHT_CLIENT is the mashup HomeActivity
 * sends for the daily login, and LOGIN_MULTIPROFILE_RESPONSE is the JSON key HomeTask reads from
 * the multiprofile reply.
 */
package com.melralor.mooestroaiep.home;

public class HomeConstants {

    public static final String AUTH_LOGIN_MULTIPROFILE_CLIENT = "authLoginMultiprofileClient";
    public static final String LOGIN_MULTIPROFILE_RESPONSE = "loginMultiprofileResponse";
    public static final String GRADES_BLOCK_STATUS_CLIENT = "gradesBlockStatusClientV4";
    public static final String GET_URL_EMAIL_STUDENT = "emailSSOGetURLClientV43";
    public static final String CHANGE_PROFILE = "changeProfile";
    public static final String AUTH_LOGIN_LIGHT_CLIENT = "authLoginLightClientV7";
}
