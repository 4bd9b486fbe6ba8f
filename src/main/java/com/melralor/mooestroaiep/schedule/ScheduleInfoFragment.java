/*
 * Shows the outcome message of the schedule acceptance and closes the activity when the back
 * button is pressed. The message and the activity result code both come from the fragment
 * arguments, which ScheduleAcceptFragment.loadInfoScreen fills under "message" and "result".
 * Pressing back hands that code to whoever started the activity.
 */
package com.melralor.mooestroaiep.schedule;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class ScheduleInfoFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "SCHEDULE ACCEPT INFO";
	
	private TextView mMessage;
	private Button mBack;
	
	private int resultCode;
	
	private String key;
	private String careerId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.schedule_accept_info, container, false);
		
		view.setBackgroundColor(getResources().getColor(R.color.white));

		Bundle bundle = getArguments();
		// Arguments are required here; without them getString is called on null. An absent
		// "result" reads as 0, which equals Activity.RESULT_CANCELED.
		String message = bundle.getString("message");
		resultCode = bundle.getInt("result");

		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.schedule_info_title);
		
		// Get elements
		mMessage = (TextView) view.findViewById(R.id.schedule_accept_info_message);
		mBack = (Button) view.findViewById(R.id.schedule_back_btn);
		
		mMessage.setText(message);
		
		mBack.setOnClickListener(back);
		
		// The pressed-state dimming uses View.setAlpha, which exists from API 11, hence the check
		// against API 10.
		if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
        	mBack.setOnTouchListener(onTouch);
        }
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Set before calling super, so it is already in place during the base class's onCreate.
		screenName = SCREEN_NAME;
		
		super.onCreate(savedInstanceState);
	}

	private View.OnClickListener back= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			getActivity().setResult(resultCode);
			// The result must be set before finish, since it is delivered when the activity
			// finishes; this closes the whole activity rather than popping back to the accept
			// screen.
			getActivity().finish();
		}
	};
	
	
	private View.OnTouchListener onTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(event.getAction() == MotionEvent.ACTION_DOWN){
	        	v.setAlpha(0.5f);
	        }
	        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
	        	v.setAlpha(1f);
	        }

			// Returning false lets the click listener run after the alpha change.
			return false;
		}
	};

	private HashMap<String, Object> getParameters() {

		HashMap<String, Object> params = new HashMap<String, Object>();

		SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);
		params.put("userId", pref.getString("userId", null));
		params.put("userData", pref.getString("userId", null));
		params.put("userNC", pref.getString("userNC", null));
		params.put("roleId", pref.getString("profile", null));
		params.put("careerId", careerId);

		params.put("lang", "es");

		return params;
	}

	private void executeTask(boolean isForce) {

		ScheduleTask scheduleTask = new ScheduleTask(getActivity());
		scheduleTask.setForceRefresh(isForce);
		scheduleTask.setKey(key);
		scheduleTask.executeTask(Action.GET_SCHEDULE_GRID, ScheduleConstants.SCHEDULE_GET_WEEK_CLIENT, getParameters());
	}
}
