/*
 * Shows one Outlook message passed in the fragment arguments: sender, recipients, subject, date
 * and an HTML body in a WebView. It also offers reply, reply-all, forward, attachments,
 * mark-unread and delete. Each server change is an EmailTask built from an
 * Office365RequestManager.Builder that carries the current access token, and the task is handed
 * this fragment, the static key and the message id. Local state is changed at once in the
 * Office365Model singleton and persisted, without waiting for the request. Bodies whose images
 * point to "cid:" references are displayed by swapping those references for base64 data from the
 * message's attachments, which are fetched first when not yet cached.
 */
package com.melralor.mooestroaiep.office365;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.office365.model.AttachmentVO;
import com.melralor.mooestroaiep.office365.model.EmailVO;
import com.melralor.mooestroaiep.office365.model.Office365Model;
import com.melralor.mooestroaiep.office365.network.Office365RequestManager;
import com.melralor.mooestroaiep.office365.oauth.AuthenticationManager;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorDate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailDetailFragment extends FragmentMelralor {
    private EmailVO email;
    /**
     * Static, so it is shared by every instance: true from onCreateView or onResume until onPause.
     */
    public static boolean isVisible = false;
    private static final String SCREEN_NAME = "OUTLOOK EMAIL DETAIL";
    private WebView mEmailContent;
    private LinearLayout mReplyBtn;
    private LinearLayout mReplyAllBtn;
    private LinearLayout mForwardBtn;
    /**
     * One listener shared by all three action buttons; it dims a pressed button to half opacity
     * and restores it on release or cancel.
     */
    private View.OnTouchListener onTouch;

    /**
     * Static fields shared across instances; key comes from the arguments and is passed to every
     * EmailTask and to Office365Model.deleteEmail.
     */
    public static ActionBar mActionBar;
    public static String key;

    public EmailDetailFragment(){
        onTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setAlpha(0.5f);
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setAlpha(1.0f);
                }

                // Returning false leaves the event unconsumed, so the click listeners set in
                // setupActionsButtons still fire.
                return false;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.office365_detail_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white));
        isVisible = true;

        // The cast requires the host to be an AppCompatActivity with a support action bar.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        mActionBar.setTitle (R.string.office365_detail_title);
        mActionBar.setSubtitle(null);
        mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_image_office365));

        // The arguments must hold a serialized EmailVO under "KEY_EMAIL"; there is no null check,
        // so a missing email throws on the next line.
        email = (EmailVO) getArguments().get("KEY_EMAIL");
        key = getArguments().getString("com.melralor.mooestroaiep.key");

        // Only a message that is unread and whose read status is not already synced triggers a
        // PATCH; markRead also sets the local flag and persists the model.
        if(!email.isRead() && !email.isSyncReadStatus())
            markRead(email.getId());

        TextView emailFrom = (TextView) v.findViewById(R.id.office365_email_from);
        TextView emailFromName = (TextView) v.findViewById(R.id.office365_email_from_name);
        TextView emailToName = (TextView) v.findViewById(R.id.office365_email_to_name);
        TextView emailCcName = (TextView) v.findViewById(R.id.office365_email_cc_name);
        TextView emailSubject = (TextView) v.findViewById(R.id.office365_email_subject);
        TextView emailDate = (TextView) v.findViewById(R.id.office365_email_date);
        TextView emailHour = (TextView) v.findViewById(R.id.office365_email_hour);
        LinearLayout emailLayoutCc = (LinearLayout) v.findViewById(R.id.email_layout_cc);
        View emailCcSeparator = v.findViewById(R.id.separator_cc);

        mEmailContent = (WebView) v.findViewById(R.id.office365_email_content);
        mReplyBtn = (LinearLayout) v.findViewById(R.id.email365_reply_btn);
        mReplyAllBtn = (LinearLayout) v.findViewById(R.id.email365_replyall_btn);
        mForwardBtn = (LinearLayout) v.findViewById(R.id.email365_forward_btn);

        // Must run after the four button lookups above, since it attaches listeners to those
        // fields.
        setupActionsButtons();

        emailSubject.setText(email.getSubject());
        emailDate.setText(MelralorDate.getDate(getContext(), email.getReceivedDateTime(), "dd/MM/yyyy"));
        // For example, a message received at five past two in the afternoon shows "14:05 hrs".
        emailHour.setText(MelralorDate.getDateTimeWithFormat(getContext(), email.getReceivedDateTime(), "HH:mm") + " hrs");
        emailFrom.setText(email.getFromEmail());
        emailFromName.setText(email.getFromName());

        // Names are joined with ", " and the trailing two characters are cut off, so recipients
        // Ana and Luis give "Ana, Luis, " and then "Ana, Luis". An empty list leaves the view's
        // layout text unchanged.
        String emailToNames = "";
        if(email.getToRecipients().size() > 0){
            if(email.getToRecipients().size() == 1)
                emailToName.setText(email.getToRecipients().get(0).get("name"));
            else{
                for (int i = 0; i < email.getToRecipients().size(); i++){
                    emailToNames += email.getToRecipients().get(i).get("name") + ", ";
                }
                emailToNames = emailToNames.substring(0, emailToNames.length() - 2);
                emailToName.setText(emailToNames);
            }
        }

        if(email.getCcRecipients().size() > 0){
            String emailCcNames = "";
            if(email.getCcRecipients().size() == 1)
                emailCcName.setText(email.getCcRecipients().get(0).get("name"));
            else{
                for (int i = 0; i < email.getCcRecipients().size(); i++){
                    emailCcNames += email.getCcRecipients().get(i).get("name") + ", ";
                }
                emailCcNames = emailCcNames.substring(0, emailCcNames.length() - 2);
                emailCcName.setText(emailCcNames);
            }
        } else{
            // Without CC recipients the whole CC row and its separator are hidden rather than left
            // blank.
            emailLayoutCc.setVisibility(View.GONE);
            emailCcSeparator.setVisibility(View.GONE);
        }

        String content = email.getBodyContent();

        // Three cases: inline images with no cached attachments fetch the attachments and show the
        // body meanwhile with the "cid:" references unresolved; inline images with cached
        // attachments rewrite the body; anything else loads as is.
        if(hasInlineImages(content) && email.getAttachmentsInBody() == null){
            getImagesInBody();
            loadHtmlContent(content);
        } else if (hasInlineImages(content) && email.getAttachmentsInBody() != null){
            loadImagesInBody(email.getAttachmentsInBody());
        } else
            loadHtmlContent(content);

        setHasOptionsMenu(true);

        return v;
    }

    private boolean hasInlineImages(String bodyContent){
        // Only the exact form `<img src="cid:` with a double quote and that spacing is detected.
        return bodyContent.indexOf("<img src=\"cid:") > -1;
    }

    private void getImagesInBody() {
        // Builds the Microsoft Graph attachments endpoint for this message's id.
        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments", email.getId(), Integer.valueOf(android.R.attr.id));

        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(url);
        EmailTask task = new EmailTask(getActivity(), builder);
        task.setKey(key);
        task.setFragment(this);
        task.setEmailId(email.getId());
        task.executeTask(Action.OFFICE365_ACTION_GET_ATTACHMENTS_IN_BODY, null, null);
    }

    // Replaces each "cid:" image reference in the body with the attachment's inline base64 data.
    public void loadImagesInBody(List<AttachmentVO> attachmentsList) {
        String content = email.getBodyContent();

        for(AttachmentVO a : attachmentsList){
            // Finds the first occurrence of the content id followed by a closing quote, and
            // positionEnd lands on that quote, so contentAfter keeps it.
            int positionStart = content.indexOf(a.getContentId() + "\"");
            int positionEnd = positionStart + a.getContentId().length();

            // Subtracting 4 drops the "cid:" prefix. For example, `src="cid:abc"` becomes
            // `src="data:image/png;base64,…"`, with the type taken from the attachment.
            String contentBefore = content.substring(0, positionStart-4);
            String contentAfter = content.substring(positionEnd);

            String contentType = a.getContentType();

            content = contentBefore + "data:"+contentType+";base64," +a.getContentByte() + contentAfter;
        }

        // The rewritten body replaces the stored one and is persisted; references that were
        // replaced no longer match hasInlineImages when the message is opened again.
        email.setBodyContent(content);
        Office365Model.getInstance().persistData();

        loadHtmlContent(content);
    }

    private void loadHtmlContent(String content) {
        mEmailContent.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL and history URL; the body is rendered as UTF-8 HTML.
        mEmailContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    private void setupActionsButtons(){
        mReplyBtn.setOnTouchListener(onTouch);

        mReplyAllBtn.setOnTouchListener(onTouch);

        mForwardBtn.setOnTouchListener(onTouch);

        // The reply type is passed to EmailReplyFragment as "com.melralor.mooestroaiep.type": the
        // reply button sends 0, reply-all sends 1 and forward sends 2.
        mReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReplyFragment(0);
            }
        });
        mReplyAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReplyFragment(1);
            }
        });
        mForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReplyFragment(2);
            }
        });
    }

    private void loadReplyFragment(int replyType){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        FragmentMelralor replyFragment = new EmailReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_EMAIL", email);
        bundle.putInt("com.melralor.mooestroaiep.type", replyType);
        replyFragment.setArguments(bundle);
        // Sets this fragment as the reply fragment's target, with request code 200.
        replyFragment.setTargetFragment(this, 200);
        // Replaces the main container and adds the change to the back stack so Back returns here;
        // executePendingTransactions applies it immediately.
        fragmentTransaction.replace(R.id.main_container, replyFragment);
        fragmentTransaction.addToBackStack("REPLY_EMAIL");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate( savedInstanceState );
    }

    private void markRead(String messageId){
        updateReadStatus(messageId, Action.OFFICE365_ACTION_MARK_READ, true);
    }

    private void markUnread(String messageId){
        updateReadStatus(messageId, Action.OFFICE365_ACTION_MARK_UNREAD, false);
        // After marking the message unread the detail screen is closed by popping the back stack.
        getFragmentManager().popBackStack();
    }

    /**
     * Sends a PATCH with {"isRead": readStatus}, then updates the local flag and the folder's read
     * count under a fixed model key and persists, all without waiting for the server reply.
     */
    private void updateReadStatus(String messageId, Action action, boolean readStatus){
        JSONObject json = new JSONObject();
        try {
            json.put("isRead", readStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateMessage(json, action, messageId);
        email.setRead(readStatus);
        Office365Model.getInstance().markUnreadInFolder("com.melralor.mooestroaiep.dashStudent-FOLDER", email.getParentFolderId(), readStatus);
        Office365Model.getInstance().persistData();
    }

    private void updateMessage(JSONObject json, Action action, String messageId) {
        String query = String.format("https://graph.microsoft.com/v1.0/me/messages/%s", messageId);
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(query)
                .setMethod("PATCH")
                .setBody(json.toString());

        EmailTask task = new EmailTask(getActivity(), builder);
        task.setFragment(this);
        task.setKey(key);
        task.setEmailId(email.getId());
        task.executeTask(action, null, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_office365_detail, menu);

        // The attachments menu item exists only for messages flagged as having attachments.
        if(!email.isHasAttachments())
            menu.removeItem(R.id.menu_office365_attachments);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.menu_office365_attachments){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_EMAIL", email);

            AttachmentsListFragment attachmentsFragment = new AttachmentsListFragment();
            attachmentsFragment.setArguments(bundle);

            fragmentTransaction.replace(R.id.main_container, attachmentsFragment);
            fragmentTransaction.addToBackStack("ATTACHMENTS");
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        } else if (id == R.id.menu_office365_mark_unread){
            markUnread(email.getId());
        } else if(id == R.id.menu_office365_delete){
            deleteEmail(email.getId());
        }

        // Every selection, handled or not, also falls through to the base class.
        return super.onOptionsItemSelected(item);
    }

    private void deleteEmail(String messageId) {
        String query = String.format("https://graph.microsoft.com/v1.0/me/messages/%s", messageId);
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(query)
                .setMethod("DELETE");

        EmailTask task = new EmailTask(getActivity(), builder);
        task.setFragment(this);
        task.setKey(key);
        task.setEmailId(email.getId());
        task.executeTask(Action.OFFICE365_ACTION_DELETE_MESSAGE, null, null);
        // The message is removed from the local model right after the DELETE task starts, then the
        // screen closes.
        Office365Model.getInstance().deleteEmail(key, messageId);
        getFragmentManager().popBackStack();


    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Pauses and resumes the WebView in step with the fragment lifecycle.
        mEmailContent.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        mEmailContent.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static action bar reference so it does not outlive the fragment.
        mActionBar = null;
    }
}
