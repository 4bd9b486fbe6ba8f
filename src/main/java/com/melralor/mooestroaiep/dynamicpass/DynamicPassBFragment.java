/*
 * Second step of a dynamic-pass flow: shows the phone number the key was sent to, accepts the
 * received key and submits it for checking. The submit button and the Enter or D-pad center key
 * both go through handleSumbit. That method checks the key length against the DYNAMIC_LENGTH
 * argument and hands a parameter map to DynamicPassTask. The task shows and dismisses the progress
 * dialog created here and, on an OK reply, replaces this fragment with DynamicPassCFragment. The
 * session id arrives as an argument and is kept in a static field that handleSumbit reads.
 */
package com.melralor.mooestroaiep.dynamicpass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class DynamicPassBFragment extends FragmentMelralor {

    /**
     * Holds this instance so handleSumbit can pass it to the task, which later uses it to reach
     * the activity's fragment manager.
     */
    private Fragment fragment;
    private ProgressDialog mProgressDialog;

    private EditText mDynamicKey;
    private ImageView mClose;
    private TextView mCellPhone, mCellPhoneAC;

    /**
     * Expected key length as text, taken from the DYNAMIC_LENGTH argument and parsed to an int on
     * every submit.
     */
    private String dynamicLength;

    private View view;

    private static final String SCREEN_NAME = "WELCOME CALL VALIDATE";

    /**
     * Static, so the value from the most recent onCreateView is shared by every instance of this
     * class.
     */
    public static String zSessionId;
    public static String key;
    /**
     * Static action bar reference, set in onCreateView and cleared in onDestroyView.
     */
    public static ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.dynamic_pass_b_view_normal_p_style1, container, false);
        fragment = this;

        // Actionbar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.dynamic_pass_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_announcements));

        mCellPhoneAC = (TextView) view.findViewById(R.id.dynamic_cellphone_ac);
        mCellPhone = (TextView) view.findViewById(R.id.dynamic_cellphone);
        mDynamicKey = (EditText) view.findViewById(R.id.dynamic_pass_received);
        mClose = (ImageView) view.findViewById(R.id.dynamic_pass_close_img);

        mDynamicKey.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event submits, so one press does not submit twice; returning
                // true consumes the key so the field does not also handle the Enter.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    // Perform action on key press
                    handleSumbit();
                    return true;
                }
                return false;
            }
        });

        Bundle args = getArguments();
        // "-" is shown when the phone fields are absent from the arguments; DYNAMIC_LENGTH and
        // SESSIONID have no default and stay null when missing.
        String celAC = "-";
        String cel = "-";

        if ( args != null ) {

            if(args.containsKey("CELLPHONEAC")){
                celAC = args.getString("CELLPHONEAC");
            }
            if(args.containsKey("CELLPHONE")){
                cel = args.getString("CELLPHONE");
            }
            dynamicLength = args.getString("DYNAMIC_LENGTH");
            zSessionId = args.getString("SESSIONID");

        }

        mCellPhoneAC.setText(celAC);
        mCellPhone.setText(cel);

        Button mSend = (Button) view.findViewById(R.id.dynamic_pass_fb_btn);

        mSend.setOnClickListener(sendDynamicPass);
        mClose.setOnClickListener(onClickClose);



        // The touch effect uses View.setAlpha, which exists from API 11, the first level above
        // GINGERBREAD_MR1.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mSend.setOnTouchListener(onTouch);
        }

        String message = getString(R.string.loading);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        // Non-cancelable, so the user cannot dismiss it while the request runs; the task dismisses
        // it when a reply or error arrives.
        mProgressDialog.setCancelable(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference so the action bar of a destroyed view is not kept.
        mActionBar = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private View.OnClickListener sendDynamicPass = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleSumbit();
        }
    };

    private void handleSumbit() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before validating, so the toasts and progress dialog are not
        // covered.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        int passLength = Integer.parseInt(dynamicLength);

        // Whitespace-only input counts as empty and gets the activity's empty-key message;
        // otherwise the raw length must equal the expected one, so with a length of 6 "123456" is
        // sent and "12345" gets the length toast.
        if (mDynamicKey.getText().toString().trim().length() > 0){
            if (mDynamicKey.length() == passLength ){
                // Preference file named after the package; missing entries go into the map as
                // null, and the stored "profile" value is sent as roleId.
                SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

                HashMap<String, Object> mapParams = new HashMap<>();
                mapParams.put("userId", prefs.getString("userId", null));
                mapParams.put("userNC", prefs.getString("userNC", null));
                mapParams.put("roleId", prefs.getString("profile", null));
                mapParams.put("username", prefs.getString("username", null));
                mapParams.put("sessionId", zSessionId);
                mapParams.put("dynamicKey", mDynamicKey.getText().toString());

                // The fragment and dialog must be set before executeTask, because the task shows
                // the dialog at once and uses the fragment to navigate on success.
                DynamicPassTask dpt = new DynamicPassTask(getActivity());
                dpt.setFragment(fragment);
                dpt.setmProgressDialog(mProgressDialog);

                dpt.executeTask(Action.ACTION_DYNAMIC_PASS_CHECK_KEY, "dynamicPassCheckKeyClientV43", mapParams);
            } else {
                Toast.makeText(getActivity(),R.string.dynamic_pass_err_max_length, Toast.LENGTH_SHORT).show();
            }
        } else {
            ((DynamicPassActivity)getActivity()).showToast(getString(R.string.dynamic_pass_alert_empy_key));
        }
    }

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the button while pressed and restores it on release or cancel; returning false
            // lets the click listener still fire.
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
            // Finishes the whole host activity, ending the flow rather than going back one step.
            getActivity().finish();
        }
    };

}
