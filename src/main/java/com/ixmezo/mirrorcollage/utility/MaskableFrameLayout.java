/*
 * Clips its children to the alpha of a mask drawable at draw time. The mask is rasterised once
 * into a bitmap the size of the layout and kept until the size or the mask changes. Each frame,
 * the children are drawn into an offscreen layer that the mask bitmap then cuts down.
 */
package com.ixmezo.mirrorcollage.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixmezo.mirrorcollage.R;

/**
 * A FrameLayout whose children show only where its mask drawable, stretched over the layout, is
 * opaque. Without a mask the children show whole. The mask can be given in XML (app:mask).
 */
public class MaskableFrameLayout extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Drawable mask;
    private Bitmap maskBitmap;

    public MaskableFrameLayout(Context context) {
        this(context, null);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the children's pixels scaled by the mask's alpha, so transparent areas of
        // the mask erase them.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskableFrameLayout);
        mask = a.getDrawable(R.styleable.MaskableFrameLayout_mask);
        a.recycle();
    }

    /** Masks the children with this drawable. Throws for an id that names no drawable (e.g. 0). */
    public void setMask(int drawableRes) {
        mask = getResources().getDrawable(drawableRes, getContext().getTheme());
        // Dropping the cached bitmap makes the next dispatchDraw render the new mask at the
        // current size.
        maskBitmap = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A zero-size layout is skipped because a bitmap cannot be created with a side of 0.
        if (mask == null || w == 0 || h == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        if (maskBitmap == null || maskBitmap.getWidth() != w || maskBitmap.getHeight() != h) {
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mask.setBounds(0, 0, w, h);
            mask.draw(new Canvas(maskBitmap));
        }
        // The layer confines DST_IN to what the children draw here; without it the mask would also
        // erase whatever was already on the canvas beneath this layout.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
