/*
 * Asks the user to confirm either booking a new appointment or cancelling an existing one, then
 * starts a ScheduleTask for that request. The constructor used decides which fields are filled,
 * and the action passed in decides the path: Action.MI_AGENDA_CURRENT means cancel, and any other
 * action means book. onCreate builds the view and a progress dialog. A tap on confirm hands that
 * progress dialog and a parameter map from getParameter to the task, and either button dismisses
 * the dialog.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleMiAgendaVO;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedVO;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;
import java.util.List;

public class ScheduleConfirmationDialog extends Dialog implements View.OnClickListener{

    // GUI objects
    private TextView titleTextView;
    private TextView messageTextView;
    private Button confirmButton;
    private Button cancelButton;

    private ProgressDialog mProgressDialog;

    // Non-GUI objects
    private Context context;
    private String title;
    private String message;
    private String agendaId;
    private Action action;
    private String mobile;
    private String email;
    private String observation;
    private ScheduleMiAgendaVO item;
    private ScheduleSelectedVO scheduleSelectedVO;

    /**
     * Booking constructor; it leaves agendaId and item null, since the booking path reads neither.
     */
    public ScheduleConfirmationDialog(Context context, String mobile, String email, String observation, String message, String title, Action action, ScheduleSelectedVO scheduleSelectedVO) {

        super(context);

        this.context = context;
        this.title = title;
        this.message = message;
        this.action = action;
        this.mobile = mobile;
        this.email = email;
        this.observation = observation;
        this.scheduleSelectedVO = scheduleSelectedVO;

    }

    /**
     * Cancelling constructor; it leaves mobile, email, observation and scheduleSelectedVO null,
     * since the cancel path reads none of them.
     */
    public ScheduleConfirmationDialog(Context context, String message, String title, Action action, String agendaId, ScheduleMiAgendaVO item) {

        super(context);

        this.context = context;
        this.title = title;
        this.message = message;
        this.agendaId = agendaId;
        this.action = action;
        this.item = item;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close the dialog, so only its buttons do.
        this.setCancelable(false);

        setContentView(R.layout.schedule_confirmation_dialog);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Get references of GUI objects
        titleTextView   = (TextView) findViewById(R.id.titleTextView);
        messageTextView     = (TextView) findViewById(R.id.messageTextView);
        confirmButton      = (Button) findViewById(R.id.confirmButton);
        cancelButton       = (Button) findViewById(R.id.cancelButton);

        // Set data in GUI objects
        titleTextView.setText(title);
        messageTextView.setText(message);

        // Set listeners
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        String loadingMessage = context.getString(R.string.loading);

        // Built here with the dialog's context and handed to each task; the user cannot cancel it.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(loadingMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

    }

    public void onClick(View view) {

        final int id = view.getId();

        // Both buttons end in dismiss. Confirm starts the task before that, with its own progress
        // dialog, which is a separate window.
        if (id == R.id.cancelButton) {

            // Close current dialog
            dismiss();

        } else if (id == R.id.confirmButton) {

            // Start task execution
            executeTask(true);

        }
        // Close current dialog
        dismiss();

    }

    private void executeTask(boolean forceRefresh) {

        ScheduleTask scheduleTask = new ScheduleTask(context);
        scheduleTask.setForceRefresh(forceRefresh);
        scheduleTask.setProgressBar(mProgressDialog);

        // action must not be null, because equals is called on it. The Action value and the
        // endpoint name sent to the task differ for each path.
        if(action.equals(Action.MI_AGENDA_CURRENT)){
            scheduleTask.setScheduleMiAgendaVO(item);
            scheduleTask.executeTask(Action.CANCEL_AGENDA, "agendaCancelAgendaClient", getParameter());
        } else{
            scheduleTask.setScheduleSelectedVO(scheduleSelectedVO);
            scheduleTask.executeTask(Action.SUMMARY, "agendaAddAgendaClient", getParameter());
        }

    }

    /**
     * Builds the request parameters for the chosen path. Both paths send sessionId from the app's
     * private SharedPreferences named after the package, which defaults to an empty string.
     */
    private HashMap<String, Object> getParameter() {

        HashMap<String, Object> control = new HashMap();
        List<ScheduleSelectedVO> vo;

        SharedPreferences userData = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        if(action.equals(Action.MI_AGENDA_CURRENT)) {
            control.put("sessionId", userData.getString("sessionId", ""));
            control.put("agendaId", this.agendaId);
        } else {
            // Booking reads entry 0 of the selection that ScheduleAdapter builds. The list must
            // not be empty, and that entry must hold a professional, date, type, time and purpose.
            vo = ScheduleSelectedModel.getInstance().getScheduleWithProfessorToSendList("KEY_MASTER_SELECTED_DATA");
            control.put("sessionId", userData.getString("sessionId", ""));
            control.put("rutStudent", userData.getString("rut", ""));
            control.put("rutProfessor", vo.get(0).getProfessional().getId());
            // The booking date is sent as a four-digit year, month and day separated by hyphens,
            // unlike the day-first form shown on screen.
            control.put("date", convertDate(vo.get(0).getScheduleDate(),"yyyy-MM-dd"));
            control.put("professionalTypeId", vo.get(0).getTypeOfProfessional().getId());
            control.put("seat", "");
            control.put("time", vo.get(0).getScheduleTime().getName());
            // A missing name is sent as a hyphen rather than an empty string; seat is always sent
            // empty.
            control.put("studentName", userData.getString("name", "-"));
            control.put("phone", mobile);
            control.put("mail", email);
            control.put("observations", observation);
            control.put("reason", vo.get(0).getPurpose().getId());
        }

        return control;

    }

    /**
     * Formats epoch milliseconds with Android DateFormat pattern letters in the device's default
     * time zone.
     */
    public static String convertDate(final long date, String formatter) {
        return DateFormat.format(formatter, date/*milliseconds*/).toString();
    }

}
