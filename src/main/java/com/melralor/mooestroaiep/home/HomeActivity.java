/*
 * Picks the first screen from the role id stored in the package-named shared preferences, or shows
 * the multiprofile login when the launching intent asks not to load a dashboard. Each onResume
 * calls dailyLogin, which sends a light re-login through HomeTask once the stored interval has
 * passed or an update flag is set. HomeTask then writes the new dailyLogin time and user fields
 * back into the same preferences. Result codes from child activities either clear all models and
 * return to the splash screen or show a returned message. A separate prompt offers to open a
 * vendor protected-apps screen until the user opts out.
 */
package com.melralor.mooestroaiep.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.app.SplashScreen;
import com.melralor.mooestroaiep.utils.Action;
import com.melralor.mooestroaiep.utils.Role;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This class handles all the work necessary to load the first home screen. It is the main parent
 * for handling all the fragments.
 */

public class HomeActivity extends ActivityMelralor {

    /**
     * Necessary Parameters
     */
    public static HashMap<String, Object> parametersRenegotiate = new HashMap<String, Object>();

    /**
     * Static, so the value is shared by every instance of this activity and lasts as long as the
     * process rather than the activity.
     */
    public static boolean intentFromWeb = false;

    /**
     * On Create activity, loads the fragment that corresponds to the user role.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView and the fragment transaction so the activity and its fragment
        // manager are initialised first.
        super.onCreate(savedInstanceState);

        //Inflate Layout
        setContentView(R.layout.main_activity);

        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, which the check below guards
        // against.
        Bundle bundle = intent.getExtras();
        //Verify if loadDashboard
        boolean loadDashboard = true;
        // Defaults to true, so only an explicit false extra leads to the login screen; a missing
        // key or no extras at all loads a dashboard.
        if (bundle != null && bundle.containsKey("com.melralor.mooestroaiep.loadDashboard")) {
            loadDashboard = bundle.getBoolean("com.melralor.mooestroaiep.loadDashboard");
        }

        //Verify User Role
        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // A missing role reads as "0"; any value that matches none of the three roles below ends
        // on the multiprofile login fragment.
        String roleId = sharedPref.getString("roleId", "0");
        //Fragment manager.
        FragmentManager fragmentManager = getSupportFragmentManager();
        //Inflate the fragment that correspond with the role.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (loadDashboard) {
            if (Role.STUDENT.getRole().equals(roleId)) {
                transaction.replace(R.id.main_container, new DashboardStudentFragment());
            } else if (Role.PROFESSOR.getRole().equals(roleId)) {
                transaction.replace(R.id.main_container, new DashboardProfessorFragment());
            } else if (Role.ALUMNI.getRole().equals(roleId)) {
                transaction.replace(R.id.main_container, new DashboardAlumniFragment());
            } else {
                transaction.replace(R.id.main_container, new LoginMultiprofileFragment());
            }
        } else {
            Fragment loginFragment = new LoginMultiprofileFragment();
            // The whole extras bundle, possibly null, becomes the fragment's arguments, so the
            // login fragment sees the same keys the intent carried.
            loginFragment.setArguments(bundle);
            transaction.replace(R.id.main_container, loginFragment);
        }
        // commit schedules the replacement on the main thread rather than running it immediately.
        transaction.commit();
    }

    /**
     * Does nothing once skipProtectedAppsMessage is true. Otherwise it checks whether the vendor
     * activity named below can be resolved: if so it shows a dialog whose checkbox writes the flag
     * on every toggle, and if not it sets the flag so later calls skip the lookup.
     */
    public void ifHuaweiAlert() {
        final SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean skipMessage = sharedPref.getBoolean("skipProtectedAppsMessage", false);
        if (!skipMessage) {
            // One editor serves both the checkbox listener and the unresolvable branch; apply
            // writes asynchronously.
            final SharedPreferences.Editor edit = sharedPref.edit();
            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity");
            if (this.isCallable(intent)) {
                final AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(this);
                dontShowAgain.setText(R.string.alert_do_not_show);
                dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Written on every change, so unchecking after checking sets the flag back
                        // to false and the dialog will appear again next time.
                        edit.putBoolean("skipProtectedAppsMessage", isChecked);
                        edit.apply();
                    }
                });
                // Not cancelable, so only the two buttons close it; cancel leaves the flag as the
                // checkbox left it.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.huawei_alert_title)
                        .setMessage(R.string.huawei_alert_message)
                        .setView(dontShowAgain)
                        .setPositiveButton(R.string.huawei_alert_open, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Launched through a shell command rather than by starting the
                                // intent built above.
                                huaweiProtectedApps();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setCancelable(false)
                        .show();
            } else {
                edit.putBoolean("skipProtectedAppsMessage", true);
                edit.apply();
            }
        }
    }

    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY, meaning it
     * could be started with startActivity.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Builds an activity-manager start command for the component; exec starts the process without
     * waiting for it, and an IOException from exec is dropped, so the user sees nothing either
     * way.
     */
    private void huaweiProtectedApps() {
        try {
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            // Multi-user support arrived in API 17, so only from there is the user serial
            // appended; for example serial 0 ends the command with " --user 0".
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cmd += " --user " + getUserSerial();
            }
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns the current user's serial number as a string, or an empty string when the user
     * service is absent, the serial is null or any reflective call fails.
     */
    private String getUserSerial() {
        Object userManager = getSystemService(Context.USER_SERVICE);
        if (null == userManager) return "";

        try {
            // Process.myUserHandle is static, so the receiver passed to invoke is ignored.
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            // The method is looked up on the runtime class of the user service, with the handle's
            // class as the parameter type.
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
        }
        return "";
    }

    /**
     * Sends the light re-login when the update flag was set or when more time than the stored
     * interval has passed since the last successful daily login. timeDiff is in milliseconds and
     * is compared as is against the value read from secondsToCheckDailyLogin.
     */
    private void dailyLogin() {
        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // A missing dailyLogin reads as the epoch, so on a first run timeDiff equals the current
        // time in milliseconds and the login is sent.
        Date lastLogin = new Date(sharedPref.getLong("dailyLogin", (new Date(0)).getTime()));
        long lastLoginMilis = lastLogin.getTime();
        Date currentDate = new Date();
        long currentDateMilis = currentDate.getTime();
        long timeDiff = (currentDateMilis - lastLoginMilis);
        // The flag is read before it is cleared, so only this call honours it; commit writes the
        // false synchronously.
        final boolean updateKey = sharedPref.getBoolean("com.melralor.app-updated-sync-login", false);

        final SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean("com.melralor.app-updated-sync-login", false);
        edit.commit();

        long SECONDS_TO_CHECK_DAILY_LOGIN = sharedPref.getLong("secondsToCheckDailyLogin",
                Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);
        // For example, with dailyLogin saved 1000 ms ago and a stored interval value of 500,
        // timeDiff 1000 exceeds 500 and the task runs.
        if (updateKey || (timeDiff > (SECONDS_TO_CHECK_DAILY_LOGIN))) {
            HashMap<String, Object> mapParameter = new HashMap<>();
            // Necessary parameters.
            mapParameter.put("username", sharedPref.getString("username", null));
            // Stored credentials are sent as saved, and the stored profile value goes out under
            // the roleId key.
            mapParameter.put("password", sharedPref.getString("password", null));
            mapParameter.put("roleId", sharedPref.getString("profile", null));
            mapParameter.put("deviceId", MelralorApp.getUUID(this));
            mapParameter.put("os_version", System.getProperty("os.version"));
            mapParameter.put("model", Build.MODEL);
            // Stays 0 when the package lookup fails, and that 0 is then sent as clientVersion.
            int version = 0;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mapParameter.put("clientVersion", version);


            // The activity is the task's context. On an OK reply HomeTask records now as
            // dailyLogin, restarting the interval; on NOK it resets the stored session and
            // finishes this activity.
            HomeTask homeTask = new HomeTask(HomeActivity.this);
            homeTask.executeTask(Action.DAILY_LOGIN, HomeConstants.AUTH_LOGIN_LIGHT_CLIENT, mapParameter);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, not only on creation, so the interval check
        // repeats each time.
        super.onResume();
        dailyLogin();
    }

    @Override
    protected void addToRemove() {
    }

    @Override
    public void removeModel() {
    }

    /**
     * Handles the result returned from another activity.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 clears every cached model and restarts from the splash screen; CLEAR_TOP
        // removes activities above an existing splash instance and SINGLE_TOP reuses it if it is
        // already on top.
        if (resultCode == 100) {
            removeAllModels();
            Intent intent = new Intent(HomeActivity.this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // startActivity still works after finish, which only schedules this activity's
            // removal.
            finish();
            startActivity(intent);
        } else if (resultCode == 300) {
            if (data != null) {
                if (data.getStringExtra("message") != null) {
                    final String message = data.getStringExtra("message");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setPositiveButton(getString(R.string.accept),
                            new DialogInterface.OnClickListener() {
                                // The listener adds nothing; the positive button dismisses the
                                // dialog on its own.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        }
    }
}
