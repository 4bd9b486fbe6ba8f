/*
 * Shows the final review step of the auto-enrollment flow: the student's name and document, the
 * amounts due, and the installment layout for the payment mode chosen earlier. It then collects
 * either a serial number or a password and submits the enrollment. Amounts come from the
 * AutoEnrollmentVO in the arguments bundle under "com.melralor.mooestroaiep.content". The payment
 * mode, contact data and installment plans are read from static fields on AutoEnrollmentActivity
 * and AutoEnrollment45Fragment, so those earlier steps must already have run. The send button
 * validates the input and shows a confirmation dialog whose Accept button calls sendData, which
 * builds the request and hands it to an AutoEnrollmentTask; startWebPay stores session data and
 * leaves the app for an external view.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melralor.mooestroaiep.autoenrollment.model.DiscountDataVO;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoEnrollment5Fragment extends FragmentMelralor {

	private ActionBar mActionBar;
	private AlertDialog.Builder alert;
	private SharedPreferences user;
	private LinearLayout mRutContainer;
	private LinearLayout mCredentialsContainer;
	private EditText mRutSerieNumber;
	private EditText mPassword;
	/**
	 * Set in both onCreate and onCreateView from the same bundle entry. Every amount, the session
	 * id and the help pages are read from it.
	 */
	private AutoEnrollmentVO mAutoEnrollmentVO;
	private HashMap<String, Object> content;
	/**
	 * Static and public so the progress dialog can be reached outside this instance. A fresh one
	 * is created on each onCreateView and passed to the AutoEnrollmentTask in sendData.
	 */
	public static ProgressDialog mProgressDialog;
	/**
	 * True when the VO certification equals "ok" in any letter case. It decides both which input
	 * container is visible and which credentials sendData puts in the request.
	 */
	public boolean equifaxValidation;
	private TextView mAdministrativeExpenses;
	private TextView mNumberPayment1;
	private TextView mNumberPayment2;
	private TextView mNumberPayment3;
	private TextView mDiscount;
	private TextView mValue;
	private TextView mValueTuition;
	private TextView mTotalToPay;

	/**
	 * Filled only by isValidData after the input passes its checks, and read by sendData. The
	 * confirmation dialog sits between those two calls, so the value sent is the one that was
	 * validated, not whatever the field holds when Accept is pressed.
	 */
	public String saveDataCheckRutSerieNumber;
	public String saveDataCheckPassword;

	/**
	 * Chosen in onCreate by the same certification test that sets equifaxValidation.
	 */
	private static final String SCREEN_NAME_CERT = "AUTOENROL EQUIFAX";
	private static final String SCREEN_NAME_PASS = "AUTOENROL CREDENTIALS";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.autoenrollment_page5_view_style_1, container, false);

		view.setBackgroundColor(getResources().getColor(R.color.white));

		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.autoenrollment_title);

		user = getActivity().getSharedPreferences(getActivity().getPackageName(),
				Context.MODE_PRIVATE);

		alert = new AlertDialog.Builder(getActivity());
		// The text in AutoEnrollmentTask.enrollmentMessage is substituted into the confirmation
		// message once, at view creation. A later change to that field does not update this
		// dialog.
		String message = String.format(getString(R.string.autoenrollment_alert_finish_message),
				AutoEnrollmentTask.enrollmentMessage);
		alert.setMessage(message);
		// Not cancelable, so it closes only through Accept, which submits, or Cancel, whose empty
		// listener simply lets the dialog dismiss.
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendData();
			}
		});
		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

		TextView titleTV = (TextView) view.findViewById(R.id.subheader_titleTV);
		TextView subtitleTV = (TextView) view.findViewById(R.id.subheader_subtitleTV);
		titleTV.setText(R.string.autoenrollment_subheader_title);
		subtitleTV.setText(AutoEnrollmentTask.enrollmentMessage);

		TextView nameTV = (TextView) view.findViewById(R.id.autoenrollment_nameTV);
		TextView rutTV = (TextView) view.findViewById(R.id.autoenrollment_rutTV);
        ImageView dniInfo = (ImageView) view.findViewById(R.id.autoenrollment_dni_info);
		ImageView discountInfo = (ImageView) view.findViewById(R.id.autoenrollment_discountIV);
		mRutContainer = (LinearLayout) view.findViewById(R.id.autoenrollment_rut_container);
		mCredentialsContainer = (LinearLayout) view.findViewById(R.id.autoenrollment_credentials_container);
		mRutSerieNumber = (EditText) view.findViewById(R.id.autoenrollment_nro_serieET);
		mPassword = (EditText) view.findViewById(R.id.autoenrollment_passwordET);

		ImageView goBackButton = (ImageView) view.findViewById(R.id.autoenrollment_back);
		Button sendDataButton = (Button)view.findViewById(R.id.autoenrollment_next);

		// Touch dimming uses View.setAlpha, which exists only from API 11, so it is attached only
		// when Constants.API is above 10. The click listeners below are attached in every case.
		if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
			goBackButton.setOnTouchListener(onTouch);
			sendDataButton.setOnTouchListener(onTouch);
		}
        dniInfo.setOnClickListener(loadDialog);
		goBackButton.setOnClickListener(goBack);
		sendDataButton.setOnClickListener(sendData);

		// The filter allows only keystrokes that keep the text in the serial-number shape, so
		// invalid characters never reach isValidData.
		mRutSerieNumber.setFilters(new InputFilter[] {filterAChar});
		mRutSerieNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.autoenrollment_sending));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);

		Bundle bundle = getArguments();
		if (bundle != null) {
			content = (HashMap<String, Object>) bundle.get("com.melralor.mooestroaiep.content");
			mAutoEnrollmentVO = (AutoEnrollmentVO) content.get("autoenrollment");
			if (mAutoEnrollmentVO != null) {
				String fullname = mAutoEnrollmentVO.getName() + " " +
						mAutoEnrollmentVO.getLastName() + " " +
						mAutoEnrollmentVO.getMotherLastName();
				nameTV.setText(fullname);
				rutTV.setText(mAutoEnrollmentVO.getIdentityDocument());

				// Exactly one of the two input containers ends up visible. Because the comparison
				// ignores case, "OK" also selects the serial-number path.
				if (mAutoEnrollmentVO.getCertification().equalsIgnoreCase("ok")) {
					mCredentialsContainer.setVisibility(View.GONE);
					mRutContainer.setVisibility(View.VISIBLE);
					equifaxValidation = true;
				} else {
					mRutContainer.setVisibility(View.GONE);
					mCredentialsContainer.setVisibility(View.VISIBLE);
					equifaxValidation = false;
				}

				// With no discounts the icon becomes INVISIBLE rather than GONE, so it keeps its
				// space. The icon and the discount container open the detail screen only when at
				// least one discount exists.
				if (mAutoEnrollmentVO.getDiscountDataList() == null || mAutoEnrollmentVO.getDiscountDataList().size() == 0) {
					discountInfo.setVisibility(View.INVISIBLE);
				} else {
					discountInfo.setVisibility(View.VISIBLE);
					view.findViewById(R.id.autoenrollment_discountIV).setOnClickListener(onClickShowDiscountDetail);
					view.findViewById(R.id.autoenrollment_discount_container).setOnClickListener(onClickShowDiscountDetail);
				}

			}
		}

		mValue = (TextView) view.findViewById(R.id.autoenrollment_value);
		mValueTuition = (TextView) view.findViewById(R.id.autoenrollment_value_tuition);
		mAdministrativeExpenses = (TextView) view.findViewById(R.id.autoenrollment_administrative_expenses);
		mDiscount = (TextView) view.findViewById(R.id.autoenrollment_discount);
		mTotalToPay = (TextView) view.findViewById(R.id.autoenrollment_total_to_pay);

		mNumberPayment1 = (TextView) view.findViewById(R.id.autoenrollment_number_payment1);
		mNumberPayment2 = (TextView) view.findViewById(R.id.autoenrollment_number_payment2);
		mNumberPayment3 = (TextView) view.findViewById(R.id.autoenrollment_number_payment3);

		// Displayed amounts are the VO's preformatted strings, and the payment mode string from
		// step four picks which administration and total strings are used. Mode "0" shows "$0"
		// expenses with getTotalAmmountAllWebPay; "1" and any other value both use
		// getAdministrationAmmount and getTotalAmmount.
		mValue.setText(mAutoEnrollmentVO.getEnrollmentAmmountPayment());
		if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("0")) {
			mAdministrativeExpenses.setText("$0");
			mTotalToPay.setText(mAutoEnrollmentVO.getTotalAmmountAllWebPay());
		} else if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("1")) {
			mAdministrativeExpenses.setText(mAutoEnrollmentVO.getAdministrationAmmount());
			mTotalToPay.setText(mAutoEnrollmentVO.getTotalAmmount());
		} else {
			mAdministrativeExpenses.setText(mAutoEnrollmentVO.getAdministrationAmmount());
			mTotalToPay.setText(mAutoEnrollmentVO.getTotalAmmount());
		}
		mDiscount.setText(mAutoEnrollmentVO.getDiscountAmmount());
		mValueTuition.setText(mAutoEnrollmentVO.getTuitionAmmountPayment());

		// Modes "1" and "2" first write the tuition installment count into the second and third
		// labels, and the block below then overrides text or adds red backgrounds, so the order
		// matters. Example: in mode "2" with 10 tuition and 3 enrollment installments, labels two
		// and three show text formatted from 10, label one shows "3 CUOTAS", and all three are
		// red.
		if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("1") || AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("2")) {
			mNumberPayment2.setText(String.format(getString(R.string.autoenrollment_number_payments), AutoEnrollment45Fragment.tuitionPaymentDataVO.getInstallments()));
			mNumberPayment3.setText(String.format(getString(R.string.autoenrollment_number_payments), AutoEnrollment45Fragment.tuitionPaymentDataVO.getInstallments()));
		}

		if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("0")) {
			mNumberPayment1.setText(R.string.autoenrollment_webpay);
			mNumberPayment2.setText(R.string.autoenrollment_webpay);
			mNumberPayment3.setText(R.string.autoenrollment_webpay);
		} else if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("1")) {
			mNumberPayment1.setText(R.string.autoenrollment_webpay);
			mNumberPayment2.setBackgroundResource(R.color.ae_red);
			mNumberPayment3.setBackgroundResource(R.color.ae_red);
		} else if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("2")) {
			mNumberPayment1.setText(AutoEnrollment45Fragment.enrollmentPaymentDataVO.getInstallments() + " CUOTAS");
			mNumberPayment1.setBackgroundResource(R.color.ae_red);
			mNumberPayment2.setBackgroundResource(R.color.ae_red);
			mNumberPayment3.setBackgroundResource(R.color.ae_red);
		}


		// Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the same bundle as onCreateView before super.onCreate, so screenName is already
		// assigned when the base class's onCreate runs.
		Bundle bundle = getArguments();
		if (bundle != null) {
			content = (HashMap<String, Object>) bundle.get("com.melralor.mooestroaiep.content");
			mAutoEnrollmentVO = (AutoEnrollmentVO) content.get("autoenrollment");
			if (mAutoEnrollmentVO != null) {
				if (mAutoEnrollmentVO.getCertification().equalsIgnoreCase("ok")) {
					screenName = SCREEN_NAME_CERT;
				} else {
					screenName = SCREEN_NAME_PASS;
				}
			}
		}
		super.onCreate(savedInstanceState);

		AutoEnrollmentActivity activity = (AutoEnrollmentActivity) getActivity();
		// The event label gets the nudge's gTag plus "||" as a prefix only when a nudge is
		// present. For example, tag "X" gives "X||Enrollment Step 6"; with no nudge it is just
		// "Enrollment Step 6".
		NotificationVO nudge = AutoEnrollmentActivity.nudge;
		MelralorApp.sendEvent(new GaEvent("Enrollment Interaction", "Enrollment Step 6",
				(nudge != null ? nudge.getgTag() + "||" : "") + "Enrollment Step 6", null,
				"Application"));
	}

	public void startWebPay(String webPayURL) {
		// Public entry point that takes the payment URL. The session id and period name are
		// written with commit, which is synchronous, so they are stored before the activity
		// finishes.
		Intent webPayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPayURL));
		SharedPreferences.Editor edit = this.user.edit();
		edit.putString("sessionId", this.mAutoEnrollmentVO.getSessionId());
		edit.putString("periodName", AutoEnrollmentTask.enrollmentMessage);
		edit.commit();
		// The hosting activity is finished first, and the view intent is still started from this
		// fragment afterwards.
		getActivity().finish();
		startActivity(webPayIntent);
	}

	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only the alpha changes here. Returning false leaves the event unconsumed, so the
			// click listeners still receive the click.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setAlpha(0.5f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setAlpha(1f);
			}
			return false;
		}
	};

	private View.OnClickListener goBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Pops the back stack of getFragmentManager, returning to the step that was shown
			// before this one.
			getFragmentManager().popBackStack();
		}
	};

	private View.OnClickListener sendData = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The confirmation dialog appears only after the entered credential passes
			// isValidData, which is also what stores that credential.
			if ( isValidData() ) {
				alert.show();
			}
		}
	};

    private View.OnClickListener loadDialog = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Shown with the tag "DNI" through getFragmentManager.
            AutoEnrollmentDialog newFragment = new AutoEnrollmentDialog();
            newFragment.show(getFragmentManager(), "DNI");
        }
    };

	private void sendData() {
		// In the request map, enrollmentData is the JSON from getEnrollmentDataParameters and the
		// user fields come from shared preferences, null when a key is absent. The lang value is
		// fixed to "es".
		HashMap<String, Object> mParameters = new HashMap<>();
		mParameters.put("enrollmentData", getEnrollmentDataParameters());

		MelralorStrtoJSONObj instance = MelralorStrtoJSONObj.getInstance();
		mParameters.put("userData", instance.getBBuserData(user.getString("userData", null)));

		mParameters.put("userId", user.getString("userId", null));
		mParameters.put("roleId", user.getString("profile", null));
		mParameters.put("userNC", user.getString("userNC", null));
		mParameters.put("lang", "es");
		mParameters.put("sessionId", mAutoEnrollmentVO.getSessionId());
		// Only one credential set is sent. If certification was ok, that is the serial number;
		// otherwise it is the stored username plus the entered password.
		if (equifaxValidation) {
			mParameters.put("serieRut", saveDataCheckRutSerieNumber);
		} else {
			mParameters.put("userName", user.getString("username", null));
			mParameters.put("password", saveDataCheckPassword);
		}

		AutoEnrollmentTask mTask = new AutoEnrollmentTask(getActivity(), mProgressDialog);
		mTask.setKey("com.melralor.mooestroaiep.dashStudent");
		mTask.setFragment(AutoEnrollment5Fragment.this);

		// Modes "0" and "1" go through Action.SEND_DATA_WEBPAY with their own service name. Mode
		// "2" and any other value use Action.SEND_DATA.
		if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("0")
		|| AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("1")) {
			mTask.executeTask(Action.SEND_DATA_WEBPAY, "autoEnrollmentSendWebPayDataClientV44", mParameters);
		} else {
			mTask.executeTask(Action.SEND_DATA, "autoEnrollmentSendDataClientV5", mParameters);
		}
	}

	private boolean isValidData() {
		// Each failing check shows a toast and returns false without hiding the keyboard. The
		// keyboard is hidden only when validation succeeds.
		AutoEnrollmentActivity activity = (AutoEnrollmentActivity)getActivity();

		if (equifaxValidation) {
			// The serial path checks, in order, for empty input, fewer than 9 characters, and then
			// the full pattern. Example: "A1234567" (8 characters) fails on length, "A12345678"
			// passes, and "1234567890" also passes; the input filter already caps entry at 10
			// characters.
			if (mRutSerieNumber.getText().length() == 0) {
				activity.showToast(getString(R.string.autoenrollment_err_noSerieRutNumber));
				return false;
			} else if (mRutSerieNumber.getText().length() < 9) {
				activity.showToast(getString(R.string.autoenrollment_err_invalidSerieRutNumber));
				return false;
			} else if (!validateSerieRut(mRutSerieNumber.getText().toString())) {
				activity.showToast(getString(R.string.autoenrollment_err_invalidSerieRutNumber));
				return false;
			} else {
				saveDataCheckRutSerieNumber = mRutSerieNumber.getText().toString();
			}
		} else {
			// The password path checks only that something was typed.
			if (mPassword.getText().length() == 0) {
				activity.showToast(getString(R.string.autoenrollment_err_noPassword));
				return false;
			} else {
				saveDataCheckPassword = mPassword.getText().toString();
			}
		}
		activity.hideKeyboard();
		return true;
	}

	private JSONObject getEnrollmentDataParameters() {
		// Combines student contact data from fragment_1, acceptant contact data from fragment_2,
		// installment plans from fragment_45 and the mode from fragment_4. Each section has its
		// own try block, so a JSONException leaves only that section partly filled while the rest
		// is still built and returned.
		JSONObject result = new JSONObject();

		AutoEnrollment1Fragment fragment_1 = AutoEnrollmentActivity.fragment_1;
		AutoEnrollment2Fragment fragment_2 = AutoEnrollmentActivity.fragment_2;
		AutoEnrollment45Fragment fragment_45  = AutoEnrollmentActivity.fragment_45;

		JSONObject student = new JSONObject();
		try {
			student.put("userId", mAutoEnrollmentVO.getIdentityDocument());
			// A saved phone or cellphone equal to "EMPTY" in any letter case turns both the number
			// and its area code into JSON null. Otherwise both saved strings are sent as they are.
			// The email is never replaced.
			student.put("areaCodePhone", fragment_1.saveDataStuPhone.equalsIgnoreCase("EMPTY") ? JSONObject.NULL : fragment_1.saveDataStuPhoneAC);
			student.put("phoneNumber", fragment_1.saveDataStuPhone.equalsIgnoreCase("EMPTY") ? JSONObject.NULL : fragment_1.saveDataStuPhone);
			student.put("areaCodeCellphone", fragment_1.saveDataStuCellphone.equalsIgnoreCase("EMPTY") ? JSONObject.NULL : fragment_1.saveDataStuCellphoneAC);
			student.put("cellphoneNumber",  fragment_1.saveDataStuCellphone.equalsIgnoreCase("EMPTY") ? JSONObject.NULL : fragment_1.saveDataStuCellphone);
			student.put("email", fragment_1.saveDataStuEmail);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject acceptant = new JSONObject();
		try {
			acceptant.put("userId", mAutoEnrollmentVO.getAcceptorIdentityDocument());
			acceptant.put("areaCodePhone", fragment_2.saveDataAccPhone.equalsIgnoreCase("EMPTY") ? JSONObject.NULL : fragment_2.saveDataAccPhoneAC);
			acceptant.put("phoneNumber",  fragment_2.saveDataAccPhone.equalsIgnoreCase("EMPTY") ? JSONObject.NULL : fragment_2.saveDataAccPhone);
			acceptant.put("areaCodeCellphone", fragment_2.saveDataAccCellphone.equalsIgnoreCase("EMPTY") ? JSONObject.NULL : fragment_2.saveDataAccCellphoneAC);
			acceptant.put("cellphoneNumber", fragment_2.saveDataAccCellphone.equalsIgnoreCase("EMPTY") ? JSONObject.NULL : fragment_2.saveDataAccCellphone);
			acceptant.put("email", fragment_2.saveDataAccEmail);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject financial = new JSONObject();
		try {
			financial.put("tuitionAmmount", mAutoEnrollmentVO.getTuitionAmmount());
			financial.put("enrollmentAmmount", mAutoEnrollmentVO.getEnrollmentAmmountPayment());
			// Every branch writes the same tuitionAmmount again, so only administrationAmmount
			// differs; it is fixed to the string "$0" for mode "0".
			if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("0")) {
				financial.put("administrationAmmount", "$0");
				financial.put("tuitionAmmount", mAutoEnrollmentVO.getTuitionAmmount());
			} else if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("1")) {
				financial.put("administrationAmmount", mAutoEnrollmentVO.getAdministrationAmmount());
				financial.put("tuitionAmmount", mAutoEnrollmentVO.getTuitionAmmount());
			} else {
				financial.put("administrationAmmount", mAutoEnrollmentVO.getAdministrationAmmount());
				financial.put("tuitionAmmount", mAutoEnrollmentVO.getTuitionAmmount());
			}
			financial.put("discountAmmount", mAutoEnrollmentVO.getDiscountAmmount());
			financial.put("differentiatedExpenditure", mAutoEnrollmentVO.getDifferentiatedExpenditure());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject paymentMethod = new JSONObject();
		try {
			// Mode "0" sends tuition and enrollment as one installment each, with the last fee
			// equal to the full amount. Other modes take the tuition plan from fragment_45. The
			// enrollment plan also comes from fragment_45 only in mode "2"; otherwise it is one
			// installment of the full enrollment amount.
			if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("0")) {
				paymentMethod.put("ammount", mAutoEnrollmentVO.getTuitionAmmount());
				paymentMethod.put("installments", 1);
				paymentMethod.put("lastFeeAmmount", mAutoEnrollmentVO.getTuitionAmmount());
				paymentMethod.put("enrollmentAmmount", mAutoEnrollmentVO.getEnrollmentAmmountPayment());
				paymentMethod.put("enrollmentInstallments", 1);
				paymentMethod.put("enrollmentLastFeeAmmount", mAutoEnrollmentVO.getEnrollmentAmmountPayment());
			} else {
				paymentMethod.put("ammount", fragment_45.tuitionPaymentDataVO.getAmmount());
				paymentMethod.put("installments", fragment_45.tuitionPaymentDataVO.getInstallments());
				paymentMethod.put("lastFeeAmmount", fragment_45.tuitionPaymentDataVO.getAmmountLastInstallment());
				if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("2")) {
					paymentMethod.put("enrollmentAmmount", fragment_45.enrollmentPaymentDataVO.getAmmount());
					paymentMethod.put("enrollmentInstallments", fragment_45.enrollmentPaymentDataVO.getInstallments());
					paymentMethod.put("enrollmentLastFeeAmmount", fragment_45.enrollmentPaymentDataVO.getAmmountLastInstallment());
				} else {
					paymentMethod.put("enrollmentAmmount", mAutoEnrollmentVO.getEnrollmentAmmountPayment());
					paymentMethod.put("enrollmentInstallments", 1);
					paymentMethod.put("enrollmentLastFeeAmmount", mAutoEnrollmentVO.getEnrollmentAmmountPayment());
				}
			}

			// paymentType carries the raw mode string exactly as step four stored it.
			paymentMethod.put("paymentType", AutoEnrollmentActivity.fragment_4.selectedPamentMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray discountList = new JSONArray();
		try {
			List<DiscountDataVO> list = mAutoEnrollmentVO.getDiscountDataList();
			// The discount list may be absent when no discounts apply
			if (list != null) {
				// put(i, ...) keeps the discounts in list order. A null list leaves the array
				// empty, so "discounts" is always present.
				for (int i = 0; i < list.size(); i++) {
					JSONObject discount = new JSONObject();
					discount.put("discountId", list.get(i).getId());
					discount.put("discount", list.get(i).getValue());
					discount.put("description", list.get(i).getDescription());
					discountList.put(i, discount);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			result.put("student", student);
			result.put("acceptant", acceptant);
			result.put("financial", financial);
			result.put("paymentMethod", paymentMethod);
			result.put("discounts", discountList);
			result.put("onlineDiscount", mAutoEnrollmentVO.getOnlineDiscount());

			// totalAmmount uses the unformatted getters and is set only for modes "0" and "1". For
			// mode "2" and any other value, the key is absent from the result.
			if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("0")) {
				result.put("totalAmmount", mAutoEnrollmentVO.getTotalAmmountAllWebPayNoFormat());
			} else if (AutoEnrollmentActivity.fragment_4.selectedPamentMode.equals("1")) {
				result.put("totalAmmount", mAutoEnrollmentVO.getEnrollmentAmmountPaymentNoFormat());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shows the action bar captured in onCreateView again every time the fragment resumes.
		mActionBar.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A fresh dialog is created on the next onCreateView.
		mProgressDialog = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate according to your menu
		super.onCreateOptionsMenu(menu, inflater);
		// Inflated after the super call, adding the exit and help items handled in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.menu_autoenrollment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuitem_exit:
			// Exit finishes the hosting activity, which ends the whole enrollment flow from this
			// step.
			getActivity().finish();
			return true;
		case R.id.menuitem_help:
			AutoEnrollmentActivity.fm.beginTransaction();
			// The help URL is the fifth entry (index 4) of the VO's help page list. It is opened
			// in MelralorWebView with the FAQ title and the blue header color.
			String url = mAutoEnrollmentVO.getHelpPages().get(4);
			String title = getString(R.string.autoenrollment_title_faq);

			Intent i = new Intent(getActivity(), MelralorWebView.class);
			i.putExtra("melralor.KEY_URL", url);
			i.putExtra("melralor.KEY_TITLE", title);
			i.putExtra("melralor.KEY_HEADER_IMG", R.color.ae_blue);
			startActivity(i);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private InputFilter filterAChar = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Builds the text as it would look after the edit, with dest's dstart..dend range
			// replaced by the new characters. Returning null accepts the edit, and returning ""
			// drops the inserted characters. Example: with "A123", typing "4" gives "A1234", which
			// matches, while typing "B" gives "A123B", which is dropped, as is an eleventh
			// character. Deletions always go through, because their replacement is already empty.
			String destStr = dest.toString();
			String insertStr = source.subSequence(start, end).toString();
			StringBuilder b = new StringBuilder();
			b.append(dstart > 0 ? destStr.substring(0,dstart) : "").append(insertStr).append(destStr.substring(dend));
			String result = b.toString();
			Pattern ps = Pattern.compile("^[aA0-9][0-9]{0,9}$");
			Matcher ms = ps.matcher(result);
			boolean matchFound = ms.matches();

			return matchFound ? null : "";
		}
	};

	private boolean validateSerieRut(String serie) {
		// Requires a first character of a, A or a digit, followed by 8 or 9 digits, so the whole
		// string is 9 or 10 characters long.
		Pattern ps = Pattern.compile("^[aA0-9][0-9]{8,9}$");
		Matcher ms = ps.matcher(serie);

		return ms.matches();
	}

	private View.OnClickListener onClickShowDiscountDetail = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Passes the same arguments bundle on, so the discount screen reads the same VO.
			// addToBackStack lets the back action return here, and executePendingTransactions
			// applies the replacement immediately instead of later.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			AutoEnrollmentDiscountFragment f = new AutoEnrollmentDiscountFragment();
			f.setArguments(getArguments());

			ft.replace(R.id.main_container, f);
			ft.addToBackStack(null);
			ft.commit();
			fm.executePendingTransactions();
		}
	};
}
