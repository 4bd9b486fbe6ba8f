/*
 * Hosts the finance screens. On first creation it adds the list fragment to main_container,
 * passing it the launching intent's extras as arguments, and it keeps a static reference to itself
 * for as long as it lives.
 */
package com.melralor.mooestroaiep.finance1;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.finance1.model.FinanceModel;

public class FinanceActivity extends ActivityMelralor {
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;
		Bundle b = getIntent().getExtras();
		// Only on first creation, because on recreation the fragment manager restores the list
		// fragment itself and adding it again would stack a second copy.
		if (savedInstanceState == null) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		FinancesListFragment fragmentShow = new FinancesListFragment();
		fragmentShow.setArguments(b);
		fragmentTransaction.add(R.id.main_container, fragmentShow);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();	
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only when it still points here, so destroying an older instance does not wipe
		// the reference a newer one has set.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void addToRemove() {
		if (!activities.contains(this.getClass())) {
			activities.add(this.getClass());
		}
	}
	
	@Override
	public void removeModel() {
		FinanceModel.getInstance().removeModel();
	}

	}
