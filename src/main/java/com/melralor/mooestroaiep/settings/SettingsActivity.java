/*
 * Activity that hosts the settings screens and shows SettingsListFragment in its main container at
 * start-up. It keeps itself in a static context field for as long as it lives.
 */
package com.melralor.mooestroaiep.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

public class SettingsActivity extends ActivityMelralor {

	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		context = this;

		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main_container, new SettingsListFragment());
		ft.commit();
		// Runs the replace at once instead of later on the main thread, so the list fragment
		// exists when onCreate returns.
		fm.executePendingTransactions();
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only if it still points to this instance, so a newer
		// SettingsActivity that has already stored itself is not cleared.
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
