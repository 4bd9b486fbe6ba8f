/*
 * Collects the inputs for a certificate request and hands them to CertificateTask. onCreateView
 * reads CERTIFICATE, PROGRAM, INSTITUTION and a DATA map from the arguments; DATA fills the
 * period-type and two area-code spinners and prefills the phone and email fields. Choosing a
 * period type reloads the period spinner from DATA, and choosing an area code limits the matching
 * phone field's length. The button runs validateInputs and calls sendGenerateCertificate only when
 * it passes; showAlert closes the activity once its message is acknowledged.
 */
package com.melralor.mooestroaiep.certificate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.certificate.model.CertificateVO;
import com.melralor.mooestroaiep.certificate.model.InstitutionVO;
import com.melralor.mooestroaiep.certificate.model.ProgramVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CertificateGenerateFragment extends FragmentMelralor{
	private final static String SCREEN_NAME = "CERTIFICATES GENERATE CERTIFICATE";
	private final static String TAG= CertificateGenerateFragment.class.getSimpleName();
	
	private View view;
	private TextView mCertificateInstitution;
	private TextView mCertificateProgram;
	private Spinner mPeriodsType;
	private Spinner mPeriods;
	private Spinner mAreaCodePhone1;
	private Spinner mAreaCodePhone2;
	private EditText mPhone1;
	private EditText mPhone2;
	private EditText mEmail;
	private Button mGenerateCertificateBtn;
	private CertificateVO certificate;
	private InstitutionVO institution;
	/**
	 * Spinner labels: the code of each entry in areaCodePhone1 or areaCodePhone2, in the same
	 * order, so one spinner position indexes both the label and its length entry.
	 */
	private List<String> areaCodePhone1List;
	private List<String> areaCodePhone2List;
	/**
	 * The list currently loaded into mPeriods; sendGenerateCertificate reads it at the spinner's
	 * selected position.
	 */
	private List<String> periodList;
	private List<String> periodTypeList;

	// list of HashMaps
	private List<HashMap<String, String>> areaCodePhone1;
	private List<HashMap<String, String>> areaCodePhone2;
	
	
	private ArrayAdapter<String> adapterPeriodList;
	/**
	 * The DATA map from the arguments; loadPeriodListInSpinner and validateInputs read it again
	 * after setup.
	 */
	private HashMap<String, Object> data;
	private ProgramVO program;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.certificate_generate_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		screenName = SCREEN_NAME;
		
		Activity activity = getActivity();

		// ADJUST_PAN pans the window to keep the focused field above the keyboard instead of
		// resizing the layout.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		
		actionBar.setTitle(R.string.certificate_generate_title);
		actionBar.setSubtitle(null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_certificate));
		
		mCertificateInstitution = view.findViewById(R.id.certificate_institution);
		mCertificateProgram = view.findViewById(R.id.certificate_program);
		mPeriodsType = view.findViewById(R.id.certificate_period_type);
		mPeriods = view.findViewById(R.id.certificate_period);
		mPhone1 = view.findViewById(R.id.certificate_phone1);
		mPhone2 = view.findViewById(R.id.certificate_phone2);
		mEmail = view.findViewById(R.id.certificate_email);
		
		mGenerateCertificateBtn = view.findViewById(R.id.certificate_generate);
		mGenerateCertificateBtn.setOnClickListener(handleGenerateBtn);
		mAreaCodePhone1 = view.findViewById(R.id.certificate_areacode_phone1);
		mAreaCodePhone2 = view.findViewById(R.id.certificate_areacode_phone2);

		Bundle dataBundle = this.getArguments();
		
		// Built before the DATA branch because the period-type listener set up there fills this
		// adapter; it stays empty until a period type is selected.
		setupPeriodListAdapter();
		if(dataBundle!= null){
		
			if(dataBundle.containsKey("CERTIFICATE")){
				certificate = (CertificateVO)dataBundle.get("CERTIFICATE");
				mCertificateInstitution.setText(certificate.getName());
			}
			
			if(dataBundle.containsKey("PROGRAM")){
				program = (ProgramVO)dataBundle.get("PROGRAM");
				mCertificateProgram.setText(program.getProgramName());
			}
			
			if(dataBundle.containsKey("INSTITUTION")){
				institution = (InstitutionVO)dataBundle.get("INSTITUTION");
				// Checked after CERTIFICATE, so when both are given this formatted institution
				// text replaces the certificate name in the same view.
				mCertificateInstitution.setText(String.format(getString(R.string.certificate_institution_subtitle2), institution.getName()));
			}
			
			if(dataBundle.containsKey("DATA")){
				data = (HashMap<String, Object>)dataBundle.get("DATA");
				
				periodTypeList = (List<String>)data.get("periodTypeList");
				
				// time to create the adapter and assign it
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.certificate_spinner_item, 
		        		periodTypeList);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mPeriodsType.setAdapter(dataAdapter);
				// Each selection reloads mPeriods with the periods for that type; losing the
				// selection empties it.
				mPeriodsType.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String periodType = periodTypeList.get(position);
						loadPeriodListInSpinner(periodType);
					}

					public void onNothingSelected(AdapterView<?> parent) {
						clearPeriodListInSpinner();
					}
				});
				
				
				areaCodePhone1 = (List<HashMap<String, String>>)data.get("areaCodePhone1List");
				areaCodePhone1List = getListForSpinner(areaCodePhone1);
				
				dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.certificate_spinner_item, 
		        		areaCodePhone1List);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mAreaCodePhone1.setAdapter(dataAdapter);
				// The initial index comes from DATA as text parsed to an int, so a non-numeric
				// value makes parseInt throw here.
				int cPosition = Integer.parseInt(data.get("indexAreaCode1").toString());
				mAreaCodePhone1.setSelection(cPosition);
				mAreaCodePhone1.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						int length;
						try{
							// Reads the length entry of the chosen area code; a missing or
							// non-numeric value, or a bad position, falls back to 10. Example:
							// length "7" limits mPhone1 to 7 characters.
							length = Integer.parseInt(areaCodePhone1.get(position).get("length"));
						}catch(Exception e){
							Log.e(TAG,"Cannot get length in position "+position+" for code phone 1");
							length = 10;
						}
						setMaxLengthPhone1(length);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				areaCodePhone2 = (List<HashMap<String, String>>)data.get("areaCodePhone2List");
				areaCodePhone2List = getListForSpinner(areaCodePhone2);
				
				dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.certificate_spinner_item, 
						areaCodePhone2List);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mAreaCodePhone2.setAdapter(dataAdapter);
				cPosition = Integer.parseInt(data.get("indexAreaCode2").toString());
				mAreaCodePhone2.setSelection(cPosition);
				mAreaCodePhone2.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						int length;
						try{
							// Same rule as for phone 1, applied to mPhone2.
							length = Integer.parseInt(areaCodePhone2.get(position).get("length"));
						}catch(Exception e){
							Log.e(TAG,"Cannot get length in position "+position+" for code phone 2");
							length = 10;
						}
						setMaxLengthPhone2(length);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				// phone1, phone2 and email must be present and non-null in DATA, since toString is
				// called on each.
				mPhone1.setText(data.get("phone1").toString());
				mPhone2.setText(data.get("phone2").toString());
				mEmail.setText(data.get("email").toString());
				
			}
		}
		
		return view;
	}

	private void setupPeriodListAdapter(){
		// time to create the adapter and assign it
		adapterPeriodList = new ArrayAdapter<String>(getActivity(),R.layout.certificate_spinner_item, 
        		new ArrayList<String>());
		adapterPeriodList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	/**
	 * Takes each map's code value in order; a map without code adds null.
	 */
	private List<String> getListForSpinner(List<HashMap<String, String>> listHash){
		List<String> dataList = new ArrayList<String>();
		for(HashMap<String, String> cPhone : listHash){
			dataList.add(cPhone.get("code"));
		}
		return dataList;
	}

	
	private void setMaxLengthPhone1(int value){
		setMaxLength(mPhone1, value);
	}
	
	private void setMaxLengthPhone2(int value){
		setMaxLength(mPhone2, value);
	}
	
	/**
	 * Replaces every existing filter with one LengthFilter; setting the text again runs it through
	 * the new filter, so 10 typed digits keep only the first 7 when the limit drops to 7.
	 */
	private void setMaxLength(EditText editText,int value){
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(value);
		editText.setFilters(filterArray);
		editText.setText(editText.getText());
	}

	
	/**
	 * Type names match case-insensitively: Anual reads anualPeriodList, Semestral reads
	 * semestralPeriodList, and any other type gives an empty list. periodList keeps the chosen
	 * list so a spinner position maps back to the value sent.
	 */
	private void loadPeriodListInSpinner(String periodType){
		clearPeriodListInSpinner();
		if(periodType.equalsIgnoreCase("Anual")){
			periodList = (List<String>)data.get("anualPeriodList");
		}else if(periodType.equalsIgnoreCase("Semestral")){
			periodList = (List<String>)data.get("semestralPeriodList");
		}else{
			periodList = new ArrayList<String>();
		}
		
		for(String item:periodList){
			adapterPeriodList.add(item);
		}
		mPeriods.setAdapter(adapterPeriodList);
	}
	
	private void clearPeriodListInSpinner(){
		adapterPeriodList.clear();
	}
	
	private View.OnClickListener handleGenerateBtn = new View.OnClickListener() {
		public void onClick(View v) {
			if(validateInputs()){
				sendGenerateCertificate();
			}
		}
	};
	
	private boolean validateInputs(){
		// Position 0 is rejected along with no selection (-1), so the first entry of a period list
		// can never be submitted.
		if(mPeriods.getSelectedItemPosition() < 1){
			Toast.makeText(getActivity(), R.string.autoenrollment_err_no_period, Toast.LENGTH_SHORT).show();	
			return false;
		}
		
		if(mEmail.getText().toString().trim().isEmpty()){
			Toast.makeText(getActivity(), R.string.certificate_err_noEmail, Toast.LENGTH_SHORT).show();
			return false;
		}else{
			// The pattern is matched against the untrimmed text, so an address with surrounding
			// spaces passes the empty check but fails here.
			if(!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()){
				Toast.makeText(getActivity(), R.string.certificate_err_invalidEmail, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		// At least one of the two numbers is required; each given number is then checked below.
		if(mPhone1.getText().toString().isEmpty() && mPhone2.getText().toString().isEmpty()){
			Toast.makeText(getActivity(), R.string.autoenrollment_err_noPhoneOrCellphone, Toast.LENGTH_SHORT).show();	
			return false;
		}
		
		if(!mPhone1.getText().toString().trim().isEmpty()){
			List<HashMap<String, String>> areaCodePhone1 = (List<HashMap<String, String>>)data.get("areaCodePhone1List");
			String length = areaCodePhone1.get(mAreaCodePhone1.getSelectedItemPosition()).get("length");
			int lengthInt = Integer.parseInt(length);
			// The number must have exactly the length of the selected area code entry; for
			// example, length "8" rejects a 7-digit number.
			if(mPhone1.getText().length()!= lengthInt ){
				Toast.makeText(getActivity(), R.string.certificate_err_invalidPhone,
						Toast.LENGTH_SHORT).show();
						return false;
			}
		}
		if(!mPhone2.getText().toString().trim().isEmpty()){
			List<HashMap<String, String>> areaCodePhone2 = (List<HashMap<String, String>>)data.get("areaCodePhone2List");
			String length = areaCodePhone2.get(mAreaCodePhone2.getSelectedItemPosition()).get("length");
			int lengthInt = Integer.parseInt(length);
			if(mPhone2.getText().length()!= lengthInt ){
				Toast.makeText(getActivity(), R.string.certificate_err_invalidCellphone,
						Toast.LENGTH_SHORT).show();
						return false;
			}
		}
		
		return true;
	}

	
	private void sendGenerateCertificate(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before the progress dialog appears.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		HashMap<String, Object> args = new HashMap<String, Object>();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		// Missing preferences are sent as null, except userToken, which falls back to a fixed
		// default.
		args.put("userId", preferences.getString("userId",null));
		args.put("userNC", preferences.getString("userNC",null));
		args.put("roleId", preferences.getString("profile", null));
		args.put("userToken", preferences.getString("userToken", "NOMOODLE"));
		args.put("lang", "es");
		MelralorStrtoJSONObj.getInstance();
		args.put("userData", MelralorStrtoJSONObj.getBBuserData(preferences.getString("userData", null)));
		// program and certificate are set only from the PROGRAM and CERTIFICATE arguments; without
		// them these lines throw.
		args.put("programId", program.getProgramId());
		args.put("certificateType", certificate.getId());
		args.put("email", mEmail.getText().toString());
		// Same list and position that validateInputs checked, so the value sent is the visible
		// period.
		args.put("period", periodList.get(mPeriods.getSelectedItemPosition()));
		// Phone and cellphone keys are added only for non-blank fields, each with the code shown
		// in its area-code spinner.
		if(!mPhone1.getText().toString().trim().isEmpty()){
			args.put("phone", mPhone1.getText().toString());
			args.put("phoneAreaCode", areaCodePhone1List.get(mAreaCodePhone1.getSelectedItemPosition()));
		}
		if(!mPhone2.getText().toString().trim().isEmpty()){
			args.put("cellphone", mPhone2.getText().toString());
			args.put("cellphoneAreaCode", areaCodePhone2List.get(mAreaCodePhone2.getSelectedItemPosition()));
		}
		// The institution name is sent only for certificate id "3" and only when an INSTITUTION
		// argument was given.
		if(certificate.getId().equals("3")){
		
			if(institution != null){
				args.put("institution", institution.getName());
			}
		}
		
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.sending));
		progressDialog.setIndeterminate(true);
		// Back presses cannot dismiss the dialog while it is shown.
		progressDialog.setCancelable(false);
        
		CertificateTask task = new CertificateTask(getActivity(), progressDialog);
		task.setForceRefresh(true);
		task.setFragment(this);
		task.executeTask(Action.ACTION_GENERATE_CERTIFICATE, CertificateConstants.GENERATE_CERTIFICATE, args);
	}
	
	public void showAlert(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		// Not cancelable, so the only way out is OK, which finishes the hosting activity.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		builder.show();
	}
}
