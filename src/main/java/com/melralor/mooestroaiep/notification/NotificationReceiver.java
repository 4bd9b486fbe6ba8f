/*
 * A receiver tied to one screen fragment. On each broadcast it first checks that the fragment
 * still has its activity and view. It then calls the sync-information and error methods of
 * whichever of the four supported screen types the fragment is. Fragments of any other type are
 * left untouched.
 */
package com.melralor.mooestroaiep.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melralor.mooestroaiep.app.FragmentMelralor;
import com.melralor.mooestroaiep.home.DashboardAlumniFragment;
import com.melralor.mooestroaiep.home.DashboardProfessorFragment;
import com.melralor.mooestroaiep.home.DashboardStudentFragment;

/**
 * Receives the end of a notification sync (BROADCAST_SYNC_FINISH / BROADCAST_SYNC_FAIL) and lets the screen
 * that registered it show the syncing state and the sync error again.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * The screen this receiver was built for; every broadcast acts on this one fragment.
     */
    private final FragmentMelralor fragment;

    public NotificationReceiver(FragmentMelralor fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast can arrive after the fragment is detached or its view destroyed, and calling
        // the enable methods then would touch a view that no longer exists.
        if (fragment.getActivity() == null || fragment.getView() == null) {
            return;
        }
        // The intent is never read, so a finished sync and a failed sync run the same two calls.
        // The chain stops at the first matching type.
        if (fragment instanceof NotificationCatListFragment) {
            ((NotificationCatListFragment) fragment).enableSyncInformation();
            ((NotificationCatListFragment) fragment).enableNotificationError();
        } else if (fragment instanceof DashboardStudentFragment) {
            ((DashboardStudentFragment) fragment).enableDashboardSyncInformation();
            ((DashboardStudentFragment) fragment).enableNotificationError();
        } else if (fragment instanceof DashboardProfessorFragment) {
            ((DashboardProfessorFragment) fragment).enableDashboardSyncInformation();
            ((DashboardProfessorFragment) fragment).enableNotificationError();
        } else if (fragment instanceof DashboardAlumniFragment) {
            ((DashboardAlumniFragment) fragment).enableDashboardSyncInformation();
            ((DashboardAlumniFragment) fragment).enableNotificationError();
        }
    }
}
