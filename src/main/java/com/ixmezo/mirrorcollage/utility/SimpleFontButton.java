/*
 * Button that, when inflated from XML, takes the typeface cached by SimpleFontTextview, so buttons
 * and labels match.
 */
package com.ixmezo.mirrorcollage.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A Button in the app's font. */
public class SimpleFontButton extends Button {
    public SimpleFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(SimpleFontTextview.appFont(context));
    }
}
