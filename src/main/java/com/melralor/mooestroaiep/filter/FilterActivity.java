/*
 * Hosts the filter list screen. On creation it places a FilterListFragment in main_container,
 * hands it the intent extras as its arguments, and keeps a static reference to the latest activity
 * instance.
 */
package com.melralor.mooestroaiep.filter;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

/**
 * Actividad principal del componente
 *
 */
public class FilterActivity extends ActivityMelralor
{

	public static FilterActivity mActivity;
	
	/** 
	 * @param savedInstanceState Consiste de los par&aacute;metros de entrada de la actividad
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		mActivity = this;
		
		final Bundle args = getIntent().getExtras();
		
		final FragmentManager fragmentManager = this.getSupportFragmentManager();

		final FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
		
		FilterListFragment fragment = new FilterListFragment();
		fragment.setArguments(args);
		
		fragmentTx.replace(R.id.main_container, fragment);
		fragmentTx.commit();
		// Runs the commit at once instead of waiting for a later pass of the main thread.
		fragmentManager.executePendingTransactions();
	}

	/**
	 * Required override; nothing is released for this screen.
	 */
	@Override
	public void removeModel() {
		
	}

	@Override
	protected void addToRemove() {
		
	}
}
