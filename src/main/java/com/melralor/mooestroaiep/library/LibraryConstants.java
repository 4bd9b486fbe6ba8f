/*
 * Holds a single shared string constant for the library feature.
 */
package com.melralor.mooestroaiep.library;

public class LibraryConstants {

    public final static String LIBRARY_GET_URL_CLIENT = "libraryGetUrlClientV4";

}
