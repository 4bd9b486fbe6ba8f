/*
 * Holds shared keys and a service name for the advance course screens; the list fragment sends
 * that same service name as a literal.
 */
package com.melralor.mooestroaiep.advancecourse;

public class AdvanceCourseConstants {

  public enum TYPE {
    DASH, COURSE
  }

  public static final String KEY_ADVANCE_COURCE = "com.melralor.mooestroaiep.advancecourse.key";
  public static final String ADVANCE_GET_COURSE_CLIENT = "classProgressGetListClientV4";
  public static final String RESPONSE_TIDINGS = "responseClassProgressClient";
}
