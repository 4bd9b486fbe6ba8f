/*
 * Hosts the career list. On creation it places a CareerListFragment in the main container, passes
 * it this activity's intent extras as arguments, and runs the transaction at once. It keeps a
 * static reference to the live activity, and its removeModel empties CareerModel's data.
 */
package com.melralor.mooestroaiep.career;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.career.model.CareerModel;

public class CareerActivity extends ActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // onDestroy clears this static only while it still points to this instance, so a newer
        // activity's value survives.
        context = this;
        Bundle content = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        CareerListFragment detail = new CareerListFragment();
        detail.setArguments(content);
        ft.replace(R.id.main_container, detail);
        ft.commit();
        // Runs the commit now, so the fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    protected void addToRemove() {
        // Adds the class to the inherited activities list at most once.
        if(!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        CareerModel.getInstance().removeModel();
    }



}
