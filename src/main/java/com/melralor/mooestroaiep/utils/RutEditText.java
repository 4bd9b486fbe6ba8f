package com.melralor.mooestroaiep.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a Chilean RUT while it is typed: digits grouped with dots, then a dash before the check
 * digit (0-9 or K), e.g. 12.345.678-5.
 */
public class RutEditText implements TextWatcher {

	private final EditText editText;
	private boolean formatting;

	public RutEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		String formatted = format(s.toString());
		if (!formatted.equals(s.toString())) {
			formatting = true;
			editText.setText(formatted);
			editText.setSelection(formatted.length());
			formatting = false;
		}
	}

	static String format(String text) {
		String clean = text.replaceAll("[^0-9kK]", "").toUpperCase();
		// a K can only be the check digit
		clean = clean.replaceAll("K(?=.)", "");
		if (clean.length() < 2) {
			return clean;
		}
		String body = clean.substring(0, clean.length() - 1);
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < body.length(); i++) {
			if (i > 0 && (body.length() - i) % 3 == 0) {
				grouped.append('.');
			}
			grouped.append(body.charAt(i));
		}
		return grouped + "-" + clean.charAt(clean.length() - 1);
	}
}
