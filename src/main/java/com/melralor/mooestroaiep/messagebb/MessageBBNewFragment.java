/*
 * Builds the compose screen for a new or forwarded message sent to a course and a set of
 * participants passed in the arguments. onCreateView fills in the course labels, the participant
 * names and, for a forward, the prefixed title and body. Along the way getParticipantsName builds
 * the JSON array of roster data that sendMessage later sends, so it has to run before any send.
 * The send menu item hides the keyboard, checks that title and body are not blank and starts a
 * MessageBBTask with the user's stored data, the course data and the recipients. The progress
 * dialog and alert builder are static and are cleared in onDestroyView only when
 * MessageBBActivity.context is the current activity.
 */
package com.melralor.mooestroaiep.messagebb;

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

public class MessageBBNewFragment extends FragmentMelralor 
{
	private static final String SCREEN_NAME = "CONVERSATION NEW";
	
	private EditText mTitle;
	private EditText mMessage;

	private CourseVO course;
	
	/**
	 * Rebuilt by each getParticipantsName call; sendMessage wraps it as the recipient list.
	 */
	private JSONArray participantsArray;
	private HashMap<Integer, ParticipantVO> participants;
	
	private View view;
	
	/**
	 * A value of "-" means no forwarded text or title was passed; any other value fills the form
	 * in onCreateView.
	 */
	private String tempText  = "-";
	private String tempTitle = "-";
	
	/**
	 * Created in onCreateView as a non-cancelable, indeterminate "sending" dialog; this class
	 * never shows it itself.
	 */
	public static ProgressDialog mProgressDialog;
	/**
	 * Reused by showAlert; its only button has no listener, so pressing it just closes the dialog.
	 */
	public static AlertDialog.Builder alert;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.message_new_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    	mActionBar.setTitle(R.string.message_new_title);
    	mActionBar.setBackgroundDrawable(getResources().getDrawable (R.drawable.action_image_message));
    	mActionBar.setSubtitle(null);
    	mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        Bundle extras = getArguments();
        if(extras!=null)
        {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> args = (HashMap<String, Object>) extras.getSerializable("com.melralor.mooestroaiep.content");

            if(args.containsKey("course"))
            {
                course = (CourseVO) args.get("course");
            }

            if(args.containsKey("participant"))
            {
                participants  = (HashMap<Integer, ParticipantVO>) args.get("participant");
            }

            if(args.containsKey("MSG_FWD_TEXT"))
            {
                tempText = (String) args.get("MSG_FWD_TEXT");
            }

            if(args.containsKey("MSG_FWD_TITLE"))
            {
                tempTitle = (String) args.get("MSG_FWD_TITLE");
            }
        }
        
        String ok      = getString(R.string.ok);
        String sending = getString(R.string.sending);
        
        mMessage = (EditText) view.findViewById(R.id.message_new_edit_text);
        mTitle   = (EditText) view.findViewById(R.id.message_new_title_edit_text);

        if (!tempText.equalsIgnoreCase("-"))
        {
            // The forwarded body goes below a blank first line and the reply label, which leaves
            // room to type above it. Because the check compares with "-" ignoring case, a
            // forwarded text of exactly "-" counts as no text.
            mMessage.setText("\n" + getResources().getString(R.string.message_reply_text) + tempText.toString());
        }

        if (!tempTitle.equalsIgnoreCase("-"))
        {
            // Example: a title of "Exam" becomes "FWD: Exam".
            mTitle.setText("FWD: " + tempTitle.toString());
        }
        
        TextView courseText = view.findViewById(R.id.message_new_course_text_view);
        TextView codeText   = view.findViewById(R.id.message_new_code_text_view);
        
        courseText.setText(course.getCourseName());
        codeText.setText(course.getCourseCodeDisplay());
        
        TextView participant = view.findViewById(R.id.message_new_participants);
        // Also fills participantsArray, which sendMessage reads, so this call has to stay ahead of
        // any send.
        participant.setText(getParticipantsName());
        participant.setOnClickListener(loadParticipants);
        
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sending);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(ok, null);
        alert.setCancelable(false);

        setHasOptionsMenu(true);
        
        return view;
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        screenName = SCREEN_NAME;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        // The static dialog fields are dropped only when MessageBBActivity.context is this
        // fragment's activity.
        if (MessageBBActivity.context == getActivity())
        {
            mProgressDialog = null;
            alert = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);

        // Only the send entry is kept; new and refresh are removed from the shared menu.
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_messages_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {

        switch (menuItem.getItemId())
        {
            case R.id.menu_messages_send:
            	// Hide keyboard.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the root view's window token before the send
                // starts.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Send message.
                sendMessage();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
    
    private void sendMessage()
    {
    	// Obtenemos el mensaje al escribir.
    	String message = mMessage.getText().toString().trim();
    	String title   = mTitle.getText().toString().trim();
    	
		// Both fields were trimmed, so text made only of spaces counts as empty.
		if(message.length() > 0 && title.length() > 0)
		{
	    	// Parametros.
	        HashMap<String, Object> parameters = new HashMap<>();
	        // Participantes.
	        JSONObject users_array = new JSONObject();
	        try 
	        {
				// The recipients travel as an object whose "tmpData" entry is the array built by
				// getParticipantsName.
				users_array.put("tmpData", participantsArray);
			}
	        catch (JSONException e) 
			{
				e.printStackTrace();
			}
	        
	        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			MelralorStrtoJSONObj.getInstance();
			parameters.put("userData",   MelralorStrtoJSONObj.getBBuserData(settings.getString("userData",  null)));
	        parameters.put("userNC",     settings.getString("userNC",   null));
	        parameters.put("roleId",     settings.getString("profile",  null));
	        parameters.put("lang",       "es");
	        
	        parameters.put("title",        title);
	        parameters.put("detail",       message);
	        parameters.put("users_array",  users_array);

            parameters.put("courseData", course.getCourseData());
	        
	        MessageBBTask asyncTask = new MessageBBTask(getActivity());
	        // Unlike the list screen, this task gets no key but is given the fragment itself.
	        asyncTask.setFragment(this);
	        asyncTask.executeTask(Action.NEW_MESSAGE, "msgBBNewClientV5", parameters);
			
        } 
		else 
		{
        	// Enviar mensaje alerta por campo vacio.
        	if(title.length() == 0)
        	{
        		showAlert(getString(R.string.message_error_empty_title));
        	}
        	else
        	{
        		showAlert(getString(R.string.message_error_empty_detail));
        	}
		}
    	
    }
    
    /**
     * Opens the participant screen in SELECTED_LIST mode with the current selection. It is started
     * without a request code, so this fragment reads no result from it.
     */
    private View.OnClickListener loadParticipants = new View.OnClickListener() 
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(getActivity(), ParticipantActivity.class);
            
            HashMap<String, Object> content   = new HashMap<>();
            
            content.put("com.melralor.mooestroaiep.type", ParticipantConstants.TYPE.SELECTED_LIST);
            content.put("user", participants);
        	
        	intent.putExtra("com.melralor.mooestroaiep.content", content);
        	startActivity(intent);
        }
    };
    
    /**
     * Walks the map once, adding each participant's roster data as a JSON object to a fresh
     * participantsArray and each name to the label. An entry whose roster data fails to parse is
     * left out of the array but is still named. The final substring drops the trailing ", ": names
     * X and Y give "X, Y, " and then "X, Y".
     */
    private String getParticipantsName() 
    {
    	String result = "";
    	participantsArray = new JSONArray();
    	for (Map.Entry<Integer, ParticipantVO> entry : participants.entrySet()) 
    	{
    		try
            {
                participantsArray.put(new JSONObject(entry.getValue().getRosterData()));
			}
            catch (JSONException e)
            {
				e.printStackTrace();
			}
    		result += entry.getValue().getName() + ", "; 
    	}
    	
        return result.substring(0, result.length() - 2);
	}

    public void showAlert(String errorMessage) 
	{
    	// Each call sets a new message on the shared builder and shows a new dialog built from it.
    	alert.setMessage(errorMessage);
    	alert.show();
	}
    
}
