/*
 * Names of the request-key, check-key and save services; the fragments pass the same check and
 * save names as literals.
 */
package com.melralor.mooestroaiep.dynamicpass;

/**
 * Dynamic Pass services
 */
public class DynamicPassConstants {
    public static final String DYNAMIC_PASS_REQUEST_KEY = "dynamicPassRequestKeyClientV43";
    public static final String DYNAMIC_PASS_CHECK_KEY = "dynamicPassCheckKeyClientV43";
    public static final String DYNAMIC_PASS_SAVE = "dynamicPassSaveClientV43";
}
