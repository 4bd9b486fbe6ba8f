/*
 * Sends one Office 365 request built in steps. Builder gathers the token, URL, method, content
 * type, body and listener; build rewrites the base URL, adds a bearer header and attaches a body
 * where needed; execute enqueues the request on a shared OkHttp client. Results are read on an
 * OkHttp thread and posted to the main looper, and a cancelled call delivers nothing. execute
 * returns the Call so callers can cancel it.
 */
package com.melralor.mooestroaiep.office365.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One asynchronous request to the Microsoft sign-in service or the Graph API. The answer goes to the listener on
 * the main thread. The Java system properties office365.loginBaseUrl and office365.graphBaseUrl, when set, take
 * the place of https://login.microsoftonline.com and https://graph.microsoft.com in the request URL.
 */
public class Office365RequestManager {

    public static final String LOGIN_BASE_URL_PROPERTY = "office365.loginBaseUrl";
    public static final String GRAPH_BASE_URL_PROPERTY = "office365.graphBaseUrl";
    private static final String LOGIN_BASE_URL = "https://login.microsoftonline.com";
    private static final String GRAPH_BASE_URL = "https://graph.microsoft.com";

    /**
     * One client for every request, so all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;
    private final Office365NetworkResponse listener;

    private Office365RequestManager(Request request, Office365NetworkResponse listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * Each call makes a new Call from the same built request, so running it twice sends the
     * request twice.
     */
    public Call execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        Call call = CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Once the returned Call is cancelled, or when there is no listener, the failure
                // is dropped without a callback.
                if (call.isCanceled() || listener == null)
                    return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The status code is taken before reading the body, and any code, including 4xx
                // and 5xx, goes to onResponse rather than onError.
                final int statusCode = response.code();
                final String body;
                try {
                    // The body is read here on the OkHttp thread because string() does network
                    // I/O; a missing body becomes "".
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    // A failure while reading the body is closed and then reported through the
                    // same onError path as a failed connection.
                    response.close();
                    onFailure(call, e);
                    return;
                }
                // The body is already copied into a string, so the response can be closed before
                // the result is posted.
                response.close();
                // The cancel check comes after the body is read, so a call cancelled meanwhile
                // delivers nothing.
                if (call.isCanceled() || listener == null)
                    return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(body, statusCode);
                    }
                });
            }
        });
        return call;
    }

    private static String withBaseUrl(String url) {
        if (url.startsWith(LOGIN_BASE_URL))
            return System.getProperty(LOGIN_BASE_URL_PROPERTY, LOGIN_BASE_URL) + url.substring(LOGIN_BASE_URL.length());
        if (url.startsWith(GRAPH_BASE_URL))
            return System.getProperty(GRAPH_BASE_URL_PROPERTY, GRAPH_BASE_URL) + url.substring(GRAPH_BASE_URL.length());
        return url;
    }

    public static class Builder {
        private final String accessToken;
        private String requestUrl;
        /**
         * Without setters a request is a GET with a JSON content type that only applies if a body
         * is sent.
         */
        private String method = "GET";
        private String contentType = "application/json";
        private String body;
        private Office365NetworkResponse listener;

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setListener(Office365NetworkResponse listener) {
            this.listener = listener;
            return this;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        public String getMethod() {
            return method;
        }

        public String getContentType() {
            return contentType;
        }

        public String getBody() {
            return body;
        }

        /**
         * The request URL must have been set, because withBaseUrl calls startsWith on it.
         */
        public Office365RequestManager build() {
            Request.Builder request = new Request.Builder().url(withBaseUrl(requestUrl));
            // An empty or null token sends no Authorization header, so requests without a token
            // can use the same builder.
            if (accessToken != null && !accessToken.isEmpty())
                request.header("Authorization", "Bearer " + accessToken);
            RequestBody requestBody = null;
            // OkHttp requires a body for POST and PATCH, so a missing one becomes an empty body; a
            // GET given a body makes OkHttp's method() throw.
            if (body != null || "POST".equals(method) || "PATCH".equals(method))
                requestBody = RequestBody.create(MediaType.parse(contentType), body == null ? "" : body);
            request.method(method, requestBody);
            return new Office365RequestManager(request.build(), listener);
        }
    }
}
