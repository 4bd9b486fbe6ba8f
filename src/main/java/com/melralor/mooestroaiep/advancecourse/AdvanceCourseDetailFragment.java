/*
 * Shows one selected progress entry. It titles the action bar, reads the course and the entry from
 * the content map in its arguments, and fills in the course name and code along with the entry's
 * subject, date and detail. The action bar is kept in a static field and released on view
 * destruction only while it still belongs to the host activity.
 */
package com.melralor.mooestroaiep.advancecourse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.advancecourse.model.AdvanceCourseVO;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;

import java.util.HashMap;

/**
 * This class is used as fragment when the user has selected one advance entry.
 *
 */
public class AdvanceCourseDetailFragment extends FragmentMelralor {
    private CourseVO courseSelected;
    private AdvanceCourseVO advanceSelected;
    private static final String SCREEN_NAME = "ADVANCE COURSE DETAIL";

    public static String key;
    public static ActionBar mActionBar;
    public static TextView mEmptyList;

    /**
     * Class constructor.
     */
    public AdvanceCourseDetailFragment() {
        // Mandatory empty constructor for fragment manager to instantiate the
        // fragment (e.g. upon screen orientation changes).
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.advance_course_detail_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.advance_title_detail);
        mActionBar.setSubtitle(null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The keys match those AdvanceCourseListFragment.onItemClick puts into the map:
            // "course" and the advance course key.
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            courseSelected = (CourseVO) map.get("course");
            advanceSelected = (AdvanceCourseVO) map.get("com.melralor.mooestroaiep.advancecourse.key");
            TextView courseName = (TextView) rootView.findViewById(R.id.advance_course_name_text_view);
            TextView courseCode = (TextView) rootView.findViewById(R.id.advance_course_code_text_view);
            courseName.setText(courseSelected.getCourseName());
            courseCode.setText(courseSelected.getCourseCodeDisplay());
        }
        TextView advanceSubject = (TextView) rootView.findViewById(R.id.advance_course_title_list_text_view);
        TextView advanceDate = (TextView) rootView.findViewById(R.id.advance_date_list_text_view);
        TextView advanceDetail = (TextView) rootView.findViewById(R.id.advance_course_detail_code_text_view);
        // advanceSelected is set only from the arguments above, so this screen needs them to have
        // been passed.
        advanceSubject.setText(advanceSelected.getAsunto_avance());
        advanceDate.setText(advanceSelected.getDate());
        advanceDetail.setText(advanceSelected.getDetail());
        // Lets this fragment take part in the host activity's options menu callbacks.
        setHasOptionsMenu(true);

        return rootView;

    }

    @Override
    public void onDestroyView() {
        // Nulls the static only if it is still this activity's action bar, so a reference set for
        // another activity is not dropped.
        if (mActionBar == ((AppCompatActivity) getActivity()).getSupportActionBar()) {
            mActionBar = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the inherited field already holds this name while the
        // base onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

    }
}
