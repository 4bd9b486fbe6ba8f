// Stand-in for the missing outside library com.melralor.zubron (see README): answer of a push registration.
package com.melralor.zubron.api;

import com.melralor.zubron.exception.MelralorException;

public interface ZubronPushResponse {

    void registrationResponse(Object response) throws MelralorException;

    void registrationError(Object error) throws MelralorException;

    void registrationNetworkError(Object error) throws MelralorException;
}
