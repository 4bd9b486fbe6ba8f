/*
 * Serves as the entry dashboard for scheduling with a professor, with two buttons. One opens
 * ScheduleSearchFragment to start a booking, the other opens MiAgendaFragment; both replace
 * main_container, go onto the back stack and receive this fragment's own argument bundle. Each
 * time the dashboard resumes, including on return through the back stack, it marks login as true,
 * blanks the AGENDA_* form values and clears the shared ScheduleSelectedModel. A booking left
 * unfinished therefore starts fresh next time.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedModel;

import java.util.HashMap;

public class ScheduleFragment extends FragmentMelralor implements View.OnClickListener {
    private static final String SCREEN_NAME = "ScheduleWithProfessorDashboard";
    private RelativeLayout agendarRelativeLayout;
    private RelativeLayout estedoAgendarRelativeLayout;
    private String key;
    private ActionBar mActionBar;
    private Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.schedule_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        arguments = getArguments();
        if (arguments != null) {
            // The bundle must carry a serializable HashMap under the content key; a missing map
            // would make containsKey fail.
            HashMap contentMap = (HashMap) arguments.getSerializable("com.melralor.mooestroaiep.content");
            if (contentMap.containsKey("com.melralor.mooestroaiep.key"))
                key = (String) contentMap.get("com.melralor.mooestroaiep.key");
        }

        // The host must be an ActivityMelralor, and its support action bar must exist.
        mActionBar = ((ActivityMelralor) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.schedule_with_professor_dash_title);
        mActionBar.setSubtitle(null);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_schedule_with_professor));
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        agendarRelativeLayout = rootView.findViewById(R.id.schedule_with_professor_agendar_btn);
        estedoAgendarRelativeLayout = rootView.findViewById(R.id.schedule_with_professor_estedo_agendar_btn);

        agendarRelativeLayout.setOnClickListener(this);
        estedoAgendarRelativeLayout.setOnClickListener(this);

        // View.setAlpha exists only from API 11 onward, one level above GINGERBREAD_MR1, so the
        // dimming listener is attached only on those devices.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            agendarRelativeLayout.setOnTouchListener(onTouch);
            estedoAgendarRelativeLayout.setOnTouchListener(onTouch);
        }

        return rootView;
    }

    // Dims the pressed button while it is held down
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction;
        FragmentMelralor fragment;

        switch (v.getId()) {
            case R.id.schedule_with_professor_agendar_btn:

                fragmentTransaction = fragmentManager.beginTransaction();
                fragment = new ScheduleSearchFragment();

                // The same Bundle object is handed on, so the next screen sees the same content
                // map.
                fragment.setArguments(this.arguments);
                fragmentTransaction.replace(R.id.main_container, fragment);
                // Recording the transaction under SCREEN_NAME lets Back return here, which runs
                // onResume and resets the form data.
                fragmentTransaction.addToBackStack(SCREEN_NAME);
                fragmentTransaction.commit();

                // Runs the committed transaction at once instead of at a later point on the main
                // thread.
                fragmentManager.executePendingTransactions();
                break;

            case R.id.schedule_with_professor_estedo_agendar_btn:
                fragmentTransaction = fragmentManager.beginTransaction();
                fragment = new MiAgendaFragment();

                fragment.setArguments(this.arguments);
                fragmentTransaction.replace(R.id.main_container, fragment);
                fragmentTransaction.addToBackStack(SCREEN_NAME);
                fragmentTransaction.commit();

                fragmentManager.executePendingTransactions();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subtitle is reset on each resume because screens opened from here may have set their
        // own.
        mActionBar.setSubtitle(null);

        // Clear the saved scheduling form data and the selected schedule model
        SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit();
        // The login flag is set to true in the same commit that blanks the three form values.
        editor.putBoolean("login", true);
        editor.putString("AGENDA_EMAIL", "");
        editor.putString("AGENDA_MOBILE", "");
        editor.putString("AGENDA_OBSERVATION", "");
        // commit writes synchronously, so the blanked values are already stored when the model is
        // cleared and any later screen opens.
        editor.commit();
        ScheduleSelectedModel.getInstance().removeModel();
    }
}
