/*
 * Hosts the dynamic pass screen: it places a new DynamicPassAFragment in main_container and offers
 * that fragment a short toast and keyboard hiding, which its validation step calls.
 */
package com.melralor.mooestroaiep.dynamicpass;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

public class DynamicPassActivity extends ActivityMelralor
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs on every onCreate, including recreation, so a restored fragment in main_container
		// is replaced by a fresh one.
		setContentView(R.layout.main_activity);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();		
		transaction.replace(R.id.main_container, new DynamicPassAFragment());
		transaction.commit();

	}
	
	public void showToast(String message)
	{
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	public void hideKeyboard()
	{
		// With no focused view there is no window token to use, so nothing is hidden.
		View view = getCurrentFocus();
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
	@Override
	public void removeModel() 
	{
	}

	@Override
	protected void addToRemove() 
	{
	}

}
