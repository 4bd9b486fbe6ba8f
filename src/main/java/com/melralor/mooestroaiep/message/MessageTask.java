/*
 * MessageTask runs the network calls behind the message screens: loading the conversation list,
 * loading one conversation, sending a reply and sending a new message. executeTask decides whether
 * to start a call through the inherited callMashup, marks the call as in progress in the
 * MessageModel singleton and shows a spinner or progress dialog. When the call ends, the response
 * callback parses the JSON under a wrapper key chosen by the action, fills the adapters held in
 * static fields of MessageListFragment or MessageDetailFragment, and stores the lists in
 * MessageModel. The error callbacks only clear the in-progress flag and hide the indicators. The
 * caller must set key and forceRefresh, and for some actions the fragment references, before
 * calling executeTask.
 */
package com.melralor.mooestroaiep.message;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.message.model.MessageDetailVO;
import com.melralor.mooestroaiep.message.model.MessageModel;
import com.melralor.mooestroaiep.message.model.MessageVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries one action at a time: executeTask stores it in action, and every callback
 * and helper below branches on it.
 */
public class MessageTask extends MelralorTask {

    /**
     * Selects which MessageModel entries are read and written, and is compared with the static key
     * of the list or detail fragment so only the screen showing the same data is touched.
     */
    private String key;
    private Action action;
    /**
     * Skips the staleness check for the two list fetches, and decides whether those fetches report
     * errors through showError.
     */
    private boolean forceRefresh;
    /**
     * Needed only for NEW_MESSAGE, whose success path finishes this fragment's activity; it must
     * be set before that call completes.
     */
    private Fragment fragment;
    /**
     * Read on a successful detail-list load and on a successful reply; it must be set before
     * either of those actions runs.
     */
    private MessageDetailFragment messageDetailFragmet;

    public MessageTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String service, HashMap<String, Object> params) {
        // Must come first, because the helpers called below (showSwipeRefresh, updateIsRefresh,
        // showProgressBar) pick their target by the stored action.
        setAction(action);
        // List fetches surface errors only when the user forced the refresh; background reloads
        // stay silent. Reply and new message override this to true below.
        showError = forceRefresh;

        switch (action) {
            case GET_MESSAGE_LIST:
                Date lastUpdate = MessageModel.getInstance().getLastUpdate(key);
                // getLastRefresh holds the in-progress flag: updateIsRefresh sets it to true when
                // a call starts, and every callback resets it to false.
                boolean inProgress = MessageModel.getInstance().getLastRefresh(key);

                if (inProgress) {
                    // Another call is already in progress; only show the refresh indicator
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // callMashup reports whether the call actually started. Only then is the
                    // in-progress flag raised; otherwise the spinner is turned off again.
                    if (callMashup(service, params)) {
                        showSwipeRefresh(true);
                        // Raising the flag makes a second executeTask for the same key only show
                        // the spinner instead of starting a duplicate request.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case GET_MESSAGE_DETAIL_LIST:
                // Same flow as the list fetch, but it uses the per-conversation timestamp and
                // in-progress flag kept under the same key.
                Date lastUpdateByUser = MessageModel.getInstance().getLastUpdateByUser(key);
                boolean inProgressByUser = MessageModel.getInstance().getLastRefreshByUser(key);

                if (inProgressByUser) {
                    // Another call is already in progress; only show the refresh indicator
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdateByUser) || forceRefresh) {
                    if (callMashup(service, params)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case REPLY_MESSAGE:
                showError = true;
                // Reply and new message skip the staleness check and return true only when the
                // call started. The list branches fall through to return false even when they did
                // start a call.
                if (callMashup(service, params)) {
                    showProgressBar();
                    return true;
                }
                break;
            case NEW_MESSAGE:
                showError = true;
                if (callMashup(service, params)) {
                    showProgressBar();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        // The base handling runs first. The inherited response field read below is used only after
        // it.
        super.mashupFinishedWithResponse(result);
        String status;
        switch (action) {
            case GET_MESSAGE_LIST:
                JSONArray messageList = null;
                // Defaults to "ERR", so a null wrapper object falls into the default branch and
                // shows the generic error.
                status = "ERR";
                if (response != null) {
                    try {
                        // org.json's getJSONObject and getString throw JSONException when the key
                        // is missing, so a response without this wrapper or without status ends in
                        // the catch block with the generic error toast.
                        JSONObject messageListResponse = response.getJSONObject("messageListResponse");
                        if (messageListResponse != null) {
                            if (messageListResponse.has("list")) {
                                messageList = messageListResponse.getJSONArray("list");
                            }
                            status = messageListResponse.getString("status");
                        }
                        // "list" is optional. If it is absent, messageList stays null,
                        // getListMessage returns an empty list, and an OK response then clears the
                        // adapter and stores an empty list.
                        switch (status) {
                            case "OK":
                                List<MessageVO> listMessage = getListMessage(messageList);

                                // The visible adapter is rebuilt only when the list fragment shows
                                // this same key. Otherwise updateAdapter is flagged instead, and
                                // the data still reaches the model below.
                                if (MessageListFragment.key.equals(this.key) && MessageListFragment.isVisible) {
                                    MessageListFragment.mAdapter.clear();

                                    for (MessageVO messageVO : listMessage) {
                                        MessageListFragment.mAdapter.add(messageVO);
                                    }
                                    // Passes the new item count together with the fragment's
                                    // empty-list view.
                                    MessageListFragment.setVisibilityEmptyList(MessageListFragment.mEmptyList, listMessage.size());
                                } else {
                                    MessageListFragment.updateAdapter = true;
                                }

                                // Stores the list under this key whether or not the screen was
                                // updated.
                                persistDataMessageList(listMessage);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(messageListResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                // Runs after every outcome (OK, NOK, parse failure or null response): it stops the
                // spinner, clears the in-progress flag, saves the model and refreshes the
                // last-update label.
                showSwipeRefresh(false);
                MessageModel.getInstance().setLastRefresh(key, false);
                MessageModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case GET_MESSAGE_DETAIL_LIST:
                JSONArray messageUserList = null;
                status = "ERR";
                if (response != null) {
                    try {
                        // The detail fetch reads its wrapper from "conversationResponse"; the rest
                        // of the parsing mirrors the list branch.
                        JSONObject messageListResponse = response.getJSONObject("conversationResponse");
                        if (messageListResponse != null) {
                            if (messageListResponse.has("list")) {
                                messageUserList = messageListResponse.getJSONArray("list");
                            }
                            status = messageListResponse.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                List<MessageDetailVO> listMessageByUser = getListMessageByUser(messageUserList);
                                // When the matching detail screen is not visible, nothing is
                                // deferred, unlike the list branch. The data is only stored. The
                                // empty-list view was already updated inside getListMessageByUser.
                                if (MessageDetailFragment.key.equals(this.key) && MessageDetailFragment.isVisible) {
                                    MessageDetailFragment.mAdapter.clear();

                                    for (MessageDetailVO messageDetailVO : listMessageByUser) {
                                        MessageDetailFragment.mAdapter.add(messageDetailVO);
                                    }
                                    MessageDetailFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistData(listMessageByUser);

                                // Clears the detail screen's pending-update flag through the
                                // stored fragment reference, which must have been set.
                                getMessageDetailFragmet().setUpateDetail(false);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(messageListResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                showSwipeRefresh(false);
                MessageModel.getInstance().setLastRefreshByUser(key, false);
                MessageModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case REPLY_MESSAGE:
                // The dialog shown in executeTask is dismissed before parsing, so it closes on
                // every response, even if the parsing fails.
                hideProgressBar();
                if (response != null) {
                    try {
                        JSONObject replyResponse = response.getJSONObject("replyResponse");
                        if (replyResponse != null) {
                            status = replyResponse.getString("status");
                            switch (status) {
                                case "OK":
                                    // On success the conversation is reloaded through the detail
                                    // fragment and the reply box is emptied, if it exists.
                                    getMessageDetailFragmet().forceRefresh();
                                    if (MessageDetailFragment.mReplyTextView != null) {
                                        MessageDetailFragment.mReplyTextView.setText(null);
                                    }
                                    break;
                                case "NOK":
                                    showToast(getStringFromJSON(replyResponse, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                break;
            case NEW_MESSAGE:
                hideProgressBar();
                if (response != null) {
                    try {
                        JSONObject newMessageResponse = response.getJSONObject("newMessageResponse");
                        if (newMessageResponse != null) {
                            status = newMessageResponse.getString("status");
                            switch (status) {
                                case "OK":
                                    // On success the host activity returns result code 200 with an
                                    // empty intent and closes. This needs setFragment to have been
                                    // called.
                                    Intent returnIntent = new Intent();
                                    // Set result
                                    getFragment().getActivity().setResult(200, returnIntent);
                                    // Finish the hosting activity
                                    getFragment().getActivity().finish();
                                    break;
                                case "NOK":
                                    showToast(getStringFromJSON(newMessageResponse, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        // Error responses only undo the in-progress state. The in-progress flag must be reset
        // here, or later list fetches for this key would only show the spinner and never call
        // again. The last-update label is not refreshed on this path.
        super.mashupFinishedWithError(result);
        if (Action.GET_MESSAGE_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefresh(key, false);
            MessageModel.getInstance().persistData();
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefreshByUser(key, false);
            MessageModel.getInstance().persistData();
        } else if (Action.REPLY_MESSAGE == getAction()) {
            hideProgressBar();
        } else if (Action.NEW_MESSAGE == getAction()) {
            hideProgressBar();
        }
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        // Network failures clean up exactly like error responses: they clear the spinner and
        // in-progress flag for list fetches, or dismiss the dialog for sends.
        super.mashupNetworkError(result);
        if (Action.GET_MESSAGE_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefresh(key, false);
            MessageModel.getInstance().persistData();
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefreshByUser(key, false);
            MessageModel.getInstance().persistData();
        } else if (Action.REPLY_MESSAGE == getAction()) {
            hideProgressBar();
        } else if (Action.NEW_MESSAGE == getAction()) {
            hideProgressBar();
        }
    }

    /**
     * Maps each list entry to a MessageVO, using "" for any missing field, and marks whether the
     * conversation needs reloading.
     */
    private List<MessageVO> getListMessage(JSONArray list) {
        List<MessageVO> messageList = new ArrayList<>();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                MessageVO messageVO = new MessageVO();

                JSONObject message = null;
                try {
                    // If an entry is not an object, message stays null and is still passed to
                    // getStringFromJSON for every field.
                    message = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                messageVO.setFromUser(getStringFromJSON(message, "user_name_from", ""));
                messageVO.setContent(getStringFromJSON(message, "message_text", ""));
                messageVO.setDate(getStringFromJSON(message, "message_date", ""));
                messageVO.setId(getStringFromJSON(message, "user_id_from", ""));
                messageVO.setMessageSource(getStringFromJSON(message, "type", ""));

                // Looks up the conversation cached under the sender id. The detail fetch stores
                // conversations under its key, so those keys must be sender ids for this match to
                // work.
                List<MessageDetailVO> messageListByUser = MessageModel.getInstance().getMessageListByUser(messageVO.getId());
                // Assumes the conversation is stale. This stays true when no cached conversation
                // exists.
                messageVO.setDetailUpdate(true);
                if (messageListByUser != null && messageListByUser.size() > 0) {
                    MessageDetailVO messageDetailVO = messageListByUser.get(messageListByUser.size() - 1);
                    String lastMessage = messageDetailVO.getMessageToCompare();

                    // Compares the cached conversation's last raw text with the list preview. For
                    // example, a cached last message "See you" and a preview "See you" give
                    // detailUpdate false; any other preview text keeps it true.
                    if (lastMessage.equals(messageVO.getContent())) {
                        messageVO.setDetailUpdate(false);
                    }
                }

                messageList.add(messageVO);
            }
        }
        return messageList;
    }

    /**
     * Maps each conversation entry to a MessageDetailVO. The display text comes from
     * messageDisplayBreak, and the raw message_text is kept for the comparison in getListMessage.
     */
    private List<MessageDetailVO> getListMessageByUser(JSONArray list) {
        List<MessageDetailVO> messageList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                MessageDetailVO messageVO = new MessageDetailVO();

                JSONObject message = null;
                try {
                    message = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                messageVO.setMessageDisplay(getStringFromJSON(message, "messageDisplayBreak", ""));
                messageVO.setMessageDate(getStringFromJSON(message, "message_date", ""));
                messageVO.setMessageToCompare(getStringFromJSON(message, "message_text", ""));

                String type = getStringFromJSON(message, "cell_id", "");
                // Only "partnerCell" puts a message on the left; any other value, including a
                // missing field (""), puts it on the right.
                if (type.equals("partnerCell")) {
                    messageVO.setType(MessageDetailVO.TYPE.LEFT);
                } else {
                    messageVO.setType(MessageDetailVO.TYPE.RIGHT);
                }

                messageList.add(messageVO);
            }
        }
        // Runs even for a null array, so the empty-list view gets a size of 0.
        updateVisibilityList(messageList.size());
        return messageList;
    }

    /**
     * Refreshes the action-bar timestamp only when the fragment for this action is visible and
     * shows this key.
     */
    private void updateLastUpdate() {
        if (Action.GET_MESSAGE_LIST == getAction()) {
            if (MessageListFragment.key.equals(this.key) && MessageListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(MessageModel.getInstance().getLastUpdate(key), MessageListFragment.mActionBar);
            }
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            if (MessageDetailFragment.key.equals(this.key) && MessageDetailFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(MessageModel.getInstance().getLastUpdateByUser(key), MessageDetailFragment.mActionBar);
            }
        }
    }

    /**
     * Only the detail fetch updates its empty-list view here; the list fetch does this itself in
     * the response callback.
     */
    private void updateVisibilityList(int size) {
        if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            if (MessageDetailFragment.key.equals(this.key) && MessageDetailFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(MessageDetailFragment.mEmptyList, size);
            }
        }
    }

    /**
     * Only the two list fetches track an in-progress flag; reply and new message leave the model
     * unchanged.
     */
    private void updateIsRefresh(boolean lastRefresh) {
        if (Action.GET_MESSAGE_LIST == getAction()) {
            MessageModel.getInstance().setLastRefresh(getKey(), lastRefresh);
        } else if (Action.GET_MESSAGE_DETAIL_LIST == action) {
            MessageModel.getInstance().setLastRefreshByUser(getKey(), lastRefresh);
        }
    }

    /**
     * For the conversation list, a hidden fragment still gets its static swipe layout updated
     * regardless of key. The detail spinner changes only when that screen is visible and shows
     * this key.
     */
    private void showSwipeRefresh(boolean isVisible) {
        if (Action.GET_MESSAGE_LIST == getAction()) {
            if (MessageListFragment.isVisible) {
                if (MessageListFragment.key.equals(this.key) && MessageListFragment.mSwipeRefreshLayout != null) {
                    MessageListFragment.mSwipeRefreshLayout.setRefreshing(isVisible);
                }
            } else if(MessageListFragment.mSwipeRefreshLayout != null){
                MessageListFragment.mSwipeRefreshLayout.setRefreshing(isVisible);
            }
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            if (MessageDetailFragment.key.equals(this.key) && MessageDetailFragment.isVisible && MessageDetailFragment.mSwipeRefreshLayout != null) {
                MessageDetailFragment.mSwipeRefreshLayout.setRefreshing(isVisible);
            }
        }
    }

    /**
     * Replaces the stored conversation list for this key and saves the whole model.
     */
    private void persistDataMessageList(List<MessageVO> listMessage) {
        MessageModel.getInstance().setMessageList(getKey(), listMessage);
        MessageModel.getInstance().persistData();
    }

    /**
     * Replaces the stored messages of one conversation under this key. getListMessage later reads
     * them back by sender id.
     */
    private void persistData(List<MessageDetailVO> listMessageByUser) {
        MessageModel.getInstance().setMessageListByUser(getKey(), listMessageByUser);
        MessageModel.getInstance().persistData();
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getKey() {
        return key;
    }

    /**
     * Must be set before executeTask, because both the model lookups and the fragment key checks
     * use it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read at the start of executeTask, so it must be set before that call.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Picks the dialog by action: the detail screen's dialog for replies and the new-message
     * screen's dialog for new messages.
     */
    private void showProgressBar() {
        if (Action.REPLY_MESSAGE == getAction()) {
            MessageDetailFragment.mProgressDialog.show();
        } else if (Action.NEW_MESSAGE == getAction()) {
            MessageNewFragment.mProgressDialog.show();
        }
    }

    /**
     * Dismisses the same dialog that showProgressBar chose, and only if it exists.
     */
    private void hideProgressBar() {
        if (Action.REPLY_MESSAGE == getAction() && MessageDetailFragment.mProgressDialog != null) {
            MessageDetailFragment.mProgressDialog.dismiss();
        } else if (Action.NEW_MESSAGE == getAction() && MessageNewFragment.mProgressDialog != null) {
            MessageNewFragment.mProgressDialog.dismiss();
        }
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the detail fragment that the reply and detail-list callbacks use.
     */
    public MessageDetailFragment getMessageDetailFragmet() {
        return messageDetailFragmet;
    }

    /**
     * Must be called before a detail-list load or a reply completes successfully, because both
     * callbacks use this reference.
     */
    public void setMessageDetailFragmet(MessageDetailFragment messageDetailFragmet) {
        this.messageDetailFragmet = messageDetailFragmet;
    }
}
