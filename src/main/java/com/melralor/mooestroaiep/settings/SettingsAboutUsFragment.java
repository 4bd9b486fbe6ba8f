/*
 * Shows the "about" text and the app's version name in a fragment with a white background and
 * settings-styled action bar. The version name comes from PackageManager for the fragment's own
 * package.
 */
package com.melralor.mooestroaiep.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;

public class SettingsAboutUsFragment extends FragmentMelralor {
	private static final String SCREEN_NAME = "SETTINGS ABOUT US";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_about_view_normal_p_style1,
				container, false);

		v.setBackgroundColor(getResources().getColor(R.color.white));
		ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

		ab.setTitle(R.string.settings_about_us_title);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_settings));

		TextView tv = (TextView) v.findViewById(R.id.abouttextview);
		tv.setText(getString(R.string.settings_about_text));

		// The trailing space separates the label from the version name appended below.
		String versionText = getString(R.string.settings_version_name) + " ";

		try {
			versionText += getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView tv2 = (TextView) v.findViewById(R.id.settings_version_name);
		tv2.setText(versionText);
		
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base class can read it during its own onCreate.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

}
