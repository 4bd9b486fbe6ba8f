/*
 * Shows a professor's detail screen for one course and sends each icon tap to the matching feature
 * activity. onCreateView reads the CourseVO from the fragment arguments, fills the name and code,
 * shows or hides the three presential icons, and attaches a click listener and a press-dimming
 * touch listener to each icon. Most listeners pack course identifiers into a HashMap sent as the
 * single "com.melralor.mooestroaiep.content" extra, while the schedule listener puts its values
 * straight on the intent. The fragment observes NotificationCore between onCreateView and onDetach
 * and repaints the announcement and event badges when a notification arrives. The teacher notice
 * icon runs a TeachersNoticeTask with the progress dialog built in onCreateView and user fields
 * read from shared preferences.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.advancecourse.AdvanceCourseActivity;
import com.melralor.mooestroaiep.announcement.AnnouncementActivity;
import com.melralor.mooestroaiep.announcement.AnnouncementConstants;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.attendance.AttendanceActivity;
import com.melralor.mooestroaiep.attendance.AttendanceConstants;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.event.EventActivity;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.grades.GradesActivity;
import com.melralor.mooestroaiep.grades.GradesConstants;
import com.melralor.mooestroaiep.messagebb.MessageBBActivity;
import com.melralor.mooestroaiep.messagebb.MessageBBConstants;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.observationroom.ObservationRoomActivity;
import com.melralor.mooestroaiep.participant.ParticipantActivity;
import com.melralor.mooestroaiep.participant.ParticipantConstants;
import com.melralor.mooestroaiep.schedule.ScheduleActivity;
import com.melralor.mooestroaiep.schedule.ScheduleConstants;
import com.melralor.mooestroaiep.teachersnotice.TeachersNoticeTask;
import com.melralor.mooestroaiep.teachersnotice.model.TeachersNoticeModel;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

/**
 * Implements Observer so that NotificationCore's observable can call update whenever notification
 * data changes.
 */
public class CourseDetailProfessorFragment extends FragmentMelralor implements Observer {

	private static final String SCREEN_NAME = "COURSE DETAIL";
	/**
	 * Set from the arguments in onCreateView and read by every listener and by update, so none of
	 * them can run before the view is created.
	 */
	private CourseVO course;
	private TextView mProfessorEmail;
	/**
	 * Maps the badge keys "ann" and "evt" to their TextViews; the same map is passed to
	 * NotificationCore.highlightingIcon on creation and on each notification update.
	 */
	HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();
    /**
     * Rebuilt on each onCreateView and handed to the teacher notice task; it is indeterminate and
     * not cancelable, so the back key cannot dismiss it.
     */
    private ProgressDialog mProgressDialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment returns the view and the system adds it to
		// the container.
		View rootView = inflater.inflate(R.layout.course_detail_professor_normal_p_style1,container, false);
		rootView.setBackgroundColor(getResources().getColor(R.color.white));

		ImageView messagebutton = (ImageView) rootView.findViewById(R.id.coursedetail_message_btn);
		ImageView annbutton = (ImageView) rootView.findViewById(R.id.coursedetail_announcement_btn);
		ImageView eventbutton =(ImageView) rootView.findViewById(R.id.coursedetail_events_btn);
        ImageView schedulebutton =(ImageView)rootView.findViewById(R.id.coursedetail_schedule_btn);
		ImageView gradesbutton =(ImageView) rootView.findViewById(R.id.coursedetail_grades_btn);
		ImageView progressbutton =(ImageView) rootView.findViewById(R.id.coursedetail_progress_btn);
		ImageView annprofessorbutton = (ImageView) rootView.findViewById(R.id.coursedetail_ann_professor_btn);
        ImageView attendancebutton =(ImageView) rootView.findViewById(R.id.coursedetail_attendance_btn);
        ImageView classroombutton = (ImageView) rootView.findViewById(R.id.coursedetail_classroom_btn);
        ImageView participantsbutton = (ImageView) rootView.findViewById(R.id.coursedetail_participants_btn);


        // These containers wrap the schedule, attendance and classroom icons, so one visibility
        // change hides each icon together with its label area.
        RelativeLayout scheduleContainer = (RelativeLayout)rootView.findViewById(R.id.schedule_container);
        RelativeLayout attendanceContainer = (RelativeLayout)rootView.findViewById(R.id.attendance_container);
        RelativeLayout classroomContainer = (RelativeLayout)rootView.findViewById(R.id.classroom_container);

        // java.util.Observable ignores an observer that is already registered, so a second
        // onCreateView while attached does not cause duplicate updates; onDetach removes it.
        NotificationCore.getObservableObject().addObserver(this);
		// The cast requires an AppCompatActivity host; the subtitle is cleared so a value left on
		// the shared action bar by another screen is not shown here.
		ActionBar actBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
    	actBar.setTitle(R.string.course_detail_title);
    	actBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_course));
	    actBar.setSubtitle(null);
        // LAYOUT ELEMENTS
        TextView mCourseName = (TextView) rootView.findViewById(R.id.coursedetail_coursename);
        TextView mCourseCode = (TextView) rootView.findViewById(R.id.coursedetail_coursecode);

        // GETTING COURSE DATA FROM BUNDLE
        course = (CourseVO) this.getArguments().get("course");
        mCourseName.setText(course.getCourseName());
        mCourseCode.setText(course.getCourseCodeDisplay()+"      ");

        // INVISIBLE rather than GONE keeps the hidden icons' space, so the remaining icons stay
        // where they are in the layout.
        if(!course.getShowPresentialIcons()){
            scheduleContainer.setVisibility(View.INVISIBLE);
            attendanceContainer.setVisibility(View.INVISIBLE);
            classroomContainer.setVisibility(View.INVISIBLE);
        } else{
            scheduleContainer.setVisibility(View.VISIBLE);
            attendanceContainer.setVisibility(View.VISIBLE);
            classroomContainer.setVisibility(View.VISIBLE);
        }

        // TOUCH EVENTS
        messagebutton.setOnClickListener(loadMessage);
        gradesbutton.setOnClickListener(loadGrades);
        annbutton.setOnClickListener(loadAnnouncement);
        eventbutton.setOnClickListener(loadEvent);
        schedulebutton.setOnClickListener(loadSchedule);
        progressbutton.setOnClickListener(loadProgress);
        annprofessorbutton.setOnClickListener(loadTeachersNotice);
        attendancebutton.setOnClickListener(loadAttendance);
        classroombutton.setOnClickListener(loadClassroom);
        participantsbutton.setOnClickListener(loadParticipants);
    	// View.setAlpha, which the touch listener uses, exists only from API 11, the level after
    	// GINGERBREAD_MR1; older devices get clicks without the dimming effect.
    	if(Constants.API>Build.VERSION_CODES.GINGERBREAD_MR1){
    		messagebutton.setOnTouchListener(onTouch);
    		gradesbutton.setOnTouchListener(onTouch);
    		annbutton.setOnTouchListener(onTouch);
            eventbutton.setOnTouchListener(onTouch);
            schedulebutton.setOnTouchListener(onTouch);
    		progressbutton.setOnTouchListener(onTouch);
            annprofessorbutton.setOnTouchListener(onTouch);
            attendancebutton.setOnTouchListener(onTouch);
            classroombutton.setOnTouchListener(onTouch);
            participantsbutton.setOnTouchListener(onTouch);
    	}
        resourcesToPaint.put("ann", (TextView)rootView.findViewById(R.id.courses_badge_ann));
        resourcesToPaint.put("evt", (TextView)rootView.findViewById(R.id.courses_badge_events));
        // Paints the badges for this course's NC value; update repeats this call with the same
        // map.
        NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseNC());

        if("MOODLE".equals(course.getTypeId())){
        }

		// The dialog is configured here but not shown; TeachersNoticeTask receives it through
		// setmProgressDialog when the teacher notice icon is tapped.
		String courseLoading =  getString(R.string.loading);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(courseLoading);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

    	return rootView;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class
        // runs its own onCreate.
        screenName = SCREEN_NAME;
    	super.onCreate(savedInstanceState);
    }
	
	@Override
    public void update(Observable arg0, Object arg1) {
        // arg1 must be non-null or toString throws; only the notification message repaints, and
        // only while the fragment is visible.
        if("com.melralor.mooestroaiep.notification".equals(arg1.toString()) && isVisible()){
            NotificationCore.highlightingIcon(resourcesToPaint, course.getCourseNC());
        }
        
    }
    
    @Override
    public void onDetach() {
        // Pairs with the addObserver call in onCreateView; without it the shared observable keeps
        // a reference to this detached fragment and keeps calling update.
        super.onDetach();
        NotificationCore.getObservableObject().deleteObserver(this);
    }
	    
    // DECLARING CLICK EVENTS
    private View.OnClickListener loadMessage = new  View.OnClickListener(){
    	@Override
    	public void onClick(View v) {
    		Intent intent = new Intent(getActivity(), MessageBBActivity.class);
    		HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
            bundle.put("com.melralor.mooestroaiep.type", MessageBBConstants.TYPE.COURSE);
            bundle.put("course", course);
            intent.putExtra("com.melralor.mooestroaiep.content", bundle);
            startActivity(intent);
    	}
    };

    /**
     * Opens the participant list for this course, also keyed by the LMS course id.
     */
    private View.OnClickListener loadParticipants = new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ParticipantActivity.class);
            HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.LIST);
            bundle.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
            bundle.put("course", course);
            intent.putExtra("com.melralor.mooestroaiep.content", bundle);
            startActivity(intent);
        }
    };

    /**
     * Reads the user NC and profile from the preference file named after the package; a missing
     * key puts a null value in the map, not an absent key.
     */
    private View.OnClickListener loadProgress = new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
            HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.mooestroaiep.key", course.getCourseNC());
            bundle.put("userNC", prefs.getString("userNC", null));
            bundle.put("roleId", prefs.getString("profile", null));
            bundle.put("max", "40");
            // If "courseId" is present but "section" is missing, courseId is stored, sectionId is
            // left out, and the activity still starts with the partial map.
            try {
                bundle.put("courseId", course.getCourseData().getString("courseId"));
                bundle.put("sectionId", course.getCourseData().getString("section"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Puts the same key with the same value as the put near the top of this method, so the
            // map entry is unchanged.
            bundle.put("com.melralor.mooestroaiep.key", course.getCourseNC());
            bundle.put("course", course);

            Intent intent = new Intent(getActivity(), AdvanceCourseActivity.class);
            intent.putExtra("com.melralor.mooestroaiep.content", bundle);
            startActivity(intent);
        }
    };



    // DECLARING TOUCH EVENTS
	private View.OnTouchListener onTouch = new View.OnTouchListener() {
		//cuando se mantiene presionada la imagen
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Dims the pressed icon to half opacity on ACTION_DOWN and restores full opacity on
			// ACTION_UP or ACTION_CANCEL, so dragging off the icon also resets it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        v.setAlpha(0.5F);
		    }
		    else if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL) {
		        v.setAlpha(1.0F);
		    }
		    // Returning false leaves the event unconsumed, so the view's click listener still
		    // fires after the touch ends.
		    return false;
		}
	};

	private View.OnClickListener loadToast	 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shows the "not available" string as a short toast.
			String toaststring = getString(R.string.notavailable);
	    	Toast.makeText(getActivity(), toaststring, Toast.LENGTH_SHORT).show();		
		}
	};
	
	// SHOW ALERT
	private View.OnClickListener alert = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Shows the next-release message in a dialog through showAlert.
			showAlert(getString(R.string.next_release));
		}
	};

	/**
	 * The OK button has a null listener, so pressing it only dismisses the dialog.
	 */
	private void showAlert(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ok), null);
		builder.show();
	}

    /**
     * Opens grades in professor-course mode, keyed by the NC value, with the tabs flag set to
     * true.
     */
    private View.OnClickListener loadGrades = new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(getActivity(), GradesActivity.class);
        	HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.mooestroaiep.type", GradesConstants.TYPE.PROFESSOR_COURSE);
            bundle.put("com.melralor.mooestroaiep.key", course.getCourseNC());
            bundle.put("com.melralor.mooestroaiep.tabs", true);
            bundle.put("course", course);
            intent.putExtra("com.melralor.mooestroaiep.content", bundle);
            startActivity(intent);
        }
    };
    
    /**
     * Opens the announcements for this course, keyed by the LMS course id.
     */
    private View.OnClickListener loadAnnouncement = new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
        	HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.mooestroaiep.type", AnnouncementConstants.TYPE.COURSE);
            bundle.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
            bundle.put("course", course);
            intent.putExtra("com.melralor.mooestroaiep.content", bundle);
            startActivity(intent);
        }
    };

    /**
     * Opens the events for this course, keyed by the LMS course id.
     */
    private View.OnClickListener loadEvent = new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(getActivity(), EventActivity.class);
        	HashMap<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.COURSE);
            bundle.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
            bundle.put("course", course);
            intent.putExtra("com.melralor.mooestroaiep.content", bundle);
            startActivity(intent);
        }
    };

    /**
     * Unlike the other listeners, this puts the key, type and course straight on the intent, so
     * ScheduleActivity reads them as top-level extras; careerId is the literal "-".
     */
    private View.OnClickListener loadSchedule = new  View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ScheduleActivity.class);
            intent.putExtra("com.melralor.mooestroaiep.key",course.getCourseNC());
            intent.putExtra("com.melralor.mooestroaiep.type", ScheduleConstants.TYPE.COURSE);
      	    intent.putExtra("course", course);
            intent.putExtra("careerId","-");
            startActivity(intent);
        }
    };

    /**
     * Opens the attendance dashboard in professor mode, keyed by the LMS course id, with tabs
     * enabled.
     */
    private View.OnClickListener loadAttendance = new  View.OnClickListener(){
      @Override
      public void onClick(View v) {
          Intent intent = new Intent(getActivity(), AttendanceActivity.class);
          HashMap<String, Object> bundle = new HashMap<String, Object>();
          bundle.put("com.melralor.mooestroaiep.type", AttendanceConstants.TYPE.PROFESSOR_DASH);
          bundle.put("com.melralor.mooestroaiep.key", course.getCourseIdLMS());
          bundle.put("com.melralor.mooestroaiep.tabs", true);
          bundle.put("course", course);
          intent.putExtra("com.melralor.mooestroaiep.content", bundle);
          startActivity(intent);
      }
    };

	/**
	 * Builds the same map as the progress listener but opens ObservationRoomActivity.
	 */
	private View.OnClickListener loadClassroom = new  View.OnClickListener(){
		@Override
		public void onClick(View v) {
			SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
			HashMap<String, Object> bundle = new HashMap<String, Object>();
			bundle.put("com.melralor.mooestroaiep.key", course.getCourseNC());
			bundle.put("userNC", prefs.getString("userNC", null));
			bundle.put("roleId", prefs.getString("profile", null));
			bundle.put("max", "40");
			// Only the JSON lookups are guarded; course has already been dereferenced two
			// statements above.
			if(course != null) {
				try {
					bundle.put("courseId", course.getCourseData().getString("courseId"));
					bundle.put("sectionId", course.getCourseData().getString("section"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bundle.put("com.melralor.mooestroaiep.key", course.getCourseNC());
			bundle.put("course", course);

			Intent intent = new Intent(getActivity(), ObservationRoomActivity.class);
			intent.putExtra("com.melralor.mooestroaiep.content", bundle);
			startActivity(intent);
		}
	};

	// ICONS EVENTS
    private View.OnClickListener sendEmail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// "-" in the email view means there is no address, so the tap does nothing.
			if(mProfessorEmail.getText().toString().equals("-")) return;
			String to[] = { mProfessorEmail.getText().toString() };
			// ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps, and the
			// recipient goes in EXTRA_EMAIL as a one-element array.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL, to);
			try {
				startActivity(Intent.createChooser(intent, getString(R.string.course_detail_choose_email)));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
			}
		}
	};

      private View.OnClickListener loadTeachersNotice	 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The task is keyed by the course display code, the same code used below to look up a
          // cached notice.
          TeachersNoticeTask teachersNoticeTask = new TeachersNoticeTask(getActivity());
          teachersNoticeTask.setmProgressDialog(mProgressDialog);
          teachersNoticeTask.setKey(course.getCourseCodeDisplay());
          teachersNoticeTask.setCourse(course);
          SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
          HashMap<String,Object> bundle = new HashMap<String,Object>();
          bundle.put("profId", prefs.getString("userId", null));
          bundle.put("userNC", prefs.getString("userNC", null));
          bundle.put("roleId", prefs.getString("profile", null));
          bundle.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(prefs.getString("userData", null)));
          // With no stored token the request carries the literal "NOMOODLE"; the language is
          // always sent as "es".
          bundle.put("userToken", prefs.getString("userToken", "NOMOODLE"));
          bundle.put("lang", "es");
          if (course != null){
			// Missing any of the four course-data fields aborts before the request: a toast
			// reports it and the task never runs.
			try {
			  bundle.put("cryptedCourseId", course.getCourseData().getString("courseId"));
			  bundle.put("cryptedSectionId", course.getCourseData().getString("section"));
			  bundle.put("sedeId", course.getCourseData().getString("campus"));
			  bundle.put("courseType", course.getCourseData().getString("tipo_curso"));
			  } catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), getString(R.string.no_info), Toast.LENGTH_SHORT).show();
				return;
			  }
          }
          // With no cached notice for this course code the task is forced to refresh; otherwise it
          // is told not to force one.
          if (TeachersNoticeModel.getInstance().getTeachersNotice(course.getCourseCodeDisplay()) == null){
            teachersNoticeTask.setForceToRefresh(true);
          } else{
            teachersNoticeTask.setForceToRefresh(false);
          }
          // Starts the detail request, passing the action, the service name and the collected
          // parameters.
          teachersNoticeTask.executeTask(Action.GET_TEACHERS_NOTICE_DETAIL, "advertisementProfessorClientV4", bundle);
		}
      };
}
