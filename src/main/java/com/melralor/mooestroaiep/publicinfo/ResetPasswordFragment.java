/*
 * Collects the value typed into a single field and requests a password reset with it. The field
 * formats its content while typing through a RutEditText watcher. Tapping the button checks the
 * trimmed text: if it is empty, an alert dialog appears. Otherwise execute() removes the dots and
 * passes the text to a LoginTask as the "rut" entry of a parameter map, under
 * Action.RESET_PASSWORD and "recoveryPasswordClient".
 */
package com.melralor.mooestroaiep.publicinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.RutEditText;

import java.util.HashMap;

public class ResetPasswordFragment extends FragmentMelralor
{
	private EditText passcodeEditText;
	private Button passcodePostButton;
	private final static String SCREEN_NAME = "RESET PASSWORD";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View loginBottomView = inflater.inflate(R.layout.reset_password_view_normal_p_style1, container, false);
		passcodeEditText = (EditText) loginBottomView.findViewById(R.id.passcode_edit_text);
		passcodePostButton = (Button) loginBottomView.findViewById(R.id.passcode_post_button);
		passcodePostButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Trimming makes input of only spaces count as empty, so it shows the alert
				// instead of sending a request.
				String answer = passcodeEditText.getText().toString().trim();
				if(answer.equals(""))
					showAlert(getString(R.string.reset_password_pop_up_message), getString(R.string.reset_password_pop_up_title));
				else
					execute();
			}
		});
		passcodeEditText.addTextChangedListener(new RutEditText(passcodeEditText));
		return loginBottomView;
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		// screenName is assigned before super.onCreate so the value is already in place while the
		// base class's onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstance);
	}
	/**
	 * Builds and shows a one-button dialog whose positive button has an empty handler, so tapping
	 * it just dismisses the dialog.
	 */
	private void showAlert(String text, String title)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(text).setTitle(title);
		dialog.setPositiveButton(getString(R.string.reset_password_pop_up_accept), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
		// The button is fetched only after show(), because the dialog creates its buttons then;
		// its text colour is recoloured afterwards.
		Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		positive.setTextColor(getResources().getColor(R.color.action_bar_message));
	}
	private void execute()
	{
		// Strip the formatting dots from the RUT before sending it
		String rut = passcodeEditText.getText().toString().replace(".", "");
		// Unlike the empty check, this text is not trimmed; only '.' characters are removed, so
		// "12.345.678" is sent as "12345678".
		HashMap<String, Object> params = new HashMap<>();
		params.put("rut", rut);
		new LoginTask(getActivity(), true).executeTask(Action.RESET_PASSWORD, "recoveryPasswordClient", params);
	}
}
