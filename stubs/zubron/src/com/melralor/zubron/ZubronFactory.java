// Stand-in for the missing outside library com.melralor.zubron (see README). It sends each call as JSON over HTTP,
// off the main thread, to the backend's base URL (the Java system property "zubron.baseUrl" points it elsewhere,
// at the stand-in backend on this machine) and hands the answer back on the main thread.
package com.melralor.zubron;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melralor.zubron.api.Zubron;
import com.melralor.zubron.api.ZubronMashupResponse;
import com.melralor.zubron.api.ZubronPushResponse;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ZubronFactory {

    public static final String BASE_URL_PROPERTY = "zubron.baseUrl";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ZubronFactory() {
    }

    public static Zubron createZubron(Context context, String appId, String appSecret, String baseUrl, String apiVersion) {
        return new HttpZubron(System.getProperty(BASE_URL_PROPERTY, baseUrl), apiVersion, appId);
    }

    /** What a call hands back: the HTTP status and body, or the IOException of an unreachable backend. */
    private interface Answer {
        void deliver(int status, String body, IOException networkError) throws MelralorException;
    }

    private static final class HttpZubron implements Zubron {
        private final String baseUrl;
        private final String apiVersion;
        private final String appId;
        private volatile String userName = "";

        HttpZubron(String baseUrl, String apiVersion, String appId) {
            this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
            this.apiVersion = apiVersion;
            this.appId = appId;
        }

        @Override
        public void setMashupUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public void callMashup(String mashupName, HashMap<String, Object> parameters, final ZubronMashupResponse callback) {
            JSONObject body = new JSONObject();
            try {
                body.put("userName", userName);
                body.put("params", parameters == null ? new JSONObject() : new JSONObject(parameters));
            } catch (Exception e) {
                Log.e("Zubron", "callMashup", e);
            }
            post("/mashup/" + mashupName, body, (status, text, networkError) -> {
                if (networkError != null) {
                    callback.mashupNetworkError(networkError.toString());
                } else if (status == HttpURLConnection.HTTP_OK) {
                    callback.mashupFinishedWithResponse(text);
                } else {
                    callback.mashupFinishedWithError(text);
                }
            });
        }

        @Override
        public void callRegister(boolean enable, String registrationId, final ZubronPushResponse callback) {
            JSONObject body = new JSONObject();
            try {
                body.put("userName", userName);
                body.put("enable", enable);
                body.put("registrationId", registrationId);
                body.put("platform", "android");
            } catch (Exception e) {
                Log.e("Zubron", "callRegister", e);
            }
            post("/register", body, (status, text, networkError) -> {
                if (networkError != null) {
                    callback.registrationNetworkError(networkError.toString());
                } else if (status == HttpURLConnection.HTTP_OK) {
                    callback.registrationResponse(text);
                } else {
                    callback.registrationError(text);
                }
            });
        }

        private void post(final String path, final JSONObject body, final Answer answer) {
            final Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(() -> {
                int status = 0;
                String text = null;
                IOException error = null;
                try {
                    HttpURLConnection connection =
                            (HttpURLConnection) new URL(baseUrl + "/" + apiVersion + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setRequestProperty("X-App-Id", appId);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    text = in == null ? "" : read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    error = e;
                }
                final int finalStatus = status;
                final String finalText = text;
                final IOException finalError = error;
                main.post(() -> {
                    try {
                        answer.deliver(finalStatus, finalText, finalError);
                    } catch (MelralorException e) {
                        Log.e("Zubron", "callback", e);
                    }
                });
            });
        }

        private static String read(InputStream in) throws IOException {
            try (InputStream input = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = input.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }
}
