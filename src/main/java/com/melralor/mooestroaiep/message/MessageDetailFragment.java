/*
 * Shows one conversation. onCreateView reads a cache key, the selected MessageVO and an update
 * flag from the arguments, binds the list to MessageModel's entries for that key, and starts a
 * MessageTask that fetches the conversation. That first fetch forces a refresh only if the update
 * flag was passed; a swipe, the refresh menu item or forceRefresh always force one. The reply
 * button sends the trimmed text through a separate MessageTask and marks the list screen for a
 * forced refresh. The key, several views, the adapter and isVisible are public static fields, so
 * all instances share them; isVisible is true between onResume and onPause.
 */
package com.melralor.mooestroaiep.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.message.model.MessageDetailVO;
import com.melralor.mooestroaiep.message.model.MessageModel;
import com.melralor.mooestroaiep.message.model.MessageVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorStrtoJSONObj;

import java.util.HashMap;
import java.util.List;

public class MessageDetailFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "CONVERSATION DETAIL";

    /**
     * Loaded in onCreateView; showAlert relies on it being set by then.
     */
    private String alertButton;
    public static ActionBar mActionBar;
    /**
     * Stays false unless the arguments carry isDetailUpdate; it decides whether the first fetch
     * forces a refresh.
     */
    private boolean isDetailUpdate;

    /**
     * Used both to read this conversation from MessageModel and to key the fetch task.
     */
    public static String key;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ProgressDialog mProgressDialog;
    public static TextView mEmptyList;
    public static TextView mReplyTextView;
    public static MessageDetailAdapter mAdapter;
    private View view;
    public static boolean isVisible;

    /**
     * The username label, getParameters, the reply handler and setUpateDetail all dereference
     * this, so the arguments must supply it.
     */
    private MessageVO messageSelected;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.message_detail_view_normal_p_style1, container, false);
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey("com.melralor.mooestroaiep.key")) {
                key = (String) args.get("com.melralor.mooestroaiep.key");
            }
            if (args.containsKey(MessageConstants.KEY_MESSAGE)) {
                messageSelected = (MessageVO) args.get(MessageConstants.KEY_MESSAGE);
            }

            if (args.containsKey("isDetailUpdate")) {
                isDetailUpdate = (Boolean) args.get("isDetailUpdate");
            }
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.message_detail_title);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.conversation_detail_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Sets the refresh spinner's end position to 24 dp, converted to pixels for the screen
        // density; at a density of 3 that is 72 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));


        mEmptyList = (TextView) view.findViewById(R.id.messages_list_empty);

        TextView usernameLabel = (TextView) view.findViewById(R.id.message_detail_username_text_view);
        usernameLabel.setText(messageSelected.getFromUser());
        mReplyTextView = (TextView) view.findViewById(R.id.message_reply_edit_text);
        Button messagereplayButton = (Button) view.findViewById(R.id.message_reply_button);
        messagereplayButton.setOnClickListener(replyMessage);


        MessageModel messageModel = MessageModel.getInstance();
        // Entries are read from the model by key, so any stored conversation shows before the task
        // below returns.
        List<MessageDetailVO> itemsList = messageModel.getMessageListByUser(key);

        mAdapter = new MessageDetailAdapter(getActivity(), itemsList);
        // Shows or hides the empty-list label depending on how many entries were read.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, itemsList.size());

        ListView listView = (ListView) view.findViewById(R.id.messages_list);
        listView.setAdapter(mAdapter);

        alertButton = getString(R.string.ok);
        String sending = getString(R.string.sending);

        // This class never shows the dialog; the static field makes it reachable from other
        // classes.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sending);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while it is showing.
        mProgressDialog.setCancelable(false);

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        isVisible = true;

        // A fetch starts every time the view is created; isDetailUpdate decides whether it forces
        // a refresh.
        executeTask(isDetailUpdate);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);

        // The shared messages menu also holds send and new actions; removing them leaves only the
        // remaining items, such as refresh.
        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_new);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_messages_refresh:
                executeTask(true);
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }


    private View.OnClickListener replyMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimming means input of only spaces counts as empty and triggers the alert instead
            // of a request.
            String comment = mReplyTextView.getText().toString().trim();

            if (comment.length() > 0) {

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the window token of this fragment's root view.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Starts from the same base parameters as the conversation fetch, then adds the
                // reply text, the invoked marker and the partner's display name.
                HashMap<String, Object> params = getParameters();
                params.put(MessageConstants.REPLY_MESSAGE_TEXT,comment);
                params.put(MessageConstants.INVOKED,MessageConstants.REPLY_MESSAGE);
                params.put(MessageConstants.USER_FULL_NAME, messageSelected.getFromUser());

                executeTaskReplyMessage(params);
            } else {
                String message = getString(R.string.message_error_empty_detail);
                showAlert(message);
            }
        }
    };


    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Missing preferences are stored as null values; numMax falls back to "40" and userToken
        // to "NOMOODLE".
        params.put("userId", prefs.getString("userId", null));

        MelralorStrtoJSONObj.getInstance();
        params.put("userData", MelralorStrtoJSONObj.getBBuserData(prefs.getString("userData", null)));

        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("numMax", prefs.getString("numMaxList", "40"));
        params.put("userToken", prefs.getString("userToken", "NOMOODLE"));
        params.put("lang", "es");
        // The message-specific values all come from messageSelected; both CONVERSATION_ID and
        // PARTNER_ID are set to its id.
        params.put(MessageConstants.MESSAGE_SOURCE, messageSelected.getMessageSource());
        params.put(MessageConstants.CONVERSATION_ID,messageSelected.getId());
        params.put(MessageConstants.PARTNER_ID, messageSelected.getId());


        return params;
    }

    private void executeTask(boolean forceRefresh) {

        // Each call builds a new task configured with the current key and refresh flag.
        MessageTask messageTask = new MessageTask(getActivity());
        messageTask.setForceRefresh(forceRefresh);
        messageTask.setKey(key);
        // The task receives this fragment through both setters.
        messageTask.setMessageDetailFragmet(this);
        messageTask.setFragment(this);
        messageTask.executeTask(Action.GET_MESSAGE_DETAIL_LIST, MessageConstants.MESSAGE_CONVERSATION_CLIENT, getParameters());
    }

    private boolean executeTaskReplyMessage(HashMap<String, Object> params) {
        MessageTask messageTask = new MessageTask(getActivity());
        messageTask.setMessageDetailFragmet(this);
        // This static flag on the list screen is set before sending, so it is set whatever the
        // send's outcome.
        MessageListFragment.forceRefresh = true;

        // The result is returned, but the click handler ignores it.
        return messageTask.executeTask(Action.REPLY_MESSAGE, MessageConstants.MESSAGE_REPLY_CLIENT, params);
    }


    public void showAlert(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(message);
        dialog.setPositiveButton(alertButton, null);
        // Only the button, which has no listener, closes the alert.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Stores the flag on the selected message, then has the model persist its data.
     */
    public void setUpateDetail(boolean isDetailUpdate) {
        messageSelected.setDetailUpdate(isDetailUpdate);
        MessageModel.getInstance().persistData();
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Public entry point that triggers the same forced refetch as a swipe.
     */
    public void forceRefresh() {
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Updates the action bar's last-update display from the model's timestamp for this key.
        FragmentMelralor.updateLastUpdate(MessageModel.getInstance().getLastUpdateByUser(key), mActionBar);

        //verify empty messages
        List<MessageDetailVO> list = MessageModel.getInstance().getMessageListByUser(key);
        // Checks the count again on resume, because the model's entries may have changed while the
        // fragment was paused.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, list.size());

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and set again in onResume, so it stays false while the fragment is paused.
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null && mSwipeRefreshLayout == root.findViewById(R.id.conversation_detail_container)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mEmptyList = null;
            mReplyTextView = null;
            mProgressDialog = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }
}
