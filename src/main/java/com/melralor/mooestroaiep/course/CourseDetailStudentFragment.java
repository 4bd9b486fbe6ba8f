/*
 * Shows one course to a student: name, display code, the first professor's name and email, and a
 * grid of buttons that each open another screen for the course. The course and career come from
 * the fragment arguments, and most buttons pack them, plus a type and a key, into a HashMap sent
 * as an intent extra. The bibliography button instead runs a CourseTask that shares this
 * fragment's progress dialog and a reference to the fragment. The fragment also observes
 * NotificationCore, so it can repaint the announcement, event and grade badges when a notification
 * arrives while it is visible.
 */
package com.melralor.mooestroaiep.course;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.announcement.AnnouncementActivity;
import com.melralor.mooestroaiep.announcement.AnnouncementConstants;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.attendance.AttendanceActivity;
import com.melralor.mooestroaiep.attendance.AttendanceConstants;
import com.melralor.mooestroaiep.career.model.CareerVO;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.event.EventActivity;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.grades.GradesActivity;
import com.melralor.mooestroaiep.grades.GradesConstants;
import com.melralor.mooestroaiep.messagebb.MessageBBActivity;
import com.melralor.mooestroaiep.messagebb.MessageBBConstants;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.participant.ParticipantActivity;
import com.melralor.mooestroaiep.participant.ParticipantConstants;
import com.melralor.mooestroaiep.schedule.ScheduleActivity;
import com.melralor.mooestroaiep.schedule.ScheduleConstants;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so NotificationCore broadcasts can refresh the badges. It registers in
 * onCreateView and unregisters in onDetach.
 */
public class CourseDetailStudentFragment extends FragmentMelralor implements Observer {

    /**
     * Copied into the inherited screenName field in onCreate.
     */
    private static final String SCREEN_NAME = "COURSE DETAIL";
    /**
     * Read from the "career" argument and may be null. loadSchedule falls back to "NOCAREER" for
     * its id, while the grades and attendance listeners pass it through as is.
     */
    private CareerVO career;
    /**
     * Read from the "course" argument in onCreateView. onCreateView itself reads it right away, so
     * the argument must be present.
     */
    private CourseVO course;
    /**
     * One non-cancelable indeterminate dialog, built per view and handed to CourseTask when the
     * bibliography is requested.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the outer fragment so the anonymous listeners can pass it to CourseTask; inside them,
     * this would be the listener.
     */
    private CourseDetailStudentFragment fragment;
    /**
     * Kept as a field because loadMail reads its text at click time to decide whether there is an
     * address to mail.
     */
    private TextView mProfessorEmail;

    /**
     * Badge views keyed "ann", "evt" and "grd"; the same map is repainted on creation and on each
     * matching notification.
     */
    HashMap<String,TextView> resourcesToPaint = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.course_detail_student_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white));

        fragment = this;

        ImageView mMessageBtn = (ImageView) v.findViewById(R.id.coursedetail_message_btn);
        ImageView mAnnouncementBtn = (ImageView) v.findViewById(R.id.coursedetail_announcement_btn);
        ImageView mEventsBtn = (ImageView) v.findViewById(R.id.coursedetail_events_btn);
        ImageView mScheduleBtn = (ImageView) v.findViewById(R.id.coursedetail_schedule_btn);
        ImageView mGrades = (ImageView) v.findViewById(R.id.coursedetail_grades_btn);
        ImageView mAttendance = (ImageView) v.findViewById(R.id.coursedetail_attendance_btn);
        ImageView mScheduleStudent = (ImageView) v.findViewById(R.id.coursedetail_schedule_student);
        mProfessorEmail = (TextView) v.findViewById(R.id.coursedetail_professor_email);
        ImageView mBibliography = (ImageView)v.findViewById(R.id.coursedetail_bibliography_btn);
        ImageView mParticipants = (ImageView) v.findViewById(R.id.coursedetail_participants_btn);

        String messageLoading = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(messageLoading);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot dismiss it while the task is running.
        mProgressDialog.setCancelable(false);

        RelativeLayout mContainerSchedule = (RelativeLayout) v.findViewById(R.id.schedule_container);
        RelativeLayout mAttendanceContainer = (RelativeLayout) v.findViewById(R.id.attendance_container);

        // java.util.Observable ignores an observer that is already added, so recreating the view
        // does not register this fragment twice.
        NotificationCore.getObservableObject().addObserver(this);

        // The host must be an AppCompatActivity with a support action bar, or this cast or the
        // calls below fail.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setTitle(R.string.course_detail_title);

        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_course));

        // Clearing the subtitle leaves only the course detail title in the bar.
        ab.setSubtitle(null);

        TextView mCourseName = (TextView) v.findViewById(R.id.coursedetail_coursename);
        TextView mCourseCode = (TextView) v.findViewById(R.id.coursedetail_coursecode);
        TextView mProfessorName = (TextView) v.findViewById(R.id.coursedetail_professor_name);

        // Both values come from the arguments as Serializable-style objects and are cast without
        // checks.
        course = (CourseVO) getArguments().get("course");
        career = (CareerVO) getArguments().get("career");

        mCourseName.setText(course.getCourseName());
        mCourseCode.setText(course.getCourseCodeDisplay() + "      ");

        ArrayList<HashMap<String, String>> professorList = course.getProfessorList();

        // Only the first professor is shown. A null or empty list shows "-" in both fields and
        // attaches no mail listener.
        if (professorList != null && professorList.size() > 0) {
            mProfessorName.setText(professorList.get(0).get("professorName"));
            mProfessorEmail.setText(professorList.get(0).get("professorEmail"));

            mProfessorEmail.setOnClickListener(loadMail);
        } else {
            mProfessorName.setText("-");
            mProfessorEmail.setText("-");
        }

        // INVISIBLE rather than GONE keeps the schedule and attendance slots taking up space, so
        // the rest of the grid does not shift.
        if (!course.getShowPresentialIcons()) {
            mContainerSchedule.setVisibility(View.INVISIBLE);
            mAttendanceContainer.setVisibility(View.INVISIBLE);
        } else {
            mContainerSchedule.setVisibility(View.VISIBLE);
            mAttendanceContainer.setVisibility(View.VISIBLE);
        }

        mMessageBtn.setOnClickListener(loadMessage);
        mGrades.setOnClickListener(loadGrades);
        mScheduleBtn.setOnClickListener(loadSchedule);
        mAnnouncementBtn.setOnClickListener(loadAnnouncement);
        mEventsBtn.setOnClickListener(loadEvent);
        mAttendance.setOnClickListener(loadAttendance);
        mScheduleStudent.setOnClickListener(loadStudentSchedule);
        mBibliography.setOnClickListener(loadBibliography);
        mParticipants.setOnClickListener(loadParticipants);

        // View.setAlpha exists only from API 11, so the dimming listener is attached only when
        // Constants.API is above GINGERBREAD_MR1 (API 10).
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mMessageBtn.setOnTouchListener(onTouch);
            mGrades.setOnTouchListener(onTouch);
            mScheduleBtn.setOnTouchListener(onTouch);
            mAnnouncementBtn.setOnTouchListener(onTouch);
            mEventsBtn.setOnTouchListener(onTouch);
            mAttendance.setOnTouchListener(onTouch);
            mScheduleStudent.setOnTouchListener(onTouch);
            mBibliography.setOnTouchListener(onTouch);
            mParticipants.setOnTouchListener(onTouch);
        }

        // These keys are what NotificationCore.highlightingIcon receives together with the course
        // NC code.
        resourcesToPaint.put("ann",(TextView) v.findViewById(R.id.courses_badge_ann));
        resourcesToPaint.put("evt",(TextView) v.findViewById(R.id.courses_badge_events));
        resourcesToPaint.put("grd",(TextView) v.findViewById(R.id.courses_badge_grades));

        // Paints the badges once with the current state; later changes arrive through update.
        NotificationCore.highlightingIcon(resourcesToPaint,course.getCourseNC() );

        if (course.getShowPresentialIcons()) {

        } else {

        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set when the inherited onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens an email composer addressed to the professor shown in mProfessorEmail.
     */
    private OnClickListener loadMail = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // "-" is the placeholder written when the course has no professor, so there is nothing
            // to mail.
            if (mProfessorEmail.getText().toString().equals("-"))
                return;

            String emailStr = mProfessorEmail.getText().toString();
            String[] emails;
            emails = new String[]{emailStr};

            // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, and the
            // address goes in EXTRA_EMAIL as a one-element array.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));

            emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);

            try {
                // If no app can take the intent, the ActivityNotFoundException is caught and a
                // short toast is shown instead.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.course_detail_choose_email)));
            } catch (ActivityNotFoundException ex) {

                Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
            }

        }
    };




    /**
     * Unlike the other buttons, this one starts a background request rather than a screen.
     */
    private OnClickListener loadBibliography = new OnClickListener() {
        @Override
        public void onClick(View v) {
            executeBibliography();
        }

        private void executeBibliography() {
            // Returns quietly when no course was loaded.
            if (course == null)
                return;
            // A new task is built for each click and receives the key "course", the shared dialog
            // and this fragment, then runs GET_COURSE_GET_BIBLIOGRAPHY with the parameters from
            // getParameters.
            CourseTask myTask = new CourseTask(getActivity());
            myTask.setKey("course");
            myTask.setmProgressDialog(mProgressDialog);
            myTask.setCourseDetailStudentFragment(fragment);
            myTask.executeTask(Action.GET_COURSE_GET_BIBLIOGRAPHY, "courseGetBibliographyClient", getParameters());
        }
    };

    /**
     * Message screen keyed by the course LMS id, with COURSE as the type; every extra travels
     * inside one map under the content key.
     */
    private OnClickListener loadMessage = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), MessageBBActivity.class);
            HashMap<String, Object> sentData = new HashMap<>();
            sentData.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
            sentData.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.COURSE);
            sentData.put("course", course);
            i.putExtra("com.melralor.mooestroaiep.content", sentData);

            startActivity(i);
        }
    };

    /**
     * Participant LIST screen for the course, keyed by its LMS id.
     */
    private OnClickListener loadParticipants = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), ParticipantActivity.class);
            HashMap<String, Object> sentData = new HashMap<>();
            sentData.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.LIST);
            sentData.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
            sentData.put("course", course);
            i.putExtra("com.melralor.mooestroaiep.content", sentData);
            startActivity(i);
        }
    };

    /**
     * Grades use the course NC code as key, not the LMS id, and pass tabs false along with course
     * and career.
     */
    private OnClickListener loadGrades = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), GradesActivity.class);
            HashMap<String, Object> sentData = new HashMap<>();
            sentData.put("com.melralor.mooestroaiep.type", GradesConstants.TYPE.STUDENT_COURSE);
            sentData.put("com.melralor.mooestroaiep.key", course.getCourseNC());
            sentData.put("com.melralor.mooestroaiep.tabs", false);
            sentData.put("course", course);
            sentData.put("career", career);

            // The host must be a CourseActivity. When its tag flag is set, an analytics event is
            // sent and the dashStudent flow marker is added to the map.
            CourseActivity ca = (CourseActivity) getActivity();
            if (ca.tag) {
                MelralorApp.sendEvent(new GaEvent("Course Interaction", "Grade clicked", course.getCourseIdBB()+"||Grade clicked", null));

                sentData.put("com.melralor.mooestroaiep.flow", "com.melralor.mooestroaiep.dashStudent");
            }

            i.putExtra("com.melralor.mooestroaiep.content", sentData);

            startActivity(i);
        }
    };

    /**
     * Opens the schedule with the PROFESSOR_SCHEDULE type and a matching boolean flag, keyed by NC
     * code. Here the extras go straight on the intent, not into a map.
     */
    private OnClickListener loadStudentSchedule = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), ScheduleActivity.class);
            i.putExtra("com.melralor.mooestroaiep.key", course.getCourseNC());
            i.putExtra("com.melralor.mooestroaiep.type", ScheduleConstants.TYPE.PROFESSOR_SCHEDULE);
            i.putExtra("course", course);
            i.putExtra("PROFESSOR_SCHEDULE", true);
            startActivity(i);
        }
    };

    /**
     * Course schedule keyed by NC code; like the student schedule, its extras are set directly on
     * the intent.
     */
    private OnClickListener loadSchedule = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), ScheduleActivity.class);
            i.putExtra("com.melralor.mooestroaiep.key", course.getCourseNC());
            i.putExtra("com.melralor.mooestroaiep.type", ScheduleConstants.TYPE.COURSE);
            i.putExtra("course", course);
            // A null career sends the literal "NOCAREER" instead of an id.
            i.putExtra("careerId", career != null ? career.getCareerId() : "NOCAREER");

            // With the CourseActivity tag set, logs an analytics event and adds the flow marker as
            // a plain intent extra.
            CourseActivity ca = (CourseActivity) getActivity();
            if (ca.tag) {
                MelralorApp.sendEvent(new GaEvent("Course Interaction", "Course schedule clicked", course.getCourseIdBB()+"||Course schedule clicked", null));

                i.putExtra("com.melralor.mooestroaiep.flow", "com.melralor.mooestroaiep.dashStudent");
            }

            startActivity(i);
        }
    };

    /**
     * Announcements keyed by LMS id; the tag flag adds an analytics event and the flow marker to
     * the map.
     */
    private OnClickListener loadAnnouncement = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), AnnouncementActivity.class);
            HashMap<String, Object> sentData = new HashMap<String, Object>();
            sentData.put("com.melralor.mooestroaiep.type", AnnouncementConstants.TYPE.COURSE);
            sentData.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
            sentData.put("course", course);

            CourseActivity ca = (CourseActivity) getActivity();
            if (ca.tag) {
                MelralorApp.sendEvent(new GaEvent("Course Interaction", "Announcement clicked", course.getCourseIdBB()+"||Announcement clicked", null));

                sentData.put("com.melralor.mooestroaiep.flow", "com.melralor.mooestroaiep.dashStudent");
            }
            i.putExtra("com.melralor.mooestroaiep.content", sentData);
            startActivity(i);
        }
    };

    /**
     * Attendance uses the STUDENT_DASH type with tabs false, keyed by LMS id and carrying course
     * and career.
     */
    private OnClickListener loadAttendance = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), AttendanceActivity.class);
            HashMap<String, Object> sentData = new HashMap<>();
            sentData.put("com.melralor.mooestroaiep.type", AttendanceConstants.TYPE.STUDENT_DASH);
            sentData.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
            sentData.put("com.melralor.mooestroaiep.tabs", false);
            sentData.put("course", course);
            sentData.put("career", career);

            CourseActivity ca = (CourseActivity) getActivity();
            if (ca.tag) {
                MelralorApp.sendEvent(new GaEvent("Course Interaction", "Attendance clicked", course.getCourseIdBB()+"||Attendance clicked", null));

                sentData.put("com.melralor.mooestroaiep.flow", "com.melralor.mooestroaiep.dashStudent");
            }
            i.putExtra("com.melralor.mooestroaiep.content", sentData);

            startActivity(i);
        }
    };

    /**
     * Course events keyed by LMS id; unlike the grades, schedule, announcement and attendance
     * buttons, it sends no analytics event.
     */
    private OnClickListener loadEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), EventActivity.class);
            HashMap<String, Object> sentData = new HashMap<String, Object>();
            sentData.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.COURSE);
            sentData.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
            sentData.put("course", course);
            i.putExtra("com.melralor.mooestroaiep.content", sentData);
            startActivity(i);
        }
    };

    // Dims pressed buttons and restores them on release or cancel
    private OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.setAlpha((float) 0.5);
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                v.setAlpha((float) 1.0);
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the dimming.
            return false;
        }
    };

    /**
     * Builds the request map for CourseTask: username and userId from the package-named
     * preferences, which are null when absent, and courseId from the course data.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        SharedPreferences loginSettings = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);

        params.put("username", loginSettings.getString("username", null));
        params.put("userId", loginSettings.getString("userId", null));


        try {
            // If reading courseId throws, the stack trace is printed and the map is returned
            // without a courseId entry.
            params.put("courseId", course.getCourseData().getString("courseId"));

        } catch (Exception e) {
            e.printStackTrace();
        }


        return params;
    }


    /**
     * Shows a short "not available" toast.
     */
    private OnClickListener loadToast = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String message = getString(R.string.notavailable);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shows the next-release message in a dialog.
     */
    private OnClickListener alert = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlert(getString(R.string.next_release));
        }
    };


    /**
     * Called by NotificationCore's observable. It repaints only when the payload's string is the
     * notification key and the fragment is visible; any other payload is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if("com.melralor.mooestroaiep.notification".equals(data.toString()) && isVisible()){
            NotificationCore.highlightingIcon(resourcesToPaint,course.getCourseNC() );
        }
    }


    /**
     * Unregisters so the observable no longer holds or calls this fragment after it leaves its
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    /**
     * The OK button has a null listener, so pressing it only dismisses the dialog.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message).setPositiveButton(getString(R.string.ok),
                null);

        alertDialogBuilder.show();
    }

    /**
     * Public so code holding a reference to this fragment can open a bibliography address in
     * whichever app handles ACTION_VIEW for that URI.
     */
    public void loadBibliographyUrl(String bibliographyUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bibliographyUrl));
        startActivity(intent);
    }
}
