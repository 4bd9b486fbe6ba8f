/*
 * Robolectric tests cover sending an emergency report started from the home dashboard. setUp signs
 * a student in through preferences and installs a handler on the stub HTTP server. The handler
 * records each request's params in sent and replies with whatever answer holds at that moment, so
 * a test can change the reply before opening the screen. open reaches the screen as a user would,
 * by tapping the dashboard button and building the activity from the started intent. One test
 * drives the gallery pick and the cropper and checks the sent photo's shape; the other checks a
 * refused report.
 */
package com.melralor.mooestroaiep.emergencyinform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;


import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTest;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.testing.BackendRule;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyInformTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The server thread adds to this list and the tests read it, so additions are synchronized on
     * the list itself.
     */
    private final List<JSONObject> sent = new ArrayList<>();
    /**
     * Declared volatile because the server handler reads it on another thread. A test changes it
     * before opening the screen.
     */
    private volatile String answer = "{\"status\":\"OK\",\"message\":\"Recibimos tu alerta\"}";

    @Before
    public void setUp() {
        BackendRule.prefs().edit().putBoolean("login", true).putString("roleId", "1").putString("profile", "student")
                .putString("userId", "11111111-1").putString("userNC", "nc1").putString("blockStatus", "NO").commit();
        backend.server().httpServer().createContext("/0.9/mashup/emergencyInformClientV4", exchange -> {
            try {
                // Only the params object of the request body is kept.
                JSONObject params = new JSONObject(BackendServer.readBody(exchange)).getJSONObject("params");
                synchronized (sent) {
                    sent.add(params);
                }
            } catch (Exception e) {
                // A body that is not the expected JSON fails the exchange instead of being
                // recorded.
                throw new RuntimeException(e);
            }
            // The current answer is wrapped as emergencyInformResponse under response.
            BackendServer.send(exchange, 200, "{\"response\":{\"emergencyInformResponse\":" + answer + "}}");
        });
    }

    private EmergencyInformActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clears the intents HomeActivity started during setup, so that only the one from the
        // emergency button is found.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.dash_emergency_btn).performClick();
        Intent intent = AutoEnrollmentTest.started(home, EmergencyInformActivity.class);
        return Robolectric.buildActivity(EmergencyInformActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals the given text.
     * It returns null when none matches, and is used to press the cropper's OK button.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sendsTheReportWithTheCroppedGalleryPhoto() throws Exception {
        EmergencyInformActivity activity = open();
        EmergencyInformFragment2 fragment = (EmergencyInformFragment2)
                activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        View view = fragment.getView();

        // Sending with an empty message shows the emergency_empty_alert dialog instead of a
        // request.
        view.findViewById(R.id.send_button).performClick();
        assertEquals(activity.getString(R.string.emergency_empty_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) view.findViewById(R.id.edit_text)).setText("Hay humo en el laboratorio 3");
        view.findViewById(R.id.openGallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 400 by 300 PNG is written to the cache directory so the pick result has a real file
        // URI to load.
        File photo = new File(activity.getCacheDir(), "photo.png");
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the picked photo goes to the cropper at 4:5, and its result comes back to the report
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Pressing OK makes the cropper finish with a result. The test then delivers that result
        // to the report by hand.
        button(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok)).performClick();
        assertTrue(cropper.isFinishing());
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // remove_selection becomes visible once a cropped photo is attached.
        assertEquals(View.VISIBLE, view.findViewById(R.id.remove_selection).getVisibility());

        view.findViewById(R.id.send_button).performClick();
        // Sending asks for confirmation first; its positive button starts the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog shows the server's message, so the wait looks for that text rather
        // than for any dialog.
        BackendRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Recibimos tu alerta".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        JSONObject params = sent.get(0);
        assertEquals("11111111-1", params.getString("userId"));
        assertEquals("Hay humo en el laboratorio 3", params.getString("message"));
        byte[] image = Base64.decode(params.getString("image"), Base64.DEFAULT);
        Bitmap sentImage = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The sent image keeps the 4:5 crop, with height times 4 equal to width times 5. For
        // example, 400 wide by 500 high gives 2000 on both sides.
        assertEquals(4 * sentImage.getHeight(), 5 * sentImage.getWidth());

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the success dialog closes the report screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendRule.await(activity::isFinishing);
    }

    @Test
    public void aRefusedReportShowsTheMessageAndStaysOpen() throws Exception {
        // Set before open so the handler already answers NOK when this test's request arrives.
        answer = "{\"status\":\"NOK\",\"message\":\"Servicio no disponible\"}";
        EmergencyInformActivity activity = open();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        ((EditText) view.findViewById(R.id.edit_text)).setText("Necesito ayuda");
        view.findViewById(R.id.send_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A NOK answer shows its message as a toast.
        BackendRule.await(() -> ShadowToast.showedToast("Servicio no disponible"));
        // No photo was chosen, so the params have no image key at all, and the screen stays open
        // after the refusal.
        assertFalse(sent.get(0).has("image"));
        assertFalse(activity.isFinishing());
    }
}
