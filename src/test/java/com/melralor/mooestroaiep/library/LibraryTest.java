/*
 * Checks the library flow against a recorded backend. A helper builds and runs the same task the
 * dashboard's library tile starts. The first click must lead to LibraryActivity, which opens the
 * returned URL in a view intent and finishes. A second click, made after the recorded reply file
 * is deleted, must still start LibraryActivity, so the stored URL is reused.
 */
package com.melralor.mooestroaiep.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.melralor.mooestroaiep.library.model.LibraryModel;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.melralor.mooestroaiep.utils.Action;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Dashboard key under which LibraryModel stores the library entry; clickLibraryTile also reads
     * this key to decide whether to refresh.
     */
    private static final String KEY = "com.melralor.mooestroaiep.dashStudent";

    /** What the dashboard's library tile does. */
    private void clickLibraryTile(Activity dashboard) {
        LibraryTask task = new LibraryTask(dashboard);
        task.setmProgressDialog(new ProgressDialog(dashboard));
        task.setKey(KEY);
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("username", "u1");
        parameters.put("password", "secreto");
        parameters.put("userId", "u1");
        parameters.put("roleId", "student");
        parameters.put("userToken", "NOMOODLE");
        parameters.put("lang", "es");
        // A refresh is forced only when the model has nothing under KEY. After the first
        // successful click an entry exists, so the second click is not forced to refresh.
        task.setForceToRefresh(LibraryModel.getInstance().getLibrary(KEY) == null);
        task.executeTask(Action.GET_LIBRARY_URL, "libraryGetUrlClientV4", parameters);
    }

    @Test
    public void opensThePortalUrlFromTheBackendAndReusesIt() throws Exception {
        // Clears the singleton model so the first click cannot be served from an entry left by
        // another test.
        LibraryModel.getInstance().removeModel();
        BackendRule.prefs().edit().putBoolean("login", true).putString("profile", "student").commit();
        backend.record("libraryGetUrlClientV4", "{\"params\":{\"username\":\"u1\"},\"response\":{\"libraryResponse\":"
                + "{\"status\":\"OK\",\"url\":\"https://biblioteca.example/sso?t=1\"}}}");
        Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();

        clickLibraryTile(dashboard);
        // The task answers asynchronously, so the test polls until an activity start is queued
        // before reading it.
        BackendRule.await(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent library = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());

        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, library).setup().get();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://biblioteca.example/sso?t=1", browser.getDataString());
        // LibraryActivity only forwards to the browser intent and closes itself, so the test
        // expects it to be finishing right after setup.
        assertTrue(activity.isFinishing());

        // within the refresh time the stored URL is opened without asking the backend
        Files.delete(backend.server().dataFolder().resolve("libraryGetUrlClientV4.json"));
        // With the reply file gone, a backend call would have no answer. The intent is read with
        // no await, so this start can only come from the stored URL.
        clickLibraryTile(dashboard);
        assertEquals(LibraryActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
