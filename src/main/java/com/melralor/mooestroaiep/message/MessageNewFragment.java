/*
 * Composes and sends a new message to participants picked earlier within a course. onCreateView
 * takes the course and a participant map from the arguments, shows course name, code and
 * participant names, and builds the JSON recipient array as it lists the names. The send menu item
 * hides the keyboard, checks the text is not blank, gathers session values, recipients and course
 * fields, and starts a MessageTask with a reference back to this fragment. The progress dialog and
 * alert builder are public statics made per view and cleared in onDestroyView; showAlert depends
 * on the builder still existing.
 */
package com.melralor.mooestroaiep.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

@SuppressWarnings("ALL")
public class MessageNewFragment extends FragmentMelralor
{
    private View view;
    private EditText mMessage;

    /**
     * Participants keyed by integer, exactly as received in the arguments.
     */
    private HashMap<Integer, ParticipantVO> participants;
    /**
     * Filled only by getParticipantsName, so it must run, as onCreateView does, before sendMessage
     * reads it.
     */
    private JSONArray participantsArray;
    private CourseVO course;

    public static ProgressDialog mProgressDialog;
    public static AlertDialog.Builder alert;

    /**
     * Opens ParticipantActivity in SELECTED_LIST mode with the current map. It is started without
     * a result, so nothing chosen there flows back into this fragment.
     */
    private View.OnClickListener loadParticipants = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            HashMap<String, Object> content = new HashMap<String, Object>();

            Intent intent = new Intent(MessageNewFragment.this.getActivity(), ParticipantActivity.class);

            content.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECTED_LIST);
            content.put("user", participants);

            intent.putExtra("com.melralor.mooestroaiep.content", content);
            MessageNewFragment.this.startActivity(intent);
        }
    };

    private static final String SCREEN_NAME = "CONVERSATION NEW";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.message_new_view_normal_p_style1, viewGroup, false);
        view.setBackgroundColor(this.getResources().getColor(R.color.white));

        // This screen assumes an action bar is present; unlike the list screen it does not check
        // for null.
        ActionBar mActionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.message_new_title);
        mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_image_message));
        mActionBar.setSubtitle(null);

        Bundle bundle = this.getArguments( );
        if(bundle != null)
        {
            @SuppressWarnings(value="unchecked")
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.mooestroaiep.content");

            // Course and participants must both be present: the course fields are read a few lines
            // below, and the map is iterated in getParticipantsName.
            if(content.containsKey("course"))
                course = (CourseVO) content.get("course");

            if(content.containsKey("participant"))
                participants = (HashMap<Integer, ParticipantVO>)content.get("participant");
        }

        String okTxt = this.getString(R.string.ok);
        String sending = this.getString(R.string.sending);

        mMessage = (EditText) view.findViewById(R.id.message_new_edit_text);
        TextView mNameCourse = (TextView) view.findViewById(R.id.message_new_course_text_view);
        TextView mCodeCourse = (TextView) view.findViewById(R.id.message_new_code_text_view);

        mNameCourse.setText(course.getCourseName());
        mCodeCourse.setText(course.getCourseCodeDisplay());

        TextView mParticipantsView = (TextView) view.findViewById(R.id.message_new_participants);
        // Besides returning the label text, this call rebuilds participantsArray.
        mParticipantsView.setText(this.getParticipantsName());
        mParticipantsView.setOnClickListener(loadParticipants);

        mProgressDialog = new ProgressDialog(this.getActivity());
        mProgressDialog.setMessage(sending);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so it stays up until code dismisses it.
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(this.getActivity());
        // The OK button has no listener, so pressing it only closes the dialog.
        alert.setPositiveButton(okTxt, null);
        alert.setCancelable(false);

        this.setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_messages_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_messages_send:

                InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before sending so it does not cover the dialogs.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                this.sendMessage();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onDestroyView()
    {
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        mProgressDialog = null;
        alert = null;
        super.onDestroyView();
    }

    private void sendMessage()
    {
        // Trimmed before the check, so text made only of whitespace counts as empty and triggers
        // the alert instead of a send.
        String content = mMessage.getText().toString().trim();
        if(content.length() > 0)
        {
            HashMap<String, Object> params = new HashMap<String, Object>();

            JSONObject messageTo = new JSONObject();
            try
            {
                // Recipients are wrapped in an object under "messageTo"; if put throws, the error
                // is only printed and the object goes out without that entry.
                messageTo.put("messageTo", participantsArray);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            SharedPreferences sharedpreferences = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE);
            params.put("userId", sharedpreferences.getString("userId", null)); // userId

            params.put("userData", MelralorStrtoJSONObj.getInstance().getBBuserData(sharedpreferences.getString("userData", null))); // userData

            params.put("userNC", sharedpreferences.getString("userNC", null)); // userNC
            params.put("roleId",  sharedpreferences.getString("profile", null)); // profile
            params.put("userFullName", sharedpreferences.getString("name", null)); // userFullName
            params.put("lang", "es"); // lang
            params.put("userToken", sharedpreferences.getString("userToken", "NOMOODLE")); // userToken

            params.put("messageText", content); // messageText
            params.put("messageRecipients", messageTo); // messageRecipients

            params.put("invoked", "new_message"); // invoked

            // Course fields are always sent here, unlike the list screen, so a course must have
            // been passed in.
            params.put("messageSource",  course.getTypeId()); // messageSource
            params.put("courseIdLMS", course.getCourseIdLMS()); // courseIdLMS
            params.put("courseData", course.getCourseData()); // courseData

            MessageTask task = new MessageTask(this.getActivity());
            // Gives the task a reference back to this fragment, for example so it can call
            // showAlert.
            task.setFragment(this);
            task.executeTask(Action.NEW_MESSAGE, "msgNewClientV4", params);
        }
        else
        {
            this.showAlert(this.getString(R.string.message_error_empty_detail));
        }
    }

    /**
     * Adds each participant's roster data, parsed as a JSONObject, to participantsArray, and each
     * name plus ", " to the label. Roster data that fails to parse is left out of the array, but
     * the name is still listed. Cutting the last two characters turns "A, B, " into "A, B". At
     * least one entry is needed: with none, substring gets an end of -2 and throws
     * StringIndexOutOfBoundsException.
     */
    private String getParticipantsName()
    {
        participantsArray = new JSONArray();
        String text = "";
        for ( Map.Entry<Integer, ParticipantVO> entry : participants.entrySet())
        {
            try
            {
                participantsArray.put(new JSONObject(entry.getValue().getRosterData()));
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }

            text += entry.getValue().getName() + ", ";
        }

        return text.substring(0, text.length() - 2);
    }

    /**
     * Reuses the static builder, so each call sets the message and shows a new dialog; it needs
     * the builder, which exists only between onCreateView and onDestroyView.
     */
    public void showAlert(String message)
    {
        alert.setMessage(message);
        alert.show();
    }

}
