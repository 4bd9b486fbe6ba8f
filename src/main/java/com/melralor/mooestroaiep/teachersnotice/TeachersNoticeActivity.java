/*
 * Hosts the teacher notice screen: it sets the main layout and, only on a fresh start, adds a
 * TeachersNoticeFragment whose arguments are this activity's intent extras. Its model is released
 * through removeModel.
 */
package com.melralor.mooestroaiep.teachersnotice;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.teachersnotice.model.TeachersNoticeModel;

public class TeachersNoticeActivity extends ActivityMelralor {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		Bundle map = getIntent().getExtras();

		FragmentManager frgManager = getSupportFragmentManager();
		FragmentTransaction trx = frgManager.beginTransaction();

		TeachersNoticeFragment ntfragment = new TeachersNoticeFragment();
		ntfragment.setArguments(map);
		// After recreation, the fragment manager restores the fragment added earlier, so adding it
		// again would stack a duplicate.
		if (savedInstanceState == null) {
			trx.add(R.id.main_container, ntfragment);
			trx.commit();
			frgManager.executePendingTransactions();
		}

	}

	@Override
	protected void addToRemove() {
		// The contains check keeps the class in the shared list only once, however often this
		// runs.
		if (!activities.contains(getClass())) {
			activities.add(getClass());
		}
	}

	@Override
	public void removeModel() {
		TeachersNoticeModel.getInstance().removeModel();
	}

}
