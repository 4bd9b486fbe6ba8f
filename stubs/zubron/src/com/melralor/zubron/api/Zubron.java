// Stand-in for the missing outside library com.melralor.zubron (see README): the backend client.
package com.melralor.zubron.api;

import java.util.HashMap;

public interface Zubron {

    void setMashupUserName(String userName);

    void callMashup(String mashupName, HashMap<String, Object> parameters, ZubronMashupResponse callback);

    void callRegister(boolean enable, String registrationId, ZubronPushResponse callback);
}
