/*
 * Last step of the dynamic-pass flow: collects a new password, its confirmation and an email,
 * checks them locally and sends them to be saved. The click handler runs a fixed chain of checks
 * and stops at the first failure with a single message, so only input that passes every check
 * reaches DynamicPassTask. The new password is also handed to the task so that, after a successful
 * save, it can log in with it. Static fields expose the session id, a visibility flag and the
 * current instance, which finishActivity uses to close the activity.
 */
package com.melralor.mooestroaiep.dynamicpass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Fragment position C
 */
public class DynamicPassCFragment extends FragmentMelralor {

    /**
     * Static, so it points at the instance whose view was created most recently; finishActivity
     * and onDestroyView depend on that.
     */
    private static Fragment fragment;
    private ProgressDialog mProgressDialog;

    private EditText mPass;
    private EditText mPassConfirm;
    private EditText mEmail;
    private ImageView mClose;

    private static final String SCREEN_NAME = "WELCOME CALL SAVE";

    public static String zSessionId;
    public static String key;
    public static ActionBar mActionBar;
    /**
     * True from onCreateView or onResume until onPause, so it mirrors whether this screen is in
     * the foreground.
     */
    public static boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dynamic_pass_c_view_normal_p_style1, container, false);
        fragment = this;

        // Actionbar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.dynamic_pass_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_announcements));

        mPass = (EditText) view.findViewById(R.id.dynamic_pass_save_pass);
        // Keeps the default typeface on the field while the transformation masks the characters;
        // the confirmation field gets the same treatment.
        mPass.setTypeface(Typeface.DEFAULT);
        mPass.setTransformationMethod(new PasswordTransformationMethod());
        mPassConfirm = (EditText) view.findViewById(R.id.dynamic_pass_save_pass_confirm);
        mPassConfirm.setTypeface(Typeface.DEFAULT);
        mPassConfirm.setTransformationMethod(new PasswordTransformationMethod());
        mEmail = (EditText) view.findViewById(R.id.dynamic_pass_save_mail);
        mClose = (ImageView) view.findViewById(R.id.dynamic_pass_close_img);

        Bundle args = getArguments();
        if ( args != null ) {

            // Only the session id is read here; the phone arguments the task also passes are not
            // used by this screen.
            zSessionId = args.getString("SESSIONID");
        }

        Button mSend = (Button) view.findViewById(R.id.dynamic_pass_fb_btn);

        mSend.setOnClickListener(sendDynamicPass);
        mClose.setOnClickListener(onClickClose);

        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mSend.setOnTouchListener(onTouch);
        }

        String message = getString(R.string.loading);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        isVisible = true;

        return view;
    }

    /**
     * Needs a live instance: fragment is null before the first onCreateView and after the current
     * instance's onDestroyView.
     */
    public static void finishActivity(){
        fragment.getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private View.OnClickListener sendDynamicPass = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Pattern pattern = Pattern.compile("^([ \\u00c0-\\u01ffa-zA-Z'\\-])+$");
            DynamicPassActivity ctx = (DynamicPassActivity) getActivity();

            // Check order: all three fields non-blank after trimming, then password length, match
            // with confirmation, a lowercase letter, a digit, only ASCII letters and digits, email
            // format and finally the email domain; each failure shows one message and returns.
            if(!(mPass.getText().toString().trim().length() > 0) || !(mPassConfirm.getText().toString().trim().length() > 0) || !(mEmail.getText().toString().trim().length() > 0)){
                ctx.showToast(getString(R.string.dynamic_pass_validation_last_screen));
                return;
            } else {
                // Counts untrimmed characters and needs 8 to 15 inclusive: "abc1234" (7) fails,
                // "abc12345" (8) passes this check.
                if(mPass.getText().toString().length() < 8 || mPass.getText().toString().length() > 15){
                    Toast.makeText(getActivity(),R.string.dynamic_pass_err_length, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if(!mPass.getText().toString().equals(mPassConfirm.getText().toString())){
                        Toast.makeText(getActivity(),R.string.dynamic_pass_err_not_equals, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Uppercase is not required: "abcdefg1" passes this and the digit check,
                        // "ABCDEFG1" fails here, and "abcdefgh" fails at the digit check.
                        if(!mPass.getText().toString().matches(".*[a-z].*")){
                            Toast.makeText(getActivity(),R.string.dynamic_pass_err_lower_case, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if(!mPass.getText().toString().matches(".*\\d.*")){
                                Toast.makeText(getActivity(),R.string.dynamic_pass_err_one_number, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // Anything other than ASCII letters and digits is rejected,
                                // including spaces and accented letters, so "abcdef1!" fails here.
                                if(!mPass.getText().toString().matches("^[a-zA-Z0-9]*$")){//find special
                                    Toast.makeText(getActivity(),R.string.dynamic_pass_err_special_chars, Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    if(Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
                                        String emailSuffix = mEmail.getText().toString().split("@")[1];
                                        // Exact, case-sensitive comparison with the domain held by
                                        // DynamicPassAFragment; a match shows a message and sends
                                        // nothing.
                                        if (emailSuffix.equals(DynamicPassAFragment.emailSuffixNotAllowed)) {
                                            ctx.showToast(String.format(getString(R.string.dynamic_pass_err_email_suffix),DynamicPassAFragment.emailSuffixNotAllowed));
                                        } else {
                                            // Same preference file and keys as the key check, with
                                            // the stored "profile" value sent as roleId.
                                            SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                                            HashMap<String, Object> mapParams = new HashMap<>();
                                            mapParams.put("userId", prefs.getString("userId", null));
                                            mapParams.put("userNC", prefs.getString("userNC", null));
                                            mapParams.put("roleId", prefs.getString("profile", null));
                                            mapParams.put("username", prefs.getString("username", null));
                                            mapParams.put("sessionId", zSessionId);
                                            mapParams.put("pass", mPass.getText().toString());
                                            mapParams.put("passConfirmation", mPassConfirm.getText().toString());
                                            mapParams.put("email", mEmail.getText().toString());

                                            DynamicPassTask dpt = new DynamicPassTask(getActivity());
                                            dpt.setFragment(fragment);
                                            dpt.setmProgressDialog(mProgressDialog);
                                            // The task keeps the plain new password so its save
                                            // handler can log in with it once the server accepts
                                            // the change.
                                            dpt.setNewPassword(mPass.getText().toString());
                                            dpt.executeTask(Action.ACTION_DYNAMIC_PASS_SAVE, "dynamicPassSaveClientV43", mapParams);
                                        }
                                    } else {
                                        ctx.showToast(getString(R.string.dynamic_pass_bad_email));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Same press effect as on the key screen: dims while pressed, restores on release or cancel,
     * and lets the click through.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };

    private View.OnClickListener onClickClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes the host activity, ending the whole flow.
            getActivity().finish();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Only the instance the static field still points at clears it, so destroying an older
        // view cannot wipe the reference a newer instance has set.
        if (fragment == this) {
            fragment = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

}
