/*
 * Shows a single nudge in a dialog: title, date, an HTML body in a WebView, and an optional action
 * button that either runs the nudge's androidUrl through NudgeActions or opens its web URL in
 * MelralorWebView. onCreate reads ids from the arguments into static fields and looks the nudge up
 * in the cached category held by NotificationCoreModel. If the nudge is not there yet, onResume
 * registers a receiver that repeats the lookup when a sync-finished broadcast arrives and then
 * fills the UI. Filling the UI marks the nudge read on the server and in the local model and sends
 * analytics events. The ids and visibility flag are static, so they hold the values of the most
 * recently created or resumed instance.
 */
package com.melralor.mooestroaiep.nudges;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.notification.NotificationTask;
import com.melralor.mooestroaiep.notification.model.NotificationVO;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.GaEvent;
import com.melralor.mooestroaiep.utils.MelralorWebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an arguments Bundle holding notificationId, nudgeId and categoryId, and optionally nudge
 * and the key entry.
 */
public class NudgeDetailDialogFragment extends DialogFragment {

    //
    // Constants
    // ---------------------------------------------------------------------------------------------
    private static final String SCREEN_NAME = "NUDGE DETAIL";
    /**
     * Tag that show checks so a second copy of this dialog is not added.
     */
    public static final String TAG = "NUDGE_DETAIL_POPUP";

    //
    // Static Variables
    // ---------------------------------------------------------------------------------------------
    public static String nudgeId;
    /**
     * Static and read by getNudge and markReadNotification, so a later instance overwrites the
     * category an earlier one uses.
     */
    private static String categoryId;
    public static String notificationId;
    /**
     * Set true in onResume and false in onPause; the sync receiver only updates the UI while it is
     * true.
     */
    public static boolean isVisible;
    /**
     * Reset to null when the arguments lack the key entry, so a previous instance's value does not
     * linger.
     */
    public static String key;


    //
    // UI Items
    // ---------------------------------------------------------------------------------------------
    ImageView closeButton;
    WebView mWebView;
    ProgressBar progressBar;
    TextView actionButton;
    TextView nudgeTitle;
    TextView nudgeDate;
    /**
     * Filled from the nudge argument or by getNudge; null means the notification has not arrived
     * in the cached model yet.
     */
    private NotificationVO mNudge;
    /**
     * Only created by setupNotificationSyncReceiver, when mNudge is null at resume.
     */
    BroadcastReceiver mReceiver;


    //
    // Override / Fragment
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate because DialogFragment builds its dialog afterwards, using the style set
        // here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NudgeDialog);

        // Without arguments, the static ids keep whatever an earlier instance stored, and getNudge
        // runs with those.
        if (getArguments() != null) {
            notificationId = getArguments().getString("notificationId");
            nudgeId = getArguments().getString("nudgeId");
            categoryId = getArguments().getString("categoryId");
            if(getArguments().containsKey("nudge")) {
                // A nudge passed in directly is used, but getNudge below still runs and replaces
                // it when the id is found in the cached category.
                mNudge = (NotificationVO) getArguments().getSerializable("nudge");
            }
            if (getArguments().containsKey("com.melralor.mooestroaiep.key")) {
                key = getArguments().getString("com.melralor.mooestroaiep.key");
            }else
            {
                key = null;
            }

        }
        // Looks up notificationId in the cached category categoryId; when it is not found, mNudge
        // keeps its current value.
        getNudge(notificationId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Views are kept in fields so that onViewCreated and updateUI can fill them later.
        View view = inflater.inflate(R.layout.nudges_dialog_detail_view_normal_p_style1, container);
        mWebView = (WebView) view.findViewById(R.id.nudge_message);
        progressBar = (ProgressBar) view.findViewById(R.id.message_progress);
        actionButton = (TextView)view.findViewById(R.id.nudge_action);
        nudgeTitle = (TextView)view.findViewById(R.id.nudge_title);
        nudgeDate =(TextView) view.findViewById(R.id.nudge_date);
        closeButton =(ImageView) view.findViewById(R.id.close_button);

        return view;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);


        closeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            dismiss();
        }
    });

        getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        mWebView.setWebViewClient(new WebClient(getActivity(), progressBar,nudgeId, R.drawable.action_image_notifications));



        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        // The spinner shows while waiting for sync; updateUI below does nothing for a null nudge,
        // so the content stays empty until the receiver fills it.
        if(mNudge==null){
            progressBar.setVisibility(View.VISIBLE);

        }

        updateUI(mNudge);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // With TAG, the dialog is only added when the manager holds no fragment with that tag, so
        // repeated calls do not stack copies; any other tag always shows.
        if (tag != null && tag.equals(TAG)) {
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                super.show(fragmentManager, tag);
            }
        } else {
            super.show(fragmentManager, tag);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //Track GA
        String profile = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("profile", "public");
        if (MelralorApp.getAppContext() instanceof MelralorApp) {
            ((MelralorApp) MelralorApp.getAppContext()).sendTracker(getActivity(), SCREEN_NAME, profile);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            WindowManager.LayoutParams dialogWindowLayoutParams = this.getDialog().getWindow().getAttributes();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Sizes the dialog to 90% of the screen on each resume: a 1080x1920 display gives
            // 972x1728, and multiplying before dividing keeps integer precision.
            dialogWindowLayoutParams.width = displayMetrics.widthPixels * 90 / 100;
            dialogWindowLayoutParams.height = displayMetrics.heightPixels * 90 / 100;

            this.getDialog().getWindow().setAttributes(dialogWindowLayoutParams);
        }
        // Registered on every resume and unregistered in onPause, which ties listening to the
        // visible period.
        setupNotificationSyncReceiver();

    }


    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;

        try{
            // The catch covers a receiver that is not registered, as after it has unregistered
            // itself on a successful sync.
            getActivity().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Canceling by back press or an outside tap also dismisses the dialog.
     */
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);
        dismiss();
    }

        @Override
        public void onStop() {
            super.onStop();

        }
    //
    //  Executors
    // ---------------------------------------------------------------------------------------------

    private HashMap getParameters() {

        HashMap map = new HashMap();
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        map.put("userId", sp.getString("userId",""));
        map.put("userNC", sp.getString("userNC",""));

        return map;
    }

    private void loadData(String msg) {
        // Null base and history URLs; the nudge body is loaded as HTML text in UTF-8.
        mWebView.loadDataWithBaseURL(null, msg, "text/html", "UTF-8", null);
    }

    private void getNudge(String id){
        // Finds the cached category by the static categoryId; its "notifications" field is stored
        // as a JSON string and parsed into an array.
        JSONObject category = NotificationCoreModel.getInstance().getCategory(categoryId);
        JSONArray notifications = null;
        try {
            // A parse failure leaves notifications null, so the loop is skipped and mNudge keeps
            // its previous value.
            notifications = new JSONArray(category.getString("notifications"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //populate model
        if (notifications!=null) {
            for (int i = 0; i < notifications.length(); i++) {
                try {
                    String _id = notifications.getJSONObject(i).getString("id");
                    // Linear scan that stops at the first entry whose id equals the requested one.
                    if (_id.equals(id)) {
                        // title, text, timeSent and status are required: if one is missing,
                        // getString throws, the catch logs it and the scan moves on without
                        // setting mNudge for this id.
                        String title = notifications.getJSONObject(i).getString("title");
                        String text = notifications.getJSONObject(i).getString("text");
                        // Optional fields default to empty strings instead of null.
                        String subReference = "";
                        if (notifications.getJSONObject(i).has("subReference")) {
                            subReference = notifications.getJSONObject(i).getString("subReference");
                        }
                        String reference = "";
                        if (notifications.getJSONObject(i).has("reference")) {
                            reference = notifications.getJSONObject(i).getString("reference");
                        }
                        String time_sent = notifications.getJSONObject(i).getString("timeSent");
                        String sourceUrl = "";
                        if (notifications.getJSONObject(i).has("sourceURL")) {
                            sourceUrl = notifications.getJSONObject(i).getString("sourceURL");
                        }
                        String status = notifications.getJSONObject(i).getString("status");

                        String gTag = "";
                        if (notifications.getJSONObject(i).has("gTag")) {
                            gTag = notifications.getJSONObject(i).getString("gTag");
                        }
                        String bLabel = "";
                        if (notifications.getJSONObject(i).has("bLabel")) {
                            bLabel = notifications.getJSONObject(i).getString("bLabel");
                        }
                        String mType = "";
                        if (notifications.getJSONObject(i).has("mType")) {
                            mType = notifications.getJSONObject(i).getString("mType");
                        }
                        String isLink = "";
                        if (notifications.getJSONObject(i).has("isLink")) {
                            isLink = notifications.getJSONObject(i).getString("isLink");
                        }
                        String androidUrl = "";
                        if (notifications.getJSONObject(i).has("androidUrl")) {
                            androidUrl = notifications.getJSONObject(i).getString("androidUrl");
                        }

                        // The arguments are positional and many of them are Strings, so reordering
                        // them would still compile but would store the wrong fields.
                        mNudge = new NotificationVO(
                                _id,
                                title,
                                text,
                                subReference,
                                reference,
                                time_sent,
                                sourceUrl,
                                status,
                                false,
                                "",
                                "",
                                "nud",
                                "",
                                "",
                                null,
                                gTag,
                                bLabel,
                                mType,
                                isLink,
                                androidUrl
                        );
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    void updateUI(final NotificationVO nudge) {
        // Does nothing for null, which is how onViewCreated handles a nudge that has not synced
        // yet.
        if (nudge != null){
            SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            sp.getString("profile", "public");


            nudgeTitle.setText(nudge.getTitle());
            nudgeDate.setText(nudge.getDate());
            loadData(nudge.getDescription());

            // The button appears only when bLabel is non-empty; otherwise it is hidden and no
            // click handler is set.
            if (nudge.getbLabel()!=null && !nudge.getbLabel().isEmpty()){
                actionButton.setText(nudge.getbLabel());
                actionButton.setVisibility(View.VISIBLE);


                // Action click
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // isLink "0" with an androidUrl routes in-app through NudgeActions, and
                        // "1" with a URL opens the web view; any other combination only reaches
                        // the dismiss check.
                        if (nudge.getIsLink().equals("0") && !nudge.getAndroidUrl().isEmpty()) {

                            MelralorApp.sendEvent(new GaEvent(NudgesConstants.GA_EVENT_CAT_NUDGE_INTERACTION, "Button Click",nudgeId + "||" + nudge.getbLabel(),null,NudgesConstants.GA_SOURCE_APP));
                            Uri action_uri =  Uri.parse(nudge.getAndroidUrl());

                            // The host activity is cast to ActivityMelralor to borrow its progress
                            // dialog; this fragment is passed so that NudgeActions can hand it to
                            // the auto-enrollment task as a DialogFragment.
                            NudgeActions nudgeActions = new NudgeActions(NudgeDetailDialogFragment.this.getActivity(), action_uri,((ActivityMelralor)NudgeDetailDialogFragment.this.getActivity()).getProgressDialog(),NudgeDetailDialogFragment.this);
                            nudgeActions.setNudge(nudge);
                            nudgeActions.load();
                        }
                        else if (nudge.getIsLink().equals("1") && !nudge.getUrl().isEmpty()) {
                            MelralorApp.sendEvent(new GaEvent(NudgesConstants.GA_EVENT_CAT_NUDGE_INTERACTION, "Button Click",nudgeId + "||" + nudge.getUrl(),null,NudgesConstants.GA_SOURCE_APP));
                            Intent intent = new Intent(NudgeDetailDialogFragment.this.getActivity(), MelralorWebView.class);
                            intent.putExtra("melralor.KEY_URL", nudge.getUrl());
                            intent.putExtra("melralor.KEY_TITLE", getString(R.string.notif_detail_title_text_view));
                            intent.putExtra("melralor.KEY_SCREEN_NAME", "NUDGE WEB");
                            startActivity(intent);
                        }

                        // Reads the static nudgeId rather than nudge.getId(); the dialog stays
                        // open only for "ENROLL", and every other id closes it after the action
                        // starts.
                        if (!nudgeId.equals("ENROLL")) {
                            dismiss();
                        }
                    }


                });

            }else{
                actionButton.setVisibility(View.GONE);
            }

            // Runs each time a non-null nudge is shown: it reports the read and a Nudge Viewed
            // event tagged with the push source.
            markReadNotification(nudge.getId());
            MelralorApp.sendEvent(new GaEvent(NudgesConstants.GA_EVENT_CAT_NUDGE_INTERACTION,"Nudge Viewed", nudgeId, null, NudgesConstants.GA_SOURCE_PUSH));

        }

    }

    private void setupNotificationSyncReceiver() {
        // Only listens when the nudge was not found at creation; once it is known, no receiver is
        // needed.
        if(mNudge==null) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("BROADCAST_SYNC_FINISH");
            intentFilter.addAction("BROADCAST_SYNC_FAIL");

            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if ("BROADCAST_SYNC_FINISH".equalsIgnoreCase(intent.getAction())) {
                        // Each finished sync repeats the lookup. The UI is filled and the receiver
                        // removed only once the nudge is found and the dialog is visible and
                        // attached; until then it keeps waiting for the next sync.
                        getNudge(notificationId);
                        if (isVisible && getActivity()!=null && mNudge!=null) {

                            getActivity().unregisterReceiver(mReceiver);
                            updateUI(mNudge);
                        }
                    }
                    else if ("BROADCAST_SYNC_FAIL".equalsIgnoreCase(intent.getAction())) {
                        // A failed sync is only logged, and the spinner stays visible.
                        Log.d("NudgeDialog", "Fail");

                    }
                }
            };

            this.getActivity().registerReceiver(mReceiver, intentFilter);
        }
    }

    private void markReadNotification(String id) {
        // The roleId sent to the server comes from the "profile" preference.
        SharedPreferences sp = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE);

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("userNC", sp.getString("userNC", ""));
        parameters.put("roleId", sp.getString("profile", ""));
        parameters.put("categoryId", categoryId);
        parameters.put("notifications",id);


        NotificationTask mNotificationTask = new NotificationTask(getActivity());
        mNotificationTask.setEditing(false);
        mNotificationTask.setCategoryId(categoryId);
        // A selection map with one entry at index 0, holding the id; it is reused for both the
        // server task and the local model update.
        HashMap<Integer, Object> map = new HashMap<>();
        map.put(0,id);
        mNotificationTask.setItemSelected(map);
        mNotificationTask.executeTask(Action.MARK_READ, "notificationCheckRead", parameters);
        // The local model is marked read right after the task is started, without checking any
        // result from the task here; listeners are then notified and the model is persisted.
        NotificationCoreModel.getInstance().setReadNotificationById(categoryId,map);

        NotificationCore.notifyUpdateCategories();
        NotificationCoreModel.getInstance().persistData();


    }

}
