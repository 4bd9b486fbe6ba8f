package com.melralor.mooestroaiep.office365.network;

/**
 * Answer of an Office 365 request, delivered on the main thread: the HTTP answer with its status code, or the
 * error of a request that got no answer.
 */
public interface Office365NetworkResponse {

    void onResponse(String body, int statusCode);

    void onError(Exception e);
}
