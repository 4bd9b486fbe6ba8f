/*
 * Shows the confirmation screen after a new appointment is booked. onCreateView styles the action
 * bar and reads the chosen professional type, professional, date and time from the
 * ScheduleSelectedVO in MelralorApp.getHowtologinvo(). It formats the date with convertDate and
 * renders a Spanish HTML message in a WebView. The Done button finishes the current activity and
 * starts a new ScheduleActivity with dashboard extras. The WebView follows the fragment's pause
 * and resume.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.event.EventConstants;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedVO;

import java.util.HashMap;

public class ScheduleAckFragment extends FragmentMelralor {



    private final static String SCREEN_NAME = "RESET PASSWORD ACK";
    // GUI objects
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView confirmationMessageTextView;
    private Button doneButton;
    private ActionBar mActionBar;
    WebView confirmationMessageWebView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set layout template
        View view = inflater.inflate(R.layout.schedule_ack_view_normal_p_style1, container, false);

        // Initialize action bar
        mActionBar = (((AppCompatActivity)getActivity()).getSupportActionBar());
        mActionBar.show();
        mActionBar.setTitle(R.string.schedule_with_professor_dash_title);
        mActionBar.setSubtitle(null);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_schedule_with_professor));

        // Get references of GUI objects
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        subtitleTextView = (TextView) view.findViewById(R.id.subtitleTextView);
        doneButton = (Button) view.findViewById(R.id.doneButton);
        confirmationMessageWebView = (WebView) view.findViewById(R.id.confirmationMessageWebView);

       // Every selection read below must be present, because calling getName on a null type,
       // professional or time throws NullPointerException.
       ScheduleSelectedVO vo= MelralorApp.getHowtologinvo().getScheduleSelectedVO();

        // Set data in GUI objects
        titleTextView.setText("Agendar Atención");
        subtitleTextView.setText("Confirmación Atención");



        String type= vo.getTypeOfProfessional().getName();
        String professional= vo.getProfessional().getName();

        // The date is held as epoch milliseconds. convertDate renders it as a two-digit day, a
        // two-digit month and a four-digit year, separated by slashes.
        long dateSelected=vo.getScheduleDate();
        String date=ScheduleAckFragment.convertDate(dateSelected,"dd/MM/yyyy");

        String time= vo.getScheduleTime().getName();

        // Set listeners
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go back to menu
                getActivity().finish();
                // finish only schedules the activity's end, so getActivity still returns it here
                // and can serve as the Intent's context.
                Intent intent = new Intent(getActivity(), ScheduleActivity.class);

                // Send data, screen type, and dashboard type
                HashMap content = new HashMap();
                content.put("com.melralor.mooestroaiep.type", EventConstants.TYPE.DASH);
                content.put("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                intent.putExtra("com.melralor.mooestroaiep.content", content);

                startActivity(intent);


            }
        });

        String confirmationMessage = "<html><body>" + "Se ha agendado una atención con <b>" + type+" "+ professional+" " +
                "</b>el día <b>"+date+" "+
                "</b>en el siguiente horario: <b>"+time+" "+
                "</b><br></br>Hemos enviado un mensaje a tu correo electrónico señalando los detalles de la atención."+
                "</body></html>";
        confirmationMessageWebView.loadDataWithBaseURL(null, confirmationMessage, "text/html", "UTF-8", null);



        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set screen name
        screenName = SCREEN_NAME;

        // screenName is set before super.onCreate so that it is in place when the superclass runs.
        super.onCreate(savedInstanceState);

    }

    /**
     * Formats epoch milliseconds with Android DateFormat pattern letters in the device's default
     * time zone. The same helper exists in ScheduleConfirmationDialog, where the booking request
     * uses the yyyy-MM-dd pattern.
     */
    public static String convertDate(final long date, String formatter) {
        return DateFormat.format(formatter, date/*milliseconds*/).toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView along with the fragment; onResume below restarts it.
        confirmationMessageWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        confirmationMessageWebView.onResume();
    }

}
