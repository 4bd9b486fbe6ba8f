/*
 * Shows the third auto-enrollment step. It reads an AutoEnrollmentVO from the arguments' content
 * map and displays its career, headquarters and regimen. A back icon pops the back stack, and a
 * continue button hands the same arguments bundle to AutoEnrollmentActivity's fourth fragment. The
 * options menu either finishes the activity or opens the third help page in MelralorWebView. State
 * is shared through static fields on AutoEnrollmentActivity (fm, fragment_4, nudge) and
 * AutoEnrollmentTask (enrollmentMessage).
 */
package com.melralor.mooestroaiep.autoenrollment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.autoenrollment.model.AutoEnrollmentVO;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import java.util.HashMap;

public class AutoEnrollment3Fragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "AUTOENROL ACADEMICDATA";
	private AutoEnrollmentVO mAutoEnrollmentVO;
	private ActionBar mActionBar;
    private HashMap<String,Object> content;

    /**
     * Dims a pressed view to half opacity and restores full opacity on release; returning false
     * leaves the event unconsumed so the click listener still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                v.setAlpha(.5f);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                v.setAlpha(1f);
            }
            return false;
        }
    };

    private View.OnClickListener goBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStack();
		}
	};

    private View.OnClickListener goNextPage = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the very same Bundle on, so step 4 receives the same content map; the
				// shared fragment_4 instance is reused rather than created anew.
				FragmentTransaction mFragmentTransaction = AutoEnrollmentActivity.fm.beginTransaction();
				Bundle bundle = getArguments();
				AutoEnrollmentActivity.fragment_4.setArguments(bundle);
				mFragmentTransaction.replace(R.id.main_container, AutoEnrollmentActivity.fragment_4);
				// Adding to the back stack lets a later popBackStack bring the user back to this
				// step.
				mFragmentTransaction.addToBackStack(null);
				mFragmentTransaction.commit();
			}
		};

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {

        View view = mInflater.inflate(R.layout.autoenrollment_page3_view_style_1, viewGroup, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.autoenrollment_title);
        TextView subheaderTitle = (TextView) view.findViewById(R.id.subheader_titleTV);
        TextView subheaderSubtitle = (TextView) view.findViewById(R.id.subheader_subtitleTV);
        subheaderTitle.setText(R.string.autoenrollment_subheader_title);
        // The subtitle comes from a static field on AutoEnrollmentTask rather than from this
        // fragment's arguments.
        subheaderSubtitle.setText(AutoEnrollmentTask.enrollmentMessage);

        TextView careerTV = (TextView) view.findViewById(R.id.autoenrollment_careerTV);
        TextView headquarterTV = (TextView) view.findViewById(R.id.autoenrollment_headquarterTV);
        TextView mRegimenTV = (TextView) view.findViewById(R.id.autoenrollment_regimenTV);
        ImageView mBackIcon = (ImageView) view.findViewById(R.id.autoenrollment_back);
        Button mContinue = (Button) view.findViewById(R.id.autoenrollment_next);

        // Touch dimming is attached only when Constants.API is above 10; the click listeners below
        // are set in every case.
        if(Constants.API>Build.VERSION_CODES.GINGERBREAD_MR1){
            mBackIcon.setOnTouchListener(onTouch);
            mContinue.setOnTouchListener(onTouch);
        }

        mBackIcon.setOnClickListener(goBack);
        mContinue.setOnClickListener(goNextPage);

        Bundle arguments = getArguments();

        if (arguments != null){

            // Assumes the bundle holds a HashMap under this key; if it is missing, content is null
            // and the following get throws.
            content = (HashMap<String, Object>)arguments.get("com.melralor.mooestroaiep.content");
            mAutoEnrollmentVO = (AutoEnrollmentVO) content.get("autoenrollment");

            // With no VO in the map, the three text views keep whatever text the layout gives
            // them, and mAutoEnrollmentVO stays null for the help action.
            if (mAutoEnrollmentVO != null){
                careerTV.setText(mAutoEnrollmentVO.getCareerName());
                headquarterTV.setText(mAutoEnrollmentVO.getHeadquarters());
                mRegimenTV.setText(mAutoEnrollmentVO.getRegimen());
            }
        }

		// Without this call onCreateOptionsMenu is not invoked, so neither the exit nor the help
		// item would appear.
		setHasOptionsMenu(true);
		return view;
	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_autoenrollment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

        // Finishing the activity leaves the whole enrollment flow, not just this step.
        case R.id.menuitem_exit:
            getActivity().finish();
            return true;

        case R.id.menuitem_help :

        	FragmentTransaction mFragmentTransaction = AutoEnrollmentActivity.fm.beginTransaction();

            // Help for this step is the third help page, shown in a web view
            String url = mAutoEnrollmentVO.getHelpPages().get(2);
            String title = getString(R.string.autoenrollment_title_faq);
            Intent webViewerIntent = new Intent(getActivity(), MelralorWebView.class);
            // The web view receives the URL, the title and a color resource id, the last under the
            // KEY_HEADER_IMG key.
            webViewerIntent.putExtra("melralor.KEY_URL",url);
            webViewerIntent.putExtra("melralor.KEY_TITLE",title);
            webViewerIntent.putExtra("melralor.KEY_HEADER_IMG", R.color.ae_blue);
            startActivity(webViewerIntent);

            return true;

        default:
            // Items this fragment doesn't handle are delegated to the superclass.
            return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so the value is already set while the superclass's
        // onCreate runs.
        screenName = SCREEN_NAME;
        
        super.onCreate(savedInstanceState);
        AutoEnrollmentActivity activity = (AutoEnrollmentActivity)getActivity();
        NotificationVO nudgeVO = AutoEnrollmentActivity.nudge;

        GaEvent evento;

        // With a nudge whose gTag is "X", the label reads "X||Enrollment Step 3"; with no nudge it
        // is just "Enrollment Step 3".
        evento = new GaEvent("Enrollment Interaction", "Enrollment Step 3", (nudgeVO != null ? nudgeVO.getgTag() + "||" : "") + "Enrollment Step 3", null, "Application");

        MelralorApp.sendEvent(evento);


    }

}
