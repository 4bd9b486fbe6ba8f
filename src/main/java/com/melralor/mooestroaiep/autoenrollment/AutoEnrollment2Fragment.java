/*
 * Runs the second enrollment step. It shows the acceptor's name read-only and lets the user edit
 * email, phone and cellphone with their area codes, prefilled from the AutoEnrollmentVO in the
 * fragment arguments. Tapping an area code field opens a picker built from the VO's code lists.
 * Picking a code sets the exact digit count that number must have and caps its field to it.
 * setPhonesLimits reapplies these caps on load and on resume, isValidData enforces them, and only
 * a valid form replaces this page with the activity's third fragment, passing the same arguments.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.autoenrollment.model.AreaCodePhoneVO;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import java.util.HashMap;
import java.util.List;

/**
 * The arguments must carry the VO under the "autoenrollment" key, because the pickers,
 * setPhonesLimits and the help menu all read mAutoEnrollmentVO without checking for null.
 */
public class AutoEnrollment2Fragment extends FragmentMelralor{

private static final String SCREEN_NAME = "AUTOENROL ACCEPTANTDATA";
	
	private TextView mName;
	private TextView mLastName;
	private TextView mMotherLastName;
	private EditText mEmail;
	private EditText mPhone;
	private EditText mPhoneAC;
	private EditText mCellphone;
	private EditText mCellphoneAC;
	private ActionBar mActionBar;
	private AutoEnrollmentVO mAutoEnrollmentVO;
	private HashMap<String, Object> content;
	/**
	 * Exact length a filled phone number must have in isValidData, and also the LengthFilter cap
	 * on mPhone; it comes from the chosen area code's digits, or 20 while none is known.
	 */
	private int maxDigitsForPhone;
	private int maxDigitsForCellphone;
	/**
	 * These hold the validated values. The two area code fields are also set by the pickers, and
	 * setPhonesLimits treats null in them as meaning no code has been picked yet.
	 */
	public String saveDataAccEmail;
	public String saveDataAccPhoneAC;
	public String saveDataAccCellphoneAC;
	public String saveDataAccPhone;
	public String saveDataAccCellphone;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(
				R.layout.autoenrollment_page2_view_style_1,
				container, 
				false);
		
		v.setBackgroundColor(getResources().getColor(R.color.white));
		
		// The host must be an AppCompatActivity with a support action bar, or the cast or setTitle
		// call fails.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
        mActionBar = activity.getSupportActionBar();
        mActionBar.setTitle(R.string.autoenrollment_title);

        
        TextView tvTitle = (TextView)v.findViewById(R.id.subheader_titleTV);
        TextView tvDescription = (TextView)v.findViewById(R.id.subheader_subtitleTV);

        tvTitle.setText(R.string.autoenrollment_subheader_title);
        // The subtitle comes from a static message on AutoEnrollmentTask rather than from the
        // arguments.
        tvDescription.setText(AutoEnrollmentTask.enrollmentMessage);
		
		mName = (TextView)v.findViewById(R.id.autoenrollment_nameTV);
		mLastName = (TextView)v.findViewById(R.id.autoenrollment_lastnameTV);
		mMotherLastName = (TextView)v.findViewById(R.id.autoenrollment_motherlastnameTV);
		mEmail = (EditText)v.findViewById(R.id.autoenrollment_emailET);
		mPhone = (EditText)v.findViewById(R.id.autoenrollment_phoneET);
		mCellphone = (EditText)v.findViewById(R.id.autoenrollment_cellphoneET);
		mPhoneAC = (EditText)v.findViewById(R.id.autoenrollment_phone_acET);
		mCellphoneAC = (EditText)v.findViewById(R.id.autoenrollment_cellphone_acET);
		ImageView ibGoBack = (ImageView)v.findViewById(R.id.autoenrollment_back);
		Button bNextPage = (Button)v.findViewById(R.id.autoenrollment_next);
		// Each area code field gets both listeners. On Android, the first tap on an unfocused
		// EditText usually only gives it focus, so the focus listener opens the picker on that tap
		// and the click listener opens it on later taps.
		mPhoneAC.setOnFocusChangeListener(onFocusPhoneAC);
		mPhoneAC.setOnClickListener(onClickPhoneAC);
		mCellphoneAC.setOnFocusChangeListener(onFocusCellphoneAC);
		mCellphoneAC.setOnClickListener(onClickCellphoneAC);
		
		ibGoBack.setOnClickListener(goBack);
		bNextPage.setOnClickListener(goNextPage);
		
		if(Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1){
			ibGoBack.setOnTouchListener(onTouch);
			bNextPage.setOnTouchListener(onTouch);
		}
		// With no arguments, the fields stay blank and mAutoEnrollmentVO stays null.
		Bundle extras = getArguments();
		if(extras != null){
			// The content map holds the VO under "autoenrollment"; the same Bundle is later handed
			// on unchanged to the next page.
			content = (HashMap<String, Object>)extras.get("com.melralor.mooestroaiep.content");
			mAutoEnrollmentVO = (AutoEnrollmentVO)content.get("autoenrollment");
			if(mAutoEnrollmentVO != null){
				loadReturnedData();
			}		
			
		}
 
		setHasOptionsMenu(true);
		
		return v;
	}
	
	

	
	private String valueInTwoDigits(String value) {
		int intValue = Integer.valueOf(value);
		return String.format("%02d", intValue);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including when coming back from page three, so the length caps are
		// rebuilt from the current limits and area codes.
		setPhonesLimits();
	}
	
	/**
	 * Copies the VO's acceptor data into the views, caps the email at the VO's maximum length, and
	 * then derives the phone caps. The email maximum must be a numeric string, or Integer.valueOf
	 * throws NumberFormatException.
	 */
	private void loadReturnedData() {
		mName.setText(mAutoEnrollmentVO.getAcceptorName());
		mLastName.setText(mAutoEnrollmentVO.getAcceptorLastName());
		mMotherLastName.setText(mAutoEnrollmentVO.getAcceptorMotherLastName());
		mEmail.setText(mAutoEnrollmentVO.getAcceptorEmail());
		mPhone.setText(mAutoEnrollmentVO.getAcceptorPhone());
		mCellphone.setText(mAutoEnrollmentVO.getAcceptorCellphone());
		int maxLength = Integer.valueOf(mAutoEnrollmentVO.getEmailMaxLength());
		mEmail.setFilters(new InputFilter[]{new LengthFilter(maxLength)});
		mPhoneAC.setText(mAutoEnrollmentVO.getAcceptorPhoneAreaCode());
		mCellphoneAC.setText(mAutoEnrollmentVO.getAcceptorCellphoneAreaCode());
		
		setPhonesLimits();
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, showing one toast: missing email,
	 * malformed email, no number at all, then each filled number. Only after every check passes
	 * are the saveDataAcc fields written and the keyboard hidden, so the method returns either
	 * false or true.
	 */
	private boolean isValidData(){
		AutoEnrollmentActivity activity = (AutoEnrollmentActivity) getActivity();
		
		if (mEmail.getText().length()==0) {
			activity.showToast(getString(R.string.autoenrollment_err_noEmail));
			return false;
		}
		
		if (!AutoEnrollmentActivity.isValidEmail(mEmail.getText())) {
			activity.showToast(getString(R.string.autoenrollment_err_invalidEmail));
			return false;
		}
	
		// Whitespace-only numbers count as absent here, but the length checks below use the raw
		// text.
		if(hasPhoneOrCellphone()) {
			if (mPhone.getText().length() == 0) {
				if (mCellphone.getText().length() != maxDigitsForCellphone) {
					activity.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
					return false;
				}
				if (mCellphoneAC.getText().length() == 0) {
					activity.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
					return false;
				}
			} else {
				if (mPhone.getText().length() != maxDigitsForPhone) {
					activity.showToast(getString(R.string.autoenrollment_err_invalidPhone));
					return false;
				}
				if (mPhoneAC.getText().length()==0) {
					activity.showToast(getString(R.string.autoenrollment_err_invalidPhone));
					return false;
				}
			}
			
			// Together the two blocks require every filled number to have exactly its limit's
			// length and a non-empty area code; an empty number is skipped as long as the other
			// one passes. Example: phone "12345678" with maxDigitsForPhone 8 and code "55", and
			// cellphone empty, passes both blocks. With cellphone "123" and a limit of 10, it
			// fails with the cellphone error.
			if (mCellphone.getText().length() == 0) {
				if (mPhone.getText().length() != maxDigitsForPhone) {
					activity.showToast(getString(R.string.autoenrollment_err_invalidPhone));
					return false;
				}
				if (mPhoneAC.getText().length()==0) {
					activity.showToast(getString(R.string.autoenrollment_err_invalidPhone));
					return false;
				}
			} else {
				if (mCellphone.getText().length() != maxDigitsForCellphone) {
					activity.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
					return false;
				}
				if (mCellphoneAC.getText().length()==0) {
					activity.showToast(getString(R.string.autoenrollment_err_invalidCellphone));
					return false;
				}
			}
			
			saveDataAccEmail = mEmail.getText().toString();
			saveDataAccPhoneAC = mPhoneAC.getText().toString();
			saveDataAccCellphoneAC = mCellphoneAC.getText().toString();
			// An empty number is stored as the literal "EMPTY" rather than an empty string.
			saveDataAccPhone = mPhone.getText().length()>0 ? mPhone.getText().toString(): "EMPTY";
			saveDataAccCellphone = mCellphone.getText().length()>0? mCellphone.getText().toString() : "EMPTY";

		} else {
			activity.showToast(getString(R.string.autoenrollment_err_noPhoneOrCellphone));
			return false;
		}
		
		activity.hideKeyboard();
		
		return true;
	}
	
	/**
	 * Dims a pressed view to half opacity and restores it on release. Returning false leaves the
	 * event unconsumed, so the view's click listener still fires.
	 */
	private OnTouchListener onTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setAlpha(0.5f);
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setAlpha(1f);
			}
			return false;
		}
	};
	

	
	
	/**
	 * Pops the back stack, returning to whatever page this fragment replaced.
	 */
	private OnClickListener goBack = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStack();

		}
	};
	

	/**
	 * Passes the same arguments Bundle, and with it the same content map and VO, to the activity's
	 * shared fragment_3. It replaces main_container and adds to the back stack, so popping returns
	 * to this page.
	 */
	private OnClickListener goNextPage = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(isValidData()){
				
				FragmentTransaction ft = AutoEnrollmentActivity.fm.beginTransaction();
				Bundle extras = getArguments();
							
				AutoEnrollmentActivity.fragment_3.setArguments(extras); //sending bundle
				ft.replace(R.id.main_container, AutoEnrollmentActivity.fragment_3);
				ft.addToBackStack(null);
				ft.commit();		
			}		
		}
	};
	
	/**
	 * Opens the phone area code picker. If the VO's phone code list is empty, nothing opens and
	 * the field keeps its text.
	 */
	private OnFocusChangeListener onFocusPhoneAC = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				final List<AreaCodePhoneVO> listVO = mAutoEnrollmentVO.getAreaCodePhoneVOList();
				if(listVO.size() > 0){
					AlertDialog.Builder adb = new AlertDialog.Builder(
							getActivity());
					// With setCancelable(false), the dialog closes only through Cancel or a
					// selection, so a back press does not leave it half-finished.
					adb.setCancelable(false);
					adb.setTitle(R.string.autoenrollment_select_phoneAC);
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.select_dialog_singlechoice);
					// The adapter is filled in list order, so the index n passed to the selection
					// callback maps straight back to listVO.get(n).
					for (int i = 0; i < listVO.size(); i++) {
						adapter.add(listVO.get(i).getAreaCode());
					}
					adb.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int n) {
									d.dismiss();
								}
							});
					adb.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int n) {
									// A selection sets the field text and saveDataAccPhoneAC, and
									// makes the code's digits the exact required length and the
									// input cap. Example: digits "8" gives maxDigitsForPhone 8,
									// and mPhone rejects a ninth character. Non-numeric digits
									// throw NumberFormatException.
									String acAreaCode = listVO.get(n).getAreaCode();
									String acDigits = listVO.get(n).getDigits();
									mPhoneAC.setText(acAreaCode);
									saveDataAccPhoneAC = acAreaCode;
									maxDigitsForPhone = Integer.valueOf(acDigits);
									mPhone.setFilters(new InputFilter[]{new LengthFilter(maxDigitsForPhone)});
								}
							});
					adb.show();
				}
			}
			
		}
	};
	
	/**
	 * Same picker as onFocusPhoneAC, opened on a click when the field is already focused.
	 */
	private OnClickListener onClickPhoneAC = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final List<AreaCodePhoneVO> listVO = mAutoEnrollmentVO.getAreaCodePhoneVOList();
			if(listVO.size() > 0){
				AlertDialog.Builder adb = new AlertDialog.Builder(
						getActivity());
				adb.setCancelable(false);
				adb.setTitle(R.string.autoenrollment_select_phoneAC);
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.select_dialog_singlechoice);
				for (int i = 0; i < listVO.size(); i++) {
					adapter.add(listVO.get(i).getAreaCode());
				}
				adb.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int n) {
								d.dismiss();
							}
						});
				adb.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int n) {
								String acAreaCode = listVO.get(n).getAreaCode();
								String acDigits = listVO.get(n).getDigits();
								mPhoneAC.setText(acAreaCode);
								saveDataAccPhoneAC = acAreaCode;
								maxDigitsForPhone = Integer.valueOf(acDigits);
								mPhone.setFilters(new InputFilter[]{new LengthFilter(maxDigitsForPhone)});
							}
						});
				adb.show();
			}
		}
	};
	
	/**
	 * Cellphone version of the picker. It reads getAreaCodeCellphoneVOList and updates
	 * mCellphoneAC, saveDataAccCellphoneAC and maxDigitsForCellphone.
	 */
	private OnFocusChangeListener onFocusCellphoneAC = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				final List<AreaCodePhoneVO> listVO = mAutoEnrollmentVO.getAreaCodeCellphoneVOList();
				if(listVO.size() > 0){
					AlertDialog.Builder adb = new AlertDialog.Builder(
							getActivity());
					adb.setCancelable(false);
					adb.setTitle(R.string.autoenrollment_select_cellPhoneAC);
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.select_dialog_singlechoice);
					for (int i = 0; i < listVO.size(); i++) {
						adapter.add(listVO.get(i).getAreaCode());
					}
					adb.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int n) {
									d.dismiss();
								}
							});
					adb.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int n) {
									String acAreaCode = listVO.get(n).getAreaCode();
									String acDigits = listVO.get(n).getDigits();
									mCellphoneAC.setText(acAreaCode);
									saveDataAccCellphoneAC = acAreaCode;
									maxDigitsForCellphone = Integer.valueOf(acDigits);
									mCellphone.setFilters(new InputFilter[]{new LengthFilter(maxDigitsForCellphone)});
								}
							});
					adb.show();
				}
			}
			
		}
	};
	
	/**
	 * Same cellphone picker, opened on a click when the field is already focused.
	 */
	private OnClickListener onClickCellphoneAC = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final List<AreaCodePhoneVO> listVO = mAutoEnrollmentVO.getAreaCodeCellphoneVOList();
			if(listVO.size() > 0){
				AlertDialog.Builder adb = new AlertDialog.Builder(
						getActivity());
				adb.setCancelable(false);
				adb.setTitle(R.string.autoenrollment_select_cellPhoneAC);
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.select_dialog_singlechoice);
				for (int i = 0; i < listVO.size(); i++) {
					adapter.add(listVO.get(i).getAreaCode());
				}
				adb.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int n) {
								d.dismiss();
							}
						});
				adb.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int n) {
								String acAreaCode = listVO.get(n).getAreaCode();
								String acDigits = listVO.get(n).getDigits();
								mCellphoneAC.setText(acAreaCode);
								saveDataAccCellphoneAC = acAreaCode;
								maxDigitsForCellphone = Integer.valueOf(acDigits);
								mCellphone.setFilters(new InputFilter[]{new LengthFilter(maxDigitsForCellphone)});
							}
						});
				adb.show();
			}
		}
	};
	
	
		
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_autoenrollment, menu);
		
	}
	
	/**
	 * Exit finishes the whole enrollment activity, not just this page. Help opens MelralorWebView on
	 * the VO's help page at index 1, so that list needs at least two entries.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	Intent i;
		switch (item.getItemId()) {
	        case R.id.menuitem_exit:{
	        	getActivity().finish();
	        	return true;
	        }
		    case R.id.menuitem_help:{
		    	FragmentTransaction ft = AutoEnrollmentActivity.fm.beginTransaction();
				String urlPage = mAutoEnrollmentVO.getHelpPages().get(1);
				String title = getString(R.string.autoenrollment_title_faq);
				i = new Intent(getActivity(), MelralorWebView.class);
				i.putExtra("melralor.KEY_URL", urlPage);
				i.putExtra("melralor.KEY_TITLE", title);
				i.putExtra("melralor.KEY_HEADER_IMG", R.color.ae_blue);
				startActivity(i);
				
		        return true;
		    }
		        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	
	/**
	 * Applies the phone and cellphone caps in two passes: a fallback of 20 when no code has been
	 * picked, then a more specific limit when one is known.
	 */
	private void setPhonesLimits(){
		
		//default limits while no area code has been picked
		if(saveDataAccPhoneAC==null){
			maxDigitsForPhone = 20;
		}
		// When a code was picked, the field instead keeps the limit that the picker already set.
		mPhone.setFilters(new InputFilter[]{new LengthFilter(maxDigitsForPhone)});
		
		if(saveDataAccCellphoneAC==null){
			maxDigitsForCellphone = 20;
		}
		mCellphone.setFilters(new InputFilter[]{new LengthFilter(maxDigitsForCellphone)});
		
		//otherwise take the limits from the acceptor's area codes
		if(maxDigitsForPhone != 0 && maxDigitsForPhone != 20){
			mPhone.setFilters(new InputFilter[]{new LengthFilter(maxDigitsForPhone)});
		}else{
			// A limit of 0 or 20 is treated as unknown, so the limit is looked up from the
			// acceptor's saved area code. Codes are compared case-insensitively, and the loop does
			// not break, so the last match wins. Example: acceptor code "55" whose list entry has
			// digits "8" sets the limit to 8. With no match, the earlier cap stays.
			List<AreaCodePhoneVO> listVOPhone = mAutoEnrollmentVO.getAreaCodePhoneVOList();
			for(int i=0; i<listVOPhone.size(); i++){
				String areaCode = listVOPhone.get(i).getAreaCode();
				if(areaCode.equalsIgnoreCase(mAutoEnrollmentVO.getAcceptorPhoneAreaCode())){
					maxDigitsForPhone = Integer.valueOf(listVOPhone.get(i).getDigits());
					mPhone.setFilters(new InputFilter[]{new LengthFilter(maxDigitsForPhone)});
				}
			}
		}
		// Same rule for the cellphone, using the cellphone code list and the acceptor's cellphone
		// area code.
		if(maxDigitsForCellphone !=0  && maxDigitsForCellphone != 20){
			mCellphone.setFilters(new InputFilter[]{new LengthFilter(maxDigitsForCellphone)});
		}else{
			List<AreaCodePhoneVO> listVOCellphone = mAutoEnrollmentVO.getAreaCodeCellphoneVOList();
			for(int i=0; i<listVOCellphone.size(); i++){
				String areaCode = listVOCellphone.get(i).getAreaCode();
				if(areaCode.equalsIgnoreCase(mAutoEnrollmentVO.getAcceptorCellphoneAreaCode())){
					maxDigitsForCellphone = Integer.valueOf(listVOCellphone.get(i).getDigits());
					mCellphone.setFilters(new InputFilter[]{new LengthFilter(maxDigitsForCellphone)});
				}
			}
		}
		
	}
	
	/**
	 * Sends an analytics event for entering step 2. When the activity has a nudge, its gTag plus
	 * "||" is put in front of the label, so gTag "abc" gives "abc||Enrollment Step 2".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
				
		//GA
		AutoEnrollmentActivity activity = (AutoEnrollmentActivity)getActivity();
		GaEvent gaEvent;
		NotificationVO nudge = AutoEnrollmentActivity.nudge;
		String gTagNudge = nudge != null ? nudge.getgTag() + "||" : "";
		gaEvent = new GaEvent("Enrollment Interaction", "Enrollment Step 2", gTagNudge + "Enrollment Step 2", null, "Application");
		MelralorApp.sendEvent(gaEvent);
		
	}
	
	/**
	 * Returns true when either number, with surrounding spaces trimmed, has at least one
	 * character.
	 */
	private boolean hasPhoneOrCellphone() {
		String phone = mPhone.getText().toString().trim();
		String cellphone = mCellphone.getText().toString().trim();
		boolean hasPhone = phone.length() != 0;
		boolean hasCellphone = cellphone.length() != 0;
		return hasPhone || hasCellphone;
	}
}
