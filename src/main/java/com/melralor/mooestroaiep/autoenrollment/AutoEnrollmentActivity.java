/*
 * Hosts the auto-enrollment screens in one container and picks the first screen from how it was
 * launched. onCreate builds one instance of each step fragment into public static fields, so other
 * classes can reach them and the activity context without an instance. An extras map with a "flow"
 * entry chooses step one or the document screen. A data URI without an error flag chooses the
 * finished screen. Back handling depends on the fragment tags "FD" and "FF", which are set here
 * and in AutoEnrollmentFinishedFragment.loadDocuments.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.content.Context;
import android.content.Intent;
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
import com.melralor.mooestroaiep.notification.model.NotificationVO;

import java.util.HashMap;

public class AutoEnrollmentActivity extends ActivityMelralor {

    /**
     * Static reference to the running activity. onDestroy clears it only while it still points at
     * the instance being destroyed, so a newer instance's reference survives.
     */
    public static Context context;
    public static FragmentManager fm;
    public static AutoEnrollment1Fragment fragment_1;
    public static AutoEnrollment2Fragment fragment_2;
    public static AutoEnrollment3Fragment fragment_3;
    public static AutoEnrollment4Fragment fragment_4;
    public static AutoEnrollment5Fragment fragment_5;
    public static AutoEnrollment45Fragment fragment_45;
    public static AutoEnrollmentCedulaFragment fragment_cedula;
    public static AutoEnrolmentSumaryCalculationFeeFragment fragment_sumary;
    public static NotificationVO nudge;
    public static AutoEnrollmentHelpPageFragment fragment_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        FragmentTransaction tx;
        fm = getSupportFragmentManager();
        tx = fm.beginTransaction();
        fragment_1 = new AutoEnrollment1Fragment();
        fragment_2 = new AutoEnrollment2Fragment();
        fragment_3 = new AutoEnrollment3Fragment();
        fragment_4 = new AutoEnrollment4Fragment();
        fragment_45 = new AutoEnrollment45Fragment();
        fragment_5 = new AutoEnrollment5Fragment();
        fragment_cedula = new AutoEnrollmentCedulaFragment();
        fragment_help = new AutoEnrollmentHelpPageFragment();
        fragment_sumary = new AutoEnrolmentSumaryCalculationFeeFragment();
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        Uri uri=intent.getData();

        if (bundle != null || uri != null) {
            // When the launch carries only a URI, bundle is null and content stays null, so
            // control falls to the URI branch below.
            HashMap<String, Object> content = bundle != null ? (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content") : null;
            if(content != null) {
                if(content.containsKey("com.melralor.mooestroaiep.nudges")) {
                    // nudge is static, so when this key is absent it keeps any value from an
                    // earlier launch. AutoEnrollmentFinishedFragment prefixes its analytics label
                    // with the nudge's tag.
                    nudge = (NotificationVO) content.get("com.melralor.mooestroaiep.nudges");
                }
                if (content.containsKey("flow")) {
                    String flow = ((String) content.get("flow"));
                    // Matching ignores case, so "ALL" also works. Step one is not added to the
                    // back stack, so back from it goes to default handling.
                    if (flow.equalsIgnoreCase("all")) {
                        fragment_1.setArguments(bundle);
                        tx.replace(R.id.main_container, fragment_1);
                        tx.commit();
                        fm.executePendingTransactions();
                    } else if (flow.equalsIgnoreCase("end")) {
                        // "end" opens the document screen under tag "FD", and onBackPressed
                        // finishes the activity whenever that tag is found. A flow value other
                        // than "all" or "end" shows no fragment.
                        AutoEnrollmentDocumentFragment autoEnrollmentDocumentFragment = new AutoEnrollmentDocumentFragment();
                        autoEnrollmentDocumentFragment.setArguments(bundle);
                        tx.replace(R.id.main_container, autoEnrollmentDocumentFragment, "FD");
                        tx.addToBackStack("FD");
                        tx.commit();
                        fm.executePendingTransactions();
                    }
                }
            }
            else if (uri != null) {
                // Only the exact, case-sensitive value "YES" closes the activity. A missing
                // parameter or any other value shows the finished screen.
                String urlresponse=uri.getQueryParameter("isError");
                if (urlresponse != null && urlresponse.equals("YES")) {
                    finish();
                }
                else{
                    AutoEnrollmentFinishedFragment autoEnrollmentFinishedFragment = new AutoEnrollmentFinishedFragment();
                    // fragment_5 was created earlier in this same onCreate. If it carries no
                    // arguments, the finished screen gets none and reads the session id from
                    // shared preferences instead.
                    autoEnrollmentFinishedFragment.setArguments(fragment_5.getArguments());
                    tx.replace(R.id.main_container, autoEnrollmentFinishedFragment, "FF");
                    tx.addToBackStack("FF");
                    tx.commit();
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
     * Null or empty input returns false before matching. Otherwise the whole sequence must match
     * Android's email pattern, not just a part of it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {

    }

    /**
     * Nothing happens when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Order matters: while a fragment tagged "FF" exists, back does nothing at all. Otherwise a
     * fragment tagged "FD" finishes the whole activity instead of popping one step. Only with
     * neither tag present does default back handling run.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment aux_fragment = fm.findFragmentByTag("FF");
        if (aux_fragment == null) {
            Fragment fragment= fm.findFragmentByTag("FD");
            if (fragment != null) {
                finish();
            }
            else{
                super.onBackPressed();
            }

        }


    }

}
