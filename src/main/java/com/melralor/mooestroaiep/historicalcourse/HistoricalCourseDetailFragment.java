/*
 * Shows a student's historical academic details in a fixed layout. onCreateView inflates it with a
 * white background, sets up the host's action bar, and copies each field of the
 * HistoricalCourseInfoVO passed in the fragment arguments into its TextView. onCreate sets the
 * screen name before the base class's onCreate runs.
 */
package com.melralor.mooestroaiep.historicalcourse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.historicalcourse.model.HistoricalCourseInfoVO;

public class HistoricalCourseDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "HISTORICAL PROGRESS";

    /**
     * For detail view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.historical_course_detail_view_normal_p_style1,
                container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // The host must be an AppCompatActivity with a support action bar, or the cast or the
        // calls that follow fail.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.historical_course_detail_title);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_finance));
        // This second call replaces the drawable set just before, so action_image is the
        // background shown.
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image));
        // Clears any subtitle left by an earlier screen.
        actionBar.setSubtitle(null);

        Bundle bundle = getArguments();

        // Arguments must contain a HistoricalCourseInfoVO under this key; without it model is null
        // and the setText calls below throw.
        HistoricalCourseInfoVO model = (HistoricalCourseInfoVO) bundle
                .getSerializable("com.melralor.mooestroaiep.content");

        TextView userViewName = (TextView) view
                .findViewById(R.id.historical_course_username);
        TextView userViewCareername = (TextView) view
                .findViewById(R.id.historical_course_carrer_name);
        TextView userViewAdress = (TextView) view
                .findViewById(R.id.historical_course_adress);
        TextView userViewPhone = (TextView) view
                .findViewById(R.id.historical_course_phone);
        TextView userViewStudentId = (TextView) view
                .findViewById(R.id.historical_course_studentid);
        TextView userViewenrollment = (TextView) view
                .findViewById(R.id.historical_course_enrollment);
        TextView userViewCity = (TextView) view
                .findViewById(R.id.historical_course_city);
        TextView userViewSemester = (TextView) view
                .findViewById(R.id.historical_course_semester);


        userViewName.setText(model.getStudentName());
        userViewCareername.setText(model.getCarrer());
        userViewAdress.setText(model.getAdress());
        userViewPhone.setText(model.getStudentPhone());
        userViewStudentId.setText(model.getStudentId());
        userViewenrollment.setText(model.getEnrollment());
        userViewCity.setText(model.getCity());
        userViewSemester.setText(model.getSemester());


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
