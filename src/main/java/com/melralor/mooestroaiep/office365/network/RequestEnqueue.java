package com.melralor.mooestroaiep.office365.network;

import java.io.Serializable;

/**
 * A request kept while there is no connection, to be sent later with the token of that moment.
 */
public class RequestEnqueue implements Serializable {

    private static final long serialVersionUID = 2297013617934456011L;

    private final String method;
    private final String requestUrl;
    private final String contentType;
    private final String body;

    public RequestEnqueue(String method, String requestUrl, String contentType, String body) {
        this.method = method;
        this.requestUrl = requestUrl;
        this.contentType = contentType;
        this.body = body;
    }

    Office365RequestManager.Builder toBuilder(String accessToken) {
        return new Office365RequestManager.Builder(accessToken)
                .setMethod(method)
                .setRequestUrl(requestUrl)
                .setContentType(contentType)
                .setBody(body);
    }
}
