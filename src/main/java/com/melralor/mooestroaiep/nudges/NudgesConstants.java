/*
 * Holds the category and source labels passed to GaEvent for nudge analytics events.
 */
package com.melralor.mooestroaiep.nudges;

public class NudgesConstants {


    /** Used for google analytics */
    public static final String GA_EVENT_CAT_NUDGE_RECEIVED = "Nudge Received";
    public static final String GA_EVENT_CAT_NUDGE_INTERACTION = "Nudge Interaction";
    public static final String GA_SOURCE_PUSH = "Push Notification";
    public static final String GA_SOURCE_APP = "Application";



}
