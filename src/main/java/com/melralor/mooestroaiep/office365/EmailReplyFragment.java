/*
 * Answers a message: type 0 replies to its sender, 1 replies to all of its recipients, 2 forwards it to the
 * addresses typed in the To field. The typed text goes as the comment of the Graph reply, replyAll or forward
 * call, which quotes the original message itself. On success EmailTask calls goBack.
 */
package com.melralor.mooestroaiep.office365;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.office365.model.EmailVO;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate sets the screen name, then onCreateView reads the message and type from the arguments
 * and builds the views and dialogs. Sending goes through the options menu to sendReply, and
 * EmailTask later calls goBack on success.
 */
public class EmailReplyFragment extends FragmentMelralor {

    /**
     * Handed to the base class through screenName in onCreate.
     */
    private static final String SCREEN_NAME = "OUTLOOK EMAIL REPLY";
    private View view;
    private EmailVO email;
    /**
     * Expected to be 0, 1 or 2. For any other value the title, URL and action fall through to
     * forward, while the subject and recipient views test for 2 exactly.
     */
    private int type;
    /**
     * mEmailTo is shown only for a forward. For a reply it stays hidden and empty, which
     * showDiscardMessageAlert relies on.
     */
    private EditText mEmailTo, mEmailBody;
    private ProgressDialog mProgressDialog;
    /**
     * One builder reused by every alert, which is why showAlert sets both buttons on each call.
     */
    private AlertDialog.Builder alert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.office365_reply_email, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // The fragment must be created with arguments holding an EmailVO under KEY_EMAIL; email is
        // used below without a null check.
        email = (EmailVO) getArguments().get("KEY_EMAIL");
        type = getArguments().getInt("com.melralor.mooestroaiep.type");

        // The cast assumes an AppCompatActivity host that has a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(type == 0 ? R.string.office365_reply_title
                : type == 1 ? R.string.office365_reply_all_title : R.string.office365_forward_title);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_office365));
        actionBar.setSubtitle(null);

        Spinner recipients = (Spinner) view.findViewById(R.id.office365_reply_recipients);
        mEmailTo = (EditText) view.findViewById(R.id.office365_reply_to);
        mEmailBody = (EditText) view.findViewById(R.id.office365_reply_body);
        TextView subject = (TextView) view.findViewById(R.id.office365_reply_subject);
        // The message subject is inserted into the localized reply or forward template.
        subject.setText(String.format(getString(type == 2 ? R.string.office365_forward_subject
                : R.string.office365_reply_subject), email.getSubject()));

        // A reply goes to addresses taken from the message; a forward goes to the typed ones.
        if (type == 2) {
            recipients.setVisibility(View.GONE);
        } else {
            mEmailTo.setVisibility(View.GONE);
            // The spinner only displays who will receive the reply. sendReply never reads its
            // selection.
            recipients.setAdapter(new ContactEmailAdapter(getActivity(), getRecipients()));
        }

        alert = new AlertDialog.Builder(getActivity());
        // The user must press a button to close an alert.
        alert.setCancelable(false);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until the task closes it.
        mProgressDialog.setCancelable(false);

        // Without this call onCreateOptionsMenu is not invoked and there is no send button.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /** The sender and, for reply all, every To and CC recipient, each address once. */
    private List<HashMap<String, String>> getRecipients() {
        // The sender is always first. For reply all, the To and CC entries follow in order,
        // skipping any address already listed regardless of case. For example, from a@x with To
        // A@X, b@y and CC b@y gives a@x, b@y. Every listed entry needs a non-null address, or
        // equalsIgnoreCase throws.
        List<HashMap<String, String>> recipients = new ArrayList<>();
        HashMap<String, String> from = new HashMap<>();
        from.put("name", email.getFromName());
        from.put("address", email.getFromEmail());
        recipients.add(from);
        if (type == 1) {
            // Copying first means addAll does not modify the message's own To list.
            List<HashMap<String, String>> others = new ArrayList<>(email.getToRecipients());
            others.addAll(email.getCcRecipients());
            for (HashMap<String, String> recipient : others) {
                boolean exists = false;
                for (HashMap<String, String> added : recipients)
                    exists |= added.get("address").equalsIgnoreCase(recipient.get("address"));
                if (!exists)
                    recipients.add(recipient);
            }
        }
        return recipients;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes items added by the activity or other fragments, so only this screen's
        // menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_office365_reply, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_office365_send) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the progress dialog and any alert appear.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            sendReply();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If building the body throws JSONException, the error is only printed and the request is
     * still sent with whatever the body holds.
     */
    private void sendReply() {
        JSONObject body = new JSONObject();
        try {
            body.put("comment", mEmailBody.getText().toString());
            if (type == 2) {
                JSONArray toRecipients = getRecipientArray(mEmailTo.getText().toString().trim());
                // Validation has already shown an alert, so returning here sends nothing and the
                // typed text stays for correction.
                if (toRecipients == null)
                    return;
                body.put("toRecipients", toRecipients);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each template is filled with the message id to address that message.
        String url = type == 0 ? Office365Constants.URL_REPLY_MESSAGE
                : type == 1 ? Office365Constants.URL_REPLY_ALL_MESSAGE : Office365Constants.URL_FORWARD_MESSAGE;
        Action action = type == 0 ? Action.OFFICE365_ACTION_REPLY_EMAIL
                : type == 1 ? Action.OFFICE365_ACTION_REPLY_ALL_EMAIL : Action.OFFICE365_ACTION_FORWARD_EMAIL;

        Office365RequestManager.Builder requestBuilder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(String.format(url, email.getId()))
                .setMethod("POST")
                .setBody(body.toString());
        // The task receives the progress dialog to show while sending, and receives this fragment
        // so that it can call goBack.
        EmailTask task = new EmailTask(getActivity(), requestBuilder, mProgressDialog);
        task.setFragment(this);
        // No mashup name or parameters are passed because the request builder already carries the
        // URL, method and body.
        task.executeTask(action, null, null);
    }

    /** The typed comma-separated addresses as Graph recipients, or null (after an alert) when one is missing or wrong. */
    private JSONArray getRecipientArray(String recipients) throws JSONException {
        // The caller trims the text first, so input made only of spaces counts as empty.
        if (recipients.isEmpty()) {
            showAlert(getString(R.string.office365_error_empty_email), 0, null);
            return null;
        }
        JSONArray array = new JSONArray();
        for (String address : recipients.split(",")) {
            if (!Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches()) {
                showAlert(String.format(getString(R.string.office365_error_invalid_email), address.trim()), 0, null);
                return null;
            }
            JSONObject emailAddress = new JSONObject();
            emailAddress.put("address", address.trim());
            array.put(new JSONObject().put("emailAddress", emailAddress));
        }
        return array;
    }

    private void showAlert(String message, int button, DialogInterface.OnClickListener listener) {
        // When button is 0 the negative text is reset to null, so a Cancel set by an earlier alert
        // does not carry over to this one.
        alert.setNegativeButton(button > 0 ? getString(button) : null, null);
        if (listener != null) {
            // With a listener the positive button runs it. Without one it only closes the alert.
            alert.setPositiveButton(R.string.accept, listener);
        } else {
            alert.setPositiveButton(getString(R.string.ok), null);
        }
        alert.setMessage(message);
        alert.show();
    }

    public void showDiscardMessageAlert() {
        // With both fields empty the screen closes without asking. For replies only the body
        // matters, since the To field stays empty.
        if (mEmailBody.getText().toString().isEmpty() && mEmailTo.getText().toString().isEmpty()) {
            getFragmentManager().popBackStack();
        } else {
            // The alert offers Cancel to keep editing and Accept to leave through the listener.
            showAlert(getString(R.string.office365_msg_discard_message), R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * The fragment must have a target fragment set, or the call below fails. The result code 200
     * is also set on the host activity.
     */
    public void goBack() {
        Intent intent = new Intent();
        getActivity().setResult(200, intent);
        intent.putExtra("SEND_EMAIL_CODE", 200);
        // The target fragment receives its own request code with RESULT_OK before this screen is
        // popped.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        getFragmentManager().popBackStack();
    }
}
