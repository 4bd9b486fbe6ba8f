/*
 * Shows a screen for replying to a selected message. onCreateView reads the reply type and the
 * message from the fragment arguments, pre-fills the title and body with "RE:" text, and builds
 * the progress dialog and alert builder kept in static fields. The menu's send item hides the
 * keyboard and calls sendMessage. sendMessage checks that the title and body are not empty,
 * gathers user data from the app's private SharedPreferences and hands a parameter map to
 * MessageBBTask with this fragment attached. onDestroyView dismisses and clears the static
 * dialogs.
 */
package com.melralor.mooestroaiep.messagebb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.messagebb.model.MessageBBVO;
import com.melralor.mooestroaiep.participant.ParticipantActivity;
import com.melralor.mooestroaiep.participant.ParticipantConstants;
import com.melralor.mooestroaiep.participant.model.ParticipantVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBBReplyFragment extends FragmentMelralor
{
	/**
	 * Inflated layout, kept so the send action can take its window token to hide the keyboard.
	 */
	private View view;
	private static final String SCREEN_NAME = "CONVERSATION NEW";
	private HashMap <Integer,ParticipantVO> participants;
	private MessageBBVO messageSelected;
	private JSONArray participantsArray;
	private CourseVO course;
	private String type;
	private EditText mMessage;
	private EditText mTitle;
	/**
	 * Static, so it is shared by every instance; it is created in onCreateView and set to null in
	 * onDestroyView.
	 */
	public static ProgressDialog mProgressDialog;
	public static AlertDialog.Builder alert;
	/**
	 * True from onCreateView and between onResume and onPause, false after onPause.
	 */
	public static boolean isVisible = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.message_new_reply_view_normal_p_style1, container, false);
		view.setBackgroundColor(this.getResources().getColor(R.color.white));
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setBackgroundDrawable( getResources().getDrawable(R.drawable.action_image_message));
		actionBar.setSubtitle(null);
		Bundle bundle = getArguments();
		// type is assigned only when the arguments carry a "reply" key.
		if (bundle != null && bundle.containsKey("reply"))
			type = bundle.get("reply").toString();
		if (type.equalsIgnoreCase("reply"))
		{
			actionBar.setTitle((R.string.message_new_title));
		}
		else
			actionBar.setTitle((R.string.message_new_title));
		// The "message" argument is cast to MessageBBVO; its content, description, recipients, id
		// and course code are read below.
		messageSelected = ( MessageBBVO) bundle.get("message");
		String ok = getString(R.string.ok);
		String sending = getString(R.string.sending);
		mMessage = (EditText) view.findViewById(R.id.message_new_edit_text);
		mTitle = (EditText) view.findViewById(R.id.message_new_title_edit_text);
		// The body starts with a newline, leaving an empty first line before the quoted text;
		// Html.fromHtml turns the original HTML content into styled text, which is joined in as a
		// string.
		mMessage.setText("\nRE: " + getResources().getString(R.string.message_reply_text) + Html.fromHtml(messageSelected.getContent()));
		mTitle.setText("RE:  " + messageSelected.getDesc());
		TextView participants = (TextView) view.findViewById(R.id.message_new_participants);
		participants.setText(messageSelected.getRecepients());
		// Indeterminate and not cancelable, so the user cannot dismiss it with back while sending.
		mProgressDialog = new ProgressDialog(this.getActivity());
		mProgressDialog.setMessage(sending);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		// OK button has no listener, so it only closes the dialog; the builder is reused by
		// showAlert.
		alert = new AlertDialog.Builder(getActivity());
		alert.setPositiveButton(ok, null);
		alert.setCancelable(false);
		isVisible = true;
		// Without this call onCreateOptionsMenu is not invoked for this fragment.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate runs.
		this.screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.menu_messages, menu);
		// Only the remaining items of menu_messages, including send, stay visible.
		menu.removeItem(R.id.menu_messages_new);
		menu.removeItem(R.id.menu_messages_refresh);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_messages_send)
		{
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			sendMessage();
			return true;
		}
		else
			return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens ParticipantActivity with a map holding the SELECTED_LIST type and the participants map
	 * under "user".
	 */
	private View.OnClickListener loadParticipants = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			HashMap params = new HashMap();
			Intent intent = new Intent(getActivity(), ParticipantActivity.class);
			params.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECTED_LIST);
			params.put("user", participants);
			intent.putExtra("com.melralor.mooestroaiep.content", params);
			startActivity(intent);
		}
	}; 
	
	private void sendMessage()
	{
		// Trimmed, so a title or body of only spaces counts as empty.
		String messageTxt = mMessage.getText().toString().trim();
		String title = mTitle.getText().toString().trim();
		if (messageTxt.length() > 0 && title.length() > 0)
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			JSONObject tmpObject = new JSONObject();
			try
			{
				// A JSONException here is only printed, and the send goes on.
				tmpObject.put("tmpData", participantsArray);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			// Preference file named after the package; keys that are missing yield null values in
			// params.
			SharedPreferences preferences =  getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			MelralorStrtoJSONObj userDataParser = MelralorStrtoJSONObj.getInstance();
			params.put("userData", userDataParser.getBBuserData(preferences.getString("userData", null)));
			params.put("userNC", preferences.getString("userNC", null));
			params.put("roleId", preferences.getString("profile", null));
			params.put("lang", "es");
			params.put("title", title);
			params.put("content", messageTxt);
			// Compared ignoring case, so "REPLY" also sends replyToAll "false"; any other type
			// sends "true".
			if(type.equalsIgnoreCase("reply"))
				params.put("replyToAll", "false");
			else
				params.put("replyToAll", "true");
			params.put("messageId", messageSelected.getId());
			params.put("courseId", messageSelected.getCourseCode());
			MessageBBTask task = new MessageBBTask(this.getActivity());
			task.setFragment(this);
			// Sends the map as a NEW_MESSAGE action to the "msgBBReplyClientV5" service; the task
			// holds this fragment through setFragment.
			task.executeTask(Action.NEW_MESSAGE, "msgBBReplyClientV5", params);
		}
		else
		{
			// The title is checked first, so when both fields are empty only the empty-title error
			// is shown.
			if(title.length() == 0)
				showAlert(getString(R.string.message_error_empty_title));
			else
				showAlert(getString(R.string.message_error_empty_detail));
		}
	}
	
	/**
	 * Each call sets the shared builder's message and shows a new dialog.
	 */
	public void showAlert(String msg)
	{
		alert.setMessage(msg);
		alert.show();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isVisible = true;
	}

	@Override
	public void onDestroyView()
	{
		// Dismisses a showing progress dialog, then nulls both static fields so they no longer
		// reference this fragment's activity.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog = null;
		alert = null;
		super.onDestroyView();
	}
}
