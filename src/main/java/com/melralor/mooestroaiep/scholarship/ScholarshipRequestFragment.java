/*
 * Shows a student's CAE scholarship data and lets them enter a requested amount. The arguments
 * carry a content map holding the key, the career id and a ScholarshipCAEVO whose fields fill the
 * labels. Tapping the button first checks the amount against the VO's comparison value. It then
 * sends the amount, together with user ids from shared preferences and the career id, through a
 * ScholarshipTask that receives this fragment. showAlert shows a dialog that cannot be cancelled,
 * and its accept button finishes the host activity. The action bar and progress dialog sit in
 * public static fields that are cleared when the view is destroyed.
 */
package com.melralor.mooestroaiep.scholarship;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.scholarship.model.ScholarshipCAEVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class ScholarshipRequestFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SCHOLARSHIP CAE";

    /**
     * Static, so it is shared by all instances; it is recreated in every onCreateView and cleared
     * in onDestroyView.
     */
    public static ProgressDialog mProgressDialog;

    private HashMap<String, Object> content;
    /**
     * Static copy of the key from the arguments, handed to the task in sendRequest.
     */
    public static String key;

    public static ActionBar mActionBar;
    private ScholarshipCAEVO mScholarshipCAEVO;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scholarship_request_view_normal_p_style_1, container, false);
        view.setBackgroundColor(this.getResources().getColor(R.color.white));

        // Assumes the host is an AppCompatActivity that has a support action bar.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.scholarship_req_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_cae));
        mActionBar.setSubtitle(null);

        mStudentName = view.findViewById(R.id.scholarship_req_student_nameTV);
        mHeadquarterName = view.findViewById(R.id.scholarship_req_hdqrs_nameTV);
        mJornadaName = view.findViewById(R.id.scholarship_req_jornada_nameTV);
        mCareerName = view.findViewById(R.id.scholarship_req_career_nameTV);
        mArancelName = view.findViewById(R.id.scholarship_req_arancel_nameTV);
        mRequestedAmmount = view.findViewById(R.id.scholarship_req_ET);
        mRequestButton = view.findViewById(R.id.scholarship_req_IV);
        mDescription = view.findViewById(R.id.scholarship_req_descriptionTV);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The content map must also hold "careerId", because getParameters reads it when a
            // request is sent.
            content = (HashMap<String, Object>) bundle.get("com.melralor.mooestroaiep.content");
            key = (String) content.get("com.melralor.mooestroaiep.key");
            mScholarshipCAEVO = (ScholarshipCAEVO) content.get("scholarshipCAEVO");
            // Without a VO the labels keep their layout defaults.
            if (mScholarshipCAEVO != null)
                loadReturnedData();
        }

        // View.setAlpha, used by the touch listener, exists only from API 11, so press feedback is
        // attached only above GINGERBREAD_MR1 (API 10).
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mRequestButton.setOnTouchListener(onTouch);
        }
        mRequestButton.setOnClickListener(sendRequest);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Cannot be cancelled, so the user cannot dismiss it while a request is loading.
        mProgressDialog.setCancelable(false);
        // One builder is reused by every showAlert call on this view.
        alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);

        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard as the screen opens.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any subtitle each time the screen returns to the foreground.
        mActionBar.setSubtitle(null);
    }

    @Override
    public void onDestroyView() {
        // Clears the statics only if they still belong to this activity's action bar, so a newer
        // instance's references survive.
        if (mActionBar == ((AppCompatActivity) getActivity()).getSupportActionBar()) {
            mActionBar = null;
            mProgressDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * The user ids fall back to null when they are absent from preferences. The amount is sent as
     * the raw text of the field, which has already passed isValidData.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        SharedPreferences shPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
        params.put("userNC", shPrefs.getString("userNC", null));
        params.put("userId", shPrefs.getString("userId", null));
        params.put("carrerId", content.get("careerId").toString());
        params.put("caeAmmount", mRequestedAmmount.getText().toString());
        return params;
    }


    /**
     * Rejects an empty field, then compares both values as ints. For example, 500000 against a
     * comparison value of 400000 is rejected, while an equal value passes. Both strings must parse
     * as integers.
     */
    private boolean isValidData() {
        if (mRequestedAmmount.getText().length() == 0) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.scholarship_err_noAmmount), Toast.LENGTH_SHORT).show();
            return false;
        } else if (Integer.valueOf(mRequestedAmmount.getText().toString()) > Integer.valueOf(mScholarshipCAEVO.getReferentialAmmountToCompare().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.scholarship_err_invalidAmmount), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The same fragment is given to the task twice, once as the generic fragment and once as the
     * request fragment.
     */
    private void sendRequest() {
        ScholarshipTask task = new ScholarshipTask(getActivity());
        task.setKey(key);
        task.setFragment(this);
        task.setScholarshipRequestFragment(this);
        task.executeTask(Action.SAVE_SCHOLARSHIP_CAE_AMMOUNT, ScholarshipConstants.SCHOLARSHIP_SAVE_CAE_AMMOUNT_CLIENT, getParameters());
    }

    /**
     * Each call replaces the message and the positive button on the shared builder. Accepting
     * finishes the whole activity, not just this fragment.
     */
    public void showAlert(String message) {
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.accept),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });
        alert.show();
    }

    private void loadReturnedData() {
        mStudentName.setText(mScholarshipCAEVO.getStudentName());
        mHeadquarterName.setText(mScholarshipCAEVO.getHeadquarterName());
        mJornadaName.setText(mScholarshipCAEVO.getWorkingDay());
        mCareerName.setText(mScholarshipCAEVO.getCareerName());
        // The fee label shows getReferentialAmmount, while validation uses
        // getReferentialAmmountToCompare.
        mArancelName.setText(mScholarshipCAEVO.getReferentialAmmount());
        mDescription.setText(mScholarshipCAEVO.getDescription());
    }

    //UI
    private TextView mStudentName;
    private TextView mHeadquarterName;
    private TextView mJornadaName;
    private TextView mCareerName;
    private TextView mArancelName;
    private EditText mRequestedAmmount;
    private ImageView mRequestButton;
    private TextView mDescription;

    private AlertDialog.Builder alert;

    @SuppressLint("NewApi")
    private OnTouchListener onTouch = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the button to half opacity while pressed and restores it on release or cancel.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.setAlpha(0.5f);
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                v.setAlpha(1f);
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }
    };

    private OnClickListener sendRequest = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent unless validation passes; failed checks only show a toast.
            if (isValidData())
                sendRequest();
        }
    };
}
