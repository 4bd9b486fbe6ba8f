/*
 * Hosts the public screens: it hides the action bar and shows the daily-login notice once when the
 * flag is set. It then loads MiniDashFragment into main_container. A static reference to the
 * current instance lets LoginTask close this activity through finishActivity once a login
 * succeeds.
 */
package com.melralor.mooestroaiep.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

public class PublicInfoActivity extends ActivityMelralor 
{
	/**
	 * Holds the newest instance; onDestroy clears it only if it still points to the instance being
	 * destroyed.
	 */
	private static Context context;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main_activity);
	    getSupportActionBar().hide();
	    PublicInfoActivity.context = this;
	    SharedPreferences preferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();        
	    if(preferences.getBoolean("showAlertDaily",false))
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(PublicInfoActivity.this);
			alert.setPositiveButton(this.getString(R.string.ok), null);
			alert.setCancelable(false);
			alert.setMessage(this.getString(R.string.daily_login_message));
			alert.show();
			// The flag is cleared after showing, so the notice appears once per time it is set.
			editor.putBoolean("showAlertDaily", false);
			editor.commit();
		}
	    FragmentManager fragmentmanager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentmanager.beginTransaction();
        Fragment fragment = new MiniDashFragment();
        transaction.replace(R.id.main_container, fragment);
        transaction.commit();
        fragmentmanager.executePendingTransactions();
	}
	
	public static void finishActivity() 
    {
		// Does nothing when no instance is registered.
		if(PublicInfoActivity.context != null)
		    ((PublicInfoActivity)PublicInfoActivity.context).finish();
    }

	@Override
	protected void onDestroy()
	{
		// Guards against an older instance, destroyed after a newer one started, wiping the newer
		// reference.
		if(PublicInfoActivity.context == this)
			PublicInfoActivity.context = null;
		super.onDestroy();
	}

	@Override
	protected void addToRemove() 
	{
	}

	@Override
	public void removeModel() 
	{
	}
}
