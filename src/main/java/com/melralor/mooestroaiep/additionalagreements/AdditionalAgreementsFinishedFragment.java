/*
 * Shows the completion screen: a message, a button that opens the agreement document URL in an
 * outside viewer, and a button that closes the activity. The message and URL come from the content
 * map in the arguments. The URL is also saved in the package's shared preferences under "aa_url",
 * so a later visit without a URL reuses the stored one. The help menu item is removed here.
 * getParameters builds a request map from stored user data, and loadDocuments swaps in the
 * document screen under the "FD" tag.
 */
package com.melralor.mooestroaiep.additionalagreements;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentDocumentFragment;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;

import java.util.HashMap;

public class AdditionalAgreementsFinishedFragment extends FragmentMelralor {

    private HashMap<String, Object> content;
    private AutoEnrollmentVO mAutoEnrollmentVO;
    private SharedPreferences user;
    private ActionBar mActionBar;
    private String message;
    private String url;

    public static ProgressDialog mProgressDialog;

    private static final String SCREEN_NAME = "ADDITIONAL AGREEMENTS SUCCESS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.additional_finished_view_style_1, container, false);
        view.setBackgroundColor(this.getResources().getColor(R.color.white));
        // Keeps the soft keyboard hidden while this screen is shown.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.autoenrollment_title);

        // Preferences file named after the package, the same file read again when showing the
        // document.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        Bundle b = getArguments();
        // The default text stays when there are no arguments or the map has no "message" entry.
        message = getString(R.string.additional_tag_finished_detail_start);
        if(b!=null){
            content = (HashMap<String, Object>) b.get("com.melralor.mooestroaiep.content");
            mAutoEnrollmentVO = (AutoEnrollmentVO) content.get("autoenrollment");
            if (content.containsKey("message")) {
                message = content.get("message").toString();
            }
            // Remember the document URL so it is still available when it is not passed in again
            if (content.containsKey("url")) {
                url = content.get("url").toString();
                SharedPreferences.Editor editor = user.edit();
                editor.putString("aa_url", url);
                // commit writes synchronously, so the stored URL is in place before the view is
                // finished.
                editor.commit();
            } else {
                url = user.getString("aa_url", "");
            }
        }

        TextView description = (TextView) view.findViewById(R.id.autoenrollment_finished_description);
        Button showDocument = (Button) view.findViewById(R.id.autoenrollment_show_documentBtn);
        Button goBack = (Button) view.findViewById(R.id.autoenrollment_next);

        description.setText(message);
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            showDocument.setOnTouchListener(onTouch);
            goBack.setOnTouchListener(onTouch);
        }
        showDocument.setOnClickListener(onClickShowDocument);
        goBack.setOnClickListener(onClickBack);

        // Static, so each view creation replaces the dialog that every class reading this field
        // sees.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(this.getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        this.setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_autoenrollment, menu);
        // The shared menu brings a help item that this screen drops; the help case below still
        // consumes it if it is ever selected.
        menu.removeItem(R.id.menuitem_help);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_exit:
                getActivity().finish();
                return true;
            case R.id.menuitem_help:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    private View.OnClickListener onClickShowDocument = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SharedPreferences shared = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            // Profile defaults to "public" when none is stored and is sent only as tracker data.
            String profile = shared.getString("profile", "public");

            Uri uri = Uri.parse(url);
            // ACTION_VIEW lets the system choose an app for the URL rather than showing it in this
            // activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return;
            }
            // The tracker event is sent only when the application context is a MelralorApp.
            if (MelralorApp.getAppContext() instanceof MelralorApp) {
                MelralorApp app = (MelralorApp) MelralorApp.getAppContext();
                app.sendTracker(getActivity(), "ADDITIONAL AGREEMENTS PDF", profile);
            }
        }
    };

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the whole activity, not just this fragment.
            getActivity().finish();
        }
    };

    /**
     * Missing preference keys put null values in the map, except sessionId, which takes the
     * enrollment object's value when present and otherwise the stored value or an empty string.
     * userData and userId both come from "userId", and lang is fixed to "es".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> hrParams = new HashMap<String, Object>();
        hrParams.put("userData", user.getString("userId", null));
        hrParams.put("userId", user.getString("userId", null));
        hrParams.put("roleId", user.getString("profile", null));
        hrParams.put("userNC", user.getString("userNC", null));
        if (mAutoEnrollmentVO != null) {
            hrParams.put("sessionId", mAutoEnrollmentVO.getSessionId());
        } else {
            hrParams.put("sessionId", user.getString("sessionId", ""));
        }
        hrParams.put("lang", "es");

        return hrParams;
    }

    /**
     * Tagged "FD" so the activity's onBackPressed finishes the activity, not just the document
     * screen, when back is pressed there.
     */
    public void loadDocuments(Bundle bundle) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transac = fm.beginTransaction();
        AutoEnrollmentDocumentFragment fDocuments = new AutoEnrollmentDocumentFragment();
        fDocuments.setArguments(bundle);
        transac.replace(R.id.main_container, fDocuments, "FD");
        transac.addToBackStack("FD");
        transac.commit();
        fm.executePendingTransactions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mProgressDialog = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Assigned before super.onCreate so the name is already set while the base onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
