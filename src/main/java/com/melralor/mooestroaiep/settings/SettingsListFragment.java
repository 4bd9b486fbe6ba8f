/*
 * Shows the settings screen: a fixed list of header and item rows built by loadItems and drawn
 * through SettingsAdapter, plus a logout button. Tapping an available row replaces
 * R.id.main_container with a sub-screen fragment and puts it on the back stack; the notifications
 * row first runs a SettingsTask, and notificationSettings opens its screen from a category list.
 * For the student-only privacy policy switch, turning it on opens PrivacyPolicyDialogFragment,
 * whose result comes back through onActivityResult; turning it off asks for confirmation and then
 * sends REJECTED through PolicyTask. mAdapter, mProgressDialog and isVisible are public static, so
 * they are shared beyond one instance; onDestroyView nulls the first two, and isVisible tracks the
 * resume/pause window.
 */
package com.melralor.mooestroaiep.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ChatbotWebview;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.autoenrollment.AutoEnrollmentTask;
import com.melralor.mooestroaiep.home.HomeActivity;
import com.melralor.mooestroaiep.notificationcore.RegisterUser;
import com.melralor.mooestroaiep.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroaiep.policy.PolicyConstants;
import com.melralor.mooestroaiep.policy.PolicyTask;
import com.melralor.mooestroaiep.policy.PrivacyPolicyDialogFragment;
import com.melralor.mooestroaiep.renegotiate.model.RenegotiateModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleModel;
import com.melralor.mooestroaiep.schedulewithprofessor.model.ScheduleSelectedModel;
import com.melralor.mooestroaiep.settings.model.SettingsNotificationVO;
import com.melralor.mooestroaiep.settings.model.SettingsVO;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.CustomSwitch;
import com.melralor.mooestroaiep.utils.WebviewFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Receives row taps itself through onItemClick; switch changes come through the anonymous listener
 * built in onCreateView.
 */
public class SettingsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    public enum TYPE {
        HEADER, ITEM
    }

    private static final String SCREEN_NAME = "SETTINGS";
    /**
     * Private preferences file named after the package; it is the same file that loadItems and the
     * logout handler open again.
     */
    SharedPreferences user;
    /**
     * Set in onCreateView and nulled in onDestroyView; onItemClick, the switch listener,
     * onActivityResult, onResume and the dismiss listener all read it without a null check.
     */
    public static SettingsAdapter mAdapter;
    private final String URL_PRIVACY = "http://moodle.campus.example/redirects/app/index.php?target=privacy";
    /**
     * Built per view in onCreateView and handed to PolicyTask in executeTask; it is nulled in
     * onDestroyView.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * True from onCreateView or onResume until onPause. notificationSettings only navigates while
     * it is true, so a list that arrives after the screen is paused is dropped.
     */
    public static boolean isVisible;
    /**
     * One list instance is reused: loadItems clears and refills it, and the adapter is built on
     * it. An adapter position is therefore also an index into mItems, which onActivityResult
     * relies on.
     */
    private List<SettingsVO> mItems = new ArrayList<SettingsVO>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        // Context.MODE_PRIVATE keeps the file readable only by this app.
        user = getActivity().getApplicationContext().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);


        // The cast assumes the host activity is an AppCompatActivity.
        ActionBar actionBar= ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.settings_title);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_settings));

        String progressDialogMessage = getString(R.string.loading);
        // Indeterminate and not cancelable, so it blocks the screen until whoever shows it
        // dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(progressDialogMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // The chatBotShow value "SI", in any letter case, selects the LinearLayout version of the
        // logout button; any other value, including the default "NO", selects the Button version.
        // Both get the same click and touch listeners.
        if(user.getString("chatBotShow","NO").equalsIgnoreCase("SI")) {
            LinearLayout settings_logout_button = (LinearLayout) view.findViewById(R.id.settings_logout_button);
            settings_logout_button.setVisibility(View.VISIBLE);
            settings_logout_button.setOnClickListener(logout);

            // The dimming touch listener is only attached when Constants.API is above
            // GINGERBREAD_MR1, because it calls View.setAlpha, which those older releases lack.
            if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
                settings_logout_button.setOnTouchListener(onTouch);
            }
        }else{
            Button settings_logout_button = (Button) view.findViewById(R.id.settings_logout_button_btn);
            settings_logout_button.setVisibility(View.VISIBLE);
            settings_logout_button.setOnClickListener(logout);

            if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
                settings_logout_button.setOnTouchListener(onTouch);
            }
        }

        // Must run before the adapter is created, because the adapter takes this list.
        mItems = loadItems();
        // Only rows whose target is PRIVACY_POLICY react; switch changes on any other target fall
        // through the switch and do nothing.
        SettingsAdapter.OnCheckedChangeListener onCheckedChangeListener = new SettingsAdapter.OnCheckedChangeListener(){
            SettingsAdapter.OnCheckedChangeListener listener = this;

            @Override
            public void onCheckedChanged(final int position, final CompoundButton buttonView, boolean isChecked){
                SettingsVO item = mAdapter.getItem(position);
                switch(item.getTarget()){

                    case PRIVACY_POLICY:
                        // Turning the switch on does not change the item here; the item is updated
                        // only when the dialog returns through onActivityResult.
                        if(isChecked){
                            privacyPolicyDialog(position);
                        }
                        else{
                            // Turning the switch off asks for confirmation. Accept marks the item
                            // unchecked and sends REJECTED for this position. Cancel puts the
                            // switch back to on, and the item keeps its state.
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle(R.string.privacy_policy_title_alert);
                            alert.setMessage(R.string.privacy_policy_message_alert);
                            alert.setPositiveButton(R.string.privacy_policy_accept_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            item.setChecked(false);
                                            executeTask("REJECTED", position);
                                        }
                                    });
                            alert.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            ((CustomSwitch) buttonView).setChecked(true, false);
                                        }
                                    });
                            AlertDialog dialog = alert.show();
                            // Touching outside the dialog does not close it, so one of the two
                            // buttons has to decide the switch state.
                            dialog.setCanceledOnTouchOutside(false);
                        }
                        break;

                }
            }
        };
        // The adapter shares mItems, so later setChecked calls on items show up after
        // notifyDataSetChanged.
        mAdapter = new SettingsAdapter(getActivity(), mItems, onCheckedChangeListener);
        ListView list = (ListView) view.findViewById(R.id.settings_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        isVisible = true;
        return view;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place for anything the base class
        // does in its own onCreate.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the rows in a fixed order: Configuration header, Performance, Notifications,
     * Information header, About us, Help, and for students a privacy policy switch at index 6.
     * Headers are marked unavailable, so onItemClick ignores them.
     */
    private List<SettingsVO> loadItems() {
        mItems.clear();
        SettingsVO configuration = new SettingsVO();
        configuration.setName(getString(R.string.settings_configuration));
        configuration.setAvailable(false);
        configuration.setHeader(true);
        mItems.add(configuration);

        SettingsVO performance = new SettingsVO();
        performance.setName(getString(R.string.settings_performance));
        performance.setAvailable(true);
        performance.setHeader(false);
        performance.setTarget(SettingsVO.TARGET.PERFORMANCE);
        mItems.add(performance);

        SettingsVO notifications = new SettingsVO();
        notifications.setName(getString(R.string.settings_notifications));
        notifications.setAvailable(true);
        notifications.setHeader(false);
        notifications.setTarget(SettingsVO.TARGET.NOTIFICATIONS);
        mItems.add(notifications);

        SettingsVO information = new SettingsVO();
        information.setName(getString(R.string.settings_information));
        information.setAvailable(false);
        information.setHeader(true);
        mItems.add(information);

        SettingsVO about_us = new SettingsVO();
        about_us.setName(getString(R.string.settings_about_us));
        about_us.setAvailable(true);
        about_us.setHeader(false);
        about_us.setTarget(SettingsVO.TARGET.ABOUT_US);
        mItems.add(about_us);

        SettingsVO help = new SettingsVO();
        help.setName(getString(R.string.settings_help));
        help.setAvailable(true);
        help.setHeader(false);
        help.setTarget(SettingsVO.TARGET.HELP);
        mItems.add(help);

        SharedPreferences prefs=getActivity().getSharedPreferences(getActivity().getPackageName(),getActivity().MODE_PRIVATE);
        String profile=prefs.getString("profile","");
        String accepted = prefs.getString("policyStatus","PENDING");
        // The match on "student" is exact and case-sensitive. The switch starts on only when
        // policyStatus equals ACCEPTED, ignoring case. The default PENDING, or the empty string
        // written at logout, leaves it off.
        if(profile.equals("student")) {
            SettingsVO privacyPolicy = new SettingsVO();
            privacyPolicy.setName(getString(R.string.settings_privacy_policy));
            if(accepted.equalsIgnoreCase("ACCEPTED")) {
                privacyPolicy.setChecked(true);
                privacyPolicy.setAvailable(true);
            }else{
                privacyPolicy.setChecked(false);
                privacyPolicy.setAvailable(true);
            }
            privacyPolicy.setHeader(false);
            privacyPolicy.setTarget(SettingsVO.TARGET.PRIVACY_POLICY);
            privacyPolicy.setType(SettingsVO.TYPE.SWITCH);
            mItems.add(privacyPolicy);
        }

        return mItems;




    }

    /**
     * Sends userNC and the stored profile as roleId (both empty if missing), with lang fixed to
     * "es". Each call makes its own progress dialog and hands this fragment to a SettingsTask for
     * GET_NOTIFICATION_PREFERENCES.
     */
    private void callNotificationMashup(){
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userNC",prefs.getString("userNC",""));
        params.put("roleId",prefs.getString("profile",""));
        params.put("lang","es");

        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        String loading = getString(R.string.loading);
        pd.setMessage(loading);
        SettingsTask settingsTask = new SettingsTask(getActivity());
        settingsTask.setFragment(SettingsListFragment.this);
        settingsTask.setmProgressDialog(pd);
        settingsTask.executeTask(Action.GET_NOTIFICATION_PREFERENCES,"notificationGetCategories", params);
    }

    /**
     * The cast to Serializable needs a list class that implements it, such as ArrayList; any other
     * List would throw ClassCastException here. Nothing is committed while isVisible is false.
     */
    public void notificationSettings(List<SettingsNotificationVO> lista) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SettingsNotificationsFragment settingsNotificationsFragment = new SettingsNotificationsFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.melralor.mooestroaiep.content", (Serializable) lista);
        settingsNotificationsFragment.setArguments(args);

        if (isVisible) {
            ft.replace(R.id.main_container, settingsNotificationsFragment);
            ft.addToBackStack("CONFIG");
            ft.commit();
            // Runs the commit at once instead of leaving it queued on the main thread.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Opens the performance screen and names its back-stack entry PERFORMANCE, so Back returns to
     * this list.
     */
    private void performanceSettings() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SettingPerformanceFragment settingPerformanceFragment = new SettingPerformanceFragment();
        ft.replace(R.id.main_container, settingPerformanceFragment);
        ft.addToBackStack("PERFORMANCE");
        ft.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Same pattern as performanceSettings, with the back-stack entry named ABOUT.
     */
    private void aboutUsSettings() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SettingsAboutUsFragment settingsAboutUsFragment = new SettingsAboutUsFragment();
        ft.replace(R.id.main_container, settingsAboutUsFragment);
        ft.addToBackStack("ABOUT");
        ft.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Same pattern again, but it skips executePendingTransactions, so the HELP transaction runs
     * later on the main thread rather than immediately.
     */
    private void helpSettings() {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SettingsHelpFragment settingsHelpFragment = new SettingsHelpFragment();
        ft.replace(R.id.main_container, settingsHelpFragment);
        ft.addToBackStack("HELP");

        ft.commit();

    }

    /**
     * Sets the title first, then loads URL_PRIVACY in a WebviewFragment under the argument key
     * "urlWebview". It uses the fragment's own getFragmentManager rather than the activity's
     * support manager, and its back-stack entry has no name.
     */
    private void privacyNoticeSettings() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_privacy_title_text_view);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        WebviewFragment fragment = new WebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("urlWebview", URL_PRIVACY);
        fragment.setArguments(bundle);

        ft.replace(R.id.main_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * "No" only closes the dialog. "Yes" tears down the session and returns the host activity to
     * its caller.
     */
    private void showAlertLogout(String message) {

        AlertDialog.Builder alertLogout = new AlertDialog.Builder(getActivity());
        alertLogout.setMessage(message);
        alertLogout.setNegativeButton(getString(R.string.btn_no), null);
        alertLogout.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), getActivity().MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // Read before userNC is overwritten with "public" below, so deregistration uses
                // the real id; it is null if the key was never stored.
                String userNC = prefs.getString("userNC", null);

                RegisterUser.deregisterUser(userNC);
                NotificationCoreModel.getInstance().removeModel();
                RenegotiateModel.getInstance().removeModel();
                ScheduleModel.getInstance().removeModel();
                ScheduleSelectedModel.getInstance().removeModel();

                ShortcutBadger.removeCount(getActivity());


                // The webview is fetched before the databases and cookies are wiped; the clear
                // step below only runs when it is non-null.
                ChatbotWebview wb = MelralorApp.getWebView(getActivity().getApplicationContext());

                getActivity().deleteDatabase("webview.db");

                getActivity().deleteDatabase("webview.db");
                getActivity().deleteDatabase("webviewCache.db");

                // CookieSyncManager.createInstance is called before CookieManager.getInstance,
                // which older Android releases need before cookies can be removed.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();


                if (wb != null) {
                    // The app-level clear only runs when the application context really is a
                    // MelralorApp.
                    if (MelralorApp.getAppContext() instanceof MelralorApp) {
                        ((MelralorApp) MelralorApp.getAppContext()).clear();
                    }
                }

                // Puts every session key back to logged-out or public defaults.
                prefsEditor.putBoolean("login", false);
                prefsEditor.putBoolean("paymentDue", false);
                prefsEditor.putString("aiepPortalURL", "");
                prefsEditor.putBoolean("isMultiprofile", false);

                //Numero maximo de items
                prefsEditor.putString("numMaxList", "40");
                prefsEditor.putString("userId", "public");
                prefsEditor.putString("roleId", "public");
                prefsEditor.putString("userNC", "public");
                prefsEditor.putString("userToken","NOMOODLE");/*dummy token*/
                prefsEditor.putString("name", "");
                prefsEditor.putString("shortname", "");
                prefsEditor.putString("profile", "public");
                prefsEditor.putString("userData", "");
                prefsEditor.putString("email", "");
                prefsEditor.putString("username", "");
                prefsEditor.putString("password", "");
                prefsEditor.putString("chatBotShow", "NO");
                prefsEditor.putString("mItems", "");
                prefsEditor.putBoolean("showFilterOption", true);
                prefsEditor.putBoolean("showCAEAmmount", false);
                prefsEditor.putBoolean("showPreInteriew", false);
                // new Date(0).getTime() is 0, so these three timestamps are reset to the epoch.
                prefsEditor.putLong("timeToGetStatusCAE", new Date(0).getTime());
                prefsEditor.putLong("dailyLogin",new Date(0).getTime());
                prefsEditor.putLong("dateSyncNotifications",new Date(0).getTime());
                prefsEditor.putString("policyStatus", "");
                prefsEditor.putString("policyHtml", "");
                prefsEditor.putString("policyUrl", "");
                prefsEditor.putString("policyFullUrl", "");
                //Limpiar userGA
                prefsEditor.putString("userGA","");
                // commit writes synchronously, so the reset values are on disk before the activity
                // finishes below.
                prefsEditor.commit();

                // Static enrollment state is reset here as well, because it would otherwise
                // outlive the logout.
                AutoEnrollmentTask.enrollmentStatus=null;

                Intent intent=new Intent();

                // The caller receives result code 100 with an empty Intent.
                getActivity().setResult(100,intent);
                getActivity().finish();
            }
        });
        alertLogout.show();
    }

    /**
     * Unavailable rows, which include both headers, are ignored. SELECT_PROFILE launches
     * HomeActivity with request code 200 and extras that skip loading the dashboard and ask for a
     * profile change.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        SettingsVO item = mAdapter.getItem(position);
        if(item.isAvailable()) {
            switch (item.getTarget()) {
                case PERFORMANCE:
                    performanceSettings();
                    break;

                case NOTIFICATIONS:
                    callNotificationMashup();
                    break;

                case ABOUT_US:
                    aboutUsSettings();
                    break;

                case HELP:
                    helpSettings();
                    break;

                case PRIVACY_NOTICE:
                    privacyNoticeSettings();
                    break;

                case SELECT_PROFILE:
                    Intent settings = new Intent(getActivity(), HomeActivity.class);
                    settings.putExtra("com.melralor.mooestroaiep.loadDashboard", false);
                    settings.putExtra("changeProfile", true);
                    startActivityForResult(settings, 200);
                    break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check applies to any request. For example, if the SELECT_PROFILE launch (request
        // 200) comes back with result 200, the host finishes and HomeActivity starts with
        // CLEAR_TOP. The policy branch below is still evaluated afterwards.
        if(requestCode==resultCode){
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().finish();
            startActivity(intent);
        }

        // Reads the row position and status from the result extras, so data must be non-null for
        // this request code. Only RESULT_OK changes the item: ACCEPTED checks it, REJECTED
        // unchecks it, and any other status leaves it as it was. A cancel is only logged.
        if (requestCode == PolicyConstants.PRIVACY_POLICY_AGREEMENT) {
            int item = data.getExtras().getInt("item");
            String modifiedStatus= data.getExtras().getString("status");
            if (resultCode == Activity.RESULT_OK) {
                Log.d("SettingsListFragment", "PRIVACY: OK");
                if(modifiedStatus.equalsIgnoreCase("ACCEPTED")){
                    mItems.get(item).setChecked(true);
                    mItems.get(item).setAvailable(true);
                }else if(modifiedStatus.equalsIgnoreCase("REJECTED")){
                    mItems.get(item).setChecked(false);
                    mItems.get(item).setAvailable(true);
                }
            }
            else if(resultCode == Activity.RESULT_CANCELED){
                Log.d("SettingsListFragment", "PRIVACY: NOK");
            }
        }
        // Runs for every result, so each switch is redrawn from its item. A switch the user turned
        // on and then cancelled goes back to off.
        mAdapter.notifyDataSetChanged();


    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        Log.d("SettingsListFragment", "onResume");
        // Redraws on every return to the screen, so item changes made while it was paused become
        // visible.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // After this, the public static mAdapter and mProgressDialog are null until the next
        // onCreateView.
        super.onDestroyView();
        mAdapter = null;
        mProgressDialog = null;
    }

    /**
     * Targets this fragment with PRIVACY_POLICY_AGREEMENT so the dialog's result reaches
     * onActivityResult, and passes the row position as "item". executePendingTransactions makes
     * sure the dialog exists before the dismiss listener is attached; if getDialog is still null,
     * no listener is set.
     */
    public void privacyPolicyDialog(int position){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        PrivacyPolicyDialogFragment dialog = new PrivacyPolicyDialogFragment();
        dialog.setTargetFragment(SettingsListFragment.this, PolicyConstants.PRIVACY_POLICY_AGREEMENT);
        Bundle args = new Bundle();
        args.putString("com.melralor.mooestroaiep.key","com.melralor.mooestroaiep.settings");
        args.putInt("item",position);
        dialog.setArguments(args);
        dialog.setCancelable(true);
        dialog.show(fragmentManager,"PRIVACY_POLICY");
        fragmentManager.executePendingTransactions();
        if (dialog.getDialog() != null)
        {
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    // Dismissing without a result also redraws the row from its item, so an
                    // unchecked item turns its switch back off.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Both logout button variants share this listener; it only opens the confirmation dialog.
     */
    private View.OnClickListener logout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showAlertLogout(getString(R.string.settings_logout_alert));

        }
    };

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Dims the view to half opacity while it is pressed and restores it on release or
            // cancel. Returning false lets the click listener still receive the tap.
            if(motionEvent.getAction()== MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            }else if(motionEvent.getAction()== MotionEvent.ACTION_UP || motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                view.setAlpha(1.0f);
            }
            return false;
        }
    };

    /**
     * A raw HashMap holding userId and userNC, each empty when missing; executeTask adds the
     * status to it.
     */
    private HashMap getParameters(){
        HashMap paramsMap = new HashMap();
        SharedPreferences prefs=getActivity().getSharedPreferences(getActivity().getPackageName(),getActivity().MODE_PRIVATE);
        paramsMap.put("userId", prefs.getString("userId",""));
        paramsMap.put("userNC", prefs.getString("userNC",""));
        return paramsMap;
    }

    /**
     * For example, a rejection at position 6 sends userId, userNC and status=REJECTED to
     * policySaveStatusClient under the key REJECT_ALERT_DIALOG. It reuses the static
     * mProgressDialog.
     */
    private void executeTask(String state, int position){
        PolicyTask policyTask=new PolicyTask(getActivity());
        policyTask.setKey("REJECT_ALERT_DIALOG");
        policyTask.setStatus(state);
        policyTask.setItem(position);
        policyTask.setProgressDialog(mProgressDialog);
        HashMap params=getParameters();
        params.put("status",state);

        policyTask.executeTask(Action.PRIVACY_POLICY_UPDATE, "policySaveStatusClient", params);
    }

}
