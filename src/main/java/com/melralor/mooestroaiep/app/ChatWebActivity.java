/*
 * Activity for the chat screen: it sets the chat title and puts a ChatWebviewFragment into
 * main_container.
 */
package com.melralor.mooestroaiep.app;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;

/**
 * The chatbot screen, opened by the floating chat button and the student dashboard's chat tile.
 */
public class ChatWebActivity extends ActivityMelralor {

	/**
	 * Refers to the live instance from onCreate until that same instance is destroyed.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;
		getSupportActionBar().setTitle(R.string.chat_title);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.main_container, new ChatWebviewFragment());
		transaction.commit();
		// Runs the replace at once, so the fragment's view exists when onCreate returns.
		fragmentManager.executePendingTransactions();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still refers to this instance, so a newer instance keeps its
		// reference.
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
