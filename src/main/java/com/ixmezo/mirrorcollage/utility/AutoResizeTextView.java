/*
 * Recomputes the text size whenever the view's size or text changes. It steps down one pixel at a
 * time from the size set at construction until a StaticLayout of the text fits inside the padded
 * area.
 */
package com.ixmezo.mirrorcollage.utility;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down from the size it was given, until the text fits
 * the view's width and height.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 6f;
    private final float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once and never changed, so later fits can grow the text back up to this size after
        // it has shrunk.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // There is nothing to fit before the first layout, nor while the TextView constructor sets
        // the initial text and maxTextSize is still 0.
        if (width <= 0 || height <= 0 || maxTextSize == 0) {
            return;
        }
        // Measures with a copy so that trial sizes never touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // If the text never fits, the last step leaves size at the first value not above
        // MIN_TEXT_SIZE without testing it (6 px for a whole-pixel start). A start of 6 px or less
        // skips the loop and keeps the max.
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= height && widestLine(layout) <= width) {
                break;
            }
            size -= 1f;
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private static float widestLine(StaticLayout layout) {
        float widest = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }
        return widest;
    }
}
