/*
 * Shows one job offer's details. It reads a JobVO, a JobOfferDetailVO and a key from the arguments
 * and fills the text views, parsing three description fields as HTML. It also restyles the action
 * bar for the job section. The question button replaces this fragment with
 * JobOfferInquiryQuestionFragment, forwarding the same three values under the same keys and adding
 * the change to the back stack. When the view is destroyed, the static action bar reference is
 * cleared only if it is still the activity's bar.
 */
package com.melralor.mooestroaiep.jobsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.jobsearch.model.JobOfferDetailVO;
import com.melralor.mooestroaiep.jobsearch.model.JobVO;

public class JobOfferDetailFragment extends FragmentMelralor {

	private final static String SCREEN_NAME = "JOB OFFER DETAIL";
	private SharedPreferences user;
	
	public static boolean isVisible;
	public static ActionBar mActionBar;
	public static JobSearchResultAdapter mAdapter;

	/**
	 * Static, so it holds the value from the most recently created view and is shared by every
	 * instance; it is forwarded unchanged to the question screen.
	 */
	public static String key;

	public TextView title;
	public TextView time;
	
	public TextView companyName;
	public TextView companyOffer;
	public TextView others;
	public TextView carrer;
	public TextView salary;
	public TextView minimalStudies;
	public TextView descReg;
	public TextView workingdays;
	
	
	/**
	 * Both stay null when no arguments are supplied.
	 */
	JobVO jobVO;
	JobOfferDetailVO jobOfferDetailVO;
	
	private View.OnClickListener loadOfferQuestionFragment = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Uses the same three keys that onCreateView reads, so the question screen gets the
            // same data this screen received.
            bundle.putSerializable(JobConstants.KEY_JOB, jobVO);
            bundle.putSerializable("com.melralor.mooestroaiep.content", jobOfferDetailVO);
            bundle.putSerializable("com.melralor.mooestroaiep.key", key);

            // The cast requires the host context to be a FragmentActivity, which the
            // AppCompatActivity cast in onCreateView already assumes.
            FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            JobOfferInquiryQuestionFragment questionFragment = new JobOfferInquiryQuestionFragment();
            questionFragment.setArguments(bundle);
            transaction.replace(R.id.main_container, questionFragment);
            // The named back-stack entry lets Back reverse the replace and return to this detail
            // view.
            transaction.addToBackStack("OFFER");
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    };
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.job_detal_offer_view_normal_p_style1, container, false);
		rootView.setBackgroundColor(getResources().getColor(android.R.color.white) );
		
		screenName = SCREEN_NAME;
		user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		// Cambiar JobActionBar
		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		// The subtitle is cleared so none carried over from a previous screen remains.
		mActionBar.setTitle(R.string.dash_job);
   	    mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_job));
   	    mActionBar.setSubtitle(null);
     
		Bundle b = getArguments();
		if (b != null) {
			jobVO = (JobVO) b.getSerializable(JobConstants.KEY_JOB);
			jobOfferDetailVO = (JobOfferDetailVO) b.getSerializable("com.melralor.mooestroaiep.content");
			key = (String) b.getSerializable("com.melralor.mooestroaiep.key");
		}
		
		title = (TextView) rootView.findViewById(R.id.title);
		time = (TextView) rootView.findViewById(R.id.time);
		companyName = (TextView) rootView.findViewById(R.id.companyName);
		// These three views are locals rather than fields, so after this method they can be
		// reached only through the view tree.
		TextView companyOfferView = (TextView) rootView.findViewById(R.id.companyOffer);
		TextView othersView = (TextView) rootView.findViewById(R.id.others);
		TextView carrerView = (TextView) rootView.findViewById(R.id.carrer);
		salary = (TextView) rootView.findViewById(R.id.salary);
		minimalStudies = (TextView) rootView.findViewById(R.id.minimalStudies);
		descReg= (TextView) rootView.findViewById(R.id.descReg);
		workingdays= (TextView) rootView.findViewById(R.id.workingdays);
		
		final Button btnJobQuestion = (Button) rootView.findViewById(R.id.Job_question_btn);
		btnJobQuestion.setOnClickListener(loadOfferQuestionFragment);
		
		
		// Without detail data, the views keep whatever text the layout gives them.
		if(jobOfferDetailVO != null) {
			salary.setText(jobOfferDetailVO.getSalary());
			minimalStudies.setText(jobOfferDetailVO.getMinimalStudies());
			title.setText(jobOfferDetailVO.getTitleOffer());
			time.setText(jobOfferDetailVO.getDate());
			companyName.setText(jobOfferDetailVO.getCompanyName());
			// The offer, others and career descriptions are rendered as HTML markup; the remaining
			// fields are set as plain text.
			companyOfferView.setText(Html.fromHtml(jobOfferDetailVO.getOfferDesc()));
			othersView.setText(Html
					.fromHtml(jobOfferDetailVO.getDescriptionOthers()));
			carrerView.setText(Html.fromHtml(jobOfferDetailVO
					.getCareerDescription()));
			descReg.setText(jobOfferDetailVO.getDescripcionRegion());
			workingdays.setText(jobOfferDetailVO.getWorkingDays());
			
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Compares by identity, so the static reference is cleared only when it is still this
		// activity's current action bar.
		if (mActionBar == ((AppCompatActivity) getActivity()).getSupportActionBar()) {
			mActionBar = null;
		}
		super.onDestroyView();
	}
	
	
	
}
