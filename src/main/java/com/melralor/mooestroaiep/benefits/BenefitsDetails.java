/*
 * Hosts BenefitsDetailFragment, passing the launching intent's extras on as its arguments and
 * running the transaction at once; a static context points at the latest instance.
 */
package com.melralor.mooestroaiep.benefits;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

public class BenefitsDetails extends ActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.main_activity);
        context = this;

        // Voy creando los fragments
        Bundle data = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        BenefitsDetailFragment fragment = new BenefitsDetailFragment();
        fragment.setArguments(data);
        ft.replace(R.id.main_container, fragment);

        ft.commit();
        fm.executePendingTransactions();
    }

    /**
     * Both overrides are empty, so unlike BenefitsActivity this screen neither registers itself in
     * the activities list nor clears a model.
     */
    @Override
    protected void addToRemove() {
    }

    @Override
    public void removeModel() {
    }
}
