package com.melralor.mooestroaiep.offercourse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;

/**
 * This class is responsible to show the details of an offered course or diploma
 */
public class OfferCourseDetailFragment extends FragmentMelralor {

    /**
     * the name of the screen
     */
    private static final String SCREEN_NAME = "PROFILE";
    private ActionBar mActionBar;

    /**
     * This method is responsible to fill the detail view with data information
     * @param inflater the inflater that will be used to inflate the parent view container
     * @param container the container view group
     * @param savedInstanceState A Bundle that contains the previous state of this fragment.
     * @return the view that will be showed in this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offer_course_detail_view_style_1, container, false);
        ActionBar mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.offer_course_detail_title_text_view);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_offercourse));
        mActionBar.setSubtitle(null);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        Bundle args = getArguments();
        OfferCourseDetailVO detailVO = (OfferCourseDetailVO)args.getSerializable("com.melralor.mooestroaiep.content");
        String key = (String)args.getSerializable("com.melralor.mooestroaiep.key");
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView type = (TextView)view.findViewById(R.id.type);
        TextView school = (TextView)view.findViewById(R.id.school);
        TextView duration = (TextView)view.findViewById(R.id.duration);
        TextView presentaion = (TextView)view.findViewById(R.id.presentation);
        TextView competencys = (TextView)view.findViewById(R.id.compentancy);
        TextView candidateModules = (TextView)view.findViewById(R.id.candidateModule);
        TextView modules = (TextView)view.findViewById(R.id.module);
        if(detailVO != null) {
            detailVO.getType();
            String titleVO = detailVO.getTitle();
            String schoolVO = detailVO.getSchool();
            String durationVO = detailVO.getDuration();
            String competencysVO = detailVO.getCompetitions();
            String modulesCandidate = detailVO.getQuantityModules();
            String modulesVO = detailVO.getModules();
            String presentationVO = detailVO.getPresentation();
            if(key.contains("COURSE")) {
                type.setText("Curso");
                type.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_icon_red));
            } else {
                type.setText("Diplomado");
                type.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_icon_blue));
            }
            school.setText(schoolVO);
            presentaion.setText(presentationVO);
            competencys.setText(competencysVO);
            duration.setText(durationVO);
            candidateModules.setText(modulesCandidate);
            modules.setText(modulesVO);
            title.setText(titleVO);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
