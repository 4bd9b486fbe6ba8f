/*
 * Static helpers that register and deregister this device and user for push notifications through
 * NotificationCoreTask. They keep the registration id and the IS_REGISTER flag in the
 * package-named SharedPreferences. registerForPushNotification sends the stored id for device
 * registration when the device is not yet marked registered. An OK answer makes
 * NotificationCoreTask call registerUser, which sends device and user details. deregisterUser
 * clears the flag before sending its own request.
 */
package com.melralor.mooestroaiep.notificationcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.MelralorApp;
import com.melralor.mooestroaiep.utils.Action;

import java.util.HashMap;

public class RegisterUser {

    private static final String TAG = RegisterUser.class.getSimpleName();

    /**
     * Read once, when the class is initialised, so Constants.CONTEXT must already be set by then.
     */
    private static Context context = Constants.CONTEXT;
    private static String regid;

    public static void registerForPushNotification(String username) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean isRegisterDeveice = pref.getBoolean(NotificationCoreConstants.IS_REGISTER, false);
        regid = getRegistrationId(context);
        // Both conditions must hold. An id that was never stored through storeRegistrationId is
        // empty, and then nothing is sent.
        if (!isRegisterDeveice && !regid.isEmpty()) {
            sendRegistrationIdZubron(regid, username);
        }
    }

    /**
     * Writes the "registerId" key that getRegistrationId reads back.
     */
    static void storeRegistrationId(Context context, String regid) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registerId", regid);
        editor.commit();
    }

    private static boolean checkPlayServices() {
        int _result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS yields false.
        if (_result == ConnectionResult.SUCCESS) {
            return true;
        }

        return false;
    }

    private static String getRegistrationId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The "" default means the result is never null, and both branches return the same value.
        String id = pref.getString("registerId", "");

        if (id.isEmpty()) {
            return "";
        } else {
            return id;
        }
    }

    private static void sendRegistrationIdZubron(String regid, String username) {
        NotificationCoreTask notificationCoreTask = new NotificationCoreTask(context);
        notificationCoreTask.setUsername(username);
        // The registration id goes in the mashup-name slot and no data is sent. The result comes
        // back through registrationResponse.
        notificationCoreTask.executeTask(Action.REGISTER_DEVICE, regid, null);
    }

    public static void registerUser(String username) {
        HashMap<String, Object> data = new HashMap<>();
        Context context = RegisterUser.context;
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        String deviceId = MelralorApp.getUUID(context);
        String os_version = System.getProperty("os.version");
        String model = Build.MODEL;
        // Falls back to "public" when no role id has been stored.
        String role = pref.getString("roleId", "public");
        data.put("deviceId", deviceId);
        data.put("os_version", os_version);
        data.put("model", model);
        data.put("role", role);
        data.put("username", username);
        data.put("project", "clAIEPmooestro");

        NotificationCoreTask notificationCoreTask = new NotificationCoreTask(context);
        notificationCoreTask.executeTask(Action.REGISTER_USER, NotificationCoreConstants.UTIL_REGISTER_USER, data);

    }


    public static void deregisterUser(String username) {
        Context context = RegisterUser.context;
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NotificationCoreConstants.IS_REGISTER, false);
        // The flag is cleared asynchronously with apply(), before the request is sent and
        // regardless of its outcome.
        editor.apply();

        NotificationCoreTask notificationCoreTask = new NotificationCoreTask(context);
        HashMap<String, Object> data = new HashMap<>();

        // Keyed "userName" here, while registerUser uses "username".
        data.put("userName", username);
        data.put("deviceId", MelralorApp.getUUID(context));

        notificationCoreTask.executeTask(Action.DEREGISTER_USER, NotificationCoreConstants.UTIL_DEREGISTER_PUSH_TOKEN, data);
    }
}
