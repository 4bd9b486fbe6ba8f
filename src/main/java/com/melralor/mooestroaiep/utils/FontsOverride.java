/*
 * Replaces Android's built-in default typefaces with fonts bundled in the app's assets, by writing
 * new Typeface objects into static fields of Typeface through reflection. setDefaultFonts loads
 * each asset and overwrites DEFAULT, DEFAULT_BOLD, SANS_SERIF, SERIF and MONOSPACE, then finally
 * the sDefaults array. logFontError is a separate helper that writes a throwable to the error log.
 */
package com.melralor.mooestroaiep.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontsOverride {

    /**
     * Typeface.createFromAsset resolves these paths inside the app's assets; several constants
     * name the same file, so those slots all get the same face.
     */
    private static final String DEFAULT_NORMAL_NORMAL_FONT_FILENAME = "fonts/Avenir-Book.ttf";
    private static final String DEFAULT_NORMAL_BOLD_FONT_FILENAME = "fonts/avenir-black.ttf";
    private static final String DEFAULT_NORMAL_ITALIC_FONT_FILENAME = "fonts/Avenir-Book.ttf";
    private static final String DEFAULT_NORMAL_BOLD_ITALIC_FONT_FILENAME = "fonts/Avenir-Book.ttf";
    private static final String DEFAULT_SANS_NORMAL_FONT_FILENAME = "fonts/Avenir-Book.ttf";
    private static final String DEFAULT_SERIF_NORMAL_FONT_FILENAME = "fonts/Avenir-Book.ttf";
    private static final String DEFAULT_MONOSPACE_NORMAL_FONT_FILENAME = "fonts/Avenir-Book.ttf";

    /**
     * Replaces the system default typefaces with the app fonts through reflection.
     *
     * @param ctx      the context
     */
    public static void setDefaultFonts(Context ctx) throws NoSuchFieldException, IllegalAccessException {

        final Typeface regular = Typeface.createFromAsset(ctx.getAssets(),
                DEFAULT_NORMAL_NORMAL_FONT_FILENAME);

        // Each getDeclaredField lookup throws NoSuchFieldException if Typeface has no field of
        // that name, and fields assigned before that failure stay replaced, since nothing is
        // rolled back. The null target in set works because these are static fields.
        final Field defaultFontField = Typeface.class.getDeclaredField("DEFAULT");
        defaultFontField.setAccessible(true);
        defaultFontField.set(null, regular);

        final Typeface boldFont = Typeface.createFromAsset(ctx.getAssets(), DEFAULT_NORMAL_BOLD_FONT_FILENAME);

        final Field boldFontField = Typeface.class.getDeclaredField("DEFAULT_BOLD");
        boldFontField.setAccessible(true);
        boldFontField.set(null, boldFont);

        // The italic and bold-italic faces get no named field of their own and reach Typeface only
        // through the sDefaults array below.
        final Typeface normalItalic = Typeface.createFromAsset(ctx.getAssets(),
                DEFAULT_NORMAL_ITALIC_FONT_FILENAME);

        final Typeface boldItalic = Typeface.createFromAsset(ctx.getAssets(),
                DEFAULT_NORMAL_BOLD_ITALIC_FONT_FILENAME);

        final Typeface sansSerif = Typeface.createFromAsset(ctx.getAssets(),
                DEFAULT_SANS_NORMAL_FONT_FILENAME);

        final Field sansSerifFontField = Typeface.class.getDeclaredField("SANS_SERIF");
        sansSerifFontField.setAccessible(true);
        sansSerifFontField.set(null, sansSerif);

        final Typeface serif = Typeface.createFromAsset(ctx.getAssets(),
                DEFAULT_SERIF_NORMAL_FONT_FILENAME);

        final Field serifFontField = Typeface.class.getDeclaredField("SERIF");
        serifFontField.setAccessible(true);
        serifFontField.set(null, serif);

        final Typeface monospace = Typeface.createFromAsset(ctx.getAssets(),
                DEFAULT_MONOSPACE_NORMAL_FONT_FILENAME);

        final Field monospaceField = Typeface.class.getDeclaredField("MONOSPACE");
        monospaceField.setAccessible(true);
        monospaceField.set(null, monospace);

        // sDefaults is overwritten with a fresh four-element array holding regular, bold,
        // bold-italic and italic, in that order.
        final Field staticFontsField = Typeface.class.getDeclaredField("sDefaults");
        staticFontsField.setAccessible(true);
        staticFontsField.set(null, new Typeface[]{
                regular, boldFont, boldItalic, normalItalic});
    }

    public static void logFontError(final Throwable e) {
        Log.e("font_override", "Error overriding font", e);
    }
}
