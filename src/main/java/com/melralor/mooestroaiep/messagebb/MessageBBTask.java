/*
 * Runs the message network calls (inbox list, sent list, conversation detail, reply, new message
 * and mark-as-read) and feeds their results into the MessageBBModel singleton and into static
 * views held by the message fragments. A caller sets the key, fragment and forceRefresh, then
 * calls executeTask, which stores the action, decides whether to call the mashup, and shows a
 * swipe spinner or progress dialog. The overridden callbacks (response, error, network error)
 * branch on that stored action to parse JSON, update adapters, persist the model and hide the
 * spinner or dialog. A per-key refresh flag in the model marks a list fetch in flight: it is set
 * when a call starts and cleared and persisted when any callback ends, so a repeated request for
 * the same key only shows the spinner.
 */
package com.melralor.mooestroaiep.messagebb;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.messagebb.model.MessageBBDetailVO;
import com.melralor.mooestroaiep.messagebb.model.MessageBBModel;
import com.melralor.mooestroaiep.messagebb.model.MessageBBVO;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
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
 * Holds one request's context between executeTask and the result callbacks, because action, key
 * and fragment are read again when the response arrives; setting a new action on the same instance
 * before that would route the pending response through the new action's branch.
 */
public class MessageBBTask extends MelralorTask {

    /**
     * Stored by executeTask and read by every callback and helper to pick its branch.
     */
    private Action action;
    /**
     * Identifies the list or conversation inside MessageBBModel, and is compared with the visible
     * fragment's key to decide whether the screen may be touched.
     */
    private String key;
    /**
     * Used to reach the hosting activity when a new message succeeds, and cast to
     * MessageBBListFragment when a mark-read call gets "NOK".
     */
    private Fragment fragment;
    private MessageBBDetailFragment messageDetailFragmet;
    /**
     * Static, so it is shared by every instance; when a new message succeeds away from the reply
     * screen, this fragment's activity is finished as well.
     */
    public static Fragment fragmentCareer;

    /**
     * Lets a list fetch skip the isTimeToRefresh check and turns on error display for it; it does
     * not skip the in-flight check. The value stays set for later calls on the same instance.
     */
    private boolean forceRefresh;

    public MessageBBTask(Context c) {
        super(c);
    }

    /**
     * Returns true only when a reply or new-message call was started, or for mark-read when
     * callMashup reports true; list fetches always return false, even when a call was started, and
     * signal progress through the swipe spinner instead.
     */
    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> params) {
        setAction(action);
        Date lastUpdate = null;
        // For list fetches, errors are shown only on a forced refresh; reply and new message set
        // showError to true below, and mark-read keeps this value.
        showError = forceRefresh ? true : false;
        switch (action) {
            case GET_MESSAGE_LIST:
                // Read before the in-flight check so isTimeToRefresh can judge the age of the
                // cached list for this key.
                lastUpdate = MessageBBModel.getInstance().getLastUpdate(key);

                // A fetch for this key is already running, so the spinner is shown again and no
                // second call is made.
                if (MessageBBModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                    return false;
                }

                // With forceRefresh false and isTimeToRefresh false, no call is made: control
                // reaches the break and returns false, leaving the spinner unchanged.
                if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // On a started call the key is marked in flight so later calls stop at the
                    // check above; if callMashup returns false, the spinner is hidden and the flag
                    // is left untouched.
                    if (callMashup(mashupName, params)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                        return false;
                    } else {
                        showSwipeRefresh(false);
                        return false;
                    }
                }
                break;

            // Same flow as the inbox branch and the same per-key flags in the model; only the key
            // tells the two lists apart.
            case GET_MESSAGE_LIST_SENT:
                lastUpdate = MessageBBModel.getInstance().getLastUpdate(key);

                if (MessageBBModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                    return false;
                }

                if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(mashupName, params)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                        return false;
                    } else {
                        showSwipeRefresh(false);
                        return false;
                    }
                }
                break;

            // The conversation detail uses the by-user variants of last update and in-flight flag,
            // keyed by the same key field.
            case GET_MESSAGE_DETAIL_LIST:
                lastUpdate = MessageBBModel.getInstance().getLastUpdateByUser(key);

                if (MessageBBModel.getInstance().getLastRefreshByUser(key)) {
                    showSwipeRefresh(true);
                    return false;
                }

                if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(mashupName, params)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                        return false;
                    } else {
                        showSwipeRefresh(false);
                        return false;
                    }
                }
                break;

            // The progress dialog is shown only after the call starts; if callMashup returns
            // false, control falls through to return false with no dialog.
            case REPLY_MESSAGE:
                showError = true;
                if (callMashup(mashupName, params)) {
                    showProgressBar();
                    return true;
                }
                break;
            case NEW_MESSAGE:
                showError = true;
                if (callMashup(mashupName, params)) {
                    showProgressBar();
                    return true;
                }
                break;
            case MARK_READ_MSG:
                // Mark-read shows no spinner or dialog; its result is reported only through the
                // return value.
                return callMashup(mashupName, params);
        }

        return false;
    }

    /**
     * Calls the base handler first, then branches on the stored action; each branch turns the
     * status string into a code: "OK" gives 0, "NOK" gives 1 and anything else gives -1.
     */
    @Override
    public void mashupFinishedWithResponse(Object sender) throws MelralorException {
        super.mashupFinishedWithResponse(sender);
        // Local status code; it shadows the inherited response field, which is why the JSON is
        // always reached through this.response.
        int response = -1;
        switch (action) {
            case GET_MESSAGE_LIST:
                if (this.response != null) {
                    JSONArray listJson = null;
                    try {

                        // A missing "messageListResponse" object or "status" string throws
                        // JSONException, which the catch below turns into the default error toast.
                        JSONObject responseJson = this.response.getJSONObject("messageListResponse");
                        String responseCode = "ERR";
                        if (responseJson != null) {
                            // "list" is optional: when absent, listJson stays null, getListMessage
                            // returns an empty list, and an "OK" status then clears the adapter
                            // and persists an empty list.
                            if (responseJson.has("list")) {
                                listJson = this.response.getJSONObject("messageListResponse").getJSONArray("list");
                            }
                            responseCode = this.response.getJSONObject("messageListResponse").getString("status");
                        }
                        // Example: "OK" gives 0, "NOK" gives 1, and the initial "ERR" or any other
                        // text gives -1.
                        response = "OK".equals(responseCode) ? 0 : "NOK".equals(responseCode) ? 1 : -1;

                        switch (response) {
                            case 0:
                                List<MessageBBVO> listMessage = getListMessage(listJson);
                                // The adapter is rewritten only when the inbox fragment is visible
                                // and shows this same key; otherwise the fragment is flagged
                                // through updateAdapter and the categories are notified.
                                if (MessageBBListFragment.keyInbox.equals(key) && MessageBBListFragment.isVisible) {
                                    MessageBBListFragment.mAdapter.clear();
                                    for (MessageBBVO obj : listMessage) {
                                        MessageBBListFragment.mAdapter.add(obj);
                                    }
                                    MessageBBListFragment.setVisibilityEmptyList(MessageBBListFragment.mEmptyList, listMessage.size());
                                } else {
                                    //si la categoria no esta visible solo actualizar el listado.
                                    MessageBBListFragment.updateAdapter = true;
                                    NotificationCore.notifyUpdateCategories();
                                }
                                // Persisted in both branches, so the model holds the new list even
                                // when nothing was drawn.
                                persistDataMessageList(listMessage);
                                break;
                            case 1:
                                // "NOK" shows the server's "message" text, falling back to the
                                // default error string.
                                showToast(getStringFromJSON(this.response.getJSONObject("messageListResponse"), "message", getContext().getString(R.string.defaultError)));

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
                // Runs whether the response was null, failed to parse or carried any status: the
                // in-flight flag is cleared and persisted so the next executeTask can fetch again,
                // then the action bar shows the model's last update time if the inbox for this key
                // is visible.
                showSwipeRefresh(false);
                MessageBBModel.getInstance().setLastRefresh(key, false);
                MessageBBModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case GET_MESSAGE_LIST_SENT:
                if (this.response != null) {
                    JSONArray listJson = null;
                    try {

                        JSONObject responseJson = this.response.getJSONObject("messageListResponse");
                        String responseCode = "ERR";
                        if (responseJson != null) {
                            if (responseJson.has("list")) {
                                listJson = this.response.getJSONObject("messageListResponse").getJSONArray("list");
                            }
                            responseCode = this.response.getJSONObject("messageListResponse").getString("status");
                        }
                        response = "OK".equals(responseCode) ? 0 : "NOK".equals(responseCode) ? 1 : -1;

                        switch (response) {
                            case 0:
                                List<MessageBBVO> listMessage = getListMessage(listJson);
                                // Same handling as the inbox branch, except that a hidden sent
                                // list only sets updateAdapter and sends no category notification.
                                if (MessageBBListSentFragment.keySent.equals(key) && MessageBBListSentFragment.isVisible) {
                                    MessageBBListSentFragment.mAdapter.clear();
                                    for (MessageBBVO obj : listMessage) {
                                        MessageBBListSentFragment.mAdapter.add(obj);
                                    }
                                    MessageBBListSentFragment.setVisibilityEmptyList(MessageBBListSentFragment.mEmptyList, listMessage.size());
                                } else {
                                    //si la categoria no esta visible solo actualizar el listado.
                                    MessageBBListSentFragment.updateAdapter = true;

                                }
                                persistDataMessageList(listMessage);
                                break;
                            case 1:
                                showToast(getStringFromJSON(this.response.getJSONObject("messageListResponse"), "message", getContext().getString(R.string.defaultError)));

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
                MessageBBModel.getInstance().setLastRefresh(key, false);
                MessageBBModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case GET_MESSAGE_DETAIL_LIST:
                break;
            case MARK_READ_MSG:

                // Mark-read: "OK" needs no action, while "NOK" resets the read state through the
                // fragment, which must then be a MessageBBListFragment or the cast throws. JSON
                // errors here are only logged, with no toast.
                if (this.response != null) {
                    JSONObject res;
                    try {
                        res = this.response.getJSONObject("messageMarkReadResponse");
                        String responseCode;
                        if (res != null) {

                            responseCode = res.getString("status");
                            response = "OK".equals(responseCode) ? 0 : "NOK".equals(responseCode) ? 1 : -1;

                            switch (response) {
                                case 0:

                                    break;
                                case 1:
                                    ((MessageBBListFragment) getFragment()).setMessageReadOnModel("false");
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case REPLY_MESSAGE:
                // The reply action only dismisses its progress dialog here.
                hideProgressBar();
                break;
            case NEW_MESSAGE:
                hideProgressBar();
                if (this.response != null) {
                    JSONObject responseJson;
                    try {

                        String responseCode = "ERR";
                        // The status may arrive under either "messageListResponse" or
                        // "newMessageResponse"; when neither is present, getJSONObject throws and
                        // the default error toast is shown.
                        if (this.response.has("messageListResponse")) {
                            responseJson = this.response.getJSONObject("messageListResponse");
                        } else {
                            responseJson = this.response.getJSONObject("newMessageResponse");
                        }
                        if (responseJson != null) {

                            responseCode = responseJson.getString("status");
                        }
                        response = "OK".equals(responseCode) ? 0 : "NOK".equals(responseCode) ? 1 : -1;

                        switch (response) {
                            case 0:
                                // From the reply screen: the reply fragment is popped and pending
                                // transactions run at once, so the detail fragment is back in
                                // place before backFromReply is called.
                                if (MessageBBReplyFragment.isVisible) {
                                    FragmentManager fm = getFragment().getActivity().getSupportFragmentManager();
                                    fm.popBackStack();
                                    fm.executePendingTransactions();
                                    MessageBBDetailFragment.backFromReply();
                                } else {
                                    // From the new-message screen: the fragmentCareer activity is
                                    // finished if one was set, MessageBBActivity.forceRefresh is
                                    // raised, and the current activity returns result code 200
                                    // before finishing.
                                    if (fragmentCareer != null) {
                                        fragmentCareer.getActivity().finish();
                                    }
                                    MessageBBActivity.forceRefresh = true;
                                    Intent data = new Intent();
                                    getFragment().getActivity().setResult(200, data);

                                    getFragment().getActivity().finish();
                                }
                                break;
                            case 1:
                                showToast(getStringFromJSON(responseJson, "message", getContext().getString(R.string.defaultError)));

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
                break;
        }
    }

    /**
     * Clears the same state as the success path: without resetting the in-flight flag, every later
     * executeTask for this key would stop at the getLastRefresh check and only show the spinner.
     * The detail fetch clears its by-user flag instead.
     */
    @Override
    public void mashupFinishedWithError(Object sender) throws MelralorException {
        super.mashupFinishedWithError(sender);
        if (Action.GET_MESSAGE_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefresh(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (Action.GET_MESSAGE_LIST_SENT == getAction()) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefresh(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefreshByUser(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (Action.REPLY_MESSAGE == getAction()) {
            hideProgressBar();
        } else if (Action.NEW_MESSAGE == getAction() && MessageBBReplyFragment.isVisible) {
            hideProgressBar();
        } else if (Action.NEW_MESSAGE == getAction()) {
            hideProgressBar();
        }
    }

    @Override
    public void mashupNetworkError(Object sender) throws MelralorException {
        super.mashupNetworkError(sender);

        if (Action.GET_MESSAGE_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefresh(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (Action.GET_MESSAGE_LIST_SENT == getAction()) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefresh(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            showSwipeRefresh(false);
            MessageBBModel.getInstance().setLastRefreshByUser(key, false);
            MessageBBModel.getInstance().persistData();
        } else if (Action.REPLY_MESSAGE == getAction()) {
            hideProgressBar();
        } else if (Action.NEW_MESSAGE == getAction() && MessageBBReplyFragment.isVisible) {
            hideProgressBar();
        } else if (Action.NEW_MESSAGE == getAction()) {
            hideProgressBar();
        }
    }


    /**
     * Builds a new list with one MessageBBVO per array element and returns an empty list for a
     * null or empty array. Missing fields default to "-" for desc and senderName and to "" for all
     * others.
     */
    private List<MessageBBVO> getListMessage(JSONArray listJson) {
        List<MessageBBVO> list = new ArrayList<MessageBBVO>();

        int count;
        JSONObject jsonObject = null;
        if (listJson != null && listJson.length() > 0){
            count = listJson.length();
            for (int i = 0; i < count; i++) {
                MessageBBVO item = new MessageBBVO();

                jsonObject = null;
                try {
                    // If an element can't be read as an object, the error is logged and the item
                    // is still added, filled from getStringFromJSON with a null object.
                    jsonObject = listJson.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                item.setDesc(getStringFromJSON(jsonObject, "desc", "-"));
                item.setDateTime(getStringFromJSON(jsonObject, "dateTime", ""));
                item.setDateTimeShow(getStringFromJSON(jsonObject, "dateTimeShow", ""));
                item.setHasBeenRead(getStringFromJSON(jsonObject, "hasBeenRead", ""));
                item.setHasAttachement(getStringFromJSON(jsonObject, "hasAttachement", ""));
                item.setAttachedURL(getStringFromJSON(jsonObject, "attachedURL", ""));
                item.setRecepients(getStringFromJSON(jsonObject, "recepients", ""));
                item.setAttachedFileName(getStringFromJSON(jsonObject, "attachedFileName", ""));
                item.setCourseCode(getStringFromJSON(jsonObject, "courseCode", ""));
                item.setId(getStringFromJSON(jsonObject, "id", ""));
                item.setSender(getStringFromJSON(jsonObject, "sender", ""));
                item.setContent(getStringFromJSON(jsonObject, "content", ""));
                item.setAttachedLink(getStringFromJSON(jsonObject, "attachedLink", ""));
                item.setSenderName(getStringFromJSON(jsonObject, "senderName", "-"));
                item.setCourseName(getStringFromJSON(jsonObject, "courseName", ""));

                list.add(item);
            }
        }

        return list;
    }

    /**
     * Builds one MessageBBDetailVO per element and returns an empty list for a null array; before
     * returning, it updates the detail screen's empty-list view with the list size.
     */
    private List<MessageBBDetailVO> getListMessageByUser(JSONArray listJson) {
        List<MessageBBDetailVO> list = new ArrayList<MessageBBDetailVO>();

        if (listJson != null) {
            int count = listJson.length();
            JSONObject jsonObject = null;
            for (int i = 0; i < count; i++) {
                MessageBBDetailVO item = new MessageBBDetailVO();

                jsonObject = null;
                try {
                    jsonObject = listJson.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                item.setMessageDisplay(getStringFromJSON(jsonObject, "messageDisplayBreak", ""));
                item.setMessageDate(getStringFromJSON(jsonObject, "message_date", ""));
                item.setMessageToCompare(getStringFromJSON(jsonObject, "message_text", ""));

                // A cell_id of "partnerCell" gives LEFT; any other value, or a missing one
                // (default ""), gives RIGHT.
                if (getStringFromJSON(jsonObject, "cell_id", "").equals("partnerCell"))
                    item.setType(MessageBBDetailVO.TYPE.LEFT);
                else
                    item.setType(MessageBBDetailVO.TYPE.RIGHT);
                list.add(item);
            }
        }
        updateVisibilityList(list.size());

        return list;
    }

    /**
     * Updates the last-update label only for the screen matching the stored action, and only when
     * that fragment is visible with this same key; the time shown is whatever the model holds for
     * the key.
     */
    private void updateLastUpdate() {
        if (Action.GET_MESSAGE_LIST == getAction()) {
            if (MessageBBListFragment.keyInbox.equals(key) && MessageBBListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(key), MessageBBListFragment.mActionBar);
            }
        } else if (Action.GET_MESSAGE_LIST_SENT == getAction()) {
            if (MessageBBListSentFragment.keySent.equals(key) && MessageBBListSentFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(key), MessageBBListSentFragment.mActionBar);
            }
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction() && MessageBBDetailFragment.key.equals(key) && MessageBBDetailFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdateByUser(key), MessageBBDetailFragment.mActionBar);
        }
    }

    /**
     * Only the detail action with a visible detail fragment for this key updates the empty-list
     * view; for any other state, nothing happens.
     */
    private void updateVisibilityList(int size) {
        if (Action.GET_MESSAGE_DETAIL_LIST == getAction() && MessageBBDetailFragment.key.equals(key) && MessageBBDetailFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(MessageBBDetailFragment.mEmptyList, size);
        }
    }
    /**
     * Sets the per-key flag for both list actions and the by-user flag for the detail action;
     * other actions change nothing.
     */
    private void updateIsRefresh(boolean isRefresh) {
        if (Action.GET_MESSAGE_LIST == getAction()) {
            MessageBBModel.getInstance().setLastRefresh(getKey(), isRefresh);
        } else if (Action.GET_MESSAGE_LIST_SENT == getAction()) {
            MessageBBModel.getInstance().setLastRefresh(getKey(), isRefresh);
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            MessageBBModel.getInstance().setLastRefreshByUser(getKey(), isRefresh);
        }
    }

    /**
     * For the two list actions, a visible fragment is toggled only when its key matches, but a
     * hidden fragment's spinner is toggled whatever the key; the detail spinner needs a matching
     * key and visibility. Each layout is null-checked before use.
     */
    private void showSwipeRefresh(boolean show) {
        if (Action.GET_MESSAGE_LIST == getAction()) {
            if (MessageBBListFragment.isVisible) {
                if (MessageBBListFragment.keyInbox.equals(key) && MessageBBListFragment.mSwipeRefreshLayout != null) {
                    MessageBBListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            } else {
                if (MessageBBListFragment.mSwipeRefreshLayout != null) {
                    MessageBBListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        } else if (Action.GET_MESSAGE_DETAIL_LIST == getAction()) {
            if (MessageBBDetailFragment.key.equals(key) && MessageBBDetailFragment.isVisible && MessageBBDetailFragment.mSwipeRefreshLayout != null) {
                MessageBBDetailFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        } else if (Action.GET_MESSAGE_LIST_SENT == getAction()) {
            if (MessageBBListSentFragment.isVisible) {
                if (MessageBBListSentFragment.keySent.equals(key) && MessageBBListSentFragment.mSwipeRefreshLayout != null) {
                    MessageBBListSentFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            } else {
                if (MessageBBListSentFragment.mSwipeRefreshLayout != null) {
                    MessageBBListSentFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        }
    }

    /**
     * Stores the list under the current key and writes the whole model at once.
     */
    private void persistDataMessageList(List<MessageBBVO> list) {
        MessageBBModel.getInstance().setMessageList(getKey(), list);
        MessageBBModel.getInstance().persistData();
    }

    private void persistData(List<MessageBBDetailVO> list) {
        MessageBBModel.getInstance().setMessageListByUser(getKey(), list);
        MessageBBModel.getInstance().persistData();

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

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Takes effect on the next executeTask, so it must be set before that call.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * REPLY_MESSAGE uses the detail fragment's dialog; NEW_MESSAGE uses the reply fragment's
     * dialog when that fragment is visible, and the new-message fragment's dialog otherwise. None
     * of the dialogs is null-checked here.
     */
    private void showProgressBar() {

        if (Action.REPLY_MESSAGE == getAction()) {
            MessageBBDetailFragment.mProgressDialog.show();
        } else if (Action.NEW_MESSAGE == getAction() && MessageBBReplyFragment.isVisible) {
            MessageBBReplyFragment.mProgressDialog.show();
        } else if (Action.NEW_MESSAGE == getAction()) {
            MessageBBNewFragment.mProgressDialog.show();
        }
    }

    /**
     * Picks the dialog the same way as showProgressBar; only the new-message fragment's dialog is
     * null-checked before it is dismissed.
     */
    private void hideProgressBar() {
        if (Action.REPLY_MESSAGE == getAction()) {
            MessageBBDetailFragment.mProgressDialog.dismiss();
        } else if (Action.NEW_MESSAGE == getAction() && MessageBBReplyFragment.isVisible) {
            MessageBBReplyFragment.mProgressDialog.dismiss();
        } else if (Action.NEW_MESSAGE == getAction() && MessageBBNewFragment.mProgressDialog != null) {
            MessageBBNewFragment.mProgressDialog.dismiss();
        }
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public MessageBBDetailFragment getMessageDetailFragmet() {
        return messageDetailFragmet;
    }

    public void setMessageDetailFragmet(MessageBBDetailFragment messageDetailFragmet) {
        this.messageDetailFragmet = messageDetailFragmet;
    }

    public Fragment getFragmentCareer() {
        return fragmentCareer;
    }

    /**
     * Writes the static field, so the value is seen by every MessageBBTask instance.
     */
    public void setFragmentCareer(Fragment fragmentCareer) {
        MessageBBTask.fragmentCareer = fragmentCareer;
    }
}
