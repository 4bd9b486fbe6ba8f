/*
 * Second page of a multi-page flow that shows the student's career details read from the
 * fragment's arguments. onCreateView takes the argument bundle, pulls the content map stored under
 * "com.melralor.mooestroaiep.content", and fills five text views from its "additional"
 * AdditionalAgreementsVO. The back control pops the fragment back stack. The next button hands
 * this same bundle to AdditionalAgreementsActivity's shared fragment_3 and swaps it into
 * main_container, so the activity's static fm and fragment_3 must be set before it is pressed. The
 * options menu offers only exit, which finishes the hosting activity.
 */
package com.melralor.mooestroaiep.additionalagreements;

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
import com.melralor.mooestroaiep.additionalagreements.model.AdditionalAgreementsVO;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTask;

import java.util.HashMap;

public class AdditionalAgreements2Fragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "ADDITIONAL AGREEMENTS 2";
    private ActionBar mActionBar;
    private TextView mCareer;
    private TextView mCareerType;
    private TextView mType;
    private TextView mEnrollmentId;
    private TextView mCampus;
    private HashMap<String, Object> content;
    private AdditionalAgreementsVO mAdditionalAgreementsVO;

    /**
     * Dims a pressed view to half opacity on ACTION_DOWN and restores full opacity on ACTION_UP;
     * returning false leaves the event unconsumed so the click listener still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha((float) 0.5);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha((float) 1.0);
            }
            return false;
        }
    };
    private View.OnClickListener goBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Passes this fragment's arguments unchanged, so page 3 reads the same content map;
     * addToBackStack(null) lets page 3's back control pop back to this page.
     */
    private View.OnClickListener goNextPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction ft = AdditionalAgreementsActivity.fm.beginTransaction();
            Bundle bundle = AdditionalAgreements2Fragment.this.getArguments();
            AdditionalAgreementsActivity.fragment_3.setArguments(bundle);
            ft.replace(R.id.main_container, AdditionalAgreementsActivity.fragment_3);
            ft.addToBackStack(null);
            ft.commit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.additional_agreements_page2_view_style_1, container, false);
        root.setBackgroundColor(getResources().getColor(R.color.white));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        mActionBar.setTitle(R.string.autoenrollment_title); //Set action bar title

        TextView subheaderTitle = (TextView) root.findViewById(R.id.subheader_titleTV);
        TextView subheaderSubtitle = (TextView) root.findViewById(R.id.subheader_subtitleTV);
        subheaderTitle.setText(R.string.additional_subheader);
        subheaderSubtitle.setText(AutoEnrollmentTask.enrollmentMessage);

        mCareer = (TextView) root.findViewById(R.id.aa_aca_career_tv);
        mCareerType = (TextView) root.findViewById(R.id.aa_aca_career_type_tv);
        mType = (TextView) root.findViewById(R.id.aa_aca_type_tv);
        mEnrollmentId = (TextView) root.findViewById(R.id.aa_aca_enrollment_tv);
        mCampus = (TextView) root.findViewById(R.id.aa_aca_campus_tv);
        ImageView goBackImageView = (ImageView) root.findViewById(R.id.autoenrollment_back);
        Button goNextPageButton = (Button) root.findViewById(R.id.autoenrollment_next);

        goBackImageView.setOnClickListener(goBack);
        goNextPageButton.setOnClickListener(goNextPage);

        // View.setAlpha exists only from API level 11, so the dimming listener is attached only
        // when Constants.API is above 10; clicks work either way.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            goBackImageView.setOnTouchListener(onTouch);
            goNextPageButton.setOnTouchListener(onTouch);
        }

        Bundle bundle;
        // If there are no arguments, or the map has no "additional" entry, the text views keep
        // their layout defaults.
        if ((bundle = getArguments()) != null) {
            content = (HashMap<String, Object>) bundle.get("com.melralor.mooestroaiep.content");
            if ((mAdditionalAgreementsVO = (AdditionalAgreementsVO)content.get("additional")) != null) {
                loadReturnedData();
            }
        }

        // Required for the framework to call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        return root;
    }

    /**
     * Zero-pads an integer string to at least two digits, e.g. "7" gives "07" and "12" stays "12";
     * a non-numeric value throws NumberFormatException from Integer.valueOf.
     */
    private String valueInTwoDigits(String value){
        return String.format("%02d", Integer.valueOf(value));
    }


    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Copies five VO fields into the bound views; it is called only after the views are found and
     * mAdditionalAgreementsVO is checked non-null.
     */
    private void loadReturnedData() {
        mCareer.setText(mAdditionalAgreementsVO.getAcaCareerName());
        mCareerType.setText(mAdditionalAgreementsVO.getAcaCareerType());
        mType.setText(mAdditionalAgreementsVO.getAcaTypeClass());
        mEnrollmentId.setText(mAdditionalAgreementsVO.getAcaEnrollmentId());
        mCampus.setText(mAdditionalAgreementsVO.getAcaCampus());
    }



    /**
     * Reuses the shared autoenrollment menu but removes the help item, so this page offers exit
     * only.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_autoenrollment, menu);
        menu.removeItem(R.id.menuitem_help);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_exit:
                // Finishing the activity ends the whole flow, not just this page.
                getActivity().finish();
                return true;
            case R.id.menuitem_help:
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base implementation
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
