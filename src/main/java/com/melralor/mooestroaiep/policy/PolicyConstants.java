/*
 * Holds preference names, privacy policy status values and a request code. The status strings are
 * compared with the policy status received from the server.
 */
package com.melralor.mooestroaiep.policy;

public class PolicyConstants {
    public static final String PRIVACY_POLICY_STATUS = "userPreferencesClient";
    public static final String PRIVACY_POLICY_PREFERENCE = "policySaveStatusClient";
    public static final String PRIVACY_POLICY_ACCEPTED = "ACCEPTED";
    public static final String PRIVACY_POLICY_PENDING = "PENDING";
    public static final String PRIVACY_POLICY_REJECTED = "REJECTED";
    public static final int PRIVACY_POLICY_AGREEMENT = 1;
}
