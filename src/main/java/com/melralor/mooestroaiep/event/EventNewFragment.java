/*
 * Shows a form for creating an event with a title, a detail text and start and end dates and
 * times, then sends it through EventTask. onCreateView must run first. It builds the date formats,
 * the picker dialogs and the default values that the click and picker listeners later use. Each
 * value is kept twice: as a parse-ready string in dateStart, timeStart, dateEnd and timeEnd, and
 * as display text on the four TextViews. When the send menu item is chosen, sendEvent checks those
 * strings against the current time. It then merges them with user data from SharedPreferences and
 * any course passed in the arguments.
 */
package com.melralor.mooestroaiep.event;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EventNewFragment extends FragmentMelralor {

    private static final String TAG = EventNewFragment.class.getSimpleName();
    private static final String SCREEN_NAME = "EVENT NEW";
    /**
     * Static, so every new onCreateView replaces the instance for all holders of this field; it is
     * set up as an indeterminate, non-cancelable "sending" dialog.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * Static builder reused by showAlert; rebuilt on each onCreateView with the activity current
     * at that time.
     */
    public static AlertDialog.Builder alert;
    private View view;

    private EditText mEventTitle;
    private EditText mEventDetail;

    private TextView mDateStartButton;
    private TextView mTimeStartButton;

    private TextView mDateEndButton;
    private TextView mTimeEndButton;

    private DatePickerDialog mDateStart;
    private DatePickerDialog mDateEnd;
    private TimePickerDialog mTimeStart;
    private TimePickerDialog mTimeEnd;

    private EventConstants.TYPE type;

    private CourseVO courseSelected;


    private SimpleDateFormat formatDate;
    private SimpleDateFormat formatDateDisplay;
    private SimpleDateFormat formatTime;
    private SimpleDateFormat formatTimeDisplay;
    /**
     * Parse-ready copies of the user's choices: dates in a form readable by "MM-dd-yyyy" and times
     * in "HH:mm". sendEvent reads only these, never the TextView text.
     */
    private String dateStart;
    private String timeStart;
    private String dateEnd;
    private String timeEnd;


    /**
     * Each of the four click listeners only shows a dialog built in onCreateView, so a click
     * before that point has no dialog to show.
     */
    private View.OnClickListener getDateStart = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDateStart.show();
        }
    };

    private View.OnClickListener getTimeStart = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mTimeStart.show();
        }
    };



    private View.OnClickListener getDateEnd = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDateEnd.show();
        }
    };

    private View.OnClickListener getTimeEnd = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mTimeEnd.show();
        }
    };


    private DatePickerDialog.OnDateSetListener setDateStart = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months are zero-based; March arrives as 2 and is stored as "3-5-2024" for
            // March 5, 2024. The string is unpadded, but numeric "MM" and "dd" still parse single
            // digits when a dash follows.
            int month = monthOfYear + 1;
            dateStart = month + "-" + dayOfMonth + "-" + year;

            Date date = null;
            try {
                date = formatDate.parse(dateStart);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The display text uses the short "MMM d, yy" form, for example "Mar 5, 24" in an
            // English locale, while dateStart keeps the numeric form.
            mDateStartButton.setText(formatDateDisplay.format(date));
        }
    };

    private TimePickerDialog.OnTimeSetListener setTimeStart = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The raw string can be unpadded, like "9:5". Parsing and reformatting with "HH:mm"
            // stores it as "09:05", and the label shows "09:05 AM".
            timeStart = hourOfDay + ":" + minute;

            Date date = null;
            try {
                date = formatTime.parse(timeStart);
                timeStart = formatTime.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            mTimeStartButton.setText(formatTimeDisplay.format(date));
        }
    };


    private DatePickerDialog.OnDateSetListener setDateEnd = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Same zero-based month handling as the start-date listener, writing dateEnd instead.
            int month = monthOfYear + 1;
            dateEnd = month + "-" + dayOfMonth + "-" + year;

            Date date = null;
            try {
                date = formatDate.parse(dateEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mDateEndButton.setText(formatDateDisplay.format(date));
        }
    };

    private TimePickerDialog.OnTimeSetListener setTimeEnd = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Same normalization as the start time: "18:7" is stored as "18:07" and shown as
            // "06:07 PM".
            timeEnd = hourOfDay + ":" + minute;

            Date date = null;
            try {
                date = formatTime.parse(timeEnd);
                timeEnd = formatTime.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTimeEndButton.setText(formatTimeDisplay.format(date));
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The shared event menu is inflated and its new and add entries are removed for this
        // screen.
        inflater.inflate(R.menu.menu_event, menu);
        menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_add);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the inherited field already holds this screen's name
        // while the base class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.event_new_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));



        // The cast needs the host to be an AppCompatActivity with a support action bar.
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        actionBar.setTitle(R.string.event_new_title_text_view);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_events));
        actionBar.setSubtitle(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        String buttonOk = getString(R.string.ok);
        String message = getString(R.string.sending);

        TextView mEventCourseText = (TextView) view.findViewById(R.id.event_course_text_view);
        TextView mEventCodeText = (TextView) view.findViewById(R.id.event_code_text_view);
        mEventTitle = (EditText) view.findViewById(R.id.event_new_title_edit_text);
        mEventDetail = (EditText) view.findViewById(R.id.event_new_detail_edit_text);

        // Both arguments are optional. If the type key is absent, type stays null and sendEvent
        // chooses NEW_EVENT_COURSE. A course, when given, fills the two header labels and later
        // adds course fields in getParameters.
        Bundle extras = getArguments();
        if (extras != null) {
            type = (EventConstants.TYPE) extras.get("com.melralor.mooestroaiep.type");

            String parameterCourse = "course";
            if (extras.containsKey(parameterCourse)) {
                courseSelected = (CourseVO) getArguments().get(parameterCourse);
                mEventCourseText.setText(courseSelected.getCourseName());
                mEventCodeText.setText(courseSelected.getCourseCodeDisplay());
            }
        }

        // Defaults: start is now plus 10 minutes and end is now plus 20 minutes. For example,
        // at 14:55 they become 15:05 and 15:15.
        Date currentTime = new Date();
        Date currentTime2 = new Date();

        Calendar startDefault = Calendar.getInstance();
        Calendar endDefault = Calendar.getInstance();
        startDefault.setTime(currentTime);
        endDefault.setTime(currentTime2);

        int minutesAdicional = 10;
        startDefault.add(Calendar.MINUTE, minutesAdicional);
        endDefault.add(Calendar.MINUTE, minutesAdicional * 2);

        // These four formats are shared fields, so the listeners and sendEvent depend on this
        // method having run.
        formatDate = new SimpleDateFormat("MM-dd-yyyy");
        formatDateDisplay = new SimpleDateFormat("MMM d, yy");
        formatTime = new SimpleDateFormat("HH:mm");
        formatTimeDisplay = new SimpleDateFormat("hh:mm a");

        Date date = null;
        Date date2 = null;
        try {
            // Builds an "H:m" string from the calendar fields and parses it. The result is a
            // time-only Date that keeps just the hour and minute.
            date = new SimpleDateFormat("HH:mm").parse(startDefault.get(Calendar.HOUR_OF_DAY) + ":" + startDefault.get(Calendar.MINUTE));
            date2 = new SimpleDateFormat("HH:mm").parse(endDefault.get(Calendar.HOUR_OF_DAY) + ":" + endDefault.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The date strings use the dates of the +10 and +20 minute defaults, and the time strings
        // get the padded +10 and +20 minute values, such as "15:05" and "15:15".
        dateStart = formatDate.format(startDefault.getTime());
        dateEnd = formatDate.format(endDefault.getTime());
        timeStart = formatTime.format(date);
        timeEnd = formatTime.format(date2);


        // Both date pickers open on the start default's day. The time pickers open in 12-hour mode
        // because the last argument is false.
        mDateStart = new DatePickerDialog(getActivity(), setDateStart, startDefault.get(Calendar.YEAR), startDefault.get(Calendar.MONTH), startDefault.get(Calendar.DAY_OF_MONTH));
        mDateEnd = new DatePickerDialog(getActivity(), setDateEnd, startDefault.get(Calendar.YEAR), startDefault.get(Calendar.MONTH), startDefault.get(Calendar.DAY_OF_MONTH));
        mTimeStart = new TimePickerDialog(getActivity(), setTimeStart, startDefault.get(Calendar.HOUR_OF_DAY), startDefault.get(Calendar.MINUTE), false);
        mTimeEnd = new TimePickerDialog(getActivity(), setTimeEnd, endDefault.get(Calendar.HOUR_OF_DAY), endDefault.get(Calendar.MINUTE), false);

        mDateStartButton = (TextView) view.findViewById(R.id.event_date_start);
        mDateStartButton.setOnClickListener(getDateStart);

        mTimeStartButton = (TextView) view.findViewById(R.id.event_time_start);
        mTimeStartButton.setOnClickListener(getTimeStart);

        mDateEndButton = (TextView) view.findViewById(R.id.event_date_end);
        mDateEndButton.setOnClickListener(getDateEnd);

        mTimeEndButton = (TextView) view.findViewById(R.id.event_time_end);
        mTimeEndButton.setOnClickListener(getTimeEnd);


        // Initial labels repeat the defaults in display form; each date label comes from its own
        // default calendar.
        mDateStartButton.setText(formatDateDisplay.format(startDefault.getTime()));

        mDateEndButton.setText(formatDateDisplay.format(endDefault.getTime()));

        mTimeStartButton.setText(formatTimeDisplay.format(startDefault.getTime()));

        mTimeEndButton.setText(formatTimeDisplay.format(endDefault.getTime()));

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // The OK button has no listener, so it only dismisses. Cancelable false keeps back presses
        // from closing the dialog.
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(buttonOk, null);
        alert.setCancelable(false);

        // Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Hides the soft keyboard using the fragment root's window token before validating, so any
        // alert is not covered. The item is reported as handled whatever the validation result.
        if (id == R.id.menu_event_send) {

            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            sendEvent();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void sendEvent() {

        // Only the title is trimmed. A detail made only of spaces still counts as non-empty.
        String title = mEventTitle.getText().toString().trim();
        String detail = mEventDetail.getText().toString();
        if (title.length() > 0) {
            if (detail.length() > 0) {

                // Joined for the "MM-dd-yyyy HH:mm" parse below, for example "3-5-2024 15:05".
                String startDateTime = dateStart + " " + timeStart;
                String endDateTime = dateEnd + " " + timeEnd;
                Date currentTime = new Date();

                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                SimpleDateFormat dateHourFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                Date startTime = null;
                Date endTime = null;
                Date currentTimeParsed = null;
                Date currentDateParsed = null;
                Date startDateParsed = null;
                Date endDateParsed = null;

                // Times parsed with "HH:mm" all land on the same base day, so comparing them
                // compares clock time only. The current time is formatted and parsed again to drop
                // its date and seconds. The current date goes through the same round trip so it
                // becomes midnight and can equal a parsed start date.
                try {
                    startTime = timeFormat.parse(timeStart);
                    endTime = timeFormat.parse(timeEnd);
                    currentTimeParsed = timeFormat.parse(timeFormat.format(currentTime));

                    currentDateParsed = dateFormat.parse(dateFormat.format(currentTime));
                    startDateParsed = dateFormat.parse(dateStart);
                    endDateParsed = dateFormat.parse(dateEnd);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date startDate = null;
                Date endDate = null;

                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                    startDate = simpleDateFormat.parse(startDateTime);
                    endDate = simpleDateFormat.parse(endDateTime);
                } catch (ParseException e) {
                    Log.e(TAG, "Cannot parse the date");
                    e.printStackTrace();
                }

                // Checks run in order and the first match wins. Start earlier than now on today's
                // date, or end earlier than start on the same date, compares clock times only.
                // Then full timestamps are compared: now after start, then end before start. An
                // end equal to the start passes. For example, at 15:00:30 with start 15:00 today,
                // the first check passes because the minutes are equal, but the third fails
                // because the seconds count.
                if (startTime.before(currentTimeParsed) && (startTime != null && currentTimeParsed != null) && startDateParsed.equals(currentDateParsed)) {
                    showAlert(getString(R.string.event_error_time_start));
                } else if (endTime.before(startTime) && (endTime != null && startTime != null) && endDateParsed.equals(startDateParsed)) {
                    showAlert(getString(R.string.event_error_time_less));
                } else if (currentTime.compareTo(startDate) > 0) {
                    showAlert(getString(R.string.event_error_date_start));
                } else if (endDate.compareTo(startDate) < 0) {
                    showAlert(getString(R.string.event_error_date_less));
                } else {
                    // Request fields are the shared user and course fields plus the event. Dates
                    // are reformatted from "3-5-2024 15:05" to "05/03/2024 15:05", and the pattern
                    // is sent along as dateFormat.
                    HashMap<String, Object> parameters = getParameters();
                    parameters.put("title", title);
                    parameters.put("content", detail);
                    parameters.put("startDate", dateHourFormat.format(startDate));
                    parameters.put("endDate", dateHourFormat.format(endDate));
                    parameters.put("dateFormat", "dd/MM/yyyy HH:mm");

                    // The task gets this fragment. Only the action differs between the course and
                    // dashboard paths; the service name is the same.
                    EventTask eventTask = new EventTask(getActivity());
                    eventTask.setFragment(this);
                    if (type == null) {
                        eventTask.executeTask(Action.NEW_EVENT_COURSE, "eventBBNewEventClientV5", parameters);
                    } else {
                        eventTask.executeTask(Action.NEW_EVENT_DASH, "eventBBNewEventClientV5", parameters);
                    }
                }

            } else {
                showAlert(getString(R.string.event_error_empty_detail));
            }
        } else {
            showAlert(getString(R.string.event_error_empty_title));
        }

    }

    /**
     * Reads session values from the SharedPreferences file named after the package. userId falls
     * back to an empty string, while the other keys fall back to null, which HashMap stores as a
     * value. lang is always "es". Course fields are added only when a course argument was given.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        String nameSharedPreferences = getActivity().getPackageName();
        SharedPreferences preferences = getActivity().getSharedPreferences(nameSharedPreferences, Context.MODE_PRIVATE);

        String userId = preferences.getString("userId", "");
        String userNameCanonical = preferences.getString("userNC", null);
        String roleId = preferences.getString("profile", null);
        String userToken = preferences.getString("userToken", null);
        String lang = "es";
        MelralorStrtoJSONObj.getInstance();
        String userDataStr = preferences.getString("userData", null);

        parameters.put("userId", userId);
        parameters.put("userNC", userNameCanonical);
        parameters.put("roleId", roleId);
        parameters.put("userToken", userToken);
        parameters.put("lang", lang);
        parameters.put("userData", MelralorStrtoJSONObj.getBBuserData(userDataStr));

        if (courseSelected != null) {
            parameters.put("source", courseSelected.getTypeId());
            parameters.put("courseNC", courseSelected.getCourseNC());
            parameters.put("courseName", courseSelected.getCourseName());
            parameters.put("courseIdLMS", courseSelected.getCourseIdLMS());
            parameters.put("courseData", courseSelected.getCourseData());
        }

        return parameters;
    }

    /**
     * Each call replaces the message on the shared builder and builds and shows a new dialog, so
     * earlier alerts are not reused.
     */
    public void showAlert(String message) {
        alert.setMessage(message);
        alert.show();
    }


}
