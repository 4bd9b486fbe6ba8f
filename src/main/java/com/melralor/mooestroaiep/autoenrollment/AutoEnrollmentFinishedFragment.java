/*
 * Confirms the enrollment payment finished, building the message from the stored period name. On
 * tap it runs a summary request through an AutoEnrollmentTask bound to this fragment. Request
 * parameters come from the app's shared preferences. The session id comes from the
 * AutoEnrollmentVO in the arguments when there is one. loadDocuments swaps in the document screen,
 * and onCreate sends a step-6 analytics event.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;

import java.util.HashMap;

public class AutoEnrollmentFinishedFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "AUTOENROL SUCCESS";
    private ActionBar mActionBar;
    /**
     * Public and static, so it is reachable without an instance. It is replaced each time a view
     * is created and dismissed in onDestroyView.
     */
    public static ProgressDialog mProgressDialog;
    private HashMap<String, Object> content;
    private SharedPreferences user;
    private AutoEnrollmentVO mAutoEnrollmentVO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.autoenrollment_finished_view_style_1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.autoenrollment_title);

        // Preferences file named after the package, private to the app; getParameters reads the
        // user and session values from it.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        TextView details = (TextView) view.findViewById(R.id.autoenrollment_finished_description);
        Button download  = (Button) view.findViewById(R.id.autoenrollment_show_documentBtn);

        details.setText(getString(R.string.autoenrollment_tag_finished_detail_start));
        // A missing "periodName" inserts an empty string between the two fixed texts.
        details.append(user.getString("periodName", ""));
        details.append(getString(R.string.autoenrollment_tag_finished_detail_end));

        // View.setAlpha, used by onTouch, exists only from API 11, which is above GINGERBREAD_MR1.
        // Below that, taps get no press feedback.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            download.setOnTouchListener(onTouch);
        }
        download.setOnClickListener(onClickShowDocument);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the activity passes fragment_5's arguments and they are null, this block is
            // skipped and mAutoEnrollmentVO stays null.
            content = (HashMap<String, Object>) bundle.get("com.melralor.mooestroaiep.content");
            mAutoEnrollmentVO = (AutoEnrollmentVO) content.get("autoenrollment");
        }
        return view;
    }


    /**
     * Keys missing from preferences go in as null values, except "sessionId", which falls back to
     * "". roleId is read from the "profile" key, and lang is always "es".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userData", user.getString("userData", null));
        map.put("userId", user.getString("userId", null));
        map.put("roleId", user.getString("profile", null));
        map.put("userNC", user.getString("userNC", null));
        if(mAutoEnrollmentVO!=null)
        {
            map.put("sessionId", mAutoEnrollmentVO.getSessionId());
        }
        else
        {
            map.put("sessionId", user.getString("sessionId", ""));
        }
        map.put("lang", "es");
        return map;
    }

    /**
     * The given bundle becomes the document screen's arguments and must hold the content map it
     * reads. executePendingTransactions applies the swap before returning, and tag "FD" makes back
     * finish the activity.
     */
    public void loadDocuments(Bundle bundle) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        AutoEnrollmentDocumentFragment autoEnrollmentDocumentFragment = new AutoEnrollmentDocumentFragment();
        autoEnrollmentDocumentFragment.setArguments(bundle);
        tx.replace(R.id.main_container, autoEnrollmentDocumentFragment, "FD");
        tx.addToBackStack("FD");
        tx.commit();
        fm.executePendingTransactions();
    }

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Dims the button to half opacity on press and restores it on release or cancel.
            // Returning false lets the click listener still fire.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1f);
            }
            return false;
        }
    };

    private View.OnClickListener onClickShowDocument = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AutoEnrollmentTask task = new AutoEnrollmentTask(getActivity());
            task.setForceRefresh(true);
            task.setKey("com.melralor.mooestroaiep.dashStudent");
            task.setFragment(AutoEnrollmentFinishedFragment.this);
            // Parameters are built at tap time, so they reflect the preferences as they are at
            // that moment.
            task.executeTask(Action.GET_SUMMARY,AutoEnrollmentConstants.GET_SUMMARY_CLIENT, getParameters());
        }
    };

    @Override
    public void onDestroyView() {
        // Dismissed so the dialog window does not outlive the view, then nulled because the static
        // field would otherwise keep it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        GaEvent gaEvent;
        AutoEnrollmentActivity activity = (AutoEnrollmentActivity) getActivity();
        // With a nudge tag "T", the label is "T||Enrollment Step 6 - Payment completed". With no
        // nudge, only the step text is sent.
        gaEvent = new GaEvent("Enrollment Interaction", "Enrollment Step 6 - Payment completed", (AutoEnrollmentActivity.nudge!=null?AutoEnrollmentActivity.nudge.getgTag()+"||":"") +"Enrollment Step 6 - Payment completed", null, "Application");
        MelralorApp.sendEvent(gaEvent);
    }
}
