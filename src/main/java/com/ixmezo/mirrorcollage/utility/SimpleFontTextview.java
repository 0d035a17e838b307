/*
 * TextView that applies the app font as soon as it is inflated from XML.
 */
package com.ixmezo.mirrorcollage.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in the app's font. */
public class SimpleFontTextview extends TextView {
    public SimpleFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(appFont(context));
    }

    /**
     * Static cache shared by all instances and by SimpleFontButton; it is created on the first
     * call and reused for the life of the process.
     */
    private static Typeface font;

    /** The app's font (assets/ebrimabd.ttf), loaded once. */
    static Typeface appFont(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "ebrimabd.ttf");
        }
        return font;
    }
}
