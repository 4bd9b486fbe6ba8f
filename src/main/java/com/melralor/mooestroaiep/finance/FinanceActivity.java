/*
 * Hosts the finance list screen. onCreate inflates the main layout, stores this instance in the
 * static context field, and keeps any NotificationVO passed in the extras in the static nudge
 * field. It then adds a FinanceListFragment1 that gets the same extras and sets that fragment's
 * static forceRefresh flag first. onDestroy clears the static context, and removeModel resets the
 * FinanceModel singleton.
 */
package com.melralor.mooestroaiep.finance;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.finance.model.FinanceModel;
import com.melralor.mooestroaiep.notification.model.NotificationVO;

public class FinanceActivity extends ActivityMelralor {

	public static NotificationVO nudge = null;
	public static Context context;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.main_activity);
		context = this;
				
		/* 
		 * Keep the nudge notification if one was passed in the extras
		 * and add the finance list fragment to the activity
		 */
		Bundle extras = getIntent().getExtras();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				    		
		// nudge is static and outlives earlier instances, so it is cleared first; otherwise a
		// launch without the extra would keep the previous notification.
		nudge = null;
		if(extras!=null){
			if(extras.containsKey("com.melralor.mooestroaiep.nudges")){
				nudge = (NotificationVO) extras.getSerializable("com.melralor.mooestroaiep.nudges");
			}
		}
		
		FinanceListFragment1 financeListFragment = new FinanceListFragment1();
		financeListFragment.setArguments(extras);
		FinanceListFragment1.forceRefresh = true;
		
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a second copy in the container.
		if(bundle==null){
			fragmentTransaction.add(R.id.main_container, financeListFragment);
		    fragmentTransaction.commit();
		    // Runs the add at once instead of deferring it to a later pass of the main thread.
		    fragmentManager.executePendingTransactions();		    
		}
	}

	@Override
	protected void onDestroy() {
		// The static field is cleared only if no newer FinanceActivity has replaced it, so
		// destroying an old instance leaves the live one's reference intact.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void addToRemove() {
		// The contains check keeps the class from being added more than once to the inherited
		// activities list.
		if(!activities.contains(getClass())){
			activities.add(getClass());
		}
	}

	@Override
	public void removeModel() {
		//Reset everything to prevent loading previous activity content.
		FinanceModel.getInstance().removeModel();
	}
}
