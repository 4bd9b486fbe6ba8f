/*
 * Shows a screen where a student confirms a cellphone number and area code, then sends them with
 * session and user data to request a dynamic pass. onCreateView reads the JSON in the activity's
 * dynamicPassData extra to fill the welcome text, session id, area code list and prefilled number.
 * Choosing an area code sets the allowed number length, which setMaxLength applies as an input
 * filter and isValidData requires exactly. A valid submit, from the button or the Enter key, reads
 * user fields from shared preferences and runs DynamicPassTask with this fragment and the progress
 * dialog.
 */
package com.melralor.mooestroaiep.dynamicpass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPassAFragment extends FragmentMelralor
{
	/**
	 * Handed to the base class as screenName in onCreate.
	 */
	private static final String SCREEN_NAME = "WELCOME CALL REQUEST";
	private TextView mWelcomeText;
	/**
	 * Static, so these hold the views of whichever instance last ran onCreateView.
	 */
	public static EditText mCellPhone, mCellPhoneAC;
	private ImageView mClose;
	public static ActionBar mActionBar;
	private View view;
	/**
	 * Digits the number must have; 10 until the extras or a chosen area code set it, and reapplied
	 * as a filter in onResume.
	 */
	private int maxDigitsForCellphone = 10;
	private ProgressDialog mProgressDialog;
	/**
	 * Session id from the extras, sent as sessionId with the request.
	 */
	public static String zSessionId;
	public static String emailSuffixNotAllowed;
	public static String key;
	
	/**
	 * Set to this in onCreateView and handed to DynamicPassTask.
	 */
	private Fragment fragment;
	
	/**
	 * Null until isValidData passes; while null, onCreateView prefills the number from
	 * studentInfo.
	 */
	public String saveDataStuCellphone;
	private String saveDataStuCellphoneAC;
	/**
	 * Area code entries from the extras, each read for areaCode and numberOfDigits.
	 */
	private JSONArray areaCodeArray;
	private JSONObject dynamicPassData;

	/**
	 * Requires an AppCompatActivity host with a support action bar, which is hidden here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		view = inflater.inflate(R.layout.dynamic_pass_a_view_normal_p_style1, container, false);

		fragment = this;
		
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.hide();

		mWelcomeText = (TextView) view.findViewById(R.id.dynamic_pass_welcome_text);
		mCellPhoneAC = (EditText) view.findViewById(R.id.dynamic_cellphone_ac);
		mCellPhone = (EditText) view.findViewById(R.id.dynamic_cellphone);
		mClose = (ImageView) view.findViewById(R.id.dynamic_pass_close_img);

		// On key down, Enter or D-pad center submits and consumes the key; other keys return false
		// so typing goes on normally.
		mCellPhone.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch (keyCode)
					{
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						handleSumbit();
						return true;
					default:
						break;
					}
				}

				return false;
			}
		});

		// With no extras the fields stay empty and maxDigitsForCellphone keeps 10; when extras
		// exist they must carry dynamicPassData, since its toString is called without a null
		// check.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null)
		{
			dynamicPassData = new JSONObject();
			try
			{
				dynamicPassData = new JSONObject (bundle.get("dynamicPassData").toString());
				areaCodeArray = dynamicPassData.getJSONArray("areaCodeList");

				mWelcomeText.setText(dynamicPassData.getString("welcomeText"));

				zSessionId = dynamicPassData.getString("sessionId");
				emailSuffixNotAllowed = dynamicPassData.getString("emailSuffixNotAllowed");

				if (saveDataStuCellphone == null)
				{
					mCellPhone.setText(dynamicPassData.getJSONObject("studentInfo").getString("mobile"));
					mCellPhoneAC.setText(dynamicPassData.getJSONObject("studentInfo").getString("areaCode"));
					// Length starts as the prefilled mobile's length and is then replaced by the
					// first area code's numberOfDigits: a 10-digit mobile with a first entry of 8
					// gives 8. The filter is set after setText, so it limits further typing but
					// leaves the prefilled text as it is, and isValidData rejects it until it has
					// 8 digits.
					maxDigitsForCellphone = dynamicPassData.getJSONObject("studentInfo").getString("mobile").length();
					if (areaCodeArray.length() > 0)
						maxDigitsForCellphone = Integer.parseInt(areaCodeArray.optJSONObject(0).getString("numberOfDigits"));
					setMaxLength(maxDigitsForCellphone);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
				
		// Both listeners open the chooser: a tap that first gives the field focus does not fire
		// the click listener, and later taps on the focused field bring no focus change.
		mCellPhoneAC.setOnFocusChangeListener(onFocusCellphoneAC);
		mCellPhoneAC.setOnClickListener(onClickCellphoneAC);

		mClose.setOnClickListener(onClickClose);
		
		final Button saveButton = (Button) view.findViewById(R.id.dynamic_pass_fa_btn);
		saveButton.setOnClickListener(getDynamicPass);
		// View.setAlpha exists only from API 11, so the press dimming is attached only above
		// GINGERBREAD_MR1.
		if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			saveButton.setOnTouchListener(onTouch);
		}

		String loadingString = getString(R.string.loading);
		// Not cancellable and indeterminate; it is given to DynamicPassTask in handleSumbit.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(loadingString);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		return view;
	}

	/**
	 * Keys are matched without case when filling the list, but a selected row indexes
	 * areaCodeArray by position and reads areaCode exactly, so rows line up only if every entry is
	 * an object with exactly one areaCode key.
	 */
	private View.OnFocusChangeListener onFocusCellphoneAC = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus)
			{
				if (areaCodeArray != null && areaCodeArray.length() > 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setCancelable(false);
					builder.setTitle(R.string.autoenrollment_select_cellPhoneAC);

					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
					for (int i = 0; i < areaCodeArray.length(); i++)
					{
						try
						{
							JSONObject areaCodeObject = areaCodeArray.optJSONObject(i);
							Iterator<?> keys = areaCodeObject.keys();
							while (keys.hasNext())
							{
								String key = (String) keys.next();
								if (key.equalsIgnoreCase("areaCode"))
								{
									arrayAdapter.add(areaCodeObject.getString(key));
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								String areaCode = areaCodeArray.optJSONObject(which).getString("areaCode");
								String maxDigits = areaCodeArray.optJSONObject(which).getString("numberOfDigits");
								mCellPhoneAC.setText(areaCode);
								saveDataStuCellphoneAC = areaCode;
								// numberOfDigits must be numeric, since a NumberFormatException
								// from Integer.valueOf is not caught. Example: choosing an entry
								// with numberOfDigits 9 makes only 9-digit numbers pass
								// isValidData.
								maxDigitsForCellphone = Integer.valueOf(maxDigits);
								setMaxLength(maxDigitsForCellphone);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
					builder.show();
				}
			}
		}
	};

	/**
	 * Same chooser as onFocusCellphoneAC, for taps on the already focused field.
	 */
	private View.OnClickListener onClickCellphoneAC = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (areaCodeArray != null && areaCodeArray.length() > 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(false);
				builder.setTitle(R.string.autoenrollment_select_cellPhoneAC);

				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
				for (int i = 0; i < areaCodeArray.length(); i++)
				{
					try
					{
						JSONObject areaCodeObject = areaCodeArray.optJSONObject(i);
						Iterator<?> keys = areaCodeObject.keys();
						while (keys.hasNext())
						{
							String key = (String) keys.next();
							if (key.equalsIgnoreCase("areaCode"))
							{
								arrayAdapter.add(areaCodeObject.getString(key));
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							String areaCode = areaCodeArray.optJSONObject(which).getString("areaCode");
							String maxDigits = areaCodeArray.optJSONObject(which).getString("numberOfDigits");
							mCellPhoneAC.setText(areaCode);
							saveDataStuCellphoneAC = areaCode;
							maxDigitsForCellphone = Integer.valueOf(maxDigits);
							setMaxLength(maxDigitsForCellphone);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
				builder.show();
			}
		}
	};

	private View.OnClickListener focusOnEdit = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mCellPhone.setFocusableInTouchMode(true);
			mCellPhone.requestFocus();
			mCellPhone.setSelection(mCellPhone.getText().length());
			InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(mCellPhone, InputMethodManager.SHOW_IMPLICIT);
		}
	};

	/**
	 * Dims the button while pressed and restores it on release or cancel; returning false lets the
	 * click still reach getDynamicPass.
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setAlpha(0.5f);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				v.setAlpha(1.0f);
			}

			return false;
		}
	};

	private View.OnClickListener getDynamicPass = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			handleSumbit();
		}
	};

	/**
	 * Leaves the screen without sending anything.
	 */
	private View.OnClickListener onClickClose = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{			
			getActivity().finish();
		}
	};

	/**
	 * Replaces every existing filter on mCellPhone with a single length limit.
	 */
	private void setMaxLength(int maxLength)
	{
		mCellPhone.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(maxLength) });
	}	

	/**
	 * Hides the keyboard first, then sends only if isValidData passes.
	 */
	private void handleSumbit()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		
		if (isValidData())
		{
			// Preferences are the file named after the package; absent userId, userNC, profile or
			// username entries are sent as null, and profile goes out under roleId.
			SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences(
					getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
			
			HashMap<String, Object> mapParams = new HashMap<String, Object>();

			mapParams.put("userId", preferences.getString("userId", null));
			mapParams.put("userNC", preferences.getString("userNC", null));
			mapParams.put("roleId", preferences.getString("profile", null));
			mapParams.put("username", preferences.getString("username", null));
			mapParams.put("sessionId", zSessionId);
			mapParams.put("cellphone", mCellPhone.getText().toString());
			mapParams.put("areaCode", mCellPhoneAC.getText().toString());


			DynamicPassTask task = new DynamicPassTask(getActivity());
			task.setFragment(fragment);
			task.setmProgressDialog(mProgressDialog);
			task.executeTask(Action.ACTION_DYNAMIC_PASS_REQUEST_KEY, "dynamicPassRequestKeyClientV43", mapParams);
		}		
	}

	/**
	 * Checks in order: blank after trimming gives the no-cellphone toast, a length other than
	 * maxDigitsForCellphone gives the invalid-cellphone toast, and an empty area code gives the
	 * invalid-area-code toast; with 10 required, nine digits fail the second check. The host must
	 * be a DynamicPassActivity for the cast and toasts.
	 */
	private boolean isValidData()
	{
		DynamicPassActivity dynamicPassAC = (DynamicPassActivity) getActivity();
		boolean isValid = true;

		String cellphone = mCellPhone.getText().toString().trim();
		if (cellphone.length() != 0)
		{
			if (mCellPhone.getText().length() != maxDigitsForCellphone)
			{
				dynamicPassAC.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
				return false;
			}
			if (mCellPhoneAC.getText().length() == 0)
			{
				dynamicPassAC.showToast(getString(R.string.autoenrollment_err_invalidAreaCode));
				return false;
			}
		}
		else
		{
			dynamicPassAC.showToast(getString(R.string.renegotiate_err_noCellphone));
			return false;
		}

		// Valid values are kept so a later onCreateView on this instance does not prefill over
		// them.
		saveDataStuCellphoneAC = mCellPhoneAC.getText().toString();
		saveDataStuCellphone = (mCellPhone.getText().length() > 0) ? mCellPhone.getText().toString() : "EMPTY";

		dynamicPassAC.hideKeyboard();

		return isValid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so it is already in place if the base class reads it there.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		// Reapplies the limit for the current maxDigitsForCellphone whenever the screen returns.
		super.onResume();
		setMaxLength(maxDigitsForCellphone);
	}

}
