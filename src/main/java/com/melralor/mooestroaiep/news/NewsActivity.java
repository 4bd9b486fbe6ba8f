/*
 * Activity that inflates one container layout and fills it with a NewsListFragment, passing the
 * launching intent's extras as its arguments; executePendingTransactions runs the replace before
 * onCreate returns.
 */
package com.melralor.mooestroaiep.news;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.news.model.NewsModel;

public class NewsActivity extends ActivityMelralor {

	public static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_activity);
		
		context = this;
								
		Bundle extras = getIntent().getExtras();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		NewsListFragment fragment = new NewsListFragment();
		fragment.setArguments(extras);
		
		fragmentTransaction.replace(R.id.main_container, fragment);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();		
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have overwritten the static field, so it is cleared only
		// while it still refers to this one.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
	
	@Override
    protected void addToRemove(){
		
		// Registers this class once in the inherited activities list; the contains check keeps
		// duplicates out.
		if ( !activities.contains(this.getClass()) )
			activities.add(this.getClass());    		
    }	
	
	@Override
	public void removeModel(){
		
		NewsModel.getInstance().removeModel();
	}
}
