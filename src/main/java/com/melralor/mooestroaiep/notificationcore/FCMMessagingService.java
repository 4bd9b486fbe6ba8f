/*
 * Handles Firebase token refreshes and incoming pushes. onNewToken saves the token, clears the
 * registered flag and registers again, passing the user's userNC or null when nobody is logged in.
 * onMessageReceived keeps the message data in a field and asks NotificationCore to sync. When that
 * returns false because no user is logged in, sendNotification runs at once and reads the same
 * field.
 */
package com.melralor.mooestroaiep.notificationcore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.Constants;
import com.melralor.mooestroaiep.app.SplashScreen;

import java.util.Map;

/**
 * Firebase Cloud Messaging service. A new token is stored and registered through zubron (RegisterUser).
 * A push (data keys: title, body, and for a nudge nudgeId, categoryId, notificationId) first syncs the
 * notifications; then, with the app on screen, a nudge is offered in the screen's snackbar
 * (MELRALOR_NOTIFICATION), else a system notification opens the app at the splash screen.
 */
public class FCMMessagingService extends FirebaseMessagingService {

    /**
     * Every system notification is posted to this channel id, and the channel is created under it
     * on Android O and later.
     */
    private static final String CHANNEL_ID = "melralor_notifications";
    /**
     * Shared between onMessageReceived and sendNotification. A newer message replaces it before an
     * earlier sendNotification call may run.
     */
    private Map<String, String> data;

    @Override
    public void onNewToken(String token) {
        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        RegisterUser.storeRegistrationId(this, token);
        // Clearing the flag before registering marks the new token as not yet registered. commit
        // writes synchronously, so the flag is stored before the registration call starts.
        pref.edit().putBoolean(NotificationCoreConstants.IS_REGISTER, false).commit();
        RegisterUser.registerForPushNotification(pref.getBoolean("login", false) ? pref.getString("userNC", null) : null);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        data = remoteMessage.getData();
        // When the sync starts, this method posts nothing itself.
        if (!NotificationCore.syncNotifications(this)) {
            sendNotification();
        }
    }

    public void sendNotification() {
        // Guards a call to sendNotification made before any message has arrived.
        if (data == null) {
            return;
        }
        // The shared application context is used instead of the service itself to build intents
        // and notifications.
        Context context = Constants.CONTEXT;
        String title = data.get("title");
        String nudgeId = data.get("nudgeId");

        // While the app is on screen no system notification is posted. Only a push with a
        // non-empty nudgeId is broadcast, and any other push shows nothing here.
        if (ActivityMelralor.isVisible) {
            if (nudgeId != null && !nudgeId.isEmpty()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(putExtras(new Intent("MELRALOR_NOTIFICATION")));
            }
            return;
        }

        Intent intent = putExtras(new Intent(context, SplashScreen.class));
        // The flag tells the splash screen that it was opened from a push.
        intent.putExtra(Constants.UPDATE_NOTIFICATION_FROM_PUSH, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the current time as the request code gives each PendingIntent its own identity, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier pending notification.
        // FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id does not duplicate it, so the
            // call is repeated before every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The time-based id keeps a new notification from replacing an earlier one that is still
        // shown.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private Intent putExtras(Intent intent) {
        // Nudge extras are copied only when nudgeId is non-empty. A push with nudgeId "" gets no
        // extras at all, and its title is sent as nudgeTitle.
        String nudgeId = data.get("nudgeId");
        if (nudgeId != null && !nudgeId.isEmpty()) {
            intent.putExtra("nudgeId", nudgeId);
            intent.putExtra("categoryId", data.get("categoryId"));
            intent.putExtra("notificationId", data.get("notificationId"));
            intent.putExtra("nudgeTitle", data.get("title"));
        }
        return intent;
    }
}
