/*
 * Settings screen where the user edits "numMaxList", a number from 1 to 99 stored as a string in
 * the app's package-named SharedPreferences, with 40 as the default. onCreateView loads the value
 * into an EditText, adds a min/max InputFilter and registers this fragment as key listener on both
 * the field and the root view. onKey blocks the back key while the field is empty or outside 1 to
 * 99. onDestroy saves any non-empty text.
 */
package com.melralor.mooestroaiep.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.FragmentMelralor;

public class SettingPerformanceFragment extends FragmentMelralor implements View.OnKeyListener {
	private static final String SCREEN_NAME = "SETTINGS PERFORMANCE";
	private EditText settings_performance_edit_text;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.settings_performance_view_normal_p_style1, container,
				false);

		v.setBackgroundColor(getResources().getColor(R.color.white));

		ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

		ab.setTitle(R.string.settings_performance_title);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_image_settings));

		sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		String numMaxList = sp.getString("numMaxList", "40");

		settings_performance_edit_text = (EditText) v
				.findViewById(R.id.settings_performance_edit_text);
		settings_performance_edit_text.setText(numMaxList);
		// Bounds are given as strings and parsed by the String constructor, so they must be valid
		// integers.
		settings_performance_edit_text.setFilters(new InputFilter[] {new InputFilterMinMax("1", "99")});
		settings_performance_edit_text.setOnKeyListener(this);

		// The root view has to be focusable and focused to get key events such as back when the
		// text field is not focused.
		v.setFocusableInTouchMode(true);
		v.setOnKeyListener(this);
		v.requestFocus();
		
		return v;
	}

	public class InputFilterMinMax implements InputFilter {

	    private int min, max;

	    public InputFilterMinMax(int min, int max) {
	        this.min = min;
	        this.max = max;
	    }

	    public InputFilterMinMax(String min, String max) {
	        this.min = Integer.parseInt(min);
	        this.max = Integer.parseInt(max);
	    }

	    @Override
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        try {
	            String newValue = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString()
	                    + dest.subSequence(dend, dest.length()).toString();
	            int input = Integer.parseInt(newValue);
	            if (isInRange(min, max, input))
	                return null;
	        } catch (NumberFormatException nfe) { }
	        return "";
	    }

	    private boolean isInRange(int a, int b, int c) {
	        // Inclusive check that works whichever of a and b is larger.
	        return b > a ? c >= a && c <= b : c >= b && c <= a;
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already there when the base class's onCreate
		// runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		String numMaxList = settings_performance_edit_text.getText().toString();
		// An empty field is not saved, so the stored value stays the last non-empty one.
		if (numMaxList.length() > 0) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("numMaxList", numMaxList);
			editor.commit();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Block leaving while the value is empty or out of range
			flag = true;
			if(settings_performance_edit_text.getText().toString().length() > 0) {
				int currentNumber = Integer.parseInt(settings_performance_edit_text.getText().toString());
				// Same 1 to 99 range as the input filter; returning true consumes the back key and
				// keeps the user on this screen.
				if(currentNumber > 0&& currentNumber < 100) {
					flag = false;
				}
			}
		}
		return flag;
	}
}
