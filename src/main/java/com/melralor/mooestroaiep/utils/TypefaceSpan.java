/*
 * Applies a font loaded once from the app's assets to the text it spans, both when measuring and
 * when drawing, and turns on subpixel text positioning.
 */
package com.melralor.mooestroaiep.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws a text (an action bar title) in the app's bold font, assets/fonts/avenir-black.ttf.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private static final String FONT = "fonts/avenir-black.ttf";
	/**
	 * This font is shared by all instances. The first constructor call loads it through the
	 * application context rather than the passed context.
	 */
	private static Typeface typeface;

	public TypefaceSpan(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT);
		}
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	private static void apply(Paint paint) {
		paint.setTypeface(typeface);
		paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
