/*
 * Adds nothing to TouchImageViewState; its constructor only hands the context and XML attributes
 * to it, so layouts can use this name.
 */
package com.ixmezo.mirrorcollage.utility;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pan-and-zoom view of the mirror layouts that use this name; it behaves as
 * {@link TouchImageViewState}.
 */
public class TouchImageViewStateNine extends TouchImageViewState {

    public TouchImageViewStateNine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
