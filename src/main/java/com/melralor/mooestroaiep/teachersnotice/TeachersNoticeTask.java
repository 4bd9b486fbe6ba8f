/*
 * Fetches a professor's contact notice for a course and opens TeachersNoticeActivity with it.
 * Callers set the key, course, progress dialog and refresh flag through the setters before
 * executeTask. The key picks the cached entry in TeachersNoticeModel and is also where a fresh
 * result is stored. If that entry is still fresh and no refresh is forced, the activity opens at
 * once from the cache. Otherwise a mashup call runs, and mashupFinishedWithResponse parses the
 * advertisement object, stores the email and telephone, and opens the activity, or shows a toast.
 */
package com.melralor.mooestroaiep.teachersnotice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.course.model.CourseVO;
import com.melralor.mooestroaiep.teachersnotice.model.TeachersNoticeModel;
import com.melralor.mooestroaiep.teachersnotice.model.TeachersNoticeVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachersNoticeTask extends MelralorTask {

    private String key;

    /**
     * The action is remembered so the later callbacks know which request finished; only
     * GET_TEACHERS_NOTICE_DETAIL is handled.
     */
    private Action action;

    private CourseVO course;

    /**
     * The dialog must be set through setmProgressDialog before executeTask, because the network
     * path and its callbacks call show or dismiss on it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * When this flag is true, a network call is made even if the cached entry is still fresh.
     */
    private boolean forceToRefresh = false;

    public TeachersNoticeTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> params) {
        this.action = action;
        this.showError = true;

        switch (action) {
            case GET_TEACHERS_NOTICE_DETAIL:
                // isTimeToRefresh judges staleness from the model's last-update value for this
                // key; forceToRefresh bypasses that check.
                if (isTimeToRefresh(TeachersNoticeModel.getInstance().getLastUpdate(this.key)) || this.forceToRefresh) {
                    if (callMashup(mashupName, params)) {
                        // The dialog is shown only once callMashup reports the call started, and
                        // each of the three callbacks dismisses it.
                        this.mProgressDialog.show();
                    } else {
                        this.mProgressDialog.dismiss();
                    }
                } else {
                    this.loadTeachersNoticeFragment();
                }
                break;
            default:
                break;
        }
        // The method returns false on every path.
        return false;
    }

    private void loadTeachersNoticeFragment() {
        // Course, key and the cached notice go into one HashMap under the content extra, which the
        // fragment reads back as its arguments.
        Intent intent = new Intent(getContext(), TeachersNoticeActivity.class);
        HashMap<String, Object> content = new HashMap<String, Object>();
        content.put("course", this.course);
        content.put("com.melralor.mooestroaiep.key", this.key);
        content.put(TeachersNoticeConstants.KEY_TEACHERS_DATA, TeachersNoticeModel.getInstance().getTeachersNotice(this.key));
        intent.putExtra("com.melralor.mooestroaiep.content", content);
        getContext().startActivity(intent);
    }

    @Override
    public void mashupFinishedWithResponse(Object obj) throws MelralorException {
        // The base handler runs first; if response is still null afterwards, nothing more happens.
        super.mashupFinishedWithResponse(obj);
        if (response != null) {
            switch (action) {
                case GET_TEACHERS_NOTICE_DETAIL:

                    this.mProgressDialog.dismiss();
                    // The model is persisted here before parsing, and again in persistData once a
                    // notice is stored.
                    TeachersNoticeModel.getInstance().persistData();

                    try {
                        JSONObject json = response.getJSONObject("advertisement");
                        JSONObject detailJSON = null;
                        // Status mapping: "OK" gives op 0 and opens the screen, "NOK" gives op 1
                        // and shows the server message, and anything else, including "ERR", gives
                        // op 2 and the default error.
                        String status = "";
                        int op = 0;
                        if (json != null) {
                            // The detalle object is optional. When it is absent, detailJSON stays
                            // null and getTeachersNotice returns a VO with no fields set.
                            if (json.has("detalle")) {
                                detailJSON = json.getJSONObject("detalle");
                            }
                            status = json.getString("status");
                        } else status = "ERR";

                        switch (status) {
                            case "OK":
                                op = 0;
                                break;
                            case "NOK":
                                op = 1;
                                break;
                            default:
                                op = 2;
                                break;
                        }

                        switch (op) {
                            // status OK
                            case 0:
                                persistData(getTeachersNotice(detailJSON));
                                this.loadTeachersNoticeFragment();
                                break;
                            case 1:
                                // The default error text is passed as the fallback for a missing
                                // message field.
                                showToast(getStringFromJSON(json, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object obj) throws MelralorException {
        super.mashupFinishedWithError(obj);
        // Only this action showed the dialog, so only this action dismisses it.
        if (Action.GET_TEACHERS_NOTICE_DETAIL.equals(this.action)) {
            this.mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object obj) throws MelralorException {
        super.mashupNetworkError(obj);
        if (Action.GET_TEACHERS_NOTICE_DETAIL.equals(this.action)) {
            this.mProgressDialog.dismiss();
        }
    }

    /**
     * The mail and telefono fields are read with an empty string as the fallback; a null object
     * yields a VO on which no setter was called.
     */
    private TeachersNoticeVO getTeachersNotice(JSONObject json) {
        TeachersNoticeVO item = new TeachersNoticeVO();
        if (json != null) {
            item.setEmail(getStringFromJSON(json, "mail", ""));
            item.setTelephone(getStringFromJSON(json, "telefono", ""));
        }
        return item;
    }

    /**
     * The notice is stored under the current key and then the whole model is persisted, so later
     * requests within the refresh window can open it from the cache.
     */
    private void persistData(TeachersNoticeVO teachersNoticeVO) {
        TeachersNoticeModel.getInstance().setTeachersNotice(this.key, teachersNoticeVO);
        TeachersNoticeModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCourse(CourseVO course) {
        this.course = course;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setForceToRefresh(boolean forceToRefresh) {
        this.forceToRefresh = forceToRefresh;
    }
}
