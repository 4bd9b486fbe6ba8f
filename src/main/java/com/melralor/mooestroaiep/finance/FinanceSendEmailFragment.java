/*
 * Collects an email address and asks the server to send the payment vouchers for the chosen place
 * to it. onCreateView reads the fee JSON and the place id from the arguments and prepares a shared
 * alert builder and a progress dialog. The send button trims the typed text and passes it to
 * sendEmail. sendEmail either shows an alert or starts a FinanceTask carrying the session data
 * from preferences, the fees, the address and the place id. The action bar, dialog and alert
 * builder are static, so all instances share them.
 */
package com.melralor.mooestroaiep.finance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceSendEmailFragment extends FragmentMelralor {

	private EditText email;
	public static ProgressDialog mProgressDialog;
	public static ActionBar mActionBar;
	/**
	 * Parsed from the "feesArray" argument; on a JSONException it keeps its previous value.
	 */
	JSONObject feesJSONObject;
	public static AlertDialog.Builder alert;
	public static NotificationVO nudge;
	String placeID;
	private static final String SCREEN_NAME = "PAYMENTS SEND EMAIL";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.finacne_email_send_view_normal_p_style1, container,
				false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.finance_option);
		mActionBar.setSubtitle(null);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_image_finance));
		final String okText = getString(R.string.ok);
		try {
			feesJSONObject = new JSONObject(getArguments()
					.getString("feesArray"));
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		// Cast straight to String, so the argument under "placeID" is expected to hold a String.
		placeID = (String) getArguments().get("placeID");
		alert = new AlertDialog.Builder(getActivity());
		// With a null listener, pressing OK only dismisses the dialog.
		alert.setPositiveButton(okText, null);
		alert.setCancelable(false);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		email = (EditText) view.findViewById(R.id.financeEmail);
		final Button mButton = (Button) view.findViewById(R.id.sendemail);
		mButton.setOnClickListener(onClickSend);
		return view;

	}

	private final View.OnClickListener onClickSend = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			sendEmail(email.getText().toString().trim());
		}
	};

	void sendEmail(String mail) {

		// The empty case is tested first: "   " trims to "" and gets the empty-address alert,
		// while "user@" fails the EMAIL_ADDRESS pattern and gets the invalid-address alert.
		if (mail.trim().length() > 0) {

			if (TextUtils.isEmpty(mail)
					|| !Patterns.EMAIL_ADDRESS.matcher(mail)
							.matches()) {
				showAlert(getString(R.string.finance_send_email_invalid));
			} else {

				final FinanceActivity activity = (FinanceActivity) getActivity();
				final NotificationVO nudge = FinanceActivity.nudge;
				// The label gets the nudge tag and "||" as a prefix when FinanceActivity holds a
				// nudge, otherwise it is just "Document send".
				GaEvent gaEvent = new GaEvent(
						"Payment Interaction",
						"Click to send",
						(nudge != null ? nudge.getgTag() + "||" : "")
								+ "Document send", null,
						"Application");

				MelralorApp.sendEvent(gaEvent);

				// Session values come from the private preferences file named after the package,
				// and a missing entry is sent as null.
				final SharedPreferences mSharedPreferences = getActivity()
						.getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
				final HashMap<String, Object> params = new HashMap<String, Object>();

				params.put("userId",
						mSharedPreferences.getString("userId", null));
				params.put("userNC",
						mSharedPreferences.getString("userNC", null));
				params.put("userToken",
						mSharedPreferences.getString("userToken", null));
				params.put("userData",
						mSharedPreferences.getString("userData", null));
				params.put("roleId",
						mSharedPreferences.getString("roleId", null));
				params.put("feesArray", feesJSONObject);
				params.put("mail", mail);
				params.put("placeId", placeID);
				final FinanceTask task = new FinanceTask(getActivity());
				task.setmProgressDialog(mProgressDialog);
				// Unlike the location requests, this task is given a reference to this fragment as
				// well as the progress dialog.
				task.setFragment(this);
				task.executeTask(Action.SEND_EMAIL,
						"feesSendVouchersViaEmailClientV5", params);
			}
		} else {
			showAlert(getString(R.string.finance_send_email_empty));
		}

	}

	/**
	 * Each call reuses the shared builder with the new message, and show() builds and displays a
	 * fresh dialog.
	 */
	private void showAlert(String message) {

		alert.setMessage(message);
		alert.show();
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
	public void onDestroyView() {
		// The statics are cleared only while the stored action bar is still the current activity's
		// one; otherwise they are left as they are.
		if (mActionBar == ((AppCompatActivity) getActivity()).getSupportActionBar()) {
			mProgressDialog = null;
			mActionBar = null;
			alert = null;
		}
		super.onDestroyView();
	}

}
