/*
 * Abstract base activity that shared screen behaviour hangs on. onCreate loads the shared
 * preferences, restores a static list of activity classes from preferences, and prepares a
 * progress dialog and the chat intent. onResume runs throttled syncs of device configuration and
 * notifications, using stored timestamps and intervals, and may overlay a chatbot button. onStart
 * and onStop register and unregister a local receiver that turns incoming nudges into a snackbar.
 * Static fields (mContext, isVisible, the update dialog texts) are shared by all instances, so the
 * asynchronous config response can decide whether the current activity should show the update
 * alert. removeAllModels walks the recorded classes by reflection to clear their models and finish
 * them.
 */
package com.melralor.mooestroaiep.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.notificationcore.NotificationCore;
import com.melralor.mooestroaiep.notificationcore.RegisterUser;
import com.melralor.mooestroaiep.nudges.NudgeDetailDialogFragment;
import com.melralor.mooestroaiep.scholarship.ScholarshipTask;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.MelralorTask;
import com.melralor.mooestroaiep.utils.ObjectSerializer;
import com.melralor.mooestroaiep.utils.Role;
import com.melralor.zubron.exception.MelralorException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityMelralor extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the serialized activity list. It joins the
     * Package object's string form with the simple class name, so it stays fixed only while this
     * class keeps its package and name.
     */
    private static final String KEY_PREF = ActivityMelralor.class.getPackage() + ActivityMelralor.class.getSimpleName();
    /**
     * Shared by every instance and by the static removeAllModels. It is restored in onCreate,
     * saved in onSaveInstanceState, and emptied after removeAllModels has processed it.
     */
    protected static ArrayList<Class<?>> activities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar = getSupportActionBar();

        viewGroup = findViewById(android.R.id.content);

        // Preferences file named after the package. The same file is read by syncNotifications,
        // isChatButtonRequired, getStatusCAE and syncDeviceConfig.
        user = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);

        // mContext is static and is reassigned on every create and resume, so it tracks the latest
        // activity. getStatusCAE below depends on it already pointing at this activity, and the
        // config response compares against it before showing the update alert.
        mContext = this;

        // The list is restored only when it is empty in memory, for example after the process was
        // recreated. If deserialization throws, the existing empty list is kept; if it yields
        // null, a fresh list replaces it.
        if (activities.size() == 0) {
            SharedPreferences settings = getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
            try {
                activities = (ArrayList<Class<?>>) ObjectSerializer.deserialize(settings.getString("activities", null));
                if (activities == null) {
                    activities = new ArrayList<>();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String loading = getString(R.string.loading);
        // Indeterminate and not cancelable, so it blocks the screen until code holding it through
        // getProgressDialog dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Runs on create only, not on resume, so the status check is tied to new activity
        // instances.
        getStatusCAE();

        // Built once per instance and reused by chatbot(), so every chatbot click opens the same
        // chat screen with the same extra.
        intent = new Intent(this, ChatWebActivity.class);
        intent.putExtra("com.melralor.mooestroaiep.key", "com.melralor.mooestroaiep.dashStudent");

        RegisterUser.registerForPushNotification(null);
    }

    private SharedPreferences user;

    /**
     * Throttled notification sync. The pending-sync flag is read and then cleared before the login
     * check, so a forced request is consumed even when the user is not eligible. The interval is
     * compared against a millisecond difference. Example: with a stored interval of 300000 and a
     * last sync 200000 ms ago, nothing happens unless the flag was set.
     */
    private void syncNotifications(){
        boolean login = user.getBoolean("login", false);
        String profile = user.getString("profile", "public");

        boolean syncNotifications = user.getBoolean("com.melralor.app-updated-sync-categories", false);

        SharedPreferences.Editor editBool = user.edit();
        editBool.putBoolean("com.melralor.app-updated-sync-categories", false);
        editBool.commit();

        if(login && (Role.PROFILE_STUDENT.getRole().equals(profile) || Role.PROFILE_PROFESSOR.getRole().equals(profile) || Role.PROFILE_ALUMNI.getRole().equals(profile))) {

            // The default of epoch zero makes the first check see a huge difference, so the first
            // eligible resume always syncs.
            long lastCheck = user.getLong("dateSyncNotifications", new Date(0).getTime());
            long timeDiff = new Date().getTime() - lastCheck;
            if (syncNotifications || timeDiff > user.getLong("secondsToSyncNotifications", Constants.DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS)) {
                NotificationCore.syncNotifications();

                SharedPreferences.Editor edit = user.edit();

                // The timestamp is written right after the sync call is issued, whatever that call
                // later does, so the next sync waits a full interval.
                edit.putLong("dateSyncNotifications", new Date().getTime());
                edit.commit();

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mContext = this;
        // Subclass hook, called on every resume after mContext is updated.
        addToRemove();

        // Runs before isVisible is set, but the update alert is only shown when the config
        // response arrives, and it checks isVisible at that time.
        syncDeviceConfig(this);
        isVisible = true;
        syncNotifications();

        int orientation = this.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("===", ""); // Landscape mode
        } else {
            Log.d("===", ""); // Portrait mode
        }

        String name = this.getClass().getSimpleName();
        // The button appears only when the user is logged in, the chat flag is on, the device is
        // in portrait, and the screen is not one of the named classes. Those names are matched
        // case-insensitively against the simple class name, so renaming those classes changes this
        // check.
        if (isChatButtonRequired() && !name.equalsIgnoreCase("HomeActivity") && !name.equalsIgnoreCase("ChatWebActivity") && !name.equalsIgnoreCase("MelralorWebView") && orientation == Configuration.ORIENTATION_PORTRAIT) {
            addChatbotButton();
        }

        // Re-arms chatbot() each time the activity returns, since a click disables it to block
        // double launches.
        processClick = true;
    }

    /**
     * The chat button is shown only when the user is logged in and the stored value equals "SI" in
     * any case. The default "NO" hides it.
     */
    boolean isChatButtonRequired() {
        boolean login = user.getBoolean("login", false);
        String chatBotShow = user.getString("chatBotShow", "NO");

        return login && chatBotShow.equalsIgnoreCase("SI");
    }

    void addChatbotButton() {
        // Takes the first child of the content frame as the host; the cast assumes that child is a
        // ViewGroup.
        ViewGroup contentView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setId(R.id.addchatbot);

        // The size and margins are raw pixels, and the bottom and right alignment rules anchor the
        // button to the corner of the host.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(5, 5, 5, 5);
        relativeLayout.setLayoutParams(params);
        Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.chatbot, null);
        relativeLayout.setBackground(drawable);
        // The button is added only if no view with this id exists yet, so repeated onResume calls
        // keep a single button on screen.
        if (findViewById(R.id.addchatbot) == null) {
            contentView.addView(relativeLayout);
        }

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatbot(view);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the static flag shared by all instances, so showAlertUpdate will not open a
        // dialog while this activity is paused.
        isVisible = false;
    }

    @Override
    protected void onStart() {
        // Screens that leave screenName null are not tracked. Tracking also requires the
        // application context to be a MelralorApp.
        if(screenName != null){
            SharedPreferences sharedPreferences = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
            String profile = sharedPreferences.getString("profile", "public");
            Context context = MelralorApp.getAppContext();
            if(context instanceof MelralorApp){
                MelralorApp app = (MelralorApp) context;
                app.sendTracker(this,screenName,profile);
            }
        }

        // Registered in onStart and removed in onStop, so only started activities react to nudge
        // broadcasts. The action string must match the one used by senders.
        LocalBroadcastManager.getInstance(this).registerReceiver((messageReceiver),
                new IntentFilter("MELRALOR_NOTIFICATION")
        );

        super.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

        super.onStop();
    }

    /**
     * Acts only on intents whose nudgeId extra is present and non-empty. The category and
     * notification ids may be null and are passed on unchanged to the detail dialog.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("nudgeId")) {
                final String nudgeId = intent.getStringExtra("nudgeId");
                final String categoryId = intent.getStringExtra("categoryId");
                final String notificationId = intent.getStringExtra("notificationId");

                if(nudgeId != null && !nudgeId.isEmpty()){
                    String nudgeTitle = intent.getStringExtra("nudgeTitle");

                    Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content),
                            nudgeTitle, Snackbar.LENGTH_LONG);
                    // The action first requests a notification sync, then opens the nudge detail
                    // dialog for the ids captured from the broadcast.
                    mySnackbar.setAction("Mostrar", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NotificationCore.syncNotifications();
                            loadNudgesDetailDialog(notificationId, nudgeId, categoryId);
                        }
                    });
                    mySnackbar.show();
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persists the static list on every save so that onCreate can rebuild it after the process
        // dies. commit writes synchronously before returning.
        SharedPreferences settings = getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            editor.putString("activities", ObjectSerializer.serialize(activities));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume on every resume.
     */
    protected abstract void addToRemove();

    /**
     * For each recorded class, the steps are: build an instance through a public no-argument
     * constructor, call removeModel, read a static field named context, then call killActivity
     * with it. Each failure is printed and the loop moves on. Afterwards the list and the whole
     * preferences file are cleared, so a later onCreate restores nothing.
     */
    public static void removeAllModels() {
        if (activities.size() > 0) {
            for(Class<?> activityClass : activities){
                Constructor<?> constructor = null;
                try {
                    constructor = activityClass.getConstructor();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                try {
                    Object obj = null;
                    if (constructor != null) {
                        // If the class has no public no-argument constructor, obj stays null and
                        // the methods below are invoked with a null target.
                        obj = constructor.newInstance();
                    }

                    try {
                        Method method = activityClass.getMethod("removeModel");
                        try {
                            method.invoke(obj);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    try {
                        Context context = null;
                        try {
                            // get(null) reads the field statically; if the field is missing,
                            // context stays null, and killActivity does nothing for a null
                            // context.
                            context = (Context) activityClass.getField("context").get(null);
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                        Method method = activityClass.getMethod("killActivity", Context.class);
                        try {
                            method.invoke(obj, context);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            activities.clear();
            // Needs mContext to be set, so an ActivityMelralor must have been created before this
            // static method runs.
            mContext.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    View childLayout;
    RelativeLayout chatViewParent;
    View chatView;
    ChatWebviewFragment webviewFragmen;
    WebView webView;
    ChatbotWebview wv;
    ActionBar mActionBar;
    Intent intent;
    String name;

    ViewGroup viewGroup;
    boolean clearChat=false;
    boolean processClick = true;

    /**
     * Launches the prepared chat intent at most once between resumes; processClick is set back to
     * true in onResume.
     */
    public void chatbot(View v) {
        if (processClick) {
            startActivity(intent);
            processClick = false;
        }
    }

    /**
     * Throttled device config request, using the same pattern as syncNotifications. A stored
     * forceUpdateApp flag bypasses the interval. The response handler does not update the
     * timestamp when an update is mandatory, so each resume sends a new request and shows the
     * alert again.
     */
    public void syncDeviceConfig(Context context) {
        SharedPreferences user = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        long lastCheck = user.getLong("timeToSyncDeviceConfig", new Date(0).getTime());
        long timeDiff = new Date().getTime() - lastCheck;

        // The one-shot flag is cleared before the decision, so it triggers at most one request.
        boolean syncDeviceConfig = user.getBoolean("com.melralor.app-updated-sync-device", false);

        SharedPreferences.Editor editBool = user.edit();
        editBool.putBoolean("com.melralor.app-updated-sync-device", false);
        editBool.commit();

        boolean forceUpdate = user.getBoolean("forceUpdateApp", false);

        if (syncDeviceConfig || timeDiff > user.getLong("secondsToSyncDeviceConfig", Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG) || forceUpdate) {
            try {
                // Package info is read through Constants.CONTEXT, not the context argument,
                // although the device id uses the argument.
                PackageInfo pInfo = Constants.CONTEXT.getPackageManager().getPackageInfo(Constants.CONTEXT.getPackageName(), 0);
                String deviceId = MelralorApp.getUUID(context);

                HashMap<String, Object> params = new HashMap<>();

                params.put("platform", "android");
                params.put("version", pInfo.versionCode);
                params.put("lang", "es");
                params.put("deviceId", deviceId);

                SyncDeviceConfigTask task = new SyncDeviceConfigTask(context);
                // No action is passed; the response is handled in
                // SyncDeviceConfigTask.mashupFinishedWithResponse.
                task.executeTask(null, "deviceConfigClientV4", params);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the store listing through the market scheme, and falls back to a web address when no
     * activity handles that scheme.
     */
    private void startMarket() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Set by the config response before showAlertUpdate runs, and shared by all instances.
     */
    private static String messageUpdate;
    private static String btnYes;
    private static String btnNo;
    private static Context mContext;

    /**
     * Static, so at most one update alert is kept open across all activities.
     */
    private static AlertDialog myAlertDialog = null;
    public static boolean isVisible = false;

    /**
     * Does nothing while an alert is already showing or while no activity is visible. The dialog
     * cannot be cancelled, and with forceUpdate it has no negative button, so the only way out is
     * the store button.
     */
    private void showAlertUpdate(boolean forceUpdate, final Context context) {
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            return;
        }

        if (isVisible) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setPositiveButton(btnYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    dialog.dismiss();
                    // The positive button dismisses the stored dialog before startMarket opens the
                    // store.
                    myAlertDialog.dismiss();
                    startMarket();
                }
            });
            if (!forceUpdate) {
                alert.setNegativeButton(btnNo, null);
            }
            alert.setCancelable(false);
            alert.setMessage(messageUpdate);

            myAlertDialog = alert.create();
            myAlertDialog.show();
        }
    }

    /**
     * Assumes a non-null context is an ActivityMelralor; any other Context type makes the cast
     * throw.
     */
    public void killActivity(Context context) {
        if (context != null) {
            ActivityMelralor activity = (ActivityMelralor) context;
            activity.finish();
        }
    }

    /**
     * Inner (non-static) class, so its response handler can call the enclosing activity's
     * showAlertUpdate and startMarket.
     */
    class SyncDeviceConfigTask extends MelralorTask {
        public SyncDeviceConfigTask(Context context) {
            super(context);
        }

        @Override
        public boolean executeTask(Action requestedAction, String mashupName, HashMap<String, Object> params) {
            // Sets the inherited forceToResponse flag before callMashup. The method always returns
            // false.
            forceToResponse = true;
            callMashup(mashupName, params);

            return false;
        }

        private static final String DEVICE_CONFIG_RESPONSE = "deviceConfigResponse";
        private static final String UPDATE_MANDATORY = "updateMandatory";
        private static final String HAS_UPDATE = "hasUpdate";

        private static final String BTN_YES = "btnYes";
        private static final String BTN_NO = "btnNo";
        private static final String SECONDS_TO_CHECK_DEVICE_CONFIG = "secondsToCheckDeviceConfig";
        private static final String SECONDS_TO_SYNC_NOTIFICATIONS = "secondsToSyncNotifications";
        private static final String SECONDS_TO_CHECK_DAILY_LOGIN = "secondsToCheckDailyLogin";
        private static final String SECONDS_TO_CHANGE_BACKGROUND = "secondsToChangeBackground";
        private static final String SECONDS_TO_CHECK_REFRESH_LIST = "secondsToRefreshList";
        private static final String SECONDS_TO_CHECK_PROFESSOR_EVALUATION_STATUS = "secondsToCheckProfessorEvaluationStatus";

        @Override
        public void mashupFinishedWithResponse(Object result) throws MelralorException {
            super.mashupFinishedWithResponse(result);

            // Only a status of "OK" changes anything; any other status, or a missing status,
            // leaves preferences untouched.
            if (response != null) {
                try {
                    JSONObject json = response.getJSONObject(DEVICE_CONFIG_RESPONSE);
                    String status = "ERR";

                    if (json != null) {
                        status = json.getString("status");
                    }

                    switch (status) {
                        case "OK":
                            SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE);
                            long secondsToSyncDeviceConfig = pref.getLong("secondsToSyncDeviceConfig", Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG);
                            long secondsToSyncDailyLogin = pref.getLong("secondsToCheckDailyLogin", Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);
                            long secondsToRefreshList = pref.getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST);
                            long secondsToChangeBackground = pref.getLong("secondsToChangeBackground", Constants.DEFAULT_SECONDS_TO_CHANGE_BACKGROUND);
                            long secondsToSyncNotifications = pref.getLong("secondsToSyncNotifications", Constants.DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS);
                            long secondsToCheckProfessorEvaluationStatus = pref.getLong("secondsToCheckProfessorEvaluationStatus", Constants.DEFAULT_SECONDS_TO_CHECK_PROFESSOR_EVALUATION_STATUS);

                            // Stored intervals are in milliseconds, so they are turned back into
                            // seconds to act as defaults. Example: a stored 3600000 becomes
                            // "3600"; if the key is absent, 3600 * 1000 restores 3600000.
                            String defaultToSyncDeviceConfig = Long.toString(secondsToSyncDeviceConfig / 1000);
                            String defaultToSyncDailyLogin = Long.toString(secondsToSyncDailyLogin / 1000);
                            String defaultToRefreshList = Long.toString(secondsToRefreshList / 1000);
                            String defaultToChangeBackground = Long.toString(secondsToChangeBackground / 1000);
                            String defaultToSyncNotifications = Long.toString(secondsToSyncNotifications / 1000);
                            String defaultToCheckProfessorEvaluationStatus = Long.toString(secondsToCheckProfessorEvaluationStatus / 1000);

                            // Change from seconds to milliseconds
                            secondsToSyncDeviceConfig = Long.parseLong(getStringFromJSON(json, SECONDS_TO_CHECK_DEVICE_CONFIG, defaultToSyncDeviceConfig)) * 1000;
                            secondsToSyncDailyLogin = Long.parseLong(getStringFromJSON(json, SECONDS_TO_CHECK_DAILY_LOGIN, defaultToSyncDailyLogin)) * 1000;
                            secondsToRefreshList = Long.parseLong(getStringFromJSON(json, SECONDS_TO_CHECK_REFRESH_LIST, defaultToRefreshList)) * 1000;
                            secondsToChangeBackground = Long.parseLong(getStringFromJSON(json, SECONDS_TO_CHANGE_BACKGROUND, defaultToChangeBackground)) * 1000;
                            // Unlike the other intervals, this value is not multiplied here; the
                            // factor of 1000 is applied when it is stored. Example: a server value
                            // of 600 is stored as 600000.
                            secondsToSyncNotifications = Long.parseLong(getStringFromJSON(json, SECONDS_TO_SYNC_NOTIFICATIONS, defaultToSyncNotifications));
                            secondsToCheckProfessorEvaluationStatus = Long.parseLong(getStringFromJSON(json, SECONDS_TO_CHECK_PROFESSOR_EVALUATION_STATUS, defaultToCheckProfessorEvaluationStatus)) * 1000;

                            SharedPreferences.Editor edit = pref.edit();
                            edit.putLong("secondsToSyncDeviceConfig", secondsToSyncDeviceConfig);
                            edit.putLong("secondsToCheckDailyLogin", secondsToSyncDailyLogin);
                            edit.putLong("secondsToRefreshList", secondsToRefreshList);
                            edit.putLong("secondsToSyncNotifications", secondsToSyncNotifications * 1000);
                            edit.putLong("secondsToChangeBackground", secondsToChangeBackground);
                            edit.putLong("secondsToCheckProfessorEvaluationStatus", secondsToCheckProfessorEvaluationStatus);

                            if (json.has("urls")) {
                                // Each URL key falls back to a fixed default when missing. A few
                                // are saved under different names, such as outlookUrl as
                                // office365Url and chatboturl as chatBotURL.
                                edit.putString("privacy", getStringFromJSON(json.getJSONObject("urls"), "privacy", "http://www.aiep.cl/"));
                                edit.putString("contactUs", getStringFromJSON(json.getJSONObject("urls"), "contactUs", "http://www.aiep.cl/"));
                                edit.putString("portal", getStringFromJSON(json.getJSONObject("urls"), "portal", "http://www.aiep.cl/"));
                                edit.putString("library", getStringFromJSON(json.getJSONObject("urls"), "library", "http://www.aiep.cl/"));
                                edit.putString("BBAndroidURL", getStringFromJSON(json.getJSONObject("urls"), "BBAndroidURL", "http://www.aiep.cl/"));
                                edit.putString("office365Url", getStringFromJSON(json.getJSONObject("urls"), "outlookUrl", ""));
                                edit.putString("RadioAIEP", getStringFromJSON(json.getJSONObject("urls"), "RadioAIEP", ""));
                                edit.putString("PPDIOneFaculty", getStringFromJSON(json.getJSONObject("urls"), "PPDIOneFaculty", ""));
                                edit.putString("chatBotURL", getStringFromJSON(json.getJSONObject("urls"), "chatboturl", ""));
                                edit.putString("BBAndroidPackageProfessor", getStringFromJSON(json.getJSONObject("urls"), "BBAndroidPackageProfessor", "http://www.aiep.cl/"));
                                edit.putString("BBAndroidURLProfessor", getStringFromJSON(json.getJSONObject("urls"), "BBAndroidURLProfessor", "http://www.aiep.cl/"));
                                edit.putString("BBAndroidPackageStudent", getStringFromJSON(json.getJSONObject("urls"), "BBAndroidPackageStudent", "http://www.aiep.cl/"));
                                edit.putString("BBAndroidURLStudent", getStringFromJSON(json.getJSONObject("urls"), "BBAndroidURLStudent", "http://www.aiep.cl/"));
                            }

                            // microsoftOauth
                            if (json.has("microsoftOauth")) {
                                edit.putString("office365ClientId", getStringFromJSON(json.getJSONObject("microsoftOauth"), "clientId", ""));
                            }

                            // These fields are compared as exact strings, so only the text "true"
                            // triggers an update prompt.
                            String hasUpdate = getStringFromJSON(json, HAS_UPDATE, "false");
                            String updateMandatory = getStringFromJSON(json, UPDATE_MANDATORY, "false");
                            String message = getStringFromJSON(json, "message", "");

                            if (hasUpdate.equals("true")) {
                                messageUpdate = message;
                                btnYes = getStringFromJSON(json, BTN_YES, getContext().getString(R.string.ok));
                                btnNo = getStringFromJSON(json, BTN_NO, getContext().getString(R.string.cancel));

                                // For a mandatory update, the force flag is saved and the sync
                                // timestamp is left unchanged, so every later resume asks again.
                                // The alert opens only if the activity that started the task is
                                // still the one held in mContext.
                                if (updateMandatory.equals("true")) {
                                    edit.putBoolean("forceUpdateApp", true);
                                    if (mContext == this.getContext()) {
                                        showAlertUpdate(true, mContext);
                                    }
                                } else {
                                    edit.putBoolean("forceUpdateApp", false);
                                    if (mContext == this.getContext()) {
                                        showAlertUpdate(false, mContext);
                                    }
                                    edit.putLong("timeToSyncDeviceConfig", new Date().getTime());
                                }
                            } else {
                                edit.putLong("timeToSyncDeviceConfig", new Date().getTime());
                            }

                            // All preference changes from this response are committed together.
                            edit.commit();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Throttled status request, made only for logged-in users whose roleId matches the student or
     * professor role. The timestamp is written and both display flags are reset to false before
     * the request is sent, so a failed request still waits the full interval.
     */
    private void getStatusCAE() {
        SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        boolean isLoggedIn = pref.getBoolean("login", false);

        String role = pref.getString("roleId", "0");

        if (isLoggedIn && (Role.STUDENT.getRole().equals(role) || Role.PROFESSOR.getRole().equals(role))) {

            long lastCheck = pref.getLong("timeToGetStatusCAE", new Date(0).getTime());
            long timeDiff = new Date().getTime() - lastCheck;

            if (timeDiff > pref.getLong("secondsToGetStatusCAE", Constants.DEFAULT_SECONDS_TO_GET_STATUS_CAE)) {
                SharedPreferences.Editor edit = pref.edit();

                edit.putLong("timeToGetStatusCAE", new Date().getTime());
                edit.putBoolean("showCAEAmmount", false);
                edit.putBoolean("showPreInteriew", false);
                edit.commit();

                HashMap<String, Object> params = new HashMap<>();
                params.put("userId", pref.getString("userId", null));
                params.put("userNC", pref.getString("userNC", null));
                params.put("userData", pref.getString("userData", null));
                // The roleId parameter is filled from the stored profile value, not from the
                // stored roleId checked above.
                params.put("roleId", pref.getString("profile", null));
                params.put("lang", "es");

                // Uses mContext, which onCreate has already set to this activity before calling
                // this method.
                ScholarshipTask scholarshipTask = new ScholarshipTask(mContext);
                scholarshipTask.setForceRefresh(true);
                scholarshipTask.executeTask(Action.GET_SCHOLARSHIP_STATUS, "scholarshipGetStatusClientV4", params);
            }
        }
    }

    /**
     * Opens a non-cancelable nudge detail dialog, passing the three ids as arguments under a fixed
     * fragment tag.
     */
    public void loadNudgesDetailDialog(String notificationId, String nudgeId, String categoryId){
        FragmentManager ft = getSupportFragmentManager();
        // Create and show the dialog.
        NudgeDetailDialogFragment newFragment = new NudgeDetailDialogFragment();
        newFragment.setCancelable(false);

        // Pass by arguments
        Bundle args = new Bundle();
        args.putString("notificationId", notificationId);
        args.putString("nudgeId", nudgeId);
        args.putString("categoryId", categoryId);

        newFragment.setArguments(args);

        newFragment.show(ft, "NUDGE_DETAIL_POPUP");
    }

    /**
     * Returns the dialog created in onCreate, so it is null before onCreate has run.
     */
    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    /**
     * Set by subclasses; onStart sends a screen tracking event only when it is non-null.
     */
    protected String screenName;
    protected ProgressDialog mProgressDialog;

    /**
     * Invoked by reflection from removeAllModels on an instance built with the no-argument
     * constructor.
     */
    public abstract void removeModel();
}
