/*
 * Runs Office 365 mail operations for one Action: it sends a prepared request builder, or a mashup
 * call for the student e-mail URL, and handles the asynchronous reply as the network listener.
 * executeTask decides per action whether to send now, skip because the cached data is still fresh,
 * or, when offline, queue mark-read, mark-unread and delete requests in the pending-request store.
 * onResponse parses the JSON reply into value objects, stores them in the shared Office365Model
 * under `key`, persists the model, and then refreshes whichever list fragment is visible for that
 * same key through the fragment's static fields. The handlers read key, fragment, emailId,
 * loadingMore, forceRefresh and the progress dialog, so callers set these through the setters
 * before executeTask.
 */
package com.melralor.mooestroaiep.office365;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.office365.model.AttachmentVO;
import com.melralor.mooestroaiep.office365.model.ContactVO;
import com.melralor.mooestroaiep.office365.model.EmailVO;
import com.melralor.mooestroaiep.office365.model.FolderVO;
import com.melralor.mooestroaiep.office365.model.Office365Model;
import com.melralor.mooestroaiep.office365.network.Office365NetworkResponse;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;
import com.melralor.mooestroaiep.office365.network.PendingRequestManager;
import com.melralor.mooestroaiep.office365.network.RequestEnqueue;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Office365NetworkResponse so that each built request reports back through onResponse
 * or onError; mashup results arrive instead through the MelralorTask callbacks overridden below.
 */
public class EmailTask extends MelralorTask implements Office365NetworkResponse {

    /**
     * Set at the start of every executeTask and read by every callback to pick its branch, so a
     * second executeTask on the same instance changes how a still-pending reply is handled.
     */
    public Action action;

    /**
     * Cache key in Office365Model under which results are read and written; it is also compared
     * with the static key of each list fragment so that only the screen showing this key is
     * touched.
     */
    private String key;
    /**
     * Screen that started the task; onResponse casts it to the concrete fragment type that matches
     * the action.
     */
    private FragmentMelralor fragment;
    /**
     * Passed unchanged to the model's setEmailList and setContactList together with the next-page
     * link.
     */
    private boolean loadingMore;
    /**
     * Message that mark read, mark unread and inline-attachment loading act on; it is always
     * looked up together with key.
     */
    private String emailId;
    /**
     * Each send sets this task as listener and builds a new request from the builder; offline, its
     * method, URL, content type and body are copied into a queued request instead.
     */
    private Office365RequestManager.Builder request;
    /**
     * Kept only for the send, reply, forward and download actions, so that the dialog's dismiss
     * listener can cancel it.
     */
    private Call call;
    /**
     * For messages, attachments and contacts it bypasses the freshness check and turns error
     * reporting on; for folders it only turns error reporting on.
     */
    private boolean forceRefresh;
    /**
     * Shown while the token exchange or the student e-mail URL request runs, and dismissed by the
     * callbacks of those two actions.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Leaves the request builder and dialog unset; a builder can be supplied later through
     * setRequest.
     */
    public EmailTask(Context context) { super(context); }

    /**
     * Same as the three-argument constructor with no dialog, so sends run without a
     * cancel-on-dismiss hook.
     */
    public EmailTask(Context context, Office365RequestManager.Builder request) {
        this(context, request, null);
    }

    /**
     * The dialog goes to the base task's dialog field, which the send and download branches show
     * and the response handlers dismiss.
     */
    public EmailTask(Context context, Office365RequestManager.Builder request, ProgressDialog dialog) {
        super(context);
        this.request = request;
        this.dialog = dialog;
    }

    /**
     * Returns false only when an offline mark or delete request was queued; every other path
     * returns true, including list loads skipped because the cache is fresh. mashupName and
     * mashupParams are used only by GET_URL_EMAIL_STUDENT.
     */
    @Override
    public boolean executeTask(final Action action, String mashupName, HashMap<String, Object> mashupParams) {
        this.action = action;

        if (isConnectedToInternet()) {
            switch (action) {
                case OFFICE365_ACTION_NEW_EMAIL:
                case OFFICE365_ACTION_REPLY_EMAIL:
                case OFFICE365_ACTION_REPLY_ALL_EMAIL:
                case OFFICE365_ACTION_FORWARD_EMAIL:
                case OFFICE365_ACTION_DOWNLOAD_ATTACHMENT:
                    // The Call is kept so that dismissing the dialog can abort an upload or
                    // download that is still running.
                    call = request.setListener(this).build().execute();
                    if (dialog != null)
                    {
                        dialog.show();
                        // The listener is attached after show and runs on any dismiss, whether
                        // from the user or from the response handlers; the isCanceled check avoids
                        // cancelling twice.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!call.isCanceled()) {
                                    call.cancel();
                                }
                            }
                        });
                    }
                    break;
                case OFFICE365_ACTION_GET_MESSAGES:
                case OFFICE365_ACTION_GET_ATTACHMENTS:
                case OFFICE365_ACTION_GET_CONTACTS:
                    // Ties error reporting to forceRefresh, so an automatic refresh stays quiet
                    // while a forced one reports failures.
                    showError = forceRefresh;
                    // When isTimeToRefresh judges the stored last update still fresh and
                    // forceRefresh is false, nothing is sent and the list keeps showing cached
                    // data.
                    if (isTimeToRefresh(Office365Model.getInstance().getLastUpdate(key)) || forceRefresh) {
                        showSwipeRefresh(true);
                        // Marks this key as refreshing in the model before the request goes out.
                        updateIsRefresh(true);
                        request.setListener(this).build().execute();
                    }
                    break;
                case OFFICE365_ACTION_GET_FOLDERS:
                    showError = forceRefresh;
                    // Unlike the other list loads, only the stored timestamp decides whether
                    // folders are fetched; forceRefresh does not trigger a send here.
                    if (isTimeToRefresh(Office365Model.getInstance().getLastUpdate(key))) {
                        updateIsRefresh(true);
                        request.setListener(this).build().execute();
                    }
                    break;
                case OFFICE365_ACTION_GET_TOKEN_URL:
                    request.setListener(this).build().execute();
                    // The progress dialog appears once the request is launched; the 2xx token
                    // branch of onResponse dismisses it.
                    mProgressDialog.show();
                    break;
                case GET_URL_EMAIL_STUDENT:
                    showError = true;
                    // callMashup reports whether the call started; the dialog is shown only then
                    // and is dismissed by whichever mashup callback fires.
                    if (callMashup(mashupName, mashupParams))
                        mProgressDialog.show();
                    break;
                case OFFICE365_ACTION_MARK_READ:
                case OFFICE365_ACTION_MARK_UNREAD:
                    // The request is sent only when the message is in the cached list for this
                    // key; syncReadStatus stays true until a 2xx reply clears it.
                    EmailVO email = Office365Model.getInstance().getEmail(key, emailId);
                    if (email != null)
                    {
                        email.setSyncReadStatus(true);
                        request.setListener(this).build().execute();
                    }
                    break;
                case OFFICE365_ACTION_DELETE_MESSAGE:
                case OFFICE365_ACTION_GET_ATTACHMENTS_IN_BODY:
                    // These two actions skip both the cache-freshness check and the refreshing
                    // flag.
                    request.setListener(this).build().execute();
                    break;
            }
        } else {
            // Offline branch: send-type actions only flag the error, mark and delete actions are
            // queued, and every other action falls through to the network-error toast.
            switch (action) {
                case OFFICE365_ACTION_NEW_EMAIL:
                case OFFICE365_ACTION_REPLY_EMAIL:
                case OFFICE365_ACTION_REPLY_ALL_EMAIL:
                case OFFICE365_ACTION_FORWARD_EMAIL:
                case OFFICE365_ACTION_DOWNLOAD_ATTACHMENT:
                    // No request is queued for sends or downloads; execution continues to the
                    // toast after the switch.
                    showError = true;
                    break;
                case OFFICE365_ACTION_MARK_READ:
                case OFFICE365_ACTION_MARK_UNREAD:
                case OFFICE365_ACTION_DELETE_MESSAGE:
                    // Queue the request so it can be sent once the connection is back
                    RequestEnqueue requestEnqueue = new RequestEnqueue(
                            getRequest().getMethod(),
                            getRequest().getRequestUrl(),
                            getRequest().getContentType(),
                            getRequest().getBody());
                    // Adding the request and persisting the pending list at once keeps it across
                    // an app restart; returning here also skips the network-error toast.
                    PendingRequestManager.getInstance().addRequest(requestEnqueue);
                    PendingRequestManager.getInstance().persistData();
                    return false;
            }
            // Also reached for list loads and token or URL requests while offline, so any running
            // refresh indicator is turned off.
            showToast(context.getString(R.string.networkError));
            showSwipeRefresh(false);
        }

        return true;
    }

    /**
     * The base handler runs first and fills response, which is read right after; only
     * GET_URL_EMAIL_STUDENT is handled here.
     */
    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        if (response != null) {
            switch (action) {
                case GET_URL_EMAIL_STUDENT:
                    mProgressDialog.dismiss();
                    try {
                        // status defaults to "ERR", so a reply without a usable status object ends
                        // in the default error toast. Example: {"status":"OK","url":"..."} opens
                        // EmailActivity, "OK" with no url does nothing further, "NOK" shows the
                        // server's message or the default error, and any other status shows the
                        // default error.
                        JSONObject emailSSOResponse = response.getJSONObject("emailSSOResponse");
                        String status = "ERR";
                        String url = "";
                        if (emailSSOResponse != null) {
                            status = emailSSOResponse.getString("status");
                            if (emailSSOResponse.has("url"))
                                url = emailSSOResponse.getString("url");

                        }
                        switch (status) {
                            case "OK":
                                // An empty or missing url leaves the user on the current screen,
                                // with the dialog already dismissed above.
                                if (url != null && !url.isEmpty())
                                    loadEmailActivity(url);
                                break;
                            case "NOK":
                                String message = this.getStringFromJSON(emailSSOResponse, "message", this.getContext().getString(R.string.defaultError));
                                this.showToast(message);
                                break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.showToast(this.getContext().getString(R.string.defaultError));
                    }
                    break;
            }
        }
    }

    /**
     * Opens EmailActivity with the dashboard key extra and the single sign-on url as the "url"
     * extra.
     */
    private void loadEmailActivity(String url) {
        Intent intent = new Intent(getContext(), EmailActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
        intent.putExtra("url", url);
        getContext().startActivity(intent);
    }

    /**
     * Only GET_URL_EMAIL_STUDENT showed mProgressDialog through a mashup, so only that action
     * dismisses it here.
     */
    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException { 
        super.mashupFinishedWithError(result); 
        if (Action.GET_URL_EMAIL_STUDENT.equals(action))
            mProgressDialog.dismiss();
    } 

    /**
     * Same dismissal as for a mashup error, for the case where the mashup could not reach the
     * network.
     */
    @Override
    public void mashupNetworkError(Object result) throws MelralorException { 
        super.mashupNetworkError(result); 
        if (Action.GET_URL_EMAIL_STUDENT.equals(action))
            mProgressDialog.dismiss();
    }

    /**
     * Called for transport failures rather than HTTP error codes; it dismisses the sending or
     * download dialog where one exists, then shows the default error and stops the refresh
     * indicator for every action.
     */
    @Override
    public void onError(Exception error) {
        Log.e(TAG, "Error: " + error.getMessage());

        switch (action) {
            case OFFICE365_ACTION_REPLY_EMAIL:
            case OFFICE365_ACTION_REPLY_ALL_EMAIL:
            case OFFICE365_ACTION_FORWARD_EMAIL:
            case OFFICE365_ACTION_DOWNLOAD_ATTACHMENT:
                if (dialog != null)
                    dialog.dismiss();
                break;
            case OFFICE365_ACTION_NEW_EMAIL:
                // For a new message the dialog is dismissed only while the compose screen is still
                // visible.
                if (fragment.isVisible()) {
                    dialog.dismiss();
                }
                break;
        }

        showToast(context.getString(R.string.defaultError));
        showSwipeRefresh(false);
    }

    /**
     * Status codes fall into three bands: 2xx is parsed per action, 401 gives an authentication
     * toast, and 400, 403, 404 or 500 are handled only for send and download actions. Any other
     * code only stops the refresh indicator at the end.
     */
    @Override
    public void onResponse(String result, int statusCode) {
        Log.e(TAG, "STATUS CODE: " + statusCode);

        if (statusCode >= 200 && statusCode < 300){

            // An empty object is the fallback, so an empty or non-JSON body leaves json empty and
            // each branch falls back to its defaults or its catch block.
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (action) {
                case OFFICE365_ACTION_GET_MESSAGES:
                    JSONArray jsonArray = new JSONArray();
                    String nextLink = null;
                    try {
                        // "value" holds the page of messages; "@odata.nextLink" holds the next
                        // page's URL and is absent on the last page, leaving NEXT_LINK null.
                        jsonArray = json.getJSONArray("value");
                        if (json.has("@odata.nextLink"))
                            nextLink = json.getString("@odata.nextLink");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    HashMap<String, Object> linkHashMap = new HashMap<String, Object>();
                    linkHashMap.put("NEXT_LINK", nextLink);

                    List<EmailVO> emailList = getEmailList(jsonArray);
                    // The adapter below is refilled from the model's list for this key rather than
                    // from emailList, so it shows exactly what the model stored after combining
                    // with loadingMore.
                    Office365Model.getInstance().setEmailList(key, emailList, linkHashMap, loadingMore);
                    Office365Model.getInstance().persistData();
                    // The UI is touched only when the visible message list shows this same key;
                    // otherwise the model alone is updated.
                    if (EmailListFragment.key.equals(key) && EmailListFragment.isVisible) {
                        EmailListFragment.mAdapter.clear();
                        for (EmailVO email : Office365Model.getInstance().getEmailList(key))
                            EmailListFragment.mAdapter.add(email);
                        EmailListFragment.mAdapter.notifyDataSetChanged();
                        EmailListFragment.setVisibilityEmptyList(EmailListFragment.mEmptyList, Office365Model.getInstance().getEmailList(key).size());
                        updateLastUpdate();
                        ((EmailListFragment)fragment).removeLoadMoreView();
                    }
                    break;
                case OFFICE365_ACTION_GET_FOLDERS:
                    jsonArray = new JSONArray();
                    try {
                        jsonArray = json.getJSONArray("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An unreadable entry still becomes a folder with empty strings and zero
                    // counts, so the list length always equals the array length.
                    List<FolderVO> folderList = getFolderList(jsonArray);
                    Office365Model.getInstance().setFolderList(key, folderList);
                    Office365Model.getInstance().persistData();
                    // Unlike the message branch, the folder branch does not compare fragment keys
                    // before updating the folder adapter.
                    if (EmailListFragment.isVisible && fragment != null)
                        ((EmailListFragment)fragment).updateFolderAdapter(folderList);
                    break;
                case OFFICE365_ACTION_GET_ATTACHMENTS:
                    jsonArray = new JSONArray();
                    try {
                        jsonArray = json.getJSONArray("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // false keeps only attachments that are not inline; inline ones are loaded
                    // separately through GET_ATTACHMENTS_IN_BODY.
                    List<AttachmentVO> attachmentList = getAttachmentsList(jsonArray, false);
                    Office365Model.getInstance().setAttachmentsList(key, attachmentList);
                    Office365Model.getInstance().persistData();
                    // The adapter is filled straight from the parsed list, and no
                    // notifyDataSetChanged call follows here.
                    if (AttachmentsListFragment.key.equals(key) && AttachmentsListFragment.isVisible) {
                        AttachmentsListFragment.mAdapter.clear();
                        for (AttachmentVO attachment : attachmentList)
                            AttachmentsListFragment.mAdapter.add(attachment);
                        AttachmentsListFragment.setVisibilityEmptyList(AttachmentsListFragment.mEmptyList, attachmentList.size());
                        updateLastUpdate();
                    }
                    break;
                case OFFICE365_ACTION_GET_CONTACTS:
                    jsonArray = new JSONArray();
                    nextLink = null;
                    try {
                        jsonArray = json.getJSONArray("value");
                        if (json.has("@odata.nextLink"))
                            nextLink = json.getString("@odata.nextLink");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    linkHashMap = new HashMap<String, Object>();
                    linkHashMap.put("NEXT_LINK", nextLink);

                    // One ContactVO is made per e-mail address, so a contact with two addresses
                    // appears twice in the list.
                    List<ContactVO> contactList = getContactList(jsonArray);
                    Office365Model.getInstance().setContactList(key, contactList, linkHashMap, loadingMore);
                    Office365Model.getInstance().persistData();
                    if (ContactListFragment.key.equals(key) && ContactListFragment.isVisible) {
                        ContactListFragment.mAdapter.clear();
                        List<ContactVO> contactsVO = Office365Model.getInstance().getContactList(key);
                        for (ContactVO contact : contactsVO) {
                            ContactListFragment.mAdapter.add(contact);
                        }
                        ContactListFragment.setVisibilityEmptyList(ContactListFragment.mEmptyList, contactsVO.size());
                        updateLastUpdate();
                        ((ContactListFragment)fragment).removeLoadMoreView();
                    }
                    break;
                case OFFICE365_ACTION_MARK_READ:
                    // On success the pending-sync flag set in executeTask is cleared and the local
                    // read state is updated to match the server.
                    EmailVO email = Office365Model.getInstance().getEmail(key, emailId);
                    if (email != null)
                    {
                        email.setSyncReadStatus(false);
                        email.setRead(true);
                        Office365Model.getInstance().persistData();
                    }
                    break;
                case OFFICE365_ACTION_MARK_UNREAD:
                    email = Office365Model.getInstance().getEmail(key, emailId);
                    if (email != null)
                    {
                        email.setSyncReadStatus(false);
                        email.setRead(false);
                        Office365Model.getInstance().persistData();
                    }
                    break;
                case OFFICE365_ACTION_NEW_EMAIL:
                case OFFICE365_ACTION_REPLY_EMAIL:
                case OFFICE365_ACTION_REPLY_ALL_EMAIL:
                case OFFICE365_ACTION_FORWARD_EMAIL:
                    // After a successful send the dialog is closed and the compose or reply screen
                    // goes back, but only while that screen is still visible.
                    if (fragment.isVisible()) {
                        dialog.dismiss();
                        if (fragment instanceof EmailNewFragment)
                            ((EmailNewFragment)fragment).goBack();
                        else if (fragment instanceof EmailReplyFragment)
                            ((EmailReplyFragment)fragment).goBack();
                    }
                    break;
                case OFFICE365_ACTION_DOWNLOAD_ATTACHMENT:
                    // The reply is a single attachment object. contentBytes is stored in the model
                    // before the file is created, so the downloaded content is cached even if the
                    // screen has gone; a missing field jumps to the catch and shows the download
                    // error.
                    String id;
                    String contentByte;
                    try {
                        id = json.getString("id");
                        contentByte = json.getString("contentBytes");
                        String name = json.getString("name");
                        String contentType = json.getString("contentType");
                        long size = json.getLong("size");
                        Office365Model.getInstance().setContentByteToAttachment(key, id, contentByte);
                        Office365Model.getInstance().persistData();
                        if (AttachmentsListFragment.isVisible && AttachmentsListFragment.key.equals(key)) {
                            dialog.dismiss();
                            ((AttachmentsListFragment)fragment).createFile(id, contentByte, name, name, contentType, size, key, 0);
                        }
                    } catch (JSONException e) {
                        if (AttachmentsListFragment.isVisible && AttachmentsListFragment.key.equals(key))
                            dialog.dismiss();
                        showToast(getContext().getString(R.string.office365_error_download_file));
                    }
                    break;
                case OFFICE365_ACTION_GET_TOKEN_URL:
                    // The dialog is dismissed before parsing, so it closes even if the JSON
                    // handling below fails.
                    mProgressDialog.dismiss();
                    jsonArray = new JSONArray();
                    String accessToken;
                    String refreshToken;
                    int expiresIn;
                    long expiresOn;
                    try {
                        accessToken = getStringFromJSON(json, "access_token", null);
                        // access_token defaults to null and refresh_token to an empty string when
                        // absent. expires_in is turned into an absolute time: for example 3600
                        // gives expiresOn = now + 3,600,000 ms.
                        refreshToken = getStringFromJSON(json, "refresh_token", "");
                        expiresIn = getIntFromJSON(json, "expires_in", 0);
                        Date currentDate = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentDate);
                        calendar.add(Calendar.SECOND, expiresIn);
                        expiresOn = calendar.getTimeInMillis();
                        AuthenticationManager.getInstance().setAccessToken(accessToken, refreshToken, expiresOn);

                        // CLEAR_TOP brings back an existing EmailActivity, which receives the
                        // access token as read back from AuthenticationManager.
                        Intent intent = new Intent(getContext(), EmailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");
                        intent.putExtra("token", AuthenticationManager.getInstance().getAccessToken());
                        getContext().startActivity(intent);
                        jsonArray = json.getJSONArray("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case OFFICE365_ACTION_GET_ATTACHMENTS_IN_BODY:
                    jsonArray = new JSONArray();
                    try {
                        jsonArray = json.getJSONArray("value");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    attachmentList = getAttachmentsList(jsonArray, true);
                    // Inline attachments are stored per message under key and emailId; the detail
                    // screen for the same key then loads them into the message body.
                    Office365Model.getInstance().setAttachmentsInBody(key, emailId, attachmentList);
                    Office365Model.getInstance().persistData();
                    if (EmailDetailFragment.key.equals(key) && EmailDetailFragment.isVisible) {
                        ((EmailDetailFragment)fragment).loadImagesInBody(attachmentList);
                    }
                    break;
            }
        } else if (statusCode == 401) {
            // The toast always shows; the dialog is dismissed only when the fragment is set,
            // visible and has a dialog.
            showToast(getContext().getString(R.string.office365_error_auth));
            if (fragment != null && fragment.isVisible())
                if (dialog != null)
                    dialog.dismiss();
        } else if (statusCode == 400 || statusCode == 403 || statusCode == 404 || statusCode == 500) {
            // Other actions have no handling for these codes beyond the final indicator stop.
            switch (action) {
                case OFFICE365_ACTION_NEW_EMAIL:
                    if (dialog != null)
                        dialog.dismiss();
                    showError = true;
                    showToast(context.getString(R.string.defaultError));
                    break;
                case OFFICE365_ACTION_DOWNLOAD_ATTACHMENT:
                    if (dialog != null)
                        dialog.dismiss();
                    showError = true;
                    showToast(context.getString(R.string.office365_error_download_file));
                    break;
                case OFFICE365_ACTION_REPLY_EMAIL:
                case OFFICE365_ACTION_REPLY_ALL_EMAIL:
                case OFFICE365_ACTION_FORWARD_EMAIL:
                    if (dialog != null)
                        dialog.dismiss();
                    showError = true;
                    showToast(context.getString(R.string.office365_error_reply));
                    break;
            }
        }

        // Runs for every status code, so a list screen's refresh indicator stops even when the
        // reply is ignored.
        showSwipeRefresh(false);
    }

    /**
     * Builds one EmailVO per array entry. Body and sender share one try block, so a missing "body"
     * also leaves the sender unset, while the remaining fields are read through helpers with
     * defaults.
     */
    private List<EmailVO> getEmailList(JSONArray jsonArray) {

        List<EmailVO> emailList = new ArrayList<EmailVO>();

        if (jsonArray != null && jsonArray.length() > 0) {

            for (int i=0; i<jsonArray.length(); i++) {

                JSONObject json = null;
                EmailVO emailVO = new EmailVO();

                try {
                    json = jsonArray.getJSONObject(i);

                    emailVO.setBodyContentType(json.getJSONObject("body").getString("contentType"));
                    emailVO.setBodyContent(json.getJSONObject("body").getString("content"));
                    emailVO.setFromName(json.getJSONObject("from").getJSONObject("emailAddress").getString("name"));
                    emailVO.setFromEmail(json.getJSONObject("from").getJSONObject("emailAddress").getString("address"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                emailVO.setId(getStringFromJSON(json, "id", ""));
                emailVO.setCreatedDateTime(getStringFromJSON(json, "createdDateTime", ""));
                emailVO.setLastModifiedDateTime(getStringFromJSON(json, "lastModifiedDateTime", ""));
                emailVO.setReceivedDateTime(getStringFromJSON(json, "receivedDateTime", ""));
                emailVO.setSentDateTime(getStringFromJSON(json, "sentDateTime", ""));
                emailVO.setHasAttachments(getBooleanFromJSON(json, "hasAttachments", false));
                emailVO.setSubject(getStringFromJSON(json, "subject", ""));
                emailVO.setBodyPreview(getStringFromJSON(json, "bodyPreview", ""));
                emailVO.setToRecipients(getRecipientsList(json, "toRecipients", new String[]{"name", "address"}));
                emailVO.setCcRecipients(getRecipientsList(json, "ccRecipients", new String[]{"name", "address"}));
                emailVO.setBccRecipients(getRecipientsList(json, "bccRecipients", new String[]{"name", "address"}));
                emailVO.setReplyTo(getStringFromJSON(json, "replyTo", ""));
                emailVO.setConversationId(getStringFromJSON(json, "conversationId", ""));
                emailVO.setIsDeliveryReceiptRequested(getStringFromJSON(json, "isDeliveryReceiptRequested", ""));
                emailVO.setIsReadReceiptRequested(getStringFromJSON(json, "isReadReceiptRequested", ""));
                // isRead defaults to true, so a message lacking the field is not shown as unread.
                emailVO.setRead(getBooleanFromJSON(json, "isRead", true));
                emailVO.setIsDraft(getStringFromJSON(json, "isDraft", ""));
                emailVO.setInferenceClassification(getStringFromJSON(json, "inferenceClassification", ""));
                emailVO.setParentFolderId(getStringFromJSON(json, "parentFolderId", ""));

                // Messages just fetched from the server carry no pending read-state sync.
                emailVO.setSyncReadStatus(false);

                emailList.add(emailVO);
            }
        }

        return emailList;
    }

    private List<FolderVO> getFolderList(JSONArray jsonArray){

        List<FolderVO> foldersList = new ArrayList<FolderVO>();
        for(int r=0; r<jsonArray.length(); r++){

            JSONObject json=new JSONObject();
            FolderVO folderVO = new FolderVO();
            try {
                json = jsonArray.getJSONObject(r);
            } catch(JSONException e){
            }

            folderVO.setId(getStringFromJSON(json, "id", ""));
            folderVO.setDisplayName(getStringFromJSON(json, "displayName", ""));
            folderVO.setParentFolderId(getStringFromJSON(json, "parentFolderId", ""));
            folderVO.setChildFolderCount(getIntFromJSON(json, "childFolderCount", 0));
            folderVO.setTotalItemCount(getIntFromJSON(json, "totalItemCount", 0));
            folderVO.setUnreadItemCount(getIntFromJSON(json, "unreadItemCount", 0));

            foldersList.add(folderVO);
        }

        return foldersList;
    }

    /**
     * Builds one contact entry per e-mail address of each contact.
     */
    private List<ContactVO> getContactList(JSONArray jsonArray) {

        // A contact without "emailAddresses", or one whose entry fails to parse, is dropped from
        // that point on; entries already added for it stay. Example: addresses A and B give two
        // entries sharing id and displayName.
        List<ContactVO> contacts = new ArrayList<>();
        JSONArray jArray;
        for(int r=0; r<jsonArray.length(); r++){

            JSONObject json = null;
            try {
                json = jsonArray.getJSONObject(r);

                jArray = json.getJSONArray("emailAddresses");
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject email = jArray.getJSONObject(i);

                    ContactVO contact = new ContactVO();
                    contact.setId(getStringFromJSON(json, "id", ""));
                    contact.setDisplayName(getStringFromJSON(json, "displayName", ""));
                    contact.setEmail(getStringFromJSON(email, "address", ""));

                    contacts.add(contact);
                }
            } catch (JSONException e) {
            }

        }

        return contacts;
    }

    /**
     * Keeps only entries whose isInline flag equals isInline, and a missing flag counts as not
     * inline. Path and cached contentBytes are taken from the model for the same key and id, so a
     * refreshed list keeps content already downloaded when the reply lacks contentBytes.
     */
    private List<AttachmentVO> getAttachmentsList(JSONArray jsonArray, boolean isInline) {

        List<AttachmentVO> attachments = new ArrayList<AttachmentVO>();

        for(int r=0; r<jsonArray.length(); r++){

            JSONObject json = new JSONObject();
            AttachmentVO attachmentVO = new AttachmentVO();

            try {
                json = jsonArray.getJSONObject(r);
            } catch (JSONException e) {
            }

            boolean inline = getBooleanFromJSON(json, "isInline", false);
            if (inline == isInline) {
                attachmentVO.setId(getStringFromJSON(json, "id", ""));
                attachmentVO.setName(getStringFromJSON(json, "name", ""));
                attachmentVO.setContentType(getStringFromJSON(json, "contentType", ""));
                attachmentVO.setSize(getIntFromJSON(json, "size", 0));
                attachmentVO.setPath(Office365Model.getInstance().getPathOfAttachment(key, attachmentVO.getId()));
                attachmentVO.setContentByte(getStringFromJSON(json, "contentBytes", Office365Model.getInstance().getContentByteOfAttachment(key, attachmentVO.getId())));
                attachmentVO.setContentId(getStringFromJSON(json, "contentId", ""));
                attachmentVO.setInline(inline);

                attachments.add(attachmentVO);
            }
        }

        return attachments;
    }

    /**
     * Only the three list actions have a refresh indicator, and only when the fragment showing
     * this key is visible; every other action leaves it untouched.
     */
    private void showSwipeRefresh(boolean isRefreshing) {
        switch (this.action) {
            case OFFICE365_ACTION_GET_MESSAGES:
                if (EmailListFragment.isVisible && EmailListFragment.key.equals(key))
                    EmailListFragment.mSwipeRefreshLayout.setRefreshing(isRefreshing);
                break;
            case OFFICE365_ACTION_GET_ATTACHMENTS:
                if (AttachmentsListFragment.isVisible && AttachmentsListFragment.key.equals(key))
                    AttachmentsListFragment.mSwipeRefreshLayout.setRefreshing(isRefreshing);
                break;
            case OFFICE365_ACTION_GET_CONTACTS:
                if (ContactListFragment.isVisible && ContactListFragment.key.equals(key))
                    ContactListFragment.mSwipeRefreshLayout.setRefreshing(isRefreshing);
                break;
        }
    }

    /**
     * Copies the model's last-update time for this key into the visible list screen's action bar.
     */
    private void updateLastUpdate() {
        switch (this.action) {
            case OFFICE365_ACTION_GET_MESSAGES:
                if (EmailListFragment.isVisible && EmailListFragment.key.equals(key))
                    FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), EmailListFragment.mActionBar);
                break;
            case OFFICE365_ACTION_GET_ATTACHMENTS:
                if (AttachmentsListFragment.isVisible && AttachmentsListFragment.key.equals(key))
                    FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), AttachmentsListFragment.mActionBar);
                break;
            case OFFICE365_ACTION_GET_CONTACTS:
                if (ContactListFragment.isVisible && ContactListFragment.key.equals(key))
                    FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), ContactListFragment.mActionBar);
                break;
        }
    }

    /**
     * The key parameter is the JSON field name and hides the task's key field here. A missing
     * array yields an empty list; an entry lacking a field ends the loop with earlier recipients
     * kept, so two recipients with the second missing "name" give a one-element list.
     */
    protected List<HashMap<String,String>> getRecipientsList(JSONObject json, String key, String[] fields){
        List<HashMap<String,String>> recipientsList=new ArrayList<HashMap<String,String>>();
        try{
            JSONObject data;
            HashMap<String, String> recipient;
            int count = json.getJSONArray(key).length();
            for(int r=0; r<count;r++){
                data = json.getJSONArray(key).getJSONObject(r).getJSONObject("emailAddress");
                recipient = new HashMap<String, String>();
                for(String f:fields) {
                    recipient.put(f, data.getString(f));
                }
                recipientsList.add(recipient);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recipientsList;
    }

    /**
     * Stores the refreshing flag for this task's key in the shared model.
     */
    private void updateIsRefresh(boolean isRefresh) {
        Office365Model.getInstance().setIsRefresh(key, isRefresh);
    }

    /**
     * Required by GET_TOKEN_URL and GET_URL_EMAIL_STUDENT, which show and dismiss this dialog.
     */
    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    /**
     * Read when executeTask handles list actions, so set it before that call.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Used both for model lookups and for matching the visible fragment, so it is set before
     * executeTask.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Cast by onResponse to the fragment class of the action, so the fragment passed in matches
     * the action.
     */
    public void setFragment(FragmentMelralor fragment) {
        this.fragment = fragment;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setRequest(Office365RequestManager.Builder request) {
        this.request = request;
    }

    /**
     * Read by the offline branch of executeTask to copy the request into the pending queue.
     */
    public Office365RequestManager.Builder getRequest() {
        return request;
    }
}
