package com.melralor.mooestroaiep.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends a text longer than its maxLines with an ellipsis.
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
