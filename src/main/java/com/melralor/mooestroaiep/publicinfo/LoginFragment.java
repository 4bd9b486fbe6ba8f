/*
 * Login screen that collects a username and password, requires the privacy checkbox to be ticked,
 * and starts a LoginTask with the credentials and device details. It also shows the app version
 * and a disclaimer containing the privacy address from shared preferences. A help button requests
 * the how-to-login content, and a back button pops the back stack. Every alert reuses one
 * AlertDialog.Builder created in onCreateView, so the click handlers depend on that view having
 * been created first.
 */
package com.melralor.mooestroaiep.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class LoginFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "LOGIN";
    /**
     * Preferences file named after the package; here it is read only for the "privacy" address.
     */
    private SharedPreferences user;
    /**
     * Shared by every alert: each click sets a new message and shows a new dialog.
     */
    AlertDialog.Builder alert;

    private EditText mUsernameTextView;
    private EditText mPasswordTextView;

    /**
     * Mirrors the privacy checkbox and stays false until the user ticks it.
     */
    private boolean privacyflag;


    public LoginFragment() {
    }


    /**
     * There are three cases. If the box is ticked, doLoginAction runs and checks the fields
     * itself. If it is unticked and both fields are filled, the disclaimer alert appears.
     * Otherwise the user-and-password alert appears. For example, "ana" with a password of "   "
     * and the box unticked gives the last alert, because the password trims to empty.
     */
    private OnClickListener onClickLogin = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (privacyflag) {
                doLoginAction(mUsernameTextView.getText().toString(),
                        mPasswordTextView.getText().toString());
            } else if (mUsernameTextView.getText() != null && !mUsernameTextView.getText().toString().trim().equals("")
                    && mPasswordTextView.getText() != null && !mPasswordTextView.getText().toString().trim().equals("")) {
                alert.setMessage(getString(R.string.login_disclaimer_alert));
                alert.show();
            } else {
                alert.setMessage(getString(R.string.login_alert_user_and_pass));
                alert.show();
            }

        }
    };

    private OnClickListener onClickHowToLogin = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doHowToLoginAction();

        }
    };

    private OnClickListener goBackToMiniDash = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Goes back by undoing the most recent back stack transaction.
            getFragmentManager().popBackStack();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.login_view_normal_p_style1, container, false);
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // Falls back to a default address when none is stored.
        String privacy = user.getString("privacy", "http://www.college.example/");
        TextView mPrivacyTextview = ((TextView) view.findViewById(R.id.privicytext));
        TextView mVersonName = ((TextView) view.findViewById(R.id.login_versionTV));
        mVersonName.setText(getVersion());
        // The disclaimer resource is a format string with one placeholder filled by the privacy
        // address. The result is parsed as HTML, and LinkMovementMethod makes its links tappable.
        String disclaimer = String.format(getResources().getString(R.string.login_disclaimer), privacy);
        mPrivacyTextview.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyTextview.setText(Html.fromHtml(disclaimer));

        Button mGoBackToMiniDash = (Button) view.findViewById(R.id.login_go_back_btn);
        String backText = getString(R.string.back);

        Button mLoginBtn = (Button) view.findViewById(R.id.login_btn);
        Button mHowTologinBtn = (Button) view.findViewById(R.id.howtologin_btn);

        mUsernameTextView = ((EditText) view.findViewById(R.id.username_edit_text));
        mPasswordTextView = ((EditText) view.findViewById(R.id.password_edit_text));

        CheckBox checkBox_privacy = (CheckBox) view.findViewById(R.id.privacytoggle);

        checkBox_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                privacyflag = isChecked;


            }
        });

        alert = new AlertDialog.Builder(getActivity());
        // The only button has the back label and no listener, so it just dismisses the dialog.
        alert.setPositiveButton(backText, null);


        mLoginBtn.setOnClickListener(onClickLogin);
        mHowTologinBtn.setOnClickListener(onClickHowToLogin);
        mGoBackToMiniDash.setOnClickListener(goBackToMiniDash);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }


    private void doLoginAction(String userName, String passwd) {

        // The check uses trimmed lengths, but the untrimmed values are sent, so leading and
        // trailing spaces reach the request.
        if (userName.trim().length() > 0 && passwd.trim().length() > 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("username", userName);
            params.put("password", passwd);
            // The language is fixed to "es" for every request from this screen.
            params.put("lang", "es");

            String deviceId = MelralorApp.getUUID(getActivity());

            // The JVM os.version property, which on Android reports the kernel version, not the
            // Android release.
            String osVersion = System.getProperty("os.version");
            String model = Build.MODEL;

            params.put("deviceId", deviceId);
            params.put("os_version", osVersion);
            params.put("model", model);


            LoginTask loginTask = new LoginTask(getActivity(), true);
            // The result is handled by LoginTask, not in this fragment.
            loginTask.executeTask(Action.LOGIN, LoginConstants.AUTH_LOGIN_CLIENT, params);

        } else {

            alert.setMessage(getString(R.string.login_alert_user_and_pass));
            alert.show();
        }

    }

    private void doHowToLoginAction() {
        HashMap<String, Object> params = new HashMap<>();
        // The help request carries only the language.
        params.put("lang", "es");
        LoginTask loginTask = new LoginTask(getActivity(), true);
        loginTask.executeTask(Action.HOW_TO_LOGIN, LoginConstants.AUTH_LOGIN_HELP, params);
    }

    /**
     * Appends the installed versionName to the label resource, so a label "Version " with
     * versionName "2.1" gives "Version 2.1". On NameNotFoundException only the label is returned.
     */
    private String getVersion() {
        String version = getString(R.string.settings_version_name);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
