/*
 * Builds a translucent rounded badge showing the app name, and stamps it into the bottom-right
 * corner of a copy of a captured bitmap. The badge is sized from the canvas width, and
 * applyWatermark shrinks it further when the capture cannot hold it inside the margins.
 */
package com.ixmezo.mirrorcollage.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixmezo.mirrorcollage.R;

/**
 * The app's watermark: a badge with the app name, and a capture with that badge drawn in.
 */
public final class WatermarkHelper {
    private WatermarkHelper() {
    }

    /** The badge for a canvas canvasWidth px wide: a third of that width times scale. */
    public static Bitmap createWatermark(Context context, int canvasWidth, float scale) {
        // Example: canvasWidth 900 and scale 1 give a 300 x 75 badge. The minimums keep
        // createBitmap from getting a side of 0.
        int width = Math.max(3, Math.round(canvasWidth * scale / 3f));
        int height = Math.max(1, width / 4);
        Bitmap badge = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badge);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99000000);
        // Translucent black, with corners rounded by a quarter of the height.
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 4f, height / 4f, paint);
        String name = context.getString(R.string.app_name);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(height * 0.5f);
        float textWidth = paint.measureText(name);
        if (textWidth > width * 0.9f) {
            // Text width grows in step with text size, so this shrinks the name to exactly 90% of
            // the badge. Example: a measured 300 against a 270 limit scales the size by 0.9.
            paint.setTextSize(paint.getTextSize() * width * 0.9f / textWidth);
        }
        // ascent is negative, so this baseline centres the glyphs vertically. Example: height 75,
        // ascent -28 and descent 7 give y 48.
        canvas.drawText(name, width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint);
        return badge;
    }

    /**
     * A copy of capture with watermark drawn in its bottom-right corner, inset by
     * watermark_margin; the badge shrinks when the capture is too small for it. Without a
     * watermark, capture itself comes back.
     */
    public static Bitmap applyWatermark(Context context, Bitmap capture, Bitmap watermark) {
        if (capture == null || watermark == null) {
            return capture;
        }
        // A mutable copy, so the passed capture is never drawn on.
        Bitmap out = capture.copy(Bitmap.Config.ARGB_8888, true);
        float margin = context.getResources().getDimension(R.dimen.watermark_margin);
        // Capped at 1, so the badge is only ever shrunk. Example: a 300 px wide capture with 10 px
        // margins and a 300 px badge gives 280 / 300, about 0.93.
        float scale = Math.min(1f, Math.min((out.getWidth() - 2 * margin) / watermark.getWidth(),
                (out.getHeight() - 2 * margin) / watermark.getHeight()));
        // A capture no larger than its two margins leaves no room, so the copy comes back without
        // a badge.
        if (scale <= 0) {
            return out;
        }
        float w = watermark.getWidth() * scale;
        float h = watermark.getHeight() * scale;
        RectF dst = new RectF(out.getWidth() - margin - w, out.getHeight() - margin - h,
                out.getWidth() - margin, out.getHeight() - margin);
        new Canvas(out).drawBitmap(watermark, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
