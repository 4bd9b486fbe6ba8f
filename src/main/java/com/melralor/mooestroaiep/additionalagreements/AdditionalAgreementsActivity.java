/*
 * Hosts the additional agreements screens in one container and chooses the first screen from the
 * launch intent. Extras holding a content map with "flow" set to "all" start at the first step,
 * and "end" shows the finished screen tagged "FD". Extras without that map are read as a return
 * via URI: its isError parameter either closes the activity or shows the enrollment-finished
 * screen tagged "FF". Static fields expose this activity, its fragment manager and the step
 * fragments to the fragments. onBackPressed uses the two tags to block back or close the whole
 * activity.
 */
package com.melralor.mooestroaiep.additionalagreements;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentCedulaFragment;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentFinishedFragment;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentHelpPageFragment;

import java.util.HashMap;

public class AdditionalAgreementsActivity extends ActivityMelralor {
    /**
     * Reassigned on every onCreate, so they always refer to the latest instance and its fresh
     * fragments.
     */
    public static Context context;
    public static FragmentManager fm;
    public static AdditionalAgreements1Fragment fragment_1;
    public static AdditionalAgreements2Fragment fragment_2;
    public static AdditionalAgreements3Fragment fragment_3;
    public static AdditionalAgreements4Fragment fragment_4;
    public static AutoEnrollmentCedulaFragment fragment_cedula;
    public static AutoEnrollmentHelpPageFragment fragment_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;
        FragmentTransaction transac;

        fm = getSupportFragmentManager();
        transac = fm.beginTransaction();

        fragment_1 = new AdditionalAgreements1Fragment();
        fragment_2 = new AdditionalAgreements2Fragment();
        fragment_3 = new AdditionalAgreements3Fragment();
        fragment_4 = new AdditionalAgreements4Fragment();
        fragment_cedula = new AutoEnrollmentCedulaFragment();
        fragment_help = new AutoEnrollmentHelpPageFragment();

        Bundle extras = getIntent().getExtras();
        Uri uri = getIntent().getData();
        if (extras != null) {
            HashMap<String, Object> dataURL = (HashMap<String, Object>) extras.getSerializable("com.melralor.mooestroaiep.content");

            if (dataURL != null) {
                if (dataURL.containsKey("flow")) {
                    String flow = (String) dataURL.get("flow");
                    // A flow value other than "all" or "end", or a content map without "flow",
                    // commits nothing and leaves the container empty.
                    if (flow.equalsIgnoreCase("all")) {
                        fragment_1.setArguments(extras);
                        transac.replace(R.id.main_container, fragment_1);
                        transac.commit();
                        // Runs the commit at once so the fragment is attached before onCreate
                        // returns.
                        fm.executePendingTransactions();
                    } else if (flow.equalsIgnoreCase("end")) {
                        AdditionalAgreementsFinishedFragment fragment = new AdditionalAgreementsFinishedFragment();

                        fragment.setArguments(extras);
                        transac.replace(R.id.main_container, fragment, "FD");
                        transac.addToBackStack("FD");
                        transac.commit();
                        fm.executePendingTransactions();
                    }
                }
            } else {
                // No content: the activity was opened from a URI carrying the result
                String isError = uri.getQueryParameter("isError");

                // Only the exact, case-sensitive value "YES" counts as an error and closes the
                // activity without showing a screen.
                if (isError != null && isError.equals("YES")) {
                    finish();
                } else {
                    AutoEnrollmentFinishedFragment fragment = new AutoEnrollmentFinishedFragment();
                    fragment.setArguments(fragment_4.getArguments());
                    // The "FF" tag is what onBackPressed looks for to ignore the back key.
                    transac.replace(R.id.main_container, fragment, "FF");
                    transac.addToBackStack("FF");
                    transac.commit();
                    fm.executePendingTransactions();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null or empty input returns false before the Android email pattern is tried.
     */
    final public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    public void hideKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks "FF" first: while the enrollment-finished screen is present, back is ignored. An "FD"
     * screen closes the activity instead of popping it, and otherwise normal back-stack handling
     * applies.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fmManager = getSupportFragmentManager();
        Fragment fragment = fmManager.findFragmentByTag("FF");
        Fragment fragmentDoc = fmManager.findFragmentByTag("FD");
        if (fragment != null) {
            return;
        } else if (fragmentDoc != null) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }
}
