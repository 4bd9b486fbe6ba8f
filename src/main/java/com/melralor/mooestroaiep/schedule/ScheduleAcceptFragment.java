/*
 * Asks the user to confirm a schedule. The message comes from the ScheduleModel data stored under
 * the key in the arguments, or from a string resource when no data is stored. Accepting starts a
 * ScheduleTask with the user id and careerId, and hands the task this fragment and the progress
 * dialog. Declining swaps in ScheduleInfoFragment straight away, with the decline text and
 * RESULT_CANCELED.
 */
package com.melralor.mooestroaiep.schedule;

import android.app.Activity;
import android.app.ProgressDialog;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.schedule.model.ScheduleModel;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class ScheduleAcceptFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "SCHEDULE ACCEPT";
	
	private ProgressDialog mProgressDialog;
	private TextView mMessage;
	
	private Button mAccept, mNoAccept;
	
	/**
	 * Read from the arguments; both stay null when no arguments were given, and key then goes to
	 * ScheduleModel and the task as null.
	 */
	private String key;
	private String careerId;

	private String messageNoAccept;
	private String messageAccept;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.schedule_accept_view, container, false);
		
		view.setBackgroundColor(getResources().getColor(R.color.white));

		Bundle args = getArguments();
		
		if (args != null) {
			key = args.getString("com.melralor.mooestroaiep.key");
			careerId = args.getString("careerId");
		}

		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.schedule_accept_title);
		

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.sending));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		
		// Get elements
		mMessage = (TextView) view.findViewById(R.id.schedule_accept_message);
		mAccept = (Button) view.findViewById(R.id.schedule_accept_btn);
		mNoAccept = (Button) view.findViewById(R.id.schedule_no_accept_btn);
		
		String message = getString(R.string.schedule_info_message_schedule);
		
		messageNoAccept = getString(R.string.schedule_info_not_accept_schedule);
		messageAccept = getString(R.string.schedule_info_accept_schedule);
		
		HashMap<String, String> data = ScheduleModel.getInstance().getData(key);
		if (data != null) {
			// If the stored data has no confirmMessageSchedule entry, the message becomes null and
			// the TextView shows empty text.
			message = data.get("confirmMessageSchedule");
		}
		
		mMessage.setText(message);
		
		mAccept.setOnClickListener(acceptSchedule);
        mNoAccept.setOnClickListener(noAcceptSchedule);
        
        // View.setAlpha, which the touch listener uses, exists from API 11, so the pressed-state
        // dimming is only wired above API 10.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
        	mAccept.setOnTouchListener(onTouch);
        	mNoAccept.setOnTouchListener(onTouch);
        }

		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Assigned before calling super, so the value is already in place while the base class's
		// onCreate runs.
		screenName = SCREEN_NAME;
		
		super.onCreate(savedInstanceState);
	}

	private View.OnClickListener acceptSchedule= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			executeTask();
		}
	};
	
	private View.OnClickListener noAcceptSchedule= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			loadInfoScreen(messageNoAccept, Activity.RESULT_CANCELED);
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

			// Returning false leaves the event unconsumed, so the click listener still fires after
			// the alpha change.
			return false;
		}
	};
	
	/**
	 * A null message falls back to the accept text, so callers can pass null for the accepted
	 * case. The new screen is added to the back stack, so pressing back returns to this
	 * confirmation screen.
	 */
	public void loadInfoScreen(String message, int result) {
		
		if (message == null)
			message = messageAccept;

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		Bundle bundle = new Bundle();

		bundle.putString("message", message);
		bundle.putInt("result", result);

		ScheduleInfoFragment scheduleInfoFragment = new ScheduleInfoFragment();
		scheduleInfoFragment.setArguments(bundle);

		ft.replace(R.id.main_container, scheduleInfoFragment);
		ft.addToBackStack("SCHEDULE INFO");
		ft.commit();
	    fragmentManager.executePendingTransactions();
	}

	private void executeTask() {

		SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Activity.MODE_PRIVATE);

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Becomes null when no userId was saved in the preferences named after the package.
		params.put("userId", pref.getString("userId", null));
		params.put("careerId", careerId);

		ScheduleTask scheduleTask = new ScheduleTask(getActivity());
		scheduleTask.setForceRefresh(true);
		scheduleTask.setKey(key);
		scheduleTask.setFragment(this);
		scheduleTask.setmProgressDialog(mProgressDialog);
		scheduleTask.executeTask(Action.ACCEPT_SCHEDULE, ScheduleConstants.SCHEDULE_ACCEPT, params);
	}
}
