/*
 * An activity that only publishes itself through the static context field while it is alive, and
 * registers its class once in the inherited activities list; it holds no model to release.
 */
package com.melralor.mooestroaiep.offers;

import android.content.Context;
import android.os.Bundle;

import com.melralor.mooestroaiep.app.ActivityMelralor;

public class OffersActivity extends ActivityMelralor {
    /**
     * Screen context.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onDestroy() {
        // Clear the field only if it still points to this instance, so destroying an older
        // instance does not wipe the reference a newer one has set.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }



    @Override
    protected void addToRemove() {
        if(!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }



    // Model

    @Override
    public void removeModel() {
        // No model to be removed.
    }
}
