/*
 * Plain ImageView subclass that adds no behaviour; its two constructors let both code and layout
 * XML create it for Glide to load into.
 */
package com.ixmezo.mirrorcollage.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The ImageView that list items hand to Glide. */
public class ImageViewForGlide extends ImageView {
    public ImageViewForGlide(Context context) {
        super(context);
    }

    public ImageViewForGlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
