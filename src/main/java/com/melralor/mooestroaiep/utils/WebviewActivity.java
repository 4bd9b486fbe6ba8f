/*
 * Shows a web page by passing the "URL" extra, a Uri, to a WebviewFragment as the string argument
 * "urlWebview", together with the "title" extra, which the fragment puts on the action bar. A
 * static reference to the live instance is kept from onCreate to onDestroy.
 */
package com.melralor.mooestroaiep.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

/**
 * A web page screen: extras "URL" (android.net.Uri) and "title" (the action bar title).
 */
public class WebviewActivity extends ActivityMelralor {

	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;

		Uri url = getIntent().getParcelableExtra("URL");
		Bundle args = new Bundle();
		// A missing Uri becomes a null argument, and the fragment then loads nothing.
		args.putString("urlWebview", url != null ? url.toString() : null);
		args.putString("title", getIntent().getStringExtra("title"));
		WebviewFragment fragment = new WebviewFragment();
		fragment.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.main_container, fragment);
		transaction.commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	protected void onDestroy() {
		// The static reference is cleared only while it still points here, so a newer instance
		// keeps its own.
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
