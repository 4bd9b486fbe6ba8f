/*
 * Runs a five-step appointment picker covering type of professional, professional, reason, date
 * and time. Current choices are read from the ScheduleSelectedModel singleton under
 * "KEY_MASTER_SELECTED_DATA", and only the first entry of that list is used. manageOnClickListener
 * uses that entry to decide which search icons are tappable and highlighted, then calls
 * updateSelectedTextFiled to write the chosen names into the text rows. Tapping an enabled icon
 * swaps in a ScheduleSearchListFragment for that step; the date icon instead starts a
 * ScheduleTask, which receives this fragment as its call instance. Submit opens
 * ScheduleConfirmationSummary only when all five values are present.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.CustomCalendarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The OnClickListener role serves the five search icons, and the submit button has its own
 * listener. The ScheduleCalInterface role lets this fragment be handed to ScheduleTask through
 * setCallInstance, with setUpdate re-applying the step state.
 */
public class ScheduleSearchFragment extends FragmentMelralor implements View.OnClickListener, ScheduleCalInterface {

    /**
     * Used as the inherited screenName and as the back-stack entry name for every transaction this
     * fragment commits.
     */
    public static final String SCREEN_NAME = "Schedule With Professor Dashboard";
    private ActionBar mActionBar;
    private ImageView typeOfProfessionalSearchImageView;
    private ImageView professionalSearchImageView;
    private ImageView reasonSearchImageView;
    private ImageView dateImageView;
    private ImageView timeImageView;
    private TextView typeOfProfessionalSelectedTextView;
    private TextView professionalSelectedTextView;
    private TextView reasonSelectedTextView;
    private TextView dateSelectedTextView;
    private TextView timeSelectedTextView;
    private Button submitButton;
    private ProgressDialog mProgressDialog;

    /**
     * Prefix taken from the arguments, with each step appending its own suffix such as
     * "_KEY_TYPE_OF_PROFESSIONAL". If the arguments lack it, the field stays null, and Java string
     * concatenation then yields "null_KEY_...".
     */
    private String key;
    /**
     * Cached selection list, re-read on each icon click and in updateSelectedTextFiled. The submit
     * listener reads it without re-fetching, so it reflects the last refresh. Only index 0 is ever
     * read.
     */
    private List<ScheduleSelectedVO> mItem = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.schedule_search_style1,
                container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // Arguments carry a serializable HashMap under "com.melralor.mooestroaiep.content", in
        // which the key entry is optional.
        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap<String, Object> data = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");
            if (data.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) data.get("com.melralor.mooestroaiep.key");
            }
        }

        // The cast requires the host activity to be an AppCompatActivity, because the action bar
        // belongs to that activity.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.schedule_with_professor_dash_title);
        mActionBar.setSubtitle(null);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.action_image_schedule_with_professor));

        typeOfProfessionalSearchImageView = view.findViewById(R.id.typeOfProfessionalSearchImageView);
        professionalSearchImageView = view.findViewById(R.id.professionalSearchImageView);
        reasonSearchImageView = view.findViewById(R.id.reasonSearchImageView);
        dateImageView = view.findViewById(R.id.dateImageView);
        timeImageView = view.findViewById(R.id.timeImageView);

        typeOfProfessionalSelectedTextView = view.findViewById(R.id.typeOfProfessionalSelectedTextView);
        professionalSelectedTextView = view.findViewById(R.id.professionalSelectedTextView);
        reasonSelectedTextView = view.findViewById(R.id.reasonSelectedTextView);
        dateSelectedTextView = view.findViewById(R.id.dateSelectedTextView);
        timeSelectedTextView = view.findViewById(R.id.timeSelectedTextView);

        submitButton = view.findViewById(R.id.submitButton);

        // Must run after every findViewById above. It dereferences all five icons, and through
        // updateSelectedTextFiled all five text views and the submit button.
        manageOnClickListener();

        submitButton.setOnClickListener(submit);
        // The press-feedback touch listener is installed only above GINGERBREAD_MR1 (API 10),
        // since View.setAlpha arrived in API 11.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            submitButton.setOnTouchListener(onTouch);
        }
        String message = getString(R.string.loading);
        // The dialog is built but not shown here. It is handed to ScheduleTask in executeTask, and
        // it is indeterminate and cannot be dismissed by the user.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is an inherited field that receives this screen's constant.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any subtitle set on the activity-wide action bar while this screen was hidden
        // behind another fragment.
        mActionBar.setSubtitle(null);
    }

    @Override
    public void onClick(View v) {
        // Re-reads the shared selection so the guards below test current state rather than what
        // was loaded at view creation.
        mItem = ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA");
        Bundle bundle = new Bundle();

        FragmentManager manager = getFragmentManager();
        FragmentTransaction fragTransaction = manager.beginTransaction();

        // Each list step passes a key suffix and a type to ScheduleSearchListFragment. Each later
        // step also checks that the preceding value is set, so it cannot open out of order even if
        // its listener is attached.
        switch (v.getId()) {
            case R.id.typeOfProfessionalSearchImageView:
                bundle.putString("com.melralor.mooestroaiep.key", key + "_KEY_TYPE_OF_PROFESSIONAL");
                bundle.putString("com.melralor.mooestroaiep.type", "KEY_TYPE_OF_PROFESSIONAL");
                ScheduleSearchListFragment scheduleSearchListFragmentS2 = new ScheduleSearchListFragment();
                scheduleSearchListFragmentS2.setArguments(bundle);
                // Adding to the back stack under SCREEN_NAME lets Back return here.
                // executePendingTransactions then performs the replace immediately instead of on a
                // later frame.
                fragTransaction.addToBackStack(SCREEN_NAME);
                fragTransaction.replace(R.id.main_container, scheduleSearchListFragmentS2);
                fragTransaction.commit();
                manager.executePendingTransactions();
                break;
            case R.id.professionalSearchImageView:
                // The professional list opens only once a type of professional is chosen.
                if (mItem.size() > 0 && mItem.get(0).getTypeOfProfessional() != null) {
                    bundle.putString("com.melralor.mooestroaiep.key", key + "_KEY_PROFESSIONAL");
                    bundle.putString("com.melralor.mooestroaiep.type", "KEY_PROFESSIONAL");
                    ScheduleSearchListFragment scheduleSearchListFragment = new ScheduleSearchListFragment();
                    scheduleSearchListFragment.setArguments(bundle);
                    fragTransaction.addToBackStack(SCREEN_NAME);
                    fragTransaction.replace(R.id.main_container, scheduleSearchListFragment);
                    fragTransaction.commit();
                    manager.executePendingTransactions();
                }
                break;
            case R.id.reasonSearchImageView:
                // The reason list requires a chosen professional. It sends the same
                // "_KEY_PROFESSIONAL" suffix as the professional step, and only the type value
                // "KEY_PURPOSE" differs.
                if (mItem.size() > 0 && mItem.get(0).getProfessional() != null) {
                    bundle.putString("com.melralor.mooestroaiep.key", key + "_KEY_PROFESSIONAL");
                    bundle.putString("com.melralor.mooestroaiep.type", "KEY_PURPOSE");
                    ScheduleSearchListFragment scheduleSearchListFragmentS3 = new ScheduleSearchListFragment();
                    scheduleSearchListFragmentS3.setArguments(bundle);
                    fragTransaction.addToBackStack(SCREEN_NAME);
                    fragTransaction.replace(R.id.main_container, scheduleSearchListFragmentS3);
                    fragTransaction.commit();
                    manager.executePendingTransactions();
                }
                break;
            case R.id.dateImageView:
                // The date step opens no list. The static CustomCalendarView.key is set first
                // because executeTask reads it back for ScheduleTask.setKey. This case has no
                // guard; its listener is attached only once a purpose exists.
                CustomCalendarView.key = key + "_KEY_SCHEDULE_DATE";
                executeTask(false);
                break;
            case R.id.timeImageView:
                // A schedule date of 0 means no date has been picked, so the time list stays
                // closed until one is set.
                if (mItem.size() > 0 && mItem.get(0).getScheduleDate() != 0) {
                    bundle.putString("com.melralor.mooestroaiep.key", key + "_KEY_SCHEDULE_TIME");
                    bundle.putString("com.melralor.mooestroaiep.type", "KEY_SCHEDULE_TIME");
                    ScheduleSearchListFragment scheduleSearchListFragmentS4 = new ScheduleSearchListFragment();
                    scheduleSearchListFragmentS4.setArguments(bundle);
                    fragTransaction.addToBackStack(SCREEN_NAME);
                    fragTransaction.replace(R.id.main_container, scheduleSearchListFragmentS4);
                    fragTransaction.commit();
                    manager.executePendingTransactions();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Dims the pressed view to half opacity and restores it on release or cancel. Returning false
     * leaves the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha((float) 0.5);

            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha((float) 1);

            }
            return false;
        }
    };
    /**
     * Proceeds only when all five fields are filled: three objects non-null, a non-zero date and a
     * non-null time. Otherwise the tap does nothing. Only the bare key is passed on, without a
     * step suffix.
     */
    private View.OnClickListener submit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mItem.size() > 0 && mItem.get(0).getTypeOfProfessional() != null
                    && mItem.get(0).getProfessional() != null
                    && mItem.get(0).getPurpose() != null
                    && mItem.get(0).getScheduleDate() != 0
                    && mItem.get(0).getScheduleTime() != null) {

                Bundle bundle = new Bundle();
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragTransaction = manager
                        .beginTransaction();
                bundle.putString("com.melralor.mooestroaiep.key", key);
                ScheduleConfirmationSummary scheduleSummary = new ScheduleConfirmationSummary();
                scheduleSummary.setArguments(bundle);
                fragTransaction.addToBackStack(SCREEN_NAME);
                fragTransaction.replace(R.id.main_container, scheduleSummary);
                fragTransaction.commit();
                manager.executePendingTransactions();

            }

        }
    };

    /**
     * The five checks are separate ifs, not else-ifs, so each later satisfied check overwrites
     * listeners and backgrounds. The final state follows the last field found set. Example: with
     * type and professional set but no purpose, the second block decides, so three icons are
     * tappable and date and time stay disabled.
     */
    private void manageOnClickListener() {
        List<ScheduleSelectedVO> list = ScheduleSelectedModel
                .getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA");
        if (list.size() > 0) {
            // This local shadows the field mItem and replaces the new instance with the list's
            // first entry. The field itself is refreshed by updateSelectedTextFiled.
            ScheduleSelectedVO mItem = new ScheduleSelectedVO();
            mItem = list.get(0);

            if (mItem.getTypeOfProfessional() != null) {
                typeOfProfessionalSearchImageView.setOnClickListener(this);
                professionalSearchImageView.setOnClickListener(this);
                reasonSearchImageView.setOnClickListener(null);
                dateImageView.setOnClickListener(null);
                timeImageView.setOnClickListener(null);

                typeOfProfessionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                professionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                reasonSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_unselected));
                dateImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_unselected));
                timeImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_unselected));
            }

            if (mItem.getProfessional() != null) {
                typeOfProfessionalSearchImageView.setOnClickListener(this);
                professionalSearchImageView.setOnClickListener(this);
                reasonSearchImageView.setOnClickListener(this);
                dateImageView.setOnClickListener(null);
                timeImageView.setOnClickListener(null);

                typeOfProfessionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                professionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                reasonSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                dateImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_unselected));
                timeImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_unselected));
            }

            if (mItem.getPurpose() != null) {
                typeOfProfessionalSearchImageView.setOnClickListener(this);
                professionalSearchImageView.setOnClickListener(this);
                reasonSearchImageView.setOnClickListener(this);
                dateImageView.setOnClickListener(this);
                timeImageView.setOnClickListener(null);

                typeOfProfessionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                professionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                reasonSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                dateImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                timeImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_unselected));
            }

            // Once a date exists, the time icon also becomes tappable, because the time step
            // depends only on the date.
            if (mItem.getScheduleDate() != 0) {
                typeOfProfessionalSearchImageView.setOnClickListener(this);
                professionalSearchImageView.setOnClickListener(this);
                reasonSearchImageView.setOnClickListener(this);
                dateImageView.setOnClickListener(this);
                timeImageView.setOnClickListener(this);

                typeOfProfessionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                professionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                reasonSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                dateImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                timeImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
            }

            // A chosen time leaves the same state as the date block, with every icon enabled and
            // highlighted.
            if (mItem.getScheduleTime() != null) {
                typeOfProfessionalSearchImageView.setOnClickListener(this);
                professionalSearchImageView.setOnClickListener(this);
                reasonSearchImageView.setOnClickListener(this);
                dateImageView.setOnClickListener(this);
                timeImageView.setOnClickListener(this);

                typeOfProfessionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                professionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                reasonSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                dateImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
                timeImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
            }
        } else {
            // With no saved selection, only the first step is reachable.
            typeOfProfessionalSearchImageView.setOnClickListener(this);
            professionalSearchImageView.setOnClickListener(null);
            reasonSearchImageView.setOnClickListener(null);
            dateImageView.setOnClickListener(null);
            timeImageView.setOnClickListener(null);

            typeOfProfessionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_selected));
            professionalSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_unselected));
            reasonSearchImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_unselected));
            dateImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_unselected));
            timeImageView.setBackground(getResources().getDrawable(R.drawable.search_icon_unselected));
        }
        // Text rows are refreshed after the icon state so both reflect the same model snapshot.
        updateSelectedTextFiled();
    }

    /**
     * For each field, this shows its name in black when set, or clears the text and shows a grey
     * hint. Every branch also sets the submit background, and the time check runs last, so only it
     * decides the final colour. Example: with everything but time set, the button ends up in the
     * unselected colour. The colour tracks time alone, while the submit listener still checks all
     * five fields.
     */
    public void updateSelectedTextFiled() {
        mItem = ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA");
        if (mItem.size() > 0) {
            if (mItem.get(0).getTypeOfProfessional() != null) {
                typeOfProfessionalSelectedTextView.setTextColor(Color.BLACK);
                typeOfProfessionalSelectedTextView.setText(mItem.get(0).getTypeOfProfessional().getName());
                submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.schedule_dash_un_selected_button));
            } else {
                typeOfProfessionalSelectedTextView.setText("");
                typeOfProfessionalSelectedTextView.setHintTextColor(Color.parseColor("#BCB7B7"));
                typeOfProfessionalSelectedTextView.setHint(getString(R.string.schedule_with_professor_tipo_de_description));
                submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.schedule_dash_un_selected_button));
            }
            if (mItem.get(0).getProfessional() != null) {
                professionalSelectedTextView.setTextColor(Color.BLACK);
                professionalSelectedTextView.setText(mItem.get(0).getProfessional().getName());
                submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.schedule_dash_un_selected_button));
            } else {
                professionalSelectedTextView.setText("");
                professionalSelectedTextView.setHintTextColor(Color.parseColor("#BCB7B7"));
                professionalSelectedTextView.setHint(getString(R.string.schedule_with_professor_profesional_description));
                submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.schedule_dash_un_selected_button));
            }
            if (mItem.get(0).getPurpose() != null) {
                reasonSelectedTextView.setTextColor(Color.BLACK);
                reasonSelectedTextView.setText(mItem.get(0).getPurpose().getName());
                submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.schedule_dash_un_selected_button));
            } else {
                reasonSelectedTextView.setText("");
                reasonSelectedTextView.setHintTextColor(Color.parseColor("#BCB7B7"));
                reasonSelectedTextView.setHint(getString(R.string.schedule_with_professor_motivo_description));
                submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.schedule_dash_un_selected_button));
            }
            // The stored date is in milliseconds and is shown as day/month/year through
            // convertDate.
            if (mItem.get(0).getScheduleDate() != 0) {
                dateSelectedTextView.setTextColor(Color.BLACK);
                dateSelectedTextView.setText(ScheduleSearchFragment.convertDate(
                        mItem.get(0).getScheduleDate(), "dd/MM/yyyy"));
                submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.schedule_dash_un_selected_button));
            } else {
                dateSelectedTextView.setText("");
                dateSelectedTextView.setHintTextColor(Color.parseColor("#BCB7B7"));
                dateSelectedTextView.setHint(getString(R.string.schedule_with_professor_fecha_description));
                submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.schedule_dash_un_selected_button));
            }
            if (mItem.get(0).getScheduleTime() != null) {
                timeSelectedTextView.setTextColor(Color.BLACK);
                timeSelectedTextView.setText(mItem.get(0).getScheduleTime().getName());
                submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.action_bar_schedule_with_professor));
            } else {
                timeSelectedTextView.setText("");
                timeSelectedTextView.setHintTextColor(Color.parseColor("#BCB7B7"));
                timeSelectedTextView.setHint(getString(R.string.schedule_with_professor_hora_description));
                submitButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.schedule_dash_un_selected_button));
            }
        } else {
            // With an empty list the views keep whatever they showed before, and only a debug line
            // is logged.
            Log.d("", "No Data save yet");
        }
    }

    /**
     * Callback for ScheduleCalInterface that rebuilds icon state and text from the model, so a
     * date stored elsewhere appears here.
     */
    @Override
    public void setUpdate() {
        manageOnClickListener();

    }

    /**
     * Formats a millisecond timestamp with android.text.format.DateFormat in the device's default
     * time zone. Example: with a UTC default zone, 0 and "dd/MM/yyyy" give "01/01/1970".
     */
    public static String convertDate(long dateInMilliseconds, String dateFormat) {
        return DateFormat.format(dateFormat, dateInMilliseconds).toString();
    }

    /**
     * Called with false from the date click. The key comes from the static CustomCalendarView.key
     * set just before, and the loading dialog built in onCreateView is handed over. The request
     * uses Action.GET_DATE, the name "agendaGetProfessionalDatesListClient" and the map from
     * getParameter.
     */
    private void executeTask(boolean forceRefresh) {
        ScheduleTask mTask = new ScheduleTask(getActivity());
        mTask.setForceRefresh(forceRefresh);
        mTask.setKey(CustomCalendarView.key);
        mTask.setCallInstance(this);
        mTask.setProgressBar(mProgressDialog);
        mTask.executeTask(Action.GET_DATE,
                "agendaGetProfessionalDatesListClient", getParameter());
    }

    /**
     * Requires at least one saved entry whose professional is non-null, because index 0 and its
     * professional are dereferenced directly.
     */
    private HashMap<String, Object> getParameter() {
        List<ScheduleSelectedVO> mItem = ScheduleSelectedModel
                .getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA");
        HashMap<String, Object> connectionParam = new HashMap<>();
        // Session id is read from the private preferences file named after the package, and is
        // empty when no value was saved.
        connectionParam
                .put("sessionId",
                        getActivity()
                                .getSharedPreferences(
                                        getActivity().getPackageName(),
                                        Context.MODE_PRIVATE).getString(
                                        "sessionId", ""));
        // The selected professional's id is sent as "rutProfessor".
        connectionParam.put("rutProfessor", mItem.get(0).getProfessional().getId());
        // Sends today's device date as four-digit year, month and day, not the chosen schedule
        // date, which may still be unset at this point.
        connectionParam
                .put("date", DateFormat.format("yyyy-MM-dd", new Date().getTime()));

        return connectionParam;
    }

}
