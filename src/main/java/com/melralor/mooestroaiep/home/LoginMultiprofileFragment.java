/*
 * Shows the login profile picker and, when a profile button is tapped, sends a multiprofile login
 * request through a HomeTask built for that role and profile. The request parameters come from the
 * stored username and password, device details and the chosen profile. The fragment passes itself
 * to the task. loadDashboard then either returns a result to the calling activity or opens
 * HomeActivity, depending on the changeProfile flag read from the arguments when the view is
 * created.
 */
package com.melralor.mooestroaiep.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.Role;

import java.util.HashMap;

public class LoginMultiprofileFragment extends FragmentMelralor {

	private final static String SCREEN_NAME = "LOGIN MULTIPROFILE";

	/**
	 * Read in onCreateView and checked in loadDashboard to choose between returning to the caller
	 * and opening the home screen.
	 */
	private boolean changeProfile;
	/**
	 * Static, so one dialog reference is shared by every instance of the fragment; each
	 * onCreateView replaces it and onDestroyView dismisses it.
	 */
	public static ProgressDialog mProgressDialog;


	/**
	 * Each profile listener passes a matching pair from Role: the role id for the task and the
	 * profile string that is also sent as a request parameter.
	 */
	private View.OnClickListener onClickStudent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doLoginMultiprofile(Role.STUDENT.getRole(), Role.PROFILE_STUDENT.getRole());
		}
	};

	private View.OnClickListener onClickProfessor = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			doLoginMultiprofile(Role.PROFESSOR.getRole(), Role.PROFILE_PROFESSOR.getRole());
		}
	};

	private View.OnClickListener onClickAlumni = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			doLoginMultiprofile(Role.ALUMNI.getRole(), Role.PROFILE_ALUMNI.getRole());
		}
	};

	/**
	 * Dims a pressed button to half opacity and restores full opacity on release or cancel.
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.5f);

			} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1f);
			}

			// Returning false leaves the event unconsumed, so the button's click listener still
			// fires after the visual feedback.
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login_alumni_multiprofile_view_normal_p_style1, container, false);

		((AppCompatActivity)getActivity()).getSupportActionBar().hide();

		// Reset on every view creation, so missing arguments or a missing key mean an ordinary
		// login.
		changeProfile = false;

		Bundle b = getArguments();
		if(b != null) {
			changeProfile = b.getBoolean("changeProfile");
		}

		ImageView btnStudent = (ImageView) rootView.findViewById(R.id.multiprofile_student_btn);
		ImageView btnAlumni = (ImageView) rootView.findViewById(R.id.multiprofile_alumni_btn);

		btnStudent.setOnClickListener(onClickStudent);
		btnAlumni.setOnClickListener(onClickAlumni);

		String mensaje = this.getString(R.string.loading);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(mensaje);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		
		// Touch dimming is attached only above GINGERBREAD_MR1, because View.setAlpha is available
		// from API 11 onward.
		if(Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
			btnStudent.setOnTouchListener(onTouch);
			btnAlumni.setOnTouchListener(onTouch);
		}

		return rootView;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private HashMap getParameters() {
		HashMap parameters = new HashMap();
		// Reads the app-private preferences file named after the package; absent keys are sent as
		// empty strings.
		SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		parameters.put("username", user.getString("userNC", ""));
		parameters.put("password", user.getString("password", ""));
		parameters.put("os_version", System.getProperty("os.version"));
		parameters.put("model", android.os.Build.MODEL);
		parameters.put("deviceId", MelralorApp.getUUID(getActivity()));

		return parameters;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void doLoginMultiprofile(String roleID, String profile) {
		HomeTask task = new HomeTask(getActivity());
		task.setLoginMultiprofileFragment(this);
		task.setRoleId(roleID);
		task.setProfile(profile);
		
		HashMap parameters = getParameters();
		// Added after the shared fields, so the map sent has six entries: the five from
		// getParameters plus profile.
		parameters.put("profile", profile);
		
		task.executeTask(Action.MULTIPROFILE, "authLoginMultiprofileClient", parameters);
	}

	public void loadDashboard(){

		// In change-profile mode the hosting activity finishes with result code 200 and an empty
		// intent, so its caller can react.
		if(changeProfile) {
			Intent intencion = new Intent();
			getActivity().setResult(200, intencion);
			getActivity().finish();
		}
		else {
			Intent intencion = new Intent(getActivity(), HomeActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity in the task has the
			// activities above it removed and receives this intent instead of a new instance being
			// created.
			intencion.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getActivity().finish();
			startActivity(intencion);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set when
		// FragmentMelralor.onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Dismissed here so the loading dialog does not stay on screen after the view is gone.
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroyView();
	}
}
