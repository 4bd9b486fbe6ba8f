/*
 * Keeps one Office 365 sign-in in memory and in a private app file, loading it the first time
 * getInstance runs. setAccessToken replaces the access token, refresh token and expiry together
 * and writes the whole object back with Java serialization. disconnect clears all three and
 * deletes the file. refreshToken sends a form-encoded refresh_token grant to the token endpoint;
 * on a 2xx answer the parsed tokens go back through setAccessToken, so a successful refresh is
 * persisted as well.
 */
package com.melralor.mooestroaiep.office365.oauth;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.office365.network.Office365NetworkResponse;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Singleton holding the Office 365 sign-in: the access token, the refresh token and the time the access token
 * expires. It is persisted, so the session outlives the app; refreshToken asks the sign-in service for a new access
 * token with the refresh token, and a refresh token that the service rejects ends the session.
 */
public class AuthenticationManager implements Serializable {

    /**
     * Must stay fixed so files already written still deserialize in loadData; a mismatch makes
     * readObject throw InvalidClassException, an IOException, which loadData only logs, leaving an
     * empty session.
     */
    private static final long serialVersionUID = 7741603185208471132L;
    private static final String TAG = AuthenticationManager.class.getSimpleName();
    private static final String FILENAME = "AuthenticationManager.fwd";
    private static final String TOKEN_URL = "https://login.microsoftonline.com/common/oauth2/v2.0/token";
    private static final String SCOPE = "https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/User.ReadWrite https://graph.microsoft.com/User.ReadBasic.All https://graph.microsoft.com/Mail.Send https://graph.microsoft.com/Mail.ReadWrite https://graph.microsoft.com/Contacts.Read";
    /**
     * Volatile so that, under the double-checked locking in getInstance, other threads see the
     * instance only after loadData has filled it.
     */
    private static volatile AuthenticationManager sAuthenticationManager = null;

    private String accessToken;
    private String refreshToken;
    /**
     * Wall-clock epoch milliseconds after which the access token is treated as expired; 0 when
     * there is no session.
     */
    private long expiresOn;

    private AuthenticationManager() {
    }

    /**
     * The instance is loaded before it is published to the static field, so no caller ever gets a
     * half-loaded session. Constants.CONTEXT must be set before the first call, because loadData
     * reads from it.
     */
    public static AuthenticationManager getInstance() {
        if (sAuthenticationManager == null) {
            synchronized (AuthenticationManager.class) {
                if (sAuthenticationManager == null) {
                    AuthenticationManager manager = new AuthenticationManager();
                    manager.loadData();
                    sAuthenticationManager = manager;
                }
            }
        }
        return sAuthenticationManager;
    }

    /**
     * Copies the fields out of the deserialized copy instead of replacing the singleton. On first
     * run there is no file, so openFileInput throws FileNotFoundException (an IOException); the
     * fields then stay null and 0, and the error is only logged.
     */
    private void loadData() {
        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            AuthenticationManager saved = (AuthenticationManager) is.readObject();
            accessToken = saved.accessToken;
            refreshToken = saved.refreshToken;
            expiresOn = saved.expiresOn;
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Error while reading the file ");
        }
    }

    /**
     * Writes this object whole, replacing any earlier file. A write failure is only logged, so
     * memory and disk can differ until the next successful write.
     */
    private void persistData() {
        try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(this);
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken, String refreshToken, long expiresOn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresOn = expiresOn;
        persistData();
    }

    /**
     * Example: after a refresh with expires_in 3600, expiresOn is now + 3,600,000 ms, so this
     * returns true for one hour. A null or empty token always gives false.
     */
    public boolean hasValidSession() {
        return accessToken != null && !accessToken.isEmpty() && System.currentTimeMillis() < expiresOn;
    }

    /**
     * Runs asynchronously and returns nothing; the new session arrives later through the listener.
     * With no refresh token it returns at once without any request or callback.
     */
    public void refreshToken() {
        if (refreshToken == null || refreshToken.isEmpty())
            return;

        // Read from the shared preferences named after the package; a fixed placeholder is used
        // when the key is absent.
        String clientId = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE)
                .getString("office365ClientId", "YOUR_OFFICE365_CLIENT_ID");
        // Each value is URL-encoded because the body is application/x-www-form-urlencoded; for
        // example, the spaces between scopes become '+'.
        String body = "client_id=" + encode(clientId)
                + "&scope=" + encode(SCOPE)
                + "&grant_type=refresh_token"
                + "&refresh_token=" + encode(refreshToken);

        new Office365RequestManager.Builder(null)
                .setRequestUrl(TOKEN_URL)
                .setMethod("POST")
                .setContentType("application/x-www-form-urlencoded")
                .setBody(body)
                .setListener(new Office365NetworkResponse() {
                    @Override
                    public void onResponse(String result, int statusCode) {
                        if (statusCode >= 200 && statusCode < 300) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // Expiry is now plus expires_in seconds times 1000; if expires_in
                                // is missing it is 0, so the session counts as expired at once. If
                                // the answer carries no new refresh_token, the current one is
                                // kept. A missing access_token throws JSONException, which leaves
                                // the session unchanged.
                                setAccessToken(json.getString("access_token"),
                                        json.optString("refresh_token", refreshToken),
                                        System.currentTimeMillis() + json.optLong("expires_in", 0) * 1000);
                            } catch (JSONException e) {
                                Log.e(TAG, "Error reading the token " + e.getMessage());
                            }
                        } else if (statusCode == 400 || statusCode == 401) {
                            // A 400 or 401 ends the session in memory and on disk. Any other
                            // non-2xx status, such as 500, leaves the session as it was.
                            disconnect();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A network failure is only logged; the stored tokens stay as they were.
                        Log.e(TAG, "Error: " + e.getMessage());
                    }
                })
                .build().execute();
    }

    /**
     * UTF-8 is always supported by Java, so the checked exception is only rethrown as an unchecked
     * one to satisfy the compiler.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void disconnect() {
        accessToken = null;
        refreshToken = null;
        expiresOn = 0;
        // The state is not written back here. Deleting the file means the next process's loadData
        // finds nothing and starts with no session.
        Constants.CONTEXT.deleteFile(FILENAME);
    }
}
