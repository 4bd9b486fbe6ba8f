/*
 * Shows the fee breakdown from the AutoEnrollmentVO passed in the fragment arguments, lets the
 * user choose one of three payment options in a dialog list, and then opens the next enrollment
 * step. The choice is kept in two places: selectedPamentMode holds the row position as a string,
 * and shared preferences hold the same value under "paymentOptSel". CustomListAdapter reads the
 * preference to decide which row is checked. Both the dialog's row click and each row's radio
 * click update both copies, uncheck the previously selected radio and clear the static payment VOs
 * on AutoEnrollment45Fragment. alertList relies on onCreateView having already set
 * mAutoEnrollmentVO and sharedPref.
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.WebviewFragment;

import java.math.MathContext;
import java.util.HashMap;

public class AutoEnrollment4Fragment extends FragmentMelralor {
	
	/**
	 * Copied into the inherited screenName field in onCreate.
	 */
	private static final String SCREEN_NAME = "AUTOENROL FINANCIALDATA";
	/**
	 * Radio button of the row chosen last; kept so it can be unchecked when another row is chosen,
	 * because each list row owns a separate RadioButton.
	 */
	private RadioButton selected;
	/**
	 * Map read from the arguments under "com.melralor.mooestroaiep.content"; its "autoenrollment"
	 * entry supplies mAutoEnrollmentVO.
	 */
	private HashMap<String, Object> content;
	private AutoEnrollmentVO mAutoEnrollmentVO;
	private RadioGroup mOptions;		
	private ActionBar mActionBar;
	private TextView mTotalAmmount;	
	SharedPreferences sharedPref;
	/**
	 * Checked id read from mOptions by isValidData; -1 means no radio in the group is checked.
	 */
	private int idPayOptionSelected;
	/**
	 * Chosen list position as a string: "" for none, or "0", "1" or "2" in the order of the
	 * adapter's header labels.
	 */
	public String selectedPamentMode = "";
	private TextView mAdminAmmount;
	/**
	 * Dialog built by the most recent alertList call; the dialog's select button dismisses it
	 * through this field.
	 */
	AlertDialog dialog;
	/**
	 * Both buttons open the same dialog; the second replaces the first once an option has been
	 * chosen.
	 */
	Button mSelectPamentMode;
	Button mSelectPamentMode2;
	TextView payment_mode_title;
	ImageView autoenrollment_webpay_img;
	
	/*
	 * OnTouchListener that make change the transparency when is tapped on views.
	 */
	private OnTouchListener onTouch = new OnTouchListener(){

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			// Dims the view while it is pressed and restores full opacity on release.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				
				view.setAlpha(0.5f);
				
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				
				view.setAlpha(1);
			}
			
			// Returning false leaves the event unconsumed, so the view's OnClickListener still
			// fires.
			return false;
		}
		
	};
	
	/*
	 * Listener that implement back action
	 */
	private OnClickListener goBack = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// Returns to the previous enrollment step on the back stack.
			getFragmentManager().popBackStack();
		
		}
	};

	private OnClickListener loadPaymentModeToSelect = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// The dialog is built and shown first; the availability check then may show a toast
			// and disable the group's radio button for that option.
			alertList();  
			validateOptionsAvailable();
			
		
		}
	};
	
/**
 * Same behaviour as loadPaymentModeToSelect, for the button shown after an option has been chosen.
 */
private OnClickListener loadPaymentModeToSelect2 = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			alertList();  
			validateOptionsAvailable();
			
		
		}
	};
	
	
	
	/*
	 * Listener that implement action to continue in application
	 */
	private OnClickListener goNextPage = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// An empty selectedPamentMode means no row was accepted in the list, so the user only
			// gets a toast and stays on this screen.
			if((selectedPamentMode.equals("") || selectedPamentMode.equals(null))){
				// Show message when no payment option is selected
				((AutoEnrollmentActivity)getActivity()).showToast(getString(R.string.autoenrollment_err_pay_option));
			}else{
				
				FragmentTransaction ft = AutoEnrollmentActivity.fm.beginTransaction();
				
				Bundle args = getArguments();
				
				// Positions "1" and "2" lead to fragment_45 and "0" leads to fragment_5; for
				// example, choosing the third row stores "2" and opens fragment_45.
				if(selectedPamentMode.equals("1") || selectedPamentMode.equals("2") ){ //next fragment is 45
					
					// Static payment data is cleared before fragment_45 is shown, just as it is
					// after each new selection.
					AutoEnrollment45Fragment.tuitionPaymentDataVO 		= null;
					AutoEnrollment45Fragment.enrollmentPaymentDataVO 	= null;
					// Passes on this fragment's own Bundle, so the next step receives the same
					// content map.
					AutoEnrollmentActivity.fragment_45.setArguments(args);				
					ft.replace(R.id.main_container, AutoEnrollmentActivity.fragment_45);
					
				}else{ // next fragment is 5
					
					AutoEnrollmentActivity.fragment_5.setArguments(args);					
					ft.replace(R.id.main_container, AutoEnrollmentActivity.fragment_5);
					
				}
				
				// Adding to the back stack lets goBack on the next screen return here.
				ft.addToBackStack(null);
				ft.commit();				
				
			}
		
		}
	};

	/*
	 * Warns and disables the WebPay option when WebPay is not available
	 */
	private void validateOptionsAvailable(){
		
		// Only the exact value "NOK" disables the option here, whereas the list handlers accept
		// rows other than 2 only when the value is exactly "OK".
		if(mAutoEnrollmentVO.getWebPayAvailable().equals("NOK")){
			
				Toast.makeText(getActivity(), R.string.autoenrollment_webpay_no_available, Toast.LENGTH_SHORT).show();
				// The radio button is looked up inside the mOptions group, not in the dialog.
				mOptions.findViewById(R.id.autoenrollment_pay_webpay).setEnabled(false);
			}
			
		}
	
	/*
	 * Listener that implement action when user tap in discount view
	 */
	private OnClickListener onClickShowDiscountDetail = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// Takes the activity's support fragment manager directly, while goNextPage uses the
			// static AutoEnrollmentActivity.fm.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			
	        AutoEnrollmentDiscountFragment src = new AutoEnrollmentDiscountFragment();
	        src.setArguments(getArguments());
	        transaction.replace(R.id.main_container, src);
	        transaction.addToBackStack(null);
	        transaction.commit();
	        
	        // Runs the committed replace right away instead of leaving it to a later pass of the
	        // main loop.
	        fm.executePendingTransactions();
		
		}
	};
	
	/**
	 * Inflates the layout, sets the toolbar title, binds the buttons, fills the amounts from the
	 * VO in the arguments and restores the display of any option chosen earlier.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Get layout for this fragment
		View rootView = inflater.inflate(R.layout.autoenrollment_page4_view_style_1, container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
		
		
		// Set toolbar title
		mActionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.autoenrollment_title);
		
		// A private preferences file named after the package; it stores the chosen list row under
		// "paymentOptSel".
		sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
	
		// We got views
		TextView 	subheader_title 		= (TextView) rootView.findViewById(R.id.subheader_titleTV);
		TextView 	subheader_subtitle 		= (TextView) rootView.findViewById(R.id.subheader_subtitleTV);
		subheader_title.setText(R.string.autoenrollment_subheader_title);
		// The subtitle text comes from the static AutoEnrollmentTask.enrollmentMessage.
		subheader_subtitle.setText(AutoEnrollmentTask.enrollmentMessage);
		TextView 	mTuitionAmmount 		= (TextView) rootView.findViewById(R.id.autoenrollment_tuition_ammountTV);
		TextView 	mEnrollmentAmmount 		= (TextView) rootView.findViewById(R.id.autoenrollment_enrollment_ammountTV);
		mAdminAmmount 						= (TextView) rootView.findViewById(R.id.autoenrollment_administration_ammountTV);
		TextView 	mDiscountAmmount 		= (TextView) rootView.findViewById(R.id.autoenrollment_discountTV);
		mSelectPamentMode 					= (Button) rootView.findViewById(R.id.payment_mode_select);
				// The underline flag is OR'd into the existing paint flags, so flags already set
				// stay in place.
				mSelectPamentMode.setPaintFlags(mSelectPamentMode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				mSelectPamentMode2		= (Button) rootView.findViewById(R.id.payment_mode_select2);	
				mSelectPamentMode2.setPaintFlags(mSelectPamentMode2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mOptions 							= (RadioGroup) rootView.findViewById(R.id.autoenrollment_payment_options);
		LinearLayout mDiscountContainer 	= (LinearLayout) rootView.findViewById(R.id.autoenrollment_discount_container);
		ImageView 	mDiscountIV 			= (ImageView) rootView.findViewById(R.id.autoenrollment_discountIV);
		mTotalAmmount 						= (TextView) rootView.findViewById(R.id.autoenrollment_total_ammountTV);
		payment_mode_title					= (TextView) rootView.findViewById(R.id.payment_mode_title);
		
		ImageView 	mBackBtn 				= (ImageView) rootView.findViewById(R.id.autoenrollment_back);
		autoenrollment_webpay_img			= (ImageView) rootView.findViewById(R.id.autoenrollment_webpay_img);
		
		Button 		mNext 					= (Button) rootView.findViewById(R.id.autoenrollment_next);

		// When an option is already selected, show the second selection button instead of the first one
		if(!selectedPamentMode.equals("") && !selectedPamentMode.equals(null))
		{
			mSelectPamentMode.setVisibility(View.GONE);
			mSelectPamentMode2.setVisibility(View.VISIBLE);
		}
		
		// Set OnTouchListener only for API version greater than 10
		if(Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1){
			
			mBackBtn.setOnTouchListener(onTouch);
			mNext.setOnTouchListener(onTouch);
			mSelectPamentMode.setOnTouchListener(onTouch);
		}
		
		// Set click listeners
		mBackBtn.setOnClickListener(goBack);
		mNext.setOnClickListener(goNextPage);
		mSelectPamentMode.setOnClickListener(loadPaymentModeToSelect);
		mSelectPamentMode2.setOnClickListener(loadPaymentModeToSelect2);
		
		
		// Get arguments of this fragment
		Bundle args = getArguments();
		
		// With no arguments, no amounts are filled in and mAutoEnrollmentVO is not set by this
		// method.
		if(args != null){
			
			// Expects a HashMap under this key, holding an AutoEnrollmentVO under
			// "autoenrollment".
			content 				= (HashMap<String, Object>)args.get("com.melralor.mooestroaiep.content");
			mAutoEnrollmentVO 		= (AutoEnrollmentVO)content.get("autoenrollment");
			
			if(mAutoEnrollmentVO != null){
				
				// Set text to the views
				mTuitionAmmount.setText(mAutoEnrollmentVO.getTuitionAmmount());
				mEnrollmentAmmount.setText(mAutoEnrollmentVO.getEnrollmentAmmount());
				mAdminAmmount.setText(mAutoEnrollmentVO.getAdministrationAmmount());
				mDiscountAmmount.setText(mAutoEnrollmentVO.getDiscountAmmount());
				mTotalAmmount.setText(mAutoEnrollmentVO.getTotalAmmount());
				
				/*
				 * Show the mDiscountIV View (information icon) only
				 * when there is a non-empty discount list.
				 */				
				mDiscountContainer.setOnClickListener(onClickShowDiscountDetail);
				
				// A null list and an empty list both hide the icon with INVISIBLE, so it keeps its
				// layout space.
				if(mAutoEnrollmentVO.getDiscountDataList() == null){
					
					mDiscountIV.setVisibility(View.INVISIBLE);
					
				}else{
				
					if(mAutoEnrollmentVO.getDiscountDataList().size() == 0){
					
						mDiscountIV.setVisibility(View.INVISIBLE);
					}else{
						
						mDiscountIV.setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.autoenrollment_discountIV).setOnClickListener(onClickShowDiscountDetail);
					}
				}
			}
		}
		
	// Needed for the framework to call onCreateOptionsMenu on this fragment.
	setHasOptionsMenu(true);
	// Restores the chosen option's title and image when selectedPamentMode is already set.
	setTextAndPaymentImage();
				
	return rootView;
	}
	
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_autoenrollment, menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        
        switch(item.getItemId()){
                
	        case R.id.menuitem_help:
	        	
	        	 FragmentTransaction ft = AutoEnrollmentActivity.fm.beginTransaction();
	        	
	        	 // The help URL is the fourth entry of getHelpPages(), so that list needs at least
	        	 // four elements.
	        	 String mUrl = mAutoEnrollmentVO.getHelpPages().get(3);
	        	 String mTitle = getString(R.string.autoenrollment_title_faq);
	        	 
	        	 WebviewFragment webViewFragment = new WebviewFragment();
	        	 Bundle bundle = new Bundle();
	        	 // WebviewFragment receives the page through the "urlWebview" and "title" keys.
	        	 bundle.putString("urlWebview", mUrl);
	        	 bundle.putString("title", mTitle);
	        	 webViewFragment.setArguments(bundle);

	        	 ft.replace(R.id.main_container,  webViewFragment);
	        	 ft.addToBackStack(null);
	        	 ft.commit();
	        	
	        	return true;
	        
	         case R.id.menuitem_exit:
	        	
		        // Finishing the activity ends the whole enrollment flow, not only this step.
		        getActivity().finish();
		        return true;
	        	
	        default:
	
	                return super.onOptionsItemSelected(item);
        }
}

	/*
	 * Function that check if data entered is valid
	 */
	private boolean isValidData(){
		
		AutoEnrollmentActivity autoEnrollmentActivity = (AutoEnrollmentActivity)getActivity();
		
		// Reads the mOptions radio group, not selectedPamentMode, which is what the list dialog
		// sets.
		idPayOptionSelected = mOptions.getCheckedRadioButtonId();
		
		if(idPayOptionSelected == View.NO_ID){
			// Show message when no payment option is checked
			autoEnrollmentActivity.showToast(getString(R.string.autoenrollment_err_pay_option));
			return false;
		}
		
		// The keyboard is hidden only when the check passes.
		autoEnrollmentActivity.hideKeyboard();
		
		return true;
	}
	
	
	
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			 // Set before super.onCreate, so the value is already in place while
			 // FragmentMelralor.onCreate runs.
			 screenName = SCREEN_NAME;
			super.onCreate(savedInstanceState);
			
			 AutoEnrollmentActivity act = (AutoEnrollmentActivity)getActivity();
			 NotificationVO nudge = AutoEnrollmentActivity.nudge;
			 // The label gets the nudge tag and "||" as a prefix when AutoEnrollmentActivity.nudge
			 // is set; with tag "abc" it becomes "abc||Enrollment Step 4".
			 GaEvent ev = new GaEvent(
								"Enrollment Interaction",
								"Enrollment Step 4",
								(nudge != null ? nudge.getgTag()+"||" : "")+"Enrollment Step 4",
								null,
								"Application");
		
	        MelralorApp.sendEvent(ev);
		}
		
		
	
		/**
		 * Builds a new dialog from custom_dialog each time it is called, hides the search box,
		 * shows the terms text, fills the list from CustomListAdapter and records an analytics
		 * event before showing it.
		 */
		public void alertList() {
			
			 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				LayoutInflater inflater = getActivity().getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.custom_dialog, null);
				builder.setView(dialogView);
				EditText search =(EditText)dialogView.findViewById(R.id.search);
				TextView termsAndCond=(TextView)dialogView.findViewById(R.id.termsandcond);
				Button select=(Button)dialogView.findViewById(R.id.btn_select);
				termsAndCond.setVisibility(View.VISIBLE);
				search.setVisibility(View.GONE);
				ListView listView = (ListView) dialogView.findViewById(R.id.List);
				// Single-choice mode is set, but the visible check marks come from the adapter,
				// which reads "paymentOptSel" each time it binds a row.
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				if (selectedPamentMode.equals("")) {
					sharedPref.edit().remove("paymentOptSel").commit();
				}
				final CustomListAdapter adapter = new CustomListAdapter(getActivity());
				listView.setAdapter(adapter);
				
				/*
				 * Selects the tapped payment option when it is available.
				 */
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View view, int position,
			                long id) {
			        	
							// Row 1 is refused when getEnrollmentAmmountPaymentNoFormat() is "0",
							// and rows 0 and 1 are refused unless getWebPayAvailable() is "OK";
							// row 2 passes when the second rule is its only obstacle. For example,
							// with availability "NOK", tapping row 0 does nothing and tapping row
							// 2 selects it.
							if((position != 1 || !mAutoEnrollmentVO.getEnrollmentAmmountPaymentNoFormat().equals("0"))
									&& (mAutoEnrollmentVO.getWebPayAvailable().equals("OK") || position == 2)){
								
							        		   RadioButton currentSelection	=	(RadioButton) view.findViewById(R.id.radio_button_select);
							        		   Editor editor	=	sharedPref.edit();
							        		   // The removal is only pending in the editor, so the
							        		   // read on the next line still sees the previously
							        		   // stored choice.
							        		   editor.remove("paymentOptSel");
							        		   
							        		   // When the stored choice equals the tapped row, its
							        		   // radio is set unchecked here and then checked again
							        		   // further down.
							        		   if (sharedPref.getString("paymentOptSel","").equals(String.valueOf(position))) {	
							        				currentSelection.setChecked(!sharedPref.getString("paymentOptSel","").equals(String.valueOf(position)));						        			
							        			}
							        		   
							        		   selectedPamentMode = "";
								        	    selectedPamentMode =	String.valueOf(position);
							        		   // Unchecks the previous row's radio so that only one
							        		   // row shows as checked.
							        		   if (selected!=null)
										        		   selected.setChecked(false);
							        		   currentSelection.setChecked(true);
	 					        				selected = currentSelection;
	 					        				// The preference must be written before
	 					        				// notifyDataSetChanged, because the rebinding rows
	 					        				// read it to set their checks.
	 					        				editor.putString("paymentOptSel",selectedPamentMode);
	 					        				editor.commit();
	 					        				adapter.notifyDataSetChanged();
	 					        				// Any new choice clears the static payment data held
	 					        				// by AutoEnrollment45Fragment.
	 					        				AutoEnrollment45Fragment.enrollmentPaymentDataVO 	= null;
								        		AutoEnrollment45Fragment.tuitionPaymentDataVO 		= null;
								
							}
								
			        }
			        	
			    });
		
				// Closes the dialog, updates the title and image, and swaps the two buttons once a
				// choice exists.
				select.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					  dialog.dismiss();
					  setTextAndPaymentImage();
					  if(!selectedPamentMode.equals("") && !selectedPamentMode.equals(null))
						{
						  mSelectPamentMode.setVisibility(View.GONE);
						  mSelectPamentMode2.setVisibility(View.VISIBLE);
						}
					}
				});
				
				
				 // Replaces the dialog field on every call, so the select button always dismisses
				 // the newest dialog.
				 dialog = builder.create();
				 Window dialogWindow = dialog.getWindow();
				 
				 // The window is set to a fixed 800 by 600 pixels once the dialog is shown.
				 AutoEnrollmentActivity act = (AutoEnrollmentActivity)getActivity();
		    	 NotificationVO nudge = AutoEnrollmentActivity.nudge;
				 
				 GaEvent ev = new GaEvent(
							"Enrollment Interaction",
							"Enrollment Step 4 - Payment method",
							(nudge != null ? nudge.getgTag()+"||" : "")+"Enrollment Step 4 - Payment method",
							null,
							"Application");
			
		        MelralorApp.sendEvent(ev);
				dialog.show();
				dialogWindow.setLayout(800, 600);
			
		}
		
		@Override
		public void onResume() {
			
			super.onResume();
			
		}
		
		/**
		 * Maps "0", "1" and "2" to an option title and image; for "" or any other value the two
		 * views are left unchanged.
		 */
		public void setTextAndPaymentImage(){
		
			  String HeaderTexts[] = new String[] { getResources().getString(R.string.autoenrollment_payment_option_first),	
					  								getResources().getString(R.string.autoenrollment_payment_option_second),
					  								getResources().getString(R.string.autoenrollment_payment_option_third)};
		
					  								
					 if(selectedPamentMode.equals("0")){
						 
						 autoenrollment_webpay_img.setVisibility(View.VISIBLE);
						 payment_mode_title.setVisibility(View.VISIBLE);
						 autoenrollment_webpay_img.setImageResource(R.drawable.webpay_img);
						 payment_mode_title.setText(R.string.autoenrollment_payment_option_first);
						 
					 }else if (selectedPamentMode.equals("1")) {
						 
						 autoenrollment_webpay_img.setVisibility(View.VISIBLE);
						 payment_mode_title.setVisibility(View.VISIBLE);
						 autoenrollment_webpay_img.setImageResource(R.drawable.webpay_img);
						 payment_mode_title.setText(R.string.autoenrollment_payment_option_second);
						 
					}else if (selectedPamentMode.equals("2")) {
						
						autoenrollment_webpay_img.setVisibility(View.VISIBLE);
						 payment_mode_title.setVisibility(View.VISIBLE);
						 // Only option "2" uses cuotes_icon; the other two options use webpay_img.
						 autoenrollment_webpay_img.setImageResource(R.drawable.cuotes_icon);
						 payment_mode_title.setText(R.string.autoenrollment_payment_option_third);
						
					} 
			
		}
		
		/*
		 * Adapter Class
		 */
		
		public class CustomListAdapter extends BaseAdapter {
		
		    /**
		     * Three option labels; getCount returns their number, so the list always has three
		     * rows and each position indexes this array.
		     */
		    String header[] = new String[] { getResources().getString(R.string.autoenrollment_payment_option_first),	
											getResources().getString(R.string.autoenrollment_payment_option_second),
											getResources().getString(R.string.autoenrollment_payment_option_third)};
		
		    private Context mContext;
		    private LayoutInflater inflator;
		    
		    public CustomListAdapter(Context c) {
		        mContext = c;
		       
		        // Keeps an inflater from the given context for the row layouts.
		        inflator = (LayoutInflater) mContext
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    }
		
		    @Override
		    public int getCount() {
		        return header.length;
		    }
		
		    @Override
		    public Object getItem(int i) {
		        // Both the item and its id are the position itself.
		        return i;
		    }
		
		    @Override
		    public long getItemId(int i) {
		        return i;
		    }
		
		    @Override
		    public View getView(final int position, View convertView, ViewGroup parent) {
		        final MainListHolder mHolder;
		        // View holder pattern: a row's child views are looked up once and stored in its
		        // tag for reuse.
		        if (convertView == null) {
		            mHolder = new MainListHolder();
		            convertView = inflator.inflate(R.layout.list_view_item_row, null);
			        
		            
		            mHolder.itemCheck		= (RadioButton) convertView.findViewById(R.id.radio_button_select);
		            mHolder.paymentOpImage 	= (ImageView) convertView.findViewById(R.id.payment_logo);
		            mHolder.paymentTitle 	= (TextView) convertView.findViewById(R.id.title_of_payment);
		            mHolder.webpayAmmount	= (TextView) convertView.findViewById(R.id.pay_amount);
		            mHolder.coutasAmount	= (TextView) convertView.findViewById(R.id.pay_amount1);
		            mHolder.webpay	        = (TextView) convertView.findViewById(R.id.name_payment_amount);
		            mHolder.coutas 			= (TextView) convertView.findViewById(R.id.name_payment_amount1);
		            
		          
		            convertView.setTag(mHolder);
		        } else {
		            mHolder = (MainListHolder) convertView.getTag();
		        }
		        
		        // The checked state comes from the stored preference rather than from the holder,
		        // so a recycled row shows the state of its current position.
		        if (sharedPref.getString("paymentOptSel","").equals(String.valueOf(position))) {
		        	mHolder.itemCheck.setChecked(true);						        			
				}else {
				
					mHolder.itemCheck.setChecked(false);
				}
		      
		        mHolder.paymentTitle.setText(header[position]);
		        
		        // Row 0 shows getTotalAmmountAllWebPay() in the first amount field, row 1 fills
		        // both fields, and row 2 shows getTotalAmmount() in the second field.
		        if(position == 0){
		        	
		        	
        	       	MathContext	mc	=	new	MathContext(3);
        	       	mHolder.webpayAmmount.setText(mAutoEnrollmentVO.getTotalAmmountAllWebPay());
		            
		        }else if (position == 1) {
		        	
		        	mHolder.webpayAmmount.setText(mAutoEnrollmentVO.getEnrollmentAmmountPayment());
		        	mHolder.coutasAmount .setText(mAutoEnrollmentVO.getTotalAmmountPE());
				}
		        else{
		        		
		        	mHolder.coutasAmount .setText(mAutoEnrollmentVO.getTotalAmmount());
		        		
		        }
		      
		        
		        // Each bind sets a new listener that captures this position and holder, replacing
		        // the one a recycled view had before.
		        mHolder.itemCheck.setOnClickListener( new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	
		            	
		            	// Same rules as the dialog's row click: a zero enrollment amount refuses
		            	// row 1, and availability other than "OK" refuses rows 0 and 1 by
		            	// unchecking the radio just clicked.
		            	if(position == 1 && mAutoEnrollmentVO.getEnrollmentAmmountPaymentNoFormat().equals("0")){
		            		mHolder.itemCheck.setChecked(false);
		            	}else{
		            		
		            		if(!mAutoEnrollmentVO.getWebPayAvailable().equals("OK") && position !=2){
		            			
		            			 mHolder.itemCheck.setChecked(false);
		            			 return;
		            		} 
		            		// Stores the choice the same way as the dialog's row click: previous
		            		// radio unchecked, new one checked, position saved and committed
		            		// before the list rebinds.
		            		Editor editor	=	sharedPref.edit();
		            		editor.remove("paymentOptSel");
		            		if (selected!=null)
				        		   selected.setChecked(false);
		            	    mHolder.itemCheck.setChecked(true);
		        				selected = mHolder.itemCheck;
		        				
		        				selectedPamentMode = "";
			        	    	selectedPamentMode =	String.valueOf(position);
		        			 editor.putString("paymentOptSel",selectedPamentMode);
		        			 editor.commit();
		        		    notifyDataSetChanged();
		        		    AutoEnrollment45Fragment.enrollmentPaymentDataVO 	= null;
			        		AutoEnrollment45Fragment.tuitionPaymentDataVO 		= null;
		        		    
		            	}
		            		
		            }
		        });
		        
		      
		        
		        
		        // Row visibility is chosen by comparing the shown title with the option strings;
		        // the second option matches neither check, so its fields are not changed here.
		        if(mHolder.paymentTitle.getText().toString().trim().equals(getResources().getString(R.string.autoenrollment_payment_option_first))){
		        	
		        	mHolder.coutasAmount.setVisibility(View.GONE);
		        	mHolder.coutas.setVisibility(View.GONE);
		        	mHolder.webpay.setVisibility(View.VISIBLE);
		        	mHolder.webpayAmmount.setVisibility(View.VISIBLE);
		        	mHolder.paymentOpImage.setImageResource(R.drawable.webpay_img);
		        }
		        
		        if(mHolder.paymentTitle.getText().toString().trim().equals(getResources().getString(R.string.autoenrollment_payment_option_third))){
		        	mHolder.webpay.setVisibility(View.GONE);
		        	mHolder.webpayAmmount.setVisibility(View.GONE);
		        	mHolder.paymentOpImage.setImageResource(R.drawable.cuotes_icon);
		        }
		        return convertView;
		    }
		
		    /**
		     * Holds the child views of one list row so getView does not have to look them up
		     * again.
		     */
		    class MainListHolder {
		    	private RadioButton itemCheck;
		        private TextView header;
		        private ImageView paymentOpImage;
		        private TextView paymentTitle;
		        private TextView coutasAmount;
		        private TextView webpayAmmount;
		        private TextView coutas;
		        private TextView webpay;
		    }
		}
		
		
}
