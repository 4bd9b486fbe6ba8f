/*
 * Second step of a debt renegotiation flow. It reads a JSON payload from the fragment arguments,
 * shows the totals, and lets the user type an amount (reformatted as money while typing) and pick
 * a number of fees from a dialog. It then sends a fee calculation request through RenegotiateTask
 * and moves on to one of two third-step fragments. onCreateView parses the payload into fields
 * that the listeners read later. feesArray backs the fee list shown through the static mAdapter
 * and mEmptyList; this class only clears it, never fills it. Changing the fee choice or the amount
 * empties that list, and Next refuses to proceed while it is empty.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.ExpandableHeightListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Renegotiate2Fragment extends FragmentMelralor {
	
	/**
	 * Copied into the inherited screenName in onCreate before super.onCreate runs.
	 */
	private final static String SCREEN_NAME = "RENEGOTIATION DATA";
	
	private ActionBar mActionBar;
	private ProgressDialog mProgressDialog;

	/**
	 * Parsed argument payload, possibly with the mobile or area code overridden; forwarded as a
	 * string to the next page.
	 */
	private JSONObject renegotiateData;
	/**
	 * Compared case-insensitively with "OK" on Next: "OK" opens Renegotiate3BFragment, anything
	 * else opens Renegotiate3AFragment.
	 */
	private String certificationSystem;
	private String urlHelp;
	/**
	 * Digits-only amount captured when a calculation is requested, not when Next is pressed, so
	 * the next page receives the amount of the last calculation.
	 */
	private String dataPaymentInput;
	/**
	 * Lower bound, in whole units, for the typed amount; it stays 0 if payload reading stops
	 * before it is parsed.
	 */
	private int minPayment;
	/**
	 * Upper bound for the typed amount, parsed from checkingAccountInfo.maxAmountToPay; it also
	 * stays 0 if payload reading stops earlier.
	 */
	private int maxPayment;

	private TextView mTotalAmount;
	private TextView mTotalDueAmount;
	private TextView mPaymentDescription;
	private EditText mPaymentFees;
	private EditText mPaymentInput;
	private ImageView mFeesCalculate;
	private ImageView mImageFocus;
	private ImageView mSelectorImageFocus;
	/**
	 * Static container for the calculation result; onCreateView makes it visible only when a fee
	 * was already chosen.
	 */
	public static LinearLayout mFeesCalulatedContainer;

	/**
	 * Fee options from renegotiationInfo.availableNewFeesArray; each entry supplies "title" for
	 * display and "feeNumber" for the request.
	 */
	private JSONArray feesOptionArray;
	/**
	 * feeNumber of the chosen option, null until the first pick. It lives on the fragment
	 * instance, so it survives view recreation when returning from the back stack.
	 */
	private String saveFeeSelected;
	/**
	 * Static and never assigned in this class; it is forwarded unchanged to the next page.
	 */
	public static String renegotiateResponseFeesSelected;
	
	/**
	 * The z-prefixed strings are copied from checkingAccountInfo, detail and studentInfo and sent
	 * unchanged in the calculation request body.
	 */
	private String zDebtBillingComision;
	private String zDebtInterest;
	private String zAdministrationAmount;
	private String zDebtByAccount;
	private String zRenegotiationAmount;
	private String zSessionId;
	private String zUserFullId;

	/*
	 * Ventanita de FEEDS
	 */
	public ArrayList<HashMap<String, String>> feesArray = new ArrayList<HashMap<String, String>>();

	/*
	 * Validacion Input Money $
	 */
	private Boolean cleanList;

	/*
	 * Empty List
	 */
	public static TextView mEmptyList;
	/**
	 * Text for the empty-list view, taken from confirmationTexts.emptyCalculationListMessage.
	 */
	private String mEmptyListText;
	/**
	 * Static adapter over feesArray; notifying it after clearing the list refreshes the fee list.
	 */
	public static Renegotiate2FeeAdapter mAdapter;
	/**
	 * True from the end of onCreateView until onPause.
	 */
	public static boolean isVisible = false;
	
	/**
	 * Botones de siguiente y atras.
	 */
	private OnClickListener goBack = new OnClickListener() {
		// Pops one back stack entry, returning to the previous step.
		@Override
		public void onClick(View view) {
			getFragmentManager().popBackStack();
		}
	};

	/**
	 * Next requires calculated fees and an amount within [minPayment, maxPayment]. Example:
	 * minPayment 50000 and the field shows "$45.000"; stripping "$", "," and "." gives 45000, so
	 * the minimum toast shows "$50.000".
	 */
	private OnClickListener goNextPage = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (feesArray.size() > 0) {
				String input = mPaymentInput.getText().toString()
						.replaceAll("[$,.]", "");
				if (Long.parseLong(input) >= minPayment) {
					if (Long.parseLong(input) <= maxPayment) {
						// The two branches build the same bundle and differ only in which
						// third-step fragment is created.
						if (certificationSystem.equalsIgnoreCase("OK")) {
							FragmentManager fragmentManager = getActivity()
									.getSupportFragmentManager();
							FragmentTransaction mFragmentTransaction = fragmentManager
									.beginTransaction();
							// The next page receives the payload, the calculated amount, the fee
							// number, the static selection string and the help link.
							Bundle bundle = new Bundle();
							bundle.putString("RENEGOTIATE_DATA",
									renegotiateData.toString());
							bundle.putString("DATA_PAYMENT_INPUT",
									dataPaymentInput);
							bundle.putString("FEE_SELECTED", saveFeeSelected);
							bundle.putString("RENEGOTIATE_FEES_SELECTED",
									renegotiateResponseFeesSelected);
							bundle.putString("HELP_URL", urlHelp);
							Renegotiate3BFragment mRenegotiate3Page = new Renegotiate3BFragment();
							mRenegotiate3Page.setArguments(bundle);
							mFragmentTransaction.replace(R.id.main_container,
									mRenegotiate3Page);
							// Named "F3" so the back button pops back here.
							// executePendingTransactions applies the replace immediately rather
							// than later.
							mFragmentTransaction.addToBackStack("F3");
							mFragmentTransaction.commit();
							fragmentManager.executePendingTransactions();
						} else {
							FragmentManager fragmentManager = getActivity()
									.getSupportFragmentManager();
							FragmentTransaction mFragmentTransaction = fragmentManager
									.beginTransaction();
							Bundle bundle = new Bundle();
							bundle.putString("RENEGOTIATE_DATA",
									renegotiateData.toString());
							bundle.putString("DATA_PAYMENT_INPUT",
									dataPaymentInput);
							bundle.putString("FEE_SELECTED", saveFeeSelected);
							bundle.putString("RENEGOTIATE_FEES_SELECTED",
									renegotiateResponseFeesSelected);
							bundle.putString("HELP_URL", urlHelp);
							Renegotiate3AFragment mRenegotiate3Page = new Renegotiate3AFragment();
							mRenegotiate3Page.setArguments(bundle);
							mFragmentTransaction.replace(R.id.main_container,
									mRenegotiate3Page);
							mFragmentTransaction.addToBackStack("F3");
							mFragmentTransaction.commit();
							fragmentManager.executePendingTransactions();
						}
					} else {
						((RenegotiateActivity) getActivity()).showToast(
								String.format(getString(R.string.renegotiate_err_max_input), formatedTextMax()));
					}
				} else {
					((RenegotiateActivity) getActivity()).showToast(
							String.format(getString(R.string.renegotiate_err_min_input), formatedText()));
				}
			} else {
				// With no calculated fees, the toast depends on whether a fee was picked: a "no
				// fees" message if so, otherwise a prompt to select one.
				if(saveFeeSelected != null) {
					((RenegotiateActivity) getActivity())
							.showToast(getString(R.string.renegotiate_err_fees_no_sel));
				}else {
					((RenegotiateActivity) getActivity())
							.showToast(getString(R.string.renegotiate_err_fees_selector));
				}
			}
		}
	};
	
	/**
	 * Efectos despues de hacer clic en los botones.
	 */
	private OnTouchListener onTouch = new OnTouchListener() {
		// Dims the touched view to half opacity on press and restores it on release. Returning
		// false leaves the event to the view, so its click listener still fires.
		@SuppressLint("NewApi")
		@Override public boolean onTouch(View view, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setAlpha((float) 0.5);
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				view.setAlpha((float) 1);
			}
		return false; }
	};
	
	/**
	 * Opens the fee dialog when the fee field gains focus. Focus changes do not fire again while
	 * the field keeps focus, so onClickFees opens the same dialog on taps.
	 */
	private android.view.View.OnFocusChangeListener onFocusFees = new OnFocusChangeListener() {
		@Override public void onFocusChange(View view, boolean hasFocus) {
			// The keyboard is hidden because the fee field is picked from a dialog, not typed
			// into.
			if (hasFocus) {
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						view.getWindowToken(), 0);
				// With no fee options nothing opens and the field keeps its text.
				if (feesOptionArray.length() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					// Not cancelable, so only the cancel button or a choice closes the dialog.
					builder.setCancelable(false);
					builder.setTitle(R.string.renegotiate_f2_payment_fee_selector);
					final ArrayAdapter<String> arrayAdapter;
					arrayAdapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.select_dialog_singlechoice);
					// Only the value of each option's "title" key (key matched case-insensitively)
					// is listed, in array order, so the tapped row index is used to look up the
					// option again.
					for (int i = 0; i < feesOptionArray.length(); i++) {
						try {
							JSONObject itemFees = feesOptionArray
									.optJSONObject(i);
							Iterator<?> keys = itemFees.keys();

							while (keys.hasNext()) {
								String key = (String) keys.next();

								if (key.equalsIgnoreCase("title"))
									arrayAdapter.add(itemFees.getString(key));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Cancel closes the dialog without touching the selection or the calculated
					// list.
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
			}});
					builder.setAdapter(arrayAdapter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// which is the tapped row index, used to reread both title
										// and feeNumber from feesOptionArray.
										String selectedFee = feesOptionArray.optJSONObject(which).getString("title");
										String feeNumber = feesOptionArray.optJSONObject(which).getString("feeNumber");
										mPaymentFees.setText(selectedFee);
										// Choosing a different fee number empties the calculated
										// list and shows the empty view, forcing a new
										// calculation. The first pick (null selection) and
										// re-picking the same number leave it intact.
										if(saveFeeSelected != null && !saveFeeSelected.equalsIgnoreCase(feeNumber)) {
											feesArray.clear();
											mAdapter.notifyDataSetChanged();
											setVisibilityEmptyList(mEmptyList, feesArray.size());
										}
										saveFeeSelected = feeNumber;
									} catch (JSONException e) {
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
	 * Same dialog as onFocusFees, fired on taps, including taps on mSelectorImageFocus.
	 */
	private OnClickListener onClickFees = new OnClickListener() {
		@Override
		public void onClick(View view) {
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					view.getWindowToken(), 0);
			if (feesOptionArray.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(false);
				builder.setTitle(R.string.renegotiate_f2_payment_fee_selector);
				final ArrayAdapter<String> arrayAdapter;
				arrayAdapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.select_dialog_singlechoice);
				for (int i = 0; i < feesOptionArray.length(); i++) {
					try {
						JSONObject itemFees = feesOptionArray
								.optJSONObject(i);
						Iterator<?> keys = itemFees.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							if (key.equalsIgnoreCase("title"))
								arrayAdapter.add(itemFees.getString(key));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Cancel dismisses the dialog and leaves the current fee selection unchanged.
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
		}});
				builder.setAdapter(arrayAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									String selectedFee = feesOptionArray.optJSONObject(which).getString("title");
									String feeNumber = feesOptionArray.optJSONObject(which).getString("feeNumber");
									mPaymentFees.setText(selectedFee);
									// A different fee number invalidates the calculated fees; the
									// same number keeps them.
									if(saveFeeSelected != null && !saveFeeSelected.equalsIgnoreCase(feeNumber)) {
										feesArray.clear();
										mAdapter.notifyDataSetChanged();
										setVisibilityEmptyList(mEmptyList, feesArray.size());
									}
									saveFeeSelected = feeNumber;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				builder.show();
			}
		}
	};

	/**
	 * SERVICIO CALCULAR CUOTAS.
	 */
	private OnClickListener onClickCalculateFees = new OnClickListener() {
		// Calculation request. The checks run in order: amount not empty, at least minPayment, at
		// most maxPayment, fee selected. Only when all pass is the body built and sent.
		@SuppressLint("DefaultLocale")
		@Override
		public void onClick(View view) {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// "$120.000" becomes "120000"; an empty field becomes "", which the next check turns
			// into the minimum-amount toast.
			String input = mPaymentInput.getText().toString().replaceAll("[$,.]", "");
			if(input.trim().length() > 0) {
				if (Long.parseLong(input) >= minPayment) {
					if (Long.parseLong(input) <= maxPayment) {
						if(saveFeeSelected != null) {
							// User identity comes from the private SharedPreferences file named
							// after the package; missing keys are sent as null.
							SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences(
									getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
							RenegotiateTask mRenegotiateTask = new RenegotiateTask(getActivity());
							// Shares the dialog built in onCreateView so the task can show
							// progress while the request runs.
							mRenegotiateTask.setmProgressDialog(mProgressDialog);
							mRenegotiateTask.setKey("com.melralor.mooestroaiep.dashStudent");
							HashMap<String, Object> body = new HashMap<String, Object>();
							body.put("userId", preferences.getString("userId", null));
							body.put("userNC", preferences.getString("userNC", null));
							body.put("roleId", preferences.getString("profile", null));
							body.put("userData", preferences.getString("userData", null));
							body.put("debtBillingComision", zDebtBillingComision);
							body.put("debtInterest", zDebtInterest);
							body.put("administrationAmount", zAdministrationAmount);
							body.put("debtByAccount", zDebtByAccount);
							body.put("selectedQuotasNumber", saveFeeSelected);
							body.put("renegotiationAmount", zRenegotiationAmount);
							body.put("sessionId", zSessionId);
							body.put("userFullId", zUserFullId);
							// Saved here, so Next forwards the amount that was calculated, even if
							// the field was edited afterwards.
							dataPaymentInput = mPaymentInput.getText().toString();
							dataPaymentInput = dataPaymentInput.replaceAll("[$,.]", "");
							body.put("minimumPaymentAmountSelected", dataPaymentInput);
							// Action constant plus the service name, with the body built above.
							mRenegotiateTask.executeTask(Action.ACTION_RENEGOTIATE_CALCULATE_FEES,
									"renegotiationCalculateNewQuotasClientV42",
									body);
						}else {
							((RenegotiateActivity) getActivity())
									.showToast(getString(R.string.renegotiate_err_fees_selector));
						}
					}else {
						((RenegotiateActivity) getActivity()).showToast(
								String.format(getString(R.string.renegotiate_err_max_input), formatedTextMax()));
					}
				} else {
					((RenegotiateActivity) getActivity()).showToast(
							String.format(getString(R.string.renegotiate_err_min_input), formatedText()));
				}
			} else {
				((RenegotiateActivity) getActivity()).showToast(
						String.format(getString(R.string.renegotiate_err_min_input), formatedText()));
			}
		}
	};
	
	/**
	 * Tapping the edit image focuses the amount field, puts the cursor after the text and asks for
	 * the keyboard.
	 */
	private OnClickListener focusOnEdit = new OnClickListener() {
		@Override public void onClick(View view) {
			
			mPaymentInput.setFocusableInTouchMode(true); 
			mPaymentInput.requestFocus(); 
			mPaymentInput.setSelection(mPaymentInput.getText().length());
			InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
			    Context.INPUT_METHOD_SERVICE);
			keyboard.showSoftInput(mPaymentInput, InputMethodManager.SHOW_IMPLICIT); 
		}
	};
	
	/**
	 * Giving the fee field focus triggers onFocusFees when it was not already focused.
	 */
	private OnClickListener focusOnEditSelector = new OnClickListener() {
		@Override public void onClick(View view) {
			
			mPaymentFees.setFocusableInTouchMode(true);
			mPaymentFees.requestFocus();
		}
	};
	
	@Override public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.renegotiate_page2_view_style_1,
				container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		// The title is reset as a span so it renders black on the white action bar background.
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar(); 
		mActionBar.setTitle(R.string.renegotiate_title);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		Spannable text = new SpannableString(mActionBar.getTitle()); 
		text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 
				text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mActionBar.setTitle(text);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			String data = (String) bundle.get("RENEGOTIATE_DATA");
			if(bundle.containsKey("HELP_URL")) {
				urlHelp = bundle.getString("HELP_URL");
			}
			// If parsing throws, this empty object remains, so the lookups below fail with
			// JSONException, which is caught there.
			renegotiateData = new JSONObject();
			try {
				renegotiateData = new JSONObject(data);
				// Optional overrides from a later step are written into
				// detailData.detail.studentInfo, so the forwarded payload carries them.
				if (bundle.containsKey("CELL_NUMBER_SAVE")) {
					String cellNumber = (String) bundle.get("CELL_NUMBER_SAVE");
					renegotiateData
							.getJSONObject("detailData").getJSONObject("detail")
							.getJSONObject("studentInfo").put("mobile", cellNumber);
				}
				if (bundle.containsKey("CELL_NUMBER_SAVE_AC")) {
					String areaCode = (String) bundle.get("CELL_NUMBER_SAVE_AC");
					renegotiateData
							.getJSONObject("detailData").getJSONObject("detail")
							.getJSONObject("studentInfo").put("areaCode", areaCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mTotalAmount = (TextView) rootView.findViewById(R.id.renegotiate_total_principal_amount);
		mTotalDueAmount = (TextView) rootView.findViewById(R.id.renegotiate_total_principal_due_amount);
		mPaymentDescription = (TextView) rootView.findViewById(R.id.renegotiate_f2_payment_description);
		mPaymentFees = (EditText) rootView.findViewById(R.id.renegotiate_f2_payment_fees_selector);
		mPaymentInput = (EditText) rootView.findViewById(R.id.renegotiate_f2_payment_fee);
		mFeesCalculate = (ImageView) rootView.findViewById(R.id.renegotiate_f2_fees_calculate);
		mImageFocus = (ImageView) rootView.findViewById(R.id.edit_image_focus);
		mSelectorImageFocus = (ImageView) rootView.findViewById(R.id.selector_image_focus);
		mFeesCalulatedContainer = (LinearLayout) rootView.findViewById(R.id.content_result_fees_calculate);
		MoneyTextWatcher moneyWatcher = new MoneyTextWatcher(mPaymentInput);
		mPaymentInput.addTextChangedListener(moneyWatcher);
		mPaymentFees.setOnFocusChangeListener(onFocusFees);
		mPaymentFees.setOnClickListener(onClickFees);
		mFeesCalculate.setOnClickListener(onClickCalculateFees);
		// One try block covers all reads: the first missing key stops the rest, leaving later
		// fields null or 0. certificationSystem and sessionId come from top-level "detail";
		// everything else comes from "detailData.detail".
		try {
			certificationSystem = renegotiateData.getJSONObject("detail")
					.getString("certificationSystem");

			zDebtBillingComision = renegotiateData
					.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("totalBillingExpenses");
			
			zDebtInterest = renegotiateData
					.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("totalInterest");
			
			zAdministrationAmount = renegotiateData
					.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("amountAdministration");
			
			zDebtByAccount = renegotiateData
					.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("debtAmountsByAccount");
			
			zRenegotiationAmount = renegotiateData
					.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("totalPrincipalDue");
			
			zSessionId = renegotiateData.getJSONObject("detail").getString("sessionId");
			
			zUserFullId = renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("studentInfo").getString("studentId");
			
			feesOptionArray = renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("renegotiationInfo").getJSONArray("availableNewFeesArray");

			mTotalAmount.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("totalPrincipalAmountDisplay"));
			
			mTotalDueAmount.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("totalPrincipalDueDisplay"));
			
			mPaymentDescription.setText(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("renegotiationInfo").getString("minimunPaymentHintText"));
			
			// Both bounds are parsed with Integer.parseInt, so the payload strings must be plain
			// digits.
			minPayment = Integer.parseInt(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("renegotiationInfo").getString("minimumPaymentAmount"));
			
			maxPayment = Integer.parseInt(renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("checkingAccountInfo").getString("maxAmountToPay"));
			
			mEmptyListText = renegotiateData.getJSONObject("detailData").getJSONObject("detail")
					.getJSONObject("confirmationTexts").getString("emptyCalculationListMessage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The saved fee survives only on a reused instance, so the result container reappears when
		// coming back to this page.
		if(saveFeeSelected != null) {
			mFeesCalulatedContainer.setVisibility(View.VISIBLE);
		}

		ImageView mGoBack = (ImageView) rootView.findViewById(R.id.renegotiate_back);
		Button mGoNextPage = (Button) rootView.findViewById(R.id.renegotiate_next);
		mGoNextPage.setOnClickListener(goNextPage);
		mGoBack.setOnClickListener(goBack);
		
		/*
		 * Fees List View
		 */
		mEmptyList = (TextView) rootView.findViewById(R.id.renegotiate_fee_list_empty_view);
		mEmptyList.setText(mEmptyListText);
		
		// The empty view is set for the current list size before the list is attached.
		setVisibilityEmptyList(mEmptyList, feesArray.size());

		// The adapter wraps feesArray itself, not a copy, so clearing the list and notifying the
		// adapter updates the screen.
		mAdapter = new Renegotiate2FeeAdapter(getActivity(), feesArray);
		
		ExpandableHeightListView feesListView = (ExpandableHeightListView) rootView.findViewById(R.id.renegotiate_fee_list_view);
		
		feesListView.setExpanded(true);
		feesListView.setAdapter(mAdapter);
		
		mImageFocus.setOnClickListener(focusOnEdit);
		// The selector image opens the fee dialog just like tapping the field.
		mSelectorImageFocus.setOnClickListener(onClickFees);
		
		// Press dimming uses View.setAlpha, which is why onTouch suppresses NewApi; it is attached
		// only when Constants.API exceeds 10.
		if(Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
			mGoBack.setOnTouchListener(onTouch);
			mFeesCalculate.setOnTouchListener(onTouch);
			mGoNextPage.setOnTouchListener(onTouch);
			mImageFocus.setOnTouchListener(onTouch);
			mSelectorImageFocus.setOnTouchListener(onTouch);
		}
		
		isVisible = true;
		
		String message = getString(R.string.loading);
		// Indeterminate and not cancelable. It is built once per view and handed to each
		// RenegotiateTask.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
		setHasOptionsMenu(true);
		
		return rootView;
	}
	
	/**
	 * Clearing cleanList stops MoneyTextWatcher from emptying the list while the fragment is not
	 * resumed, such as when restored text is set on a recreated view.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
		cleanList = false;
	}

	@Override
	public void onDestroyView() {
		if (getView() != null && mEmptyList == getView().findViewById(R.id.renegotiate_fee_list_empty_view)) {
			mFeesCalulatedContainer = null;
			mEmptyList = null;
			mAdapter = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Clearing the list on amount edits is allowed only while resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		cleanList = true;
	}
	
	
	/**
	 * Menu superior.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds exit and help items to the action bar.
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_autoenrollment, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Exit closes the whole activity. Help opens urlHelp, taken from the HELP_URL argument, in
		// an external viewer.
		switch (item.getItemId()) {
		case R.id.menuitem_exit:
			getActivity().finish();
			return true;
		case R.id.menuitem_help:
			if (urlHelp != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlHelp));
				startActivity(intent);
			}
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Validacion de Label de validacion para el INPUT.
	 */
	public String formatedText() {
		// With a comma-grouping default locale, 1500000 becomes "1,500,000" and then "$1.500.000",
		// matching MoneyTextWatcher's format.
		return "$" + String.format("%,d", minPayment).replace(",", ".");
	}
	
	/**
	 * Same formatting applied to maxPayment, used in the maximum-amount toast.
	 */
	public String formatedTextMax() {
		return "$" + String.format("%,d", maxPayment).replace(",", ".");
	}
	
	/**
	 * Formato de dinero.
	 */
  public class MoneyTextWatcher implements TextWatcher {
    /**
     * Weak reference, so the watcher does not keep the field alive; afterTextChanged returns early
     * once it has been collected.
     */
    private final WeakReference<EditText> editTextWeakReference;
    public MoneyTextWatcher(EditText editText) {
      editTextWeakReference = new WeakReference<EditText>(editText);
    }
    /**
     * Reformats every edit. Typing "1234" yields "$1.234", and deleting everything yields "$0".
     * The listener is detached around setText, because setText would otherwise call
     * afterTextChanged again without end.
     */
    public void afterTextChanged(Editable s) {
      EditText editText = editTextWeakReference.get();
      if (editText == null) return;
      String value = s.toString();
      editText.removeTextChangedListener(this);
      // Quitamos caracteres raros
      value = value.toString().replaceAll("[$,.]", "");
      // 0 is the value used when the stripped text is empty.
      long valor = 0;
      // Parseamos el string a Long
      if (!value.equalsIgnoreCase("")) valor = Long.parseLong(value);
      // Transformamos el número a string con formato moneda y establecemos
      // formato a la caja de texto
      value = "$" + String.format("%,d", valor).replace(",", ".");
      // Replaces the whole text, so the cursor is moved to the end again.
      editText.setText(value);
      // Mover el cursor al final del valor
      editText.setSelection(value.length());
      // Restablecemos el listener
      editText.addTextChangedListener(this);
      
		  // Rereads the field after reformatting, so it is never empty here.
		  String input = mPaymentInput.getText().toString().replaceAll("[$,.]", "");
			
      // cleanList is null before the first onResume and false after onPause; in both cases edits
      // never clear the list.
      if(cleanList != null && cleanList == true) {
	    	// Any amount other than minPayment empties the calculated fees and shows the empty
	    	// view.
	    	if(Long.parseLong(input) != minPayment) {
	    		feesArray.clear();
	    		mAdapter.notifyDataSetChanged();
	    		setVisibilityEmptyList(mEmptyList, feesArray.size());
	    	}
      }
    }
    /**
     * Only afterTextChanged does any work.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
  	// Set before super.onCreate so the base class already has the screen name when its onCreate
  	// runs.
  	screenName = SCREEN_NAME;
  	super.onCreate(savedInstanceState);
  }
	
}
