/*
 * Shows the first page of a renegotiation flow: the student's name, id, last enrollment, principal
 * totals and cellphone, all read from the JSON string carried by the RenegotiateVO argument.
 * onCreateView parses that JSON once into renegotiateData and fills the views and fields,
 * including the area-code list and the help URL. The area-code dialog and isValidData update the
 * shared saveDataStu* fields and maxDigitsForCellphone. goNextPage compares those fields with the
 * original values to decide what to pass on. It then swaps in Renegotiate2Fragment, while the
 * detail button swaps in Renegotiate1DetailList with the account section.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.renegotiate.model.RenegotiateVO;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Renegotiate1Fragment extends FragmentMelralor {
	private static final String SCREEN_NAME = "RENEGOTIATION USERDATA";

	private ActionBar mActionBar;

	private ImageView mImageFocus;

	private TextView mTotalAmount, mTotalDueAmount, mName, mId, mEnrrollment;
	private EditText mCellPhoneAC, mCellPhone;
	/**
	 * Area code currently chosen; compared with originalCellNumberAC to tell whether the user
	 * changed it.
	 */
	private String saveDataStuCellphoneAC;
	/**
	 * Cellphone as last accepted by isValidData; compared with originalCellNumber before moving to
	 * page two.
	 */
	public String saveDataStuCellphone;
	private JSONObject renegotiateData;
	private JSONArray areaCodeArray;
	private RenegotiateVO renegotiate;
	/**
	 * Maximum length of the cellphone field. It starts as the length of the stored mobile and is
	 * replaced by numberOfDigits when an area code is picked.
	 */
	private int maxDigitsForCellphone;
	private String urlHelp;
	/**
	 * Values loaded from the JSON, never changed afterwards, so they serve as the baseline for
	 * change detection.
	 */
	private String originalCellNumber, originalCellNumberAC;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.renegotiate_page1_view_style_1, container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.white));

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.renegotiate_title);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Wraps the title in a black foreground span so it stays readable on the white action bar
		// set just above.
		Spannable colorString = new SpannableString(mActionBar.getTitle());
		colorString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, colorString.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mActionBar.setTitle(colorString);

		Bundle myBundle = this.getArguments();
		if (myBundle != null) {
			renegotiate = (RenegotiateVO) myBundle.get("com.melralor.mooestroaiep.content");
			// Starts from an empty object, so a parse failure leaves a non-null object whose
			// lookups throw inside the try block below.
			renegotiateData = new JSONObject();
			try {
				renegotiateData = new JSONObject(renegotiate.getStringObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mName = (TextView) rootView.findViewById(R.id.renegotiate_name_page1);
		mId = (TextView) rootView.findViewById(R.id.renegotiate_id_page1);
		mEnrrollment = (TextView) rootView.findViewById(R.id.renegotiate_enrollment_page1);

		mTotalAmount = (TextView) rootView.findViewById(R.id.renegotiate_total_principal_amount);
		mTotalDueAmount = (TextView) rootView.findViewById(R.id.renegotiate_total_principal_due_amount);

		mCellPhoneAC = (EditText) rootView.findViewById(R.id.renegotiate_cellphone_ac);
		mCellPhone = (EditText) rootView.findViewById(R.id.renegotiate_cellphone);
		mImageFocus = (ImageView) rootView.findViewById(R.id.edit_image_focus);

		// All reads share one try block, so the first missing key stops the rest and leaves later
		// views and fields unset.
		try {
			areaCodeArray = renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONArray("areaCodeList");

			saveDataStuCellphoneAC = renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("studentInfo").getString("areaCode");
			saveDataStuCellphone = renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("studentInfo").getString("mobile");

			originalCellNumber = saveDataStuCellphone;
			originalCellNumberAC = saveDataStuCellphoneAC;

			// The filter length comes from the stored number itself. For example, a mobile of
			// "987654321" limits input to 9 characters until another area code is chosen.
			maxDigitsForCellphone = renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("studentInfo").getString("mobile").length();

			mCellPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxDigitsForCellphone) });

			mName.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("studentInfo").getString("studentFullName"));
			mId.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail").getJSONObject("studentInfo")
					.getString("studentId"));

			mEnrrollment.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("lastEnrollment"));
			mCellPhone.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("studentInfo").getString("mobile"));
			mCellPhoneAC.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("studentInfo").getString("areaCode"));

			mTotalAmount.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("totalPrincipalAmountDisplay"));

			mTotalDueAmount.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("totalPrincipalDueDisplay"));

			urlHelp = renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("confirmationTexts").getString("helpURL");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Both focus and click open the picker. A first tap on an unfocused field normally only
		// gives it focus, and later taps while it stays focused arrive as clicks.
		mCellPhoneAC.setOnFocusChangeListener(onFocusCellphoneAC);
		mCellPhoneAC.setOnClickListener(onClickCellphoneAC);
		mImageFocus.setOnClickListener(focusOnEdit);

		ImageView detail = (ImageView) rootView.findViewById(R.id.renegotiate_detail_btn);
		Button next = (Button) rootView.findViewById(R.id.renegotiate_next);

		detail.setOnClickListener(loadDetail);
		next.setOnClickListener(goNextPage);

		if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
			next.setOnTouchListener(onTouch);
			mImageFocus.setOnTouchListener(onTouch);
		}

		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place when the base class's
		// onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_autoenrollment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menuitem_exit:
			getActivity().finish();
			return true;
		case R.id.menuitem_help:
			// Opens the help URL read from confirmationTexts in the system's default viewer.
			if (urlHelp != null) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlHelp)));
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private View.OnClickListener goNextPage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (isValidData()) {

				FragmentManager manager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();

				Bundle bundle = new Bundle();
				// Page two gets the whole parsed JSON again as a string, not the original VO.
				bundle.putString("RENEGOTIATE_DATA", renegotiateData.toString());

				// isValidData has just copied the field text into saveDataStuCellphone, so this
				// adds CELL_NUMBER_SAVE only when the user edited the number. The same holds for
				// the area code below.
				if (!saveDataStuCellphone.equalsIgnoreCase(originalCellNumber)) {
					bundle.putString("CELL_NUMBER_SAVE", mCellPhone.getText().toString());
				}
				if (!saveDataStuCellphoneAC.equalsIgnoreCase(originalCellNumberAC)) {
					bundle.putString("CELL_NUMBER_SAVE_AC", mCellPhoneAC.getText().toString());
				}

				bundle.putString("HELP_URL", urlHelp);

				Renegotiate2Fragment page2 = new Renegotiate2Fragment();
				page2.setArguments(bundle);

				transaction.replace(R.id.main_container, page2);
				transaction.addToBackStack("F2");
				transaction.commit();
				// Runs the replace right away instead of leaving it queued on the main thread.
				manager.executePendingTransactions();

			}
		}
	};

	private View.OnClickListener loadDetail = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			FragmentManager manager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			Bundle bundle = new Bundle();

			try {
				// Only the checkingAccountInfo section is sent to the detail list. If it is
				// missing, the fragment still opens with an empty bundle.
				bundle.putString("DETAIL_P1", renegotiateData.getJSONObject("detailData").getJSONObject("detail")
						.getJSONObject("checkingAccountInfo").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Renegotiate1DetailList detail = new Renegotiate1DetailList();
			detail.setArguments(bundle);

			transaction.replace(R.id.main_container, detail);
			transaction.addToBackStack("DETAIL_F1");
			transaction.commit();
			manager.executePendingTransactions();

		}
	};

	/**
	 * Dims the pressed view to half opacity and restores it on release. It returns false so the
	 * view's own click handling still runs.
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.5F);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1);
			}
			return false;
		}
	};

	private View.OnFocusChangeListener onFocusCellphoneAC = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {

				// With no area codes, focusing the field shows nothing and the text stays as
				// loaded.
				if (areaCodeArray != null && areaCodeArray.length() > 0) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					// Not cancelable, so the dialog closes only through Cancel or a selection.
					alertDialog.setCancelable(false);
					alertDialog.setTitle(R.string.autoenrollment_select_cellPhoneAC);
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.select_dialog_singlechoice);
					// Adds one list row for each key of an entry that matches areaCode, ignoring
					// case.
					for (int i = 0; i < areaCodeArray.length(); i++) {
						try {
							JSONObject temp = areaCodeArray.optJSONObject(i);
							Iterator<String> itrTemp = temp.keys();
							while (itrTemp.hasNext()) {
								String key = itrTemp.next();
								if (key.equalsIgnoreCase("areaCode"))
									arrayAdapter.add(temp.getString(key));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});
					alertDialog.setAdapter(arrayAdapter, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The dialog index is used directly as an index into
								// areaCodeArray. Rows line up with entries only when every entry
								// has exactly one areaCode key.
								String areaCode = areaCodeArray.optJSONObject(which).getString("areaCode");
								String strMaxLength = areaCodeArray.optJSONObject(which).getString("numberOfDigits");
								mCellPhoneAC.setText(areaCode);
								saveDataStuCellphoneAC = areaCode;
								// The new digit count replaces the length filter. Text already
								// longer than the new limit is not trimmed by this call.
								maxDigitsForCellphone = Integer.valueOf(strMaxLength);
								mCellPhone.setFilters(
										new InputFilter[] { new InputFilter.LengthFilter(maxDigitsForCellphone) });

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});

					alertDialog.show();
				}
			}

		}
	};

	private View.OnClickListener onClickCellphoneAC = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (areaCodeArray != null && areaCodeArray.length() > 0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setCancelable(false);
				alertDialog.setTitle(R.string.autoenrollment_select_cellPhoneAC);
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.select_dialog_singlechoice);
				// Builds the same list as the focus listener, one row per areaCode key in each
				// entry.
				for (int i = 0; i < areaCodeArray.length(); i++) {
					try {
						JSONObject temp = areaCodeArray.optJSONObject(i);
						Iterator<String> itrTemp = temp.keys();
						while (itrTemp.hasNext()) {
							String key = itrTemp.next();
							if (key.equalsIgnoreCase("areaCode"))
								arrayAdapter.add(temp.getString(key));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
				alertDialog.setAdapter(arrayAdapter, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// As in the focus listener, the selected row's position indexes
							// areaCodeArray directly.
							String areaCode = areaCodeArray.optJSONObject(which).getString("areaCode");
							String strMaxLength = areaCodeArray.optJSONObject(which).getString("numberOfDigits");
							mCellPhoneAC.setText(areaCode);
							saveDataStuCellphoneAC = areaCode;
							maxDigitsForCellphone = Integer.valueOf(strMaxLength);
							mCellPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxDigitsForCellphone) });

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

				alertDialog.show();
			}
		}
	};

	private View.OnClickListener focusOnEdit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Makes the cellphone field take focus from a touch, puts the cursor after the last
			// character, and asks for the soft keyboard.
			mCellPhone.setFocusableInTouchMode(true);
			mCellPhone.requestFocus();
			mCellPhone.setSelection(mCellPhone.getText().length());
			InputMethodManager imgr = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imgr.showSoftInput(mCellPhone, InputMethodManager.SHOW_IMPLICIT);
		}
	};

	/**
	 * Checks run in order: empty number (after trimming) gives the no-phone message, a length
	 * other than maxDigitsForCellphone gives the invalid-cellphone message, and an empty area code
	 * gives the same invalid message. On success the entered values are stored and the keyboard is
	 * hidden.
	 */
	private boolean isValidData() {
		RenegotiateActivity renegotiateActivity = (RenegotiateActivity) getActivity();

		if (mCellPhone.getText().toString().trim().length() != 0) {
			// The length check uses the untrimmed text. With a limit of 9, "12345678" fails and
			// "123456789" passes.
			if (mCellPhone.getText().length() != maxDigitsForCellphone) {
				renegotiateActivity.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
				return false;
			} else {
				if (mCellPhoneAC.getText().length() == 0) {
					renegotiateActivity.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
					return false;
				}

			}
		} else {
			renegotiateActivity.showToast(getString(R.string.autoenrollment_err_noPhoneOrCellphone));
			return false;
		}
		// The accepted values are written back to the shared fields that goNextPage compares with
		// the originals.
		saveDataStuCellphoneAC = mCellPhoneAC.getText().toString();
		if (mCellPhone.getText().length() > 0) {
			saveDataStuCellphone = mCellPhone.getText().toString();
		} else {
			saveDataStuCellphone = "EMPTY";
		}
		renegotiateActivity.hideKeyboard();
		return true;
	}
}
