/*
 * Extends SwitchCompat with setChecked(checked, broadcast), which can change the checked state
 * without notifying the registered listener. Every listener is wrapped in one that checks a flag
 * first.
 */
package com.melralor.mooestroaiep.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public class CustomSwitch extends SwitchCompat {
  /**
   * Set only during setChecked(checked, false), and cleared right after.
   */
  private boolean mIgnoreCheckedChange = false;

  public CustomSwitch(Context context) {
    super(context);
  }

  public CustomSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
    // The wrapper calls the given listener directly, so it must not be null.
    super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mIgnoreCheckedChange) {
          return;
        }
        listener.onCheckedChanged(buttonView, isChecked);
      }
    });
  }

  public void setChecked(boolean checked, boolean broadcast) {
    mIgnoreCheckedChange = !broadcast;
    // setChecked runs the change callback synchronously, so the flag is still set when the wrapper
    // checks it.
    setChecked(checked);
    // Reset so that later changes, including user toggles, reach the listener again.
    mIgnoreCheckedChange = false;
  }
}
