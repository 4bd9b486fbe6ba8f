/*
 * Observes a lifecycle and logs, at debug level, each ON_START as the app moving to the foreground
 * and each ON_STOP as it moving to the background.
 */
package com.melralor.mooestroaiep.utils;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifeCycleListener implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {

        Log.d("AppLifeCycleListener", "App to Foreground");
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.d("AppLifeCycleListener", "App to background…");
    }
}
