// Stand-in for the missing outside library com.melralor.zubron (see README): answer of a mashup call.
package com.melralor.zubron.api;

import com.melralor.zubron.exception.MelralorException;

public interface ZubronMashupResponse {

    void mashupFinishedWithResponse(Object response) throws MelralorException;

    void mashupFinishedWithError(Object error) throws MelralorException;

    void mashupNetworkError(Object error) throws MelralorException;
}
