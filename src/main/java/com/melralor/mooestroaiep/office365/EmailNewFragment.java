/*
 * Runs a compose-mail screen: it fills in a form, sends the user to separate fragments to pick
 * recipients and attachments, and sends the message as a JSON POST to the Graph sendMail endpoint.
 * Typed recipients are saved into the ContactManager singleton before the screen is left, and
 * onResume reads them back, so the fields survive the trip through other fragments. Attachments
 * are kept in the FileManager singleton and their count is shown on a menu badge. On send,
 * validator turns each comma-separated field into recipient JSON arrays held in fields, which
 * getRequestBody then reads, so validation must run first.
 */
package com.melralor.mooestroaiep.office365;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.office365.model.AttachmentVO;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.utils.Action;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailNewFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "OUTLOOK EMAIL NEW";
    private View view;
    private EditText mEmailTo, mEmailCC, mEmailCCO, mEmailSubject, mEmailBody;
    private ImageView mAddContact, mAddCC, mAddCCO;
    private boolean hasEdit;
    /**
     * Read from this fragment's arguments and passed unchanged to ContactListFragment under the
     * same bundle key.
     */
    private String key;
    private ProgressDialog mProgressDialog;
    private AlertDialog.Builder alert;
    /**
     * Set by validator and read by getRequestBody; the CC and BCC arrays are only assigned when
     * their field has text.
     */
    private JSONArray toRecipientsArray, ccRecipientsArray, bccRecipientsArray;
    /**
     * Only assigned in onCreateOptionsMenu on Honeycomb or later, and countAttachments writes to
     * it.
     */
    private TextView attachCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.office365_new_email, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        // The cast assumes the host activity is an AppCompatActivity with a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.office365_new_title);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_office365));
        actionBar.setSubtitle(null);
        key = getArguments().getString("com.melralor.mooestroaiep.key");

        mEmailTo = (EditText) view.findViewById(R.id.office365_new_email_to);
        mEmailCC = (EditText) view.findViewById(R.id.office365_new_email_cc);
        mEmailCCO = (EditText) view.findViewById(R.id.office365_new_email_cco);
        mEmailSubject = (EditText) view.findViewById(R.id.office365_new_email_subject);
        mEmailBody = (EditText) view.findViewById(R.id.office365_new_email_body);
        mAddContact = (ImageView) view.findViewById(R.id.office365_new_email_add_contact);
        mAddCC = (ImageView) view.findViewById(R.id.office365_new_email_add_cc);
        mAddCCO = (ImageView) view.findViewById(R.id.office365_new_email_add_cco);

        // Each picker button passes its list type and that field's current trimmed text.
        mAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadContactList(ContactManager.TO_TYPE, mEmailTo.getText().toString().trim());
            }
        });

        mAddCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadContactList(ContactManager.CC_TYPE, mEmailCC.getText().toString().trim());

            }
        });

        mAddCCO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadContactList(ContactManager.BCC_TYPE, mEmailCCO.getText().toString().trim());
            }
        });

        // The alert builder and progress dialog are built once and reused; showAlert resets the
        // builder's buttons on every call.
        setupAlert();
        setupProgressDialog();
        setHasOptionsMenu(true);

        return view;
    }

    private void setupAlert() {
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(getString(R.string.ok), null);
        // With cancelable off, the user has to press a button to close the alert.
        alert.setCancelable(false);
    }

    private void setupProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Replaces all three fields with what ContactManager holds for each field's type. Because
     * onResume calls it, picks made in the contact list show up on return, and any typed text not
     * stored first is overwritten.
     */
    private void loadEmails() {
        mEmailTo.setText(ContactManager.getInstance().getRecipients(ContactManager.TO_TYPE));
        mEmailCC.setText(ContactManager.getInstance().getRecipients(ContactManager.CC_TYPE));
        mEmailCCO.setText(ContactManager.getInstance().getRecipients(ContactManager.BCC_TYPE));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadEmails();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited screenName is assigned ahead of super.onCreate, so it is already set while
        // the superclass's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items that the activity or earlier fragments added, so only this
        // screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_office365_new, menu);

        MenuItem item = menu.findItem(R.id.menu_office365_add_file);
        // The badge action view is only wired up on this API level or later; on older devices
        // attachCount stays unassigned and the plain menu item handles clicks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RelativeLayout itemView = (RelativeLayout) item.getActionView();
            attachCount = (TextView) itemView
                    .findViewById(R.id.office365_badge_text);
            attachCount.setVisibility(View.INVISIBLE);
            // A custom action view takes its own clicks, so this listener repeats the add-file
            // branch of onOptionsItemSelected.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Recipients are saved to ContactManager before leaving, so onResume can
                    // restore them when the attachment list is popped.
                    ContactManager.getInstance().clear();
                    loadEmails(mEmailTo.getText().toString(), ContactManager.TO_TYPE);
                    loadEmails(mEmailCC.getText().toString(), ContactManager.CC_TYPE);
                    loadEmails(mEmailCCO.getText().toString(), ContactManager.BCC_TYPE);
                    loadAttachmentList();
                }
            });
            // Runs each time the menu is rebuilt, so the badge matches FileManager's current count
            // after returning from the attachment list.
            countAttachments();
        }
    }

    /**
     * The replace goes on the back stack as "ATTACH_FILE" so that Back returns to this form.
     * executePendingTransactions runs it at once instead of on a later loop.
     */
    private void loadAttachmentList() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, new EmailNewAttachListFragment());
        fragmentTransaction.addToBackStack("ATTACH_FILE");
        fragmentTransaction.commit();
        (fragmentManager).executePendingTransactions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_office365_add_file:
                ContactManager.getInstance().clear();
                loadEmails(mEmailTo.getText().toString(), ContactManager.TO_TYPE);
                loadEmails(mEmailCC.getText().toString(), ContactManager.CC_TYPE);
                loadEmails(mEmailCCO.getText().toString(), ContactManager.BCC_TYPE);
                loadAttachmentList();
                return true;
            case R.id.menu_office365_send:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before validation, which may open an alert.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                createEmail();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadEmails(String text, int type) {
        if (!text.isEmpty()) {
            String[] emailArray = text.split(",");
            for (String email : emailArray) {
                ContactManager.getInstance().addRecipient(email, type);
            }
        }
    }

    private void createEmail() {
        String to = mEmailTo.getText().toString().trim();
        String subject = mEmailSubject.getText().toString().trim();
        // The body is not trimmed, so its leading and trailing whitespace is sent as typed, while
        // the other fields are trimmed.
        String body = mEmailBody.getText().toString();
        String CC = mEmailCC.getText().toString().trim();
        String BCC = mEmailCCO.getText().toString().trim();

        // Besides checking the input, validator fills the recipient arrays that getRequestBody
        // reads on the next line.
        if (validator(to, subject, body, CC, BCC)) {
            JSONObject requestBody = getRequestBody(subject, body);
            // The access token is read when the message is sent, not when the screen opens.
            Office365RequestManager.Builder requestBuilder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                    .setRequestUrl("https://graph.microsoft.com/v1.0/me/sendMail")
                    .setMethod("POST")
                    .setBody(requestBody.toString());
            // The task gets the shared progress dialog and, through setFragment, a handle back to
            // this screen.
            EmailTask task = new EmailTask(getActivity(), requestBuilder, mProgressDialog);
            task.setFragment(this);
            task.executeTask(Action.OFFICE365_ACTION_NEW_EMAIL, null, null);
        }
    }

    /**
     * Produces {"message":{"subject","body":{"contentType":"Text","content"},"toRecipients", plus
     * optional "ccRecipients", "bccRecipients" and "attachments"}}. A JSONException is only
     * printed, and whatever was built up to that point is returned.
     */
    private JSONObject getRequestBody(String subject, String body) {
        JSONObject emailObject = new JSONObject();

        try {
            JSONObject messageObject = new JSONObject();
            messageObject.put("subject", subject);

            JSONObject bodyObject = new JSONObject();
            bodyObject.put("contentType", "Text");
            bodyObject.put("content", body);
            messageObject.put("body", bodyObject);
            messageObject.put("toRecipients", toRecipientsArray);

            // CC and BCC are left out when unset or empty, so the request never carries an empty
            // recipient list for them.
            if (ccRecipientsArray != null && ccRecipientsArray.length() > 0) {
                messageObject.put("ccRecipients", ccRecipientsArray);
            }
            if (bccRecipientsArray != null && bccRecipientsArray.length() > 0) {
                messageObject.put("bccRecipients", bccRecipientsArray);
            }

            JSONArray attachmentArray = getAttachmentsList();
            // An empty attachment array is left out entirely, not sent as [].
            if (attachmentArray.length() > 0) {
                messageObject.put("attachments", attachmentArray);
            }

            emailObject.put("message", messageObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return emailObject;
    }

    private JSONArray getRecipientArray(String recipient) {
        JSONArray array = new JSONArray();
        String[] emaiList = recipient.split(",");
        try {
            for (String email : emaiList) {
                JSONObject contact = new JSONObject();
                JSONObject emailAddress = new JSONObject();
                emailAddress.put("address", email.trim());
                contact.put("emailAddress", emailAddress);
                array.put(contact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Turns each AttachmentVO from FileManager into a fileAttachment object carrying its name and
     * content bytes. An empty list gives an empty array, and a failing entry is printed and
     * skipped.
     */
    private JSONArray getAttachmentsList() {
        JSONArray array = new JSONArray();
        List<AttachmentVO> list = FileManager.getInstance().getFiles();
        if (list.size() > 0) {
            for (AttachmentVO item : list) {
                try {
                    JSONObject att = new JSONObject();
                    att.put("@odata.type", "#microsoft.graph.fileAttachment");
                    att.put("name", item.getName());
                    att.put("contentBytes", item.getContentByte());
                    array.put(att);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * The checks run in this order: To not empty, To addresses, CC, BCC, then subject. The first
     * failure shows one alert and returns false. The body may be empty.
     */
    private boolean validator(String to, String subject, String body, String CC, String BCC) {
        if (to.trim().isEmpty()) {
            showAlert(getString(R.string.office365_error_empty_email), 0, null);
            return false;
        }
        toRecipientsArray = getRecipientArray(to);
        if (!validateEmails(toRecipientsArray)) {
            return false;
        }
        ccRecipientsArray = null;
        bccRecipientsArray = null;
        if (!CC.isEmpty()) {
            ccRecipientsArray = getRecipientArray(CC);
            if (!validateEmails(ccRecipientsArray)) {
                return false;
            }
        }
        if (!BCC.isEmpty()) {
            bccRecipientsArray = getRecipientArray(BCC);
            if (!validateEmails(bccRecipientsArray)) {
                return false;
            }
        }
        if (subject.trim().isEmpty()) {
            showAlert(getString(R.string.office365_error_empty_subject), 0, null);
            return false;
        }
        return true;
    }

    private boolean validateEmails(JSONArray emailArray) {
        int totalEmails = emailArray.length();
        for (int index = 0; index < totalEmails; index++) {
            try {
                String email = emailArray.getJSONObject(index).getJSONObject("emailAddress").getString("address");
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showAlert(String.format(getString(R.string.office365_error_invalid_email), email), 0, null);
                    return false;
                }
            } catch (JSONException e) {
                // An entry that cannot be read is only logged and does not fail validation.
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * A button value above zero is a string resource used for the negative button, and 0 removes
     * it. A non-null listener puts it on an "accept" button, otherwise OK just closes the alert.
     * Both buttons are reset on every call because the builder is shared, so settings from an
     * earlier alert don't carry over.
     */
    private void showAlert(String message, int button, DialogInterface.OnClickListener listener) {
        if (button > 0) {
            alert.setNegativeButton(button, null);
        } else {
            alert.setNegativeButton(null, null);
        }
        if (listener != null) {
            alert.setPositiveButton(R.string.accept, listener);
        } else {
            alert.setPositiveButton(getString(R.string.ok), null);
        }
        alert.setMessage(message);
        alert.show();
    }

    /**
     * Clears attachments and recipients, sets result 200 on the activity, and hands the intent with
     * SEND_EMAIL_CODE 200 to the target fragment's onActivityResult as RESULT_OK, then pops this
     * screen. It expects a target fragment to have been set by whoever opened this one.
     */
    public void goBack() {
        FileManager.getInstance().clearFiles();
        ContactManager.getInstance().clear();
        Intent intent = new Intent();
        getActivity().setResult(200, intent);
        intent.putExtra("SEND_EMAIL_CODE", 200);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        getFragmentManager().popBackStack();
    }

    private boolean isTextViewEmpty(TextView textView) {
        // The text is not trimmed, so a field holding only spaces counts as having content.
        return textView.getText().toString().isEmpty();
    }

    public void showDiscardMessageAlert() {
        // When every field is empty and no files are attached, the screen is popped straight away;
        // otherwise the user confirms before anything is dropped.
        if (isTextViewEmpty(mEmailTo) &&
                isTextViewEmpty(mEmailCC) &&
                isTextViewEmpty(mEmailCCO) &&
                isTextViewEmpty(mEmailSubject) &&
                isTextViewEmpty(mEmailBody) &&
                FileManager.getInstance().getTotalItems() <= 0) {
            FileManager.getInstance().clearFiles();
            getFragmentManager().popBackStack();
        } else {
            // Confirming a discard clears both the attachments and the stored recipients, then
            // leaves the screen.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FileManager.getInstance().clearFiles();
                    ContactManager.getInstance().clear();
                    getFragmentManager().popBackStack();
                }
            };
            showAlert(getString(R.string.office365_msg_discard_message), R.string.cancel, listener);
        }
    }

    /**
     * Hides the keyboard and opens ContactListFragment with the key, the list type and the field's
     * current text under "email". It goes on the back stack as "CONTACT_LIST" and is committed at
     * once.
     */
    private void loadContactList(int type, String loadedEmails) {
        ContactManager.getInstance().clear();
        loadEmails(mEmailTo.getText().toString().trim(), ContactManager.TO_TYPE);
        loadEmails(mEmailCC.getText().toString().trim(), ContactManager.CC_TYPE);
        loadEmails(mEmailCCO.getText().toString().trim(), ContactManager.BCC_TYPE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ContactListFragment contactList = new ContactListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.melralor.mooestroaiep.key", key);
        bundle.putInt("com.melralor.mooestroaiep.type", type);
        bundle.putString("email", loadedEmails);
        contactList.setArguments(bundle);
        ft.replace(R.id.main_container, contactList);
        ft.addToBackStack("CONTACT_LIST");
        ft.commit();
        (fm).executePendingTransactions();
    }


    /**
     * A count of 3 shows "3". With zero or fewer the badge is made INVISIBLE, which keeps its
     * layout space.
     */
    private void countAttachments() {
        int itemsCount = FileManager.getInstance().getTotalItems();
        if (itemsCount > 0) {
            attachCount.setVisibility(View.VISIBLE);
            attachCount.setText(String.valueOf(itemsCount));
        } else {
            attachCount.setVisibility(View.INVISIBLE);
        }
    }

}
