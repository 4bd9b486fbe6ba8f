/*
 * String keys for login-related responses and payload fields, plus the operation names that
 * LoginFragment passes to LoginTask.
 */
package com.melralor.mooestroaiep.publicinfo;

public class LoginConstants {
    public static final String MESSAGE = "message";
    public static final String INFORMATION = "information";

    public static final String LOGIN_RESPONSE = "loginResponse";
    public static final String RECOVERY_RESPONSE = "recoveryPasswordResponse";
    public static final String HELP_RESPONSE = "helpResponse";

    public static final String AUTH_LOGIN_CLIENTV5 = "authLoginClientV43";
    public static final String AUTH_LOGIN_RECOVERY = "recoveryPasswordClient";
    public static final String AUTH_LOGIN_HELP = "authLoginHelpV4";
    /**
     * LoginFragment sends this operation name for the username and password login.
     */
    public static final String AUTH_LOGIN_CLIENT = "authLoginClientAlumniV54";

}
