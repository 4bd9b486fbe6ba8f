/*
 * Shows one observation room entry chosen in the list. It takes the course and the selected
 * ObservationRoomVO from the content map in its arguments, fills in the course name and code, then
 * the entry's category, room, date and hour. It sets the support action bar's title and keeps a
 * static handle to that bar, which onDestroyView drops.
 */
package com.melralor.mooestroaiep.observationroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.observationroom.model.ObservationRoomVO;

import java.util.HashMap;

/**
 * Fragment showing the detail of an observation room entry.
 *
 */
public class ObservationRoomDetailFragment extends FragmentMelralor {

    private CourseVO course;
    private ObservationRoomVO bulletinSelected;
    public static TextView    mEmptyList;
    public static ActionBar   mActionBar;
    public  static String     key;

    private final static String SCREEN_NAME = "CLASSROOM DETAIL";

    /**
     * Constructor
     */
    public ObservationRoomDetailFragment() {  }

    /**
     * Creation of the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.obseravation_detail_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        // The subtitle is set to null here, so a subtitle left by an earlier screen is removed.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.observation_title_detail);
        mActionBar.setSubtitle(null);


        Bundle arguments = getArguments();
        if (arguments != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.mooestroaiep.content");

            // Both values come from the map that ObservationRoomListFragment.onItemClick builds,
            // under course and KEY_OBSERVATION_ROOM.
            course         = (CourseVO) content.get("course");
            bulletinSelected = (ObservationRoomVO) content.get((ObservationRoomConstants.KEY_OBSERVATION_ROOM));

            TextView course_name = (TextView) rootView.findViewById(R.id.observation_name_text_view);
            TextView course_code = (TextView) rootView.findViewById(R.id.observation_code_text_view);
            course_name.setText(course.getCourseName());
            course_code.setText(course.getCourseCodeDisplay());
        }

        TextView category = (TextView) rootView.findViewById(R.id.observation_title_list_text_view);
        TextView category_body = (TextView) rootView.findViewById(R.id.observation_list_text_view);
        TextView description = (TextView) rootView.findViewById(R.id.observation_detail_text_view);
        // bulletinSelected is set only in the arguments branch above, so this fragment expects its
        // arguments to be present.
        category.setText(bulletinSelected.getCategory());
        category_body.setText(bulletinSelected.getRoom());
        // Date and hour share one line, joined by three spaces: a date D and an hour H appear as
        // "D   H".
        description.setText(bulletinSelected.getDate() + "   " + bulletinSelected.getHour());


        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Fragment onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The static bar is cleared only if it is still this activity's bar, so a bar stored by a
        // later view stays.
        if (mActionBar == ((AppCompatActivity) getActivity()).getSupportActionBar()) {
            mActionBar = null;
        }
        super.onDestroyView();
    }
}
