/*
 * Holds the server method name for fetching the social list.
 */
package com.melralor.mooestroaiep.social;

public class SocialConstants {
    public static final String SOCIAL_SIMPLE_MINI_DASH_CLIENT = "socialGetListClientV6";
}
