/*
 * Hosts the welcome flow. On creation it may show a one-time notice and then places
 * WelcomePage1Fragment in welcome_container. On each resume it loads a packaged resource into a
 * muted, looping background video. The video is hidden instead when the API level check fails or
 * playback reports an error. A static reference to the running instance lets finishActivity()
 * close it from any caller, and onDestroy clears that reference.
 */
package com.melralor.mooestroaiep.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.ActivityMelralor;
import com.melralor.mooestroaiep.app.Constants;

public class WelcomeActivity extends ActivityMelralor
{
	private VideoView mVideo;
	/**
	 * Offset in milliseconds passed to seekTo once the video is prepared; this class only ever
	 * holds 0 here.
	 */
	private int position = 0;
	/**
	 * Points at the live instance for finishActivity(); set in onCreate and cleared in onDestroy.
	 */
	private static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		SharedPreferences loginPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor loginPrefsEditor = loginPreferences.edit();
		// The "showAlertDaily" flag defaults to false and is written back to false right after the
		// dialog is shown, so the message appears once each time the flag is set to true.
		if(loginPreferences.getBoolean("showAlertDaily", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(getString(R.string.ok), null);
			// Not cancelable, so the dialog closes only through its OK button.
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.daily_login_message));
			builder.show();
			loginPrefsEditor.putBoolean("showAlertDaily", false);
			loginPrefsEditor.commit();
		}
		context = this;
		getSupportActionBar().hide();
		mVideo = (VideoView) findViewById(R.id.welcome_video);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		Fragment fragment = new WelcomePage1Fragment();
		fragmentTransaction.replace(R.id.welcome_container, fragment);
		fragmentTransaction.commit();
		// Runs the replace immediately instead of leaving it queued for later on the main thread.
		fm.executePendingTransactions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
			Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131689472");
			mVideo.setVideoURI(uri);
			mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						if (mp.isPlaying()) {
							mp.stop();
							mp.release();
							mp = new MediaPlayer();
						}
						// Volume 0 on both channels mutes the video, and looping restarts it
						// whenever it ends.
						mp.setVolume(0, 0);
						mp.setLooping(true);
						mp.start();
						mVideo.seekTo(position);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so VideoView shows no error
					// dialog of its own; only the hidden video remains.
					mVideo.setVisibility(View.GONE);
					return true;
				}
			});
		}else{
			mVideo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// The reference is cleared only if it still points at this instance, so a newer
		// WelcomeActivity that already replaced it stays reachable.
		if (context == this)
			context = null;
		super.onDestroy();
	}

	@Override
	public void removeModel() {}

	@Override
	protected void addToRemove() {}

	/**
	 * Does nothing when no WelcomeActivity instance is currently registered.
	 */
	public static void finishActivity()
	{
		if(context!=null)
			((WelcomeActivity)context).finish();
	}
}
