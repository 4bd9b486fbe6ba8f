/*
 * Shows one web page in the app's standard screen. It reads the intent extras, sets the action bar
 * title and optional background, and places a WebviewFragment in the main container with the URL
 * as its "urlWebview" argument. The options menu offers the browser only when the KEY_MORE extra
 * is true. A static reference to the live instance is set in onCreate and cleared in onDestroy.
 */
package com.melralor.mooestroaiep.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;

/**
 * A web page screen with the app's header: extras "melralor.KEY_URL" (the page), "melralor.KEY_TITLE"
 * (title), "melralor.KEY_HEADER_IMG" (a colour or drawable resource for the action bar),
 * "melralor.KEY_SCREEN_NAME" (analytics screen name) and "melralor.KEY_MORE" (offers opening the
 * page in the browser).
 */
public class MelralorWebView extends ActivityMelralor {

	private static final String KEY_URL = "melralor.KEY_URL";
	private static final String KEY_TITLE = "melralor.KEY_TITLE";
	private static final String KEY_HEADER_IMG = "melralor.KEY_HEADER_IMG";
	private static final String KEY_MORE = "melralor.KEY_MORE";
	private static final String KEY_SCREEN_NAME = "melralor.KEY_SCREEN_NAME";

	public static Context context;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen name is read before super.onCreate, so it is already set when the base
		// class's onCreate runs.
		screenName = getIntent().getStringExtra(KEY_SCREEN_NAME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;

		url = getIntent().getStringExtra(KEY_URL);
		getSupportActionBar().setTitle(getIntent().getStringExtra(KEY_TITLE));
		// A value of 0 means the extra was not given, and the action bar keeps its own background.
		int header = getIntent().getIntExtra(KEY_HEADER_IMG, 0);
		if (header != 0) {
			getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, header));
		}

		Bundle args = new Bundle();
		args.putString("urlWebview", url);
		WebviewFragment fragment = new WebviewFragment();
		fragment.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.main_container, fragment);
		transaction.commit();
		// Runs the commit at once, so the fragment is attached before onCreate returns.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getIntent().getBooleanExtra(KEY_MORE, false)) {
			getMenuInflater().inflate(R.menu.menu_webview, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a URL there is nothing to hand to the browser, so the item falls through to the
		// base handling.
		if (item.getItemId() == R.id.menu_webview_browser && url != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void addToRemove() {
	}

	@Override
	public void removeModel() {
	}

	@Override
	protected void onDestroy() {
		// The static reference is cleared only while it still points to this instance, so a newer
		// instance created before this one is destroyed keeps its reference.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
}
