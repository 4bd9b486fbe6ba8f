/*
 * Shows the acknowledgement after a password reset request. Its text comes from the app-wide
 * holder that LoginTask fills from the reset reply before swapping this fragment in. The button
 * pops the back stack to the "LOGIN" entry pushed by MiniDashFragment, returning to the login
 * screen.
 */
package com.melralor.mooestroaiep.publicinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;

public class ResetPasswordAckFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "RESET PASSWORD ACK";
	
	private Button passcodePostAckButton;

    private TextView informationTextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reset_password_ack_view_normal_p_style1,
				container, false);
        passcodePostAckButton = (Button)view.findViewById(R.id.passcode_post_ack_button);
        informationTextView = (TextView) view.findViewById(R.id.informationTextView);
        // Reads the reset message stored by LoginTask, so the text must be set before this view is
        // built.
        informationTextView.setText(MelralorApp.getHowtologinvo().getInformation());

		passcodePostAckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0 keeps the "LOGIN" entry itself, so the login screen ends up on top.
                getFragmentManager().popBackStack("LOGIN", 0);
            }
        });
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate so the base fragment sees the screen name during creation.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
}
