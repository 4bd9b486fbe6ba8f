/*
 * Shows a professor's contact details for a course and lets the user dial the phone number or
 * compose an email. onCreateView reads the content map from the arguments, takes the model key and
 * an optional course from it, and looks up the TeachersNoticeVO for that key in the
 * TeachersNoticeModel singleton to fill the email and telephone fields. The click listeners read
 * those fields back and do nothing when a field holds "-". The action bar reference sits in a
 * static field from view creation until onDestroyView clears it.
 */
package com.melralor.mooestroaiep.teachersnotice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.teachersnotice.model.TeachersNoticeModel;
import com.melralor.mooestroaiep.teachersnotice.model.TeachersNoticeVO;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class TeachersNoticeFragment extends FragmentMelralor implements Observer {

    CourseVO courseVO;
    private CourseVO courseSelected;

    private TextView mProfessorEmail;
    private TextView mTelephone;

    TeachersNoticeVO teachersNoticeVO;

    /**
     * This field is static, so every instance shares it, and each onCreateView overwrites it with
     * the key from its own arguments.
     */
    private static String key;

    private static final String SCREEN_NAME = "PROFESSOR ADVERTISEMENT";

    /**
     * This field is set in onCreateView and reset to null in onDestroyView.
     */
    public static ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.teachers_notice_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle extras = getArguments();
        if (extras != null) {
            // TeachersNoticeTask.loadTeachersNoticeFragment builds this map, and
            // TeachersNoticeActivity passes all of its intent extras on as these arguments.
            HashMap<String, Object> content = (HashMap<String, Object>) extras.getSerializable("com.melralor.mooestroaiep.content");
            key = (String) content.get("com.melralor.mooestroaiep.key");

            // The course header is filled only when the map has a course entry; otherwise the two
            // text views keep their layout text.
            if (content.containsKey("course")) {
                this.courseSelected = (CourseVO) content.get("course");
                TextView courseNameText = (TextView) view.findViewById(R.id.coursedetail_coursename);
                TextView coursecCodeText = (TextView) view.findViewById(R.id.coursedetail_coursecode);
                courseNameText.setText(this.courseSelected.getCourseName());
                coursecCodeText.setText(this.courseSelected.getCourseCodeDisplay());
            }
        }

        // The title and background are applied to the hosting AppCompatActivity's action bar each
        // time the view is created.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.teachers_notice_title);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_teacher_notice));

        LinearLayout emailLayout = (LinearLayout) view.findViewById(R.id.email_id);
        LinearLayout callLayout = (LinearLayout) view.findViewById(R.id.call_id);

        callLayout.setOnClickListener(calling);
        emailLayout.setOnClickListener(mail);

        // Pressed-state dimming relies on View.setAlpha, so it is attached only when Constants.API
        // is above GINGERBREAD_MR1.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            emailLayout.setOnTouchListener(onTouch);
            callLayout.setOnTouchListener(onTouch);
        }

        mProfessorEmail = (TextView) view.findViewById(R.id.teacher_notice_email);
        mTelephone = (TextView) view.findViewById(R.id.teacher_notice_telephone);


        // The notice is read from the model under the key from the arguments, so it must have been
        // stored there before the activity started, as TeachersNoticeTask does.
        this.teachersNoticeVO = TeachersNoticeModel.getInstance().getTeachersNotice(key);

        mProfessorEmail.setText(this.teachersNoticeVO.getEmail());
        mTelephone.setText(this.teachersNoticeVO.getTelephone());

        return view;

    }

    private View.OnClickListener calling = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // If the telephone text is exactly "-", the click does nothing; any other text, even
            // an empty one, goes to the dialer.
            if (mTelephone.getText().toString().equals("-")) {
                return;
            } else {

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mTelephone.getText().toString()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No app available to handle dialing on this device
                }
            }
        }
    };

    /**
     * This listener dims the view to half opacity on ACTION_DOWN and restores it on ACTION_UP or
     * ACTION_CANCEL. Returning false leaves the event unconsumed, so the click listener still
     * fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    private View.OnClickListener mail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // As with the phone, an email text of exactly "-" makes the click do nothing.
            if (mProfessorEmail.getText().toString().equals("-")) {
                return;
            } else {

                String[] emailReceipientStr = {mProfessorEmail.getText().toString()};
                // A bare mailto: URI with ACTION_SENDTO limits the choice to email apps; the
                // address goes in EXTRA_EMAIL as a one-element array.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, emailReceipientStr);
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.course_detail_choose_email)));
                } catch (ActivityNotFoundException ex) {
                    // If no activity can handle the chooser, the user gets a short error toast
                    // instead of a crash.
                    Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is assigned before super.onCreate, so it is already set when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        mActionBar = null;
        super.onDestroyView();
    }

    /**
     * Model notifications are ignored; the fields are filled only once, in onCreateView.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

}
