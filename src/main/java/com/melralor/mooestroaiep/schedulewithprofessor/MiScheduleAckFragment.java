/*
 * Shows the confirmation screen after an appointment is cancelled. onCreateView styles the host's
 * action bar and reads the cancelled appointment from the ScheduleMiAgendaVO held by
 * MelralorApp.getHowtologinvo(). It then renders a Spanish HTML message in a WebView. The Done
 * button pops the fragment back stack to the dashboard entry, and onPause and onResume pass the
 * fragment's lifecycle on to that WebView.
 */
package com.melralor.mooestroaiep.schedulewithprofessor;

import android.os.Bundle;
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
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleMiAgendaVO;

public class MiScheduleAckFragment extends FragmentMelralor {



    private final static String SCREEN_NAME = "RESET PASSWORD ACK";
    // GUI objects
    private TextView titleTextView;
    private TextView subtitleTextView;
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

        // The agenda item must already be stored in the shared app object before this screen
        // opens. Any null field below is concatenated into the message as the text null.
        ScheduleMiAgendaVO vo= MelralorApp.getHowtologinvo().getScheduleMiAgendaVO();

        String type=vo.getProfessionalType();
        String name= vo.getProfessorName();
        String date= vo.getDate();
        String time= vo.getTime();

        // Set data in GUI objects
        titleTextView.setText("Mi Agenda");
        subtitleTextView.setText("Atención Cancelada");
        String confirmationMessage = "<html><body>" + "Tu solicitud de atención con <b>" + type+" "+ name+" " +
                "</b>del día <b>"+date+" "+
                "</b>en el siguiente horario: <b>"+time+" "+
                "</b> ha sido cancelada."+
                "</body></html>";
        // A null base URL loads the markup as about:blank, and UTF-8 is passed so that the
        // accented Spanish text renders correctly.
        confirmationMessageWebView.loadDataWithBaseURL(null, confirmationMessage, "text/html", "UTF-8", null);


        // Set listeners
        doneButton.setOnClickListener(new View.OnClickListener() {
            // Flag 0 pops every entry above the one named ScheduleWithProfessorDashboard and keeps
            // that entry, so the dashboard shows again. If no entry has that name, nothing is
            // popped.
            @Override
            public void onClick(View v) {
                // Go back to first fragment
                getFragmentManager().popBackStack("ScheduleWithProfessorDashboard", 0);

            }
        });




        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set screen name
        screenName = SCREEN_NAME;

        // screenName is assigned first so that the field is already set when the superclass
        // onCreate runs.
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView field is set in onCreateView, which runs before the fragment can pause or
        // resume.
        confirmationMessageWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        confirmationMessageWebView.onResume();
    }

}
