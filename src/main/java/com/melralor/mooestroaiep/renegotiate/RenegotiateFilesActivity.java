/*
 * Hosts RenegotiateFilesFragment as the only content of the main container and passes the
 * launching intent's extras straight through as its arguments.
 */
package com.melralor.mooestroaiep.renegotiate;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.home.HomeActivity;

public class RenegotiateFilesActivity extends ActivityMelralor {

    /**
     * Static reference to the most recently created instance, set in onCreate and cleared in onDestroy.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        context = this;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        RenegotiateFilesFragment fragment = new RenegotiateFilesFragment();
        // Turns the intent extras into the fragment's arguments, so the document list must be
        // placed in the launching intent.
        fragment.setArguments(getIntent().getExtras());
        HomeActivity.intentFromWeb = false;
        if (savedInstanceState == null) {
            ft.add(R.id.main_container, fragment);
            ft.commit(); 
            // Runs the add at once, so the fragment is attached before onCreate returns rather than on
            // a later frame.
            fragmentManager.executePendingTransactions();
        }
        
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
    	
    }


	@Override
	public void removeModel() {
	}

}
