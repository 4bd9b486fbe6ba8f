/*
 * Shared set-up and helpers for the Office 365 tests. BackendRule runs a local test server. Before
 * each test, the login and Graph base URLs are pointed at that server through system properties
 * and a logged-in student is written to the preferences. The singletons, which outlive a single
 * test, are also cleared. The helpers write and read the server's office365 records, build message
 * JSON, fetch the authorize redirect, trade its code for tokens, open the mail screen and drive
 * the main looper until a condition holds. The properties are cleared again after each test.
 */
package com.melralor.mooestroaiep.office365;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melralor.mooestroaiep.office365.model.Office365Model;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;
import com.melralor.mooestroaiep.office365.network.PendingRequestManager;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.testing.BackendRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.Json;

/** Shared set-up of the Office 365 tests: the backend and Office 365 stand-ins, a logged-in student, no mail session. */
public abstract class Office365TestBase {

    /**
     * Passed as the key extra when the mail screen is opened; the sign-in test expects the mail
     * screen's next start to carry it back.
     */
    static final String KEY = "com.melralor.mooestroaiep.dashStudent";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void setUpOffice365() {
        // Set before any request is made, so every login and Graph call of the test goes to the
        // local server.
        System.setProperty(Office365RequestManager.LOGIN_BASE_URL_PROPERTY, backend.server().baseUrl());
        System.setProperty(Office365RequestManager.GRAPH_BASE_URL_PROPERTY, backend.server().baseUrl());
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").putString("profile", "student")
                .putString("userId", "u1").putString("username", "ana").putString("password", "pw").commit();
        // Session, model, pending requests, contacts and files are reached through getInstance
        // singletons, so each test starts without another test's mail state.
        AuthenticationManager.getInstance().disconnect();
        Office365Model.getInstance().removeModel();
        PendingRequestManager.getInstance().removeModel();
        ContactManager.getInstance().clear();
        FileManager.getInstance().clearFiles();
    }

    @After
    public void tearDownOffice365() {
        System.clearProperty(Office365RequestManager.LOGIN_BASE_URL_PROPERTY);
        System.clearProperty(Office365RequestManager.GRAPH_BASE_URL_PROPERTY);
    }

    /** Writes a record of the Office 365 stand-in (folders.json, messages.json, contacts.json, token.json). */
    void office(String name, String json) throws IOException {
        // createDirectories does nothing if the folder exists, and write replaces any earlier
        // record of the same name.
        Path folder = backend.server().dataFolder().resolve("office365");
        Files.createDirectories(folder);
        Files.write(folder.resolve(name), json.getBytes(StandardCharsets.UTF_8));
    }

    /** What the stand-in keeps in one of its files, as text ("" when there is none). */
    String kept(String name) {
        Path file = backend.server().dataFolder().resolve("office365").resolve(name);
        try {
            // A missing file reads as "", so a contains check simply stays false and pump keeps
            // waiting rather than failing at once.
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * The text is pasted in without escaping, so arguments must hold no quotes. more is appended
     * raw before the closing brace, so it is either "" or starts with a comma. Example: read false
     * gives "isRead":false, which counts as unread.
     */
    static String message(String id, String folder, String subject, String received, boolean read, String more) {
        return "{\"id\":\"" + id + "\",\"parentFolderId\":\"" + folder + "\",\"subject\":\"" + subject + "\","
                + "\"receivedDateTime\":\"" + received + "\",\"isRead\":" + read + ",\"bodyPreview\":\"Hola\","
                + "\"body\":{\"contentType\":\"html\",\"content\":\"<p>Hola</p>\"},"
                + "\"from\":{\"emailAddress\":{\"name\":\"Ana Rojas\",\"address\":\"ana@campus.example\"}},"
                + "\"toRecipients\":[{\"emailAddress\":{\"name\":\"Yo\",\"address\":\"yo@campus.example\"}}]" + more + "}";
    }

    /** The authorize page's redirect (what the sign-in web view is sent to). */
    String authorizeRedirect() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server().baseUrl()
                + "/common/oauth2/v2.0/authorize?client_id=x&response_type=code&redirect_uri=urn:ietf:wg:oauth:2.0:oob").openConnection();
        // Without following redirects, the 3xx answer stays visible and its Location header can be
        // read; getResponseCode sends the request.
        connection.setInstanceFollowRedirects(false);
        connection.getResponseCode();
        // Null when the answer has no Location header.
        return connection.getHeaderField("Location");
    }

    /** Signs in at the stand-in and hands the tokens to AuthenticationManager, valid for an hour. */
    void signIn() throws IOException {
        String redirect = authorizeRedirect();
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server().baseUrl() + "/common/oauth2/v2.0/token").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body takes everything from "code=" on, e.g. a redirect ending in ?code=abc gives
            // grant_type=authorization_code&code=abc.
            out.write(("grant_type=authorization_code&" + redirect.substring(redirect.indexOf("code="))).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            java.util.Map<?, ?> token = (java.util.Map<?, ?>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The expiry is now plus 3,600,000 ms, one hour, so the session counts as valid for
            // the rest of a test.
            AuthenticationManager.getInstance().setAccessToken((String) token.get("access_token"),
                    (String) token.get("refresh_token"), System.currentTimeMillis() + 3600000);
        }
    }

    /** Opens the mail screen the way the dashboard's e-mail tile does once signed in. */
    static EmailActivity openMail() {
        // Built from the application context with the same key extra the dashboard passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.key", KEY);
        return Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
    }

    /** Runs the main looper, frames included, until the condition holds, or fails after 10 s. */
    static void pump(BooleanSupplier condition) {
        // The deadline is wall-clock time, checked before each round, so a condition that never
        // holds fails after about 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Each round advances the main looper by 20 ms and then sleeps 10 ms of real time, so
            // HTTP work on other threads can finish and post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything still queued after the condition turned true, including the
        // case where it held at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
