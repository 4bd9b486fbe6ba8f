/*
 * Serializable holder for one library URL, passed as an intent extra and stored in the model file.
 */
package com.melralor.mooestroaiep.library.model;

import java.io.Serializable;

public class LibraryVO implements Serializable {

    String URL;

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }


}
