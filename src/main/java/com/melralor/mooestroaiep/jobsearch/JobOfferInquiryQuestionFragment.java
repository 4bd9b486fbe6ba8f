/*
 * Shows one job offer's application form, with up to five employer questions, an answer box for
 * each, and an email field, and submits the answers. onCreateView reads the offer from the
 * fragment arguments, fills the header text and shows one question row for each question before
 * the first "-". On a click, loadJobApply finds the deepest visible row and uses it to decide
 * which answers are required. It then checks the email and asks for confirmation, and only after
 * that does callMashup build the request and pass it to JobTask. The activity, alert builder,
 * progress dialog and action bar fields are static, so every instance shares them, and onDestroy
 * clears them only when this instance still owns the stored activity.
 */
package com.melralor.mooestroaiep.jobsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.jobsearch.model.JobOfferDetailVO;
import com.melralor.mooestroaiep.jobsearch.model.JobVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class JobOfferInquiryQuestionFragment extends FragmentMelralor{
	/**
	 * Assigned in onCreateView, but callMashup reads its own local copy of the same preferences.
	 */
	private SharedPreferences user;
	 private static final String SCREEN_NAME = "JOB OFFER DETAIL";
	/**
	 * Shared across instances; it is the context for every Toast here and for the static
	 * showAlertTask, and onDestroy sets it back to null.
	 */
	static Activity activity;
	
	 public static ActionBar mActionBar;
    static  ProgressDialog mProgressDialog;
	
	public static AlertDialog.Builder alert;
    
	public TextView title;
	public TextView time;
	public TextView companyName;
	public TextView companyOffer;
    /**
     * Question rows 1–5. Their visibility, set once in onCreateView, decides which answers are
     * required on click and which question keys callMashup sends.
     */
    LinearLayout l1,l2,l3,l4,l5;
    
    
    public TextView numberQues;
    public TextView minimalStudies;
    public TextView workingDays;
    public TextView carrer;
    public TextView others;
    Button applybtn;
    /**
     * Read from the arguments as a Serializable and cast to String; it is static, so a later
     * instance overwrites it.
     */
    public  static  String key;
	public static JobSearchResultAdapter mAdapter;
	public static boolean isVisible;
	TextView q1,q2,q3,q4,q5;
	EditText eT1,eT2,eT3,eT4,eT5;
    EditText emailId;
    JobVO jobVO;
    JobOfferDetailVO jobOfferDetailVO;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.job_offer_apply_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        this.screenName=SCREEN_NAME;
        user = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE);

        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.dash_job);
        mActionBar.setSubtitle(null);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_job));
	
		activity = getActivity();
		// With no arguments, jobOfferDetailVO stays null, the header stays empty and the rows keep
		// the visibility set in the layout.
		Bundle args = this.getArguments();
        if (args != null) {
        	jobVO = (JobVO) args.getSerializable("KEY_JOB");
        	// These argument keys must match the ones the caller put into the Bundle, or the
        	// values read back as null.
        	jobOfferDetailVO=(JobOfferDetailVO)args.getSerializable("com.melralor.mooestroaiep.content");
        	key=(String)args.getSerializable("com.melralor.mooestroaiep.key");
        }   
		
		title=(TextView)view.findViewById(R.id.title);
		time=(TextView)view.findViewById(R.id.time);
		companyName=(TextView)view.findViewById(R.id.companyName);
		companyOffer=(TextView)view.findViewById(R.id.companyOffer);
		numberQues=(TextView)view.findViewById(R.id.number_of_que);
		minimalStudies=(TextView)view.findViewById(R.id.minimalStudies);
		workingDays=(TextView)view.findViewById(R.id.workingDays);
		applybtn=(Button)view.findViewById(R.id.job_apply_btn);
		
		
		l1=(LinearLayout)view.findViewById(R.id.linear1);
		l2=(LinearLayout)view.findViewById(R.id.linear2);
		l3=(LinearLayout)view.findViewById(R.id.linear3);
		l4=(LinearLayout)view.findViewById(R.id.linear4);
		l5=(LinearLayout)view.findViewById(R.id.linear5);
		
		q1=(TextView)view.findViewById(R.id.question1);
		q2=(TextView)view.findViewById(R.id.question2);
		q3=(TextView)view.findViewById(R.id.question3);
		q4=(TextView)view.findViewById(R.id.question4);
		q5=(TextView)view.findViewById(R.id.question5); 
		
		eT1=(EditText)view.findViewById(R.id.edit_textQ1);
		eT2=(EditText)view.findViewById(R.id.edit_textQ2);
		eT3=(EditText)view.findViewById(R.id.edit_textQ3);
		eT4=(EditText)view.findViewById(R.id.edit_textQ4);
		eT5=(EditText)view.findViewById(R.id.edit_textQ5);
		
		emailId=(EditText)view.findViewById(R.id.emailId);
		
		
		applybtn.setOnClickListener(loadJobApply);
		// setAlpha, used by onTouch, exists only from API 11, so the press feedback is attached
		// only when Constants.API is above GINGERBREAD_MR1 (API 10). The click listener above is
		// attached on every version.
		if(Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
			applybtn.setOnTouchListener(onTouch);
		}

		// "-" marks the first unused question; show only the questions before it
		if(jobOfferDetailVO!=null) {
			// Example: question1 "Experience?", question2 "Availability?", question3 "-" shows
			// rows 1 and 2 and hides rows 3–5, and question4 and question5 are never read. Each
			// getter that is reached must return non-null, or equals throws.
			if(jobOfferDetailVO.getQuestion1().equals("-")){
				l1.setVisibility(View.GONE);
				l2.setVisibility(View.GONE);
				l3.setVisibility(View.GONE);
				l4.setVisibility(View.GONE);
				l5.setVisibility(View.GONE);
			}else if(jobOfferDetailVO.getQuestion2().equals("-")){
				l1.setVisibility(View.VISIBLE);
				l2.setVisibility(View.GONE);
				l3.setVisibility(View.GONE);
				l4.setVisibility(View.GONE);
				l5.setVisibility(View.GONE);
				q1.setText(jobOfferDetailVO.getQuestion1());
				
			}else  if(jobOfferDetailVO.getQuestion3().equals("-")){
				l1.setVisibility(View.VISIBLE);
				l2.setVisibility(View.VISIBLE);
				l3.setVisibility(View.GONE);
				l4.setVisibility(View.GONE);
				l5.setVisibility(View.GONE);
				q1.setText(jobOfferDetailVO.getQuestion1());
				q2.setText(jobOfferDetailVO.getQuestion2());
				
			}else if(jobOfferDetailVO.getQuestion4().equals("-")){
				l1.setVisibility(View.VISIBLE);
				l2.setVisibility(View.VISIBLE);
				l3.setVisibility(View.VISIBLE);
				l4.setVisibility(View.GONE);
				l5.setVisibility(View.GONE);
				q1.setText(jobOfferDetailVO.getQuestion1());
				q2.setText(jobOfferDetailVO.getQuestion2());
				q3.setText(jobOfferDetailVO.getQuestion3());
				
			}else if(jobOfferDetailVO.getQuestion5().equals("-")){
				l1.setVisibility(View.VISIBLE);
				l2.setVisibility(View.VISIBLE);
				l3.setVisibility(View.VISIBLE);
				l4.setVisibility(View.VISIBLE);
				l5.setVisibility(View.GONE);
				q1.setText(jobOfferDetailVO.getQuestion1());
				q2.setText(jobOfferDetailVO.getQuestion2());
				q3.setText(jobOfferDetailVO.getQuestion3());
				q4.setText(jobOfferDetailVO.getQuestion4());
			}
			else 
			{
				l1.setVisibility(View.VISIBLE);
				l2.setVisibility(View.VISIBLE);
				l3.setVisibility(View.VISIBLE);
				l4.setVisibility(View.VISIBLE);
				l5.setVisibility(View.VISIBLE);
				q1.setText(jobOfferDetailVO.getQuestion1());
				q2.setText(jobOfferDetailVO.getQuestion2());
				q3.setText(jobOfferDetailVO.getQuestion3());
				q4.setText(jobOfferDetailVO.getQuestion4());
				q5.setText(jobOfferDetailVO.getQuestion5());
			}
			
			numberQues.setText(jobOfferDetailVO.getInquiryquantity());
			title.setText(jobOfferDetailVO.getTitleOffer());
			time.setText(jobOfferDetailVO.getDate());
			companyName.setText(jobOfferDetailVO.getCompanyName());
			companyOffer.setText(jobOfferDetailVO.getDescripcionRegion());
			workingDays.setText(jobOfferDetailVO.getWorkingDays());
			
			
		}
		// These dialogs are built up front. The builder's Accept button finishes the whole host
		// activity, and callMashup uses its own local progress dialog, not this one.
		final String acceptText=getString(R.string.accept);
		final String sendingText=getString(R.string.sending);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(sendingText);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Stored in the static field, so a later call to showAlertTask or showAlert replaces this
        // builder and its finish-activity button.
        alert = new AlertDialog.Builder(getActivity());
	    alert.setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	        	 getActivity().finish();
	         }
	     });
	    alert.setCancelable(false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A newer instance may already have reassigned the shared statics. Clearing them only when
		// the stored activity is still this fragment's host keeps that newer instance's references
		// intact.
		if (activity == getActivity()) {
			activity = null;
			alert = null;
			mProgressDialog = null;
			mActionBar = null;
		}
	}
	    
	    /**
	     * The deepest visible row sets how many answers are required. Answers count as filled at
	     * raw length, so spaces alone pass, while the email is trimmed. With five, four, two or
	     * one rows, an empty email makes the combined check fail and shows question_empty_alert.
	     * With three rows, the email is left out of the first check, so filled answers and a blank
	     * email show email_empty_alert.
	     */
	    private View.OnClickListener loadJobApply = new View.OnClickListener(){                   
		    @Override
		    public void onClick(View v) {
		    	// Rows become visible as a prefix (l1..lN), so testing l5 down to l1 finds how
		    	// many questions are shown.
		    	if(l5.getVisibility()==View.VISIBLE){
		    		
		    		if((emailId.getText().toString().trim().length()>0) && (eT5.getText().toString().length()>0)&&(eT4.getText().toString().length()>0)&&(eT3.getText().toString().length()>0)&&(eT2.getText().toString().length()>0)&&(eT1.getText().toString().length()>0)){
		    			if(emailId.getText().toString().trim().length()>0){
						   if(!isValidEmail(emailId.getText().toString())){
							   Toast.makeText(activity, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
						   }else{
							   showAlertBeforeApply(getString(R.string.job_apply_alert));
						   }
						  }else{
							  Toast.makeText(activity, getString(R.string.email_empty_alert), Toast.LENGTH_SHORT).show();
						  
					  }
		    		}else{
		    			Toast.makeText(activity, getString(R.string.question_empty_alert), Toast.LENGTH_SHORT).show();		
		    		}
		    	}else if(l4.getVisibility()==View.VISIBLE){
		    			if((emailId.getText().toString().trim().length()>0)&&(eT4.getText().toString().length()>0)&&(eT3.getText().toString().length()>0)&&(eT2.getText().toString().length()>0)&&(eT1.getText().toString().length()>0)){
		    				if(emailId.getText().toString().trim().length()>0){
					  				if(!isValidEmail(emailId.getText().toString())){
					  					Toast.makeText(activity, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
					  				}else{
					  					showAlertBeforeApply(getString(R.string.job_apply_alert));
					  				}
					  				}else{
						  					Toast.makeText(activity, getString(R.string.email_empty_alert), Toast.LENGTH_SHORT).show();
						  			}		
		    			}else{
		    				Toast.makeText(activity, getString(R.string.question_empty_alert), Toast.LENGTH_SHORT).show();
		    			}
			}else if(l3.getVisibility()==View.VISIBLE){
				// Example: rows 1–3 visible, eT1..eT3 filled and email "  " gives
				// email_empty_alert. A non-blank email that fails isValidEmail gives
				// email_invalid.
				if((eT3.getText().toString().length()>0)&&(eT2.getText().toString().length()>0)&&(eT1.getText().toString().length()>0)){
					if(emailId.getText().toString().trim().length()>0){
		  				if(!isValidEmail(emailId.getText().toString())){
		  					Toast.makeText(activity, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
		  				}else{
		  					showAlertBeforeApply(getString(R.string.job_apply_alert));
		  				}
		  				}else{
			  					Toast.makeText(activity, getString(R.string.email_empty_alert), Toast.LENGTH_SHORT).show();
			  			}		
				}else{
					Toast.makeText(activity, getString(R.string.question_empty_alert), Toast.LENGTH_SHORT).show();
				}
			}else if(l2.getVisibility()==View.VISIBLE){
				if((emailId.getText().toString().trim().length()>0)&&(eT2.getText().toString().length()>0)&&(eT1.getText().toString().length()>0)){
					if(emailId.getText().toString().trim().length()>0){
		  				if(!isValidEmail(emailId.getText().toString())){
		  					Toast.makeText(activity, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
		  				}else{
		  					showAlertBeforeApply(getString(R.string.job_apply_alert));
		  				}
		  				}else{
			  					Toast.makeText(activity, getString(R.string.email_empty_alert), Toast.LENGTH_SHORT).show();
			  			}		
				}else{
					Toast.makeText(activity, getString(R.string.question_empty_alert), Toast.LENGTH_SHORT).show();
				}
			}else if(l1.getVisibility()==View.VISIBLE){
				if((emailId.getText().toString().trim().length()>0)&&(eT1.getText().toString().length()>0)){
					if(emailId.getText().toString().trim().length()>0){
		  				if(!isValidEmail(emailId.getText().toString())){
		  					Toast.makeText(activity, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
		  				}else{
		  					showAlertBeforeApply(getString(R.string.job_apply_alert));
		  				}
		  				}else{
			  					Toast.makeText(activity, getString(R.string.email_empty_alert), Toast.LENGTH_SHORT).show();
			  			}		
				}else{
					Toast.makeText(activity, getString(R.string.question_empty_alert), Toast.LENGTH_SHORT).show();
				}
				}else{
					// No row is visible, either because question1 was "-" or because of the layout
					// defaults, so only the email is required.
					if(emailId.getText().toString().trim().length()>0){
						if(!isValidEmail(emailId.getText().toString())){
							Toast.makeText(activity, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
						}else{
							showAlertBeforeApply(getString(R.string.job_apply_alert));
						}
					}else{
						Toast.makeText(activity, getString(R.string.email_empty_alert), Toast.LENGTH_SHORT).show();
					}
		    	}
		    }};
		    
		   
				@SuppressLint("NewApi")
				private View.OnTouchListener onTouch = new View.OnTouchListener() {
					   @Override
					   public boolean onTouch(View v, MotionEvent event) {

					       if (event.getAction() == MotionEvent.ACTION_DOWN) {
					           v.setAlpha((float) 0.5);
					       } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					           v.setAlpha((float) 1);
					       }

					       return false;
					   }
					};
		    
				/**
				 * Static, so it works through the shared activity field, which must be set and
				 * must be a FragmentActivity. It replaces the static builder and uses a fixed
				 * "Aceptar" label.
				 */
				static void showAlertTask(String mesage) {
					   alert = new AlertDialog.Builder(activity);
					    alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int whichButton) 
							 {
					        	// popBackStack is queued before commit, so once
					        	// executePendingTransactions runs, the whole back stack is cleared
					        	// first. The new result list then sits in main_container with a
					        	// single "DETAIL" entry.
					        	FragmentManager frm=((FragmentActivity) activity).getSupportFragmentManager();
					  			FragmentTransaction trans=frm.beginTransaction();
					  			JobSearchResultFragment fragment=new JobSearchResultFragment();
					  			fragment.setArguments(null);
					  			trans.replace(R.id.main_container,fragment );
					  			trans.addToBackStack("DETAIL");
					  			frm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					  			trans.commit();
								frm.executePendingTransactions();	
					         }
					     });
					    alert.setCancelable(false);
					    alert.setMessage(mesage);
			   	    	alert.show();
					}
				
				/**
				 * Nothing is sent until the user confirms here. Cancel has a null listener, so it
				 * only dismisses the dialog.
				 */
				private void showAlertBeforeApply(String m) {
					AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
					mDialog.setMessage(m);
					mDialog.setNegativeButton(getString(R.string.cancel), null);
					mDialog.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {

					  public void onClick(DialogInterface dialog, int which) {
						  callMashup();
					  }
					 });
					mDialog.show();
				}
				
				/**
				 * Replaces the static builder with one whose OK button only dismisses the dialog.
				 */
				public void showAlert(String mesage) {
					  alert = new AlertDialog.Builder(activity);
				    alert.setMessage(mesage);
				    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					   public void onClick(DialogInterface dialog, int which) {
					   }
				    });
			  alert.show();
				}
				
				void callMashup(){
			  		// A local read of the app-private preferences that shadows the field. The
			  		// sessionId and userId lookups fall back to the literal string "null" when the
			  		// keys are missing.
			  		final SharedPreferences user = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE);
			  		HashMap<String, Object> request = new HashMap<String, Object>();
			  		request.put("sessionId", user.getString("sessionId", "null"));
			  		// jobOfferDetailVO must be non-null here, because the offer, company and
			  		// region codes all come from it.
			  		request.put("offerCode", this.jobOfferDetailVO.getOfferCode());
			  		request.put("rutStudent", user.getString("userId", "null"));
			  		request.put("companyCode",this.jobOfferDetailVO.getCompanyCode());
			  		request.put("regionCode", this.jobOfferDetailVO.getCodeRegion());
			  		request.put("email", emailId.getText().toString().trim());
				
			  		// Only visible rows are sent. With three questions shown, the map holds
			  		// question1–question3 and has no question4 or question5 keys.
			  		if(l1.getVisibility()==View.VISIBLE)request.put("question1", eT1.getText().toString());
			  		if(l2.getVisibility()==View.VISIBLE)request.put("question2", eT2.getText().toString());
			  		if(l3.getVisibility()==View.VISIBLE)request.put("question3", eT3.getText().toString());
			  		if(l4.getVisibility()==View.VISIBLE)request.put("question4", eT4.getText().toString());
			  		if(l5.getVisibility()==View.VISIBLE)request.put("question5", eT5.getText().toString());
			  	
			        // A new local dialog that shadows the static mProgressDialog. This instance,
			        // not the static one, goes to JobTask along with the action and
			        // "jobOfferApplyClientV4".
			        final ProgressDialog mProgressDialog = new ProgressDialog(this.getActivity());
			        mProgressDialog.setMessage(getString(R.string.loading));
			        mProgressDialog.setIndeterminate(true);
			        mProgressDialog.setCancelable(false);
			        JobTask task = new JobTask(this.getActivity(), mProgressDialog);
			        task.executeTask(Action.SEND_JOB_APPLICATION,"jobOfferApplyClientV4", request);
			  	}
			  	
			  	/**
			  	 * TextUtils.isEmpty treats null and "" alike, so both return false. Other input is
			  	 * trimmed before matching Patterns.EMAIL_ADDRESS, so surrounding spaces do not
			  	 * cause a rejection.
			  	 */
			  	public final static boolean isValidEmail(CharSequence target) {
			        if (TextUtils.isEmpty(target)) {
			            return false;
			        } else {
			            return Patterns.EMAIL_ADDRESS.matcher(target.toString().trim()).matches();
			        }
			    }
				
				
			}
