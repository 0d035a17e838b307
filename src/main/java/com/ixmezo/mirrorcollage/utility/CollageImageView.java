/*
 * Keeps one Matrix that maps the bitmap onto the view and changes it in place. place sets the
 * starting scale and position once both a bitmap and a size exist; touch gestures post-concatenate
 * moves, scales and rotations; flip and setImageBitmap pre-concatenate changes in bitmap
 * coordinates; and onSizeChanged shifts the result. Hit-testing uses the inverse of the same
 * matrix, and onDraw maps the bitmap's corners through it to draw the handles.
 */
package com.ixmezo.mirrorcollage.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One photo of a collage. The view covers its parent and draws the photo through its own matrix:
 * one finger drags the photo, two scale and rotate it. Touches outside the photo go to the views
 * below. A touched photo comes to the front and tells its listener; the selected photo shows its
 * handles (a frame with corner dots).
 */
public class CollageImageView extends View {
    public interface CollageListener {
        void onTouchCallback(View v);

        void onDeleteCallback(View v);
    }

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private CollageListener listener;
    private boolean controlsHidden = true;
    /**
     * True once the starting position is set; after that the matrix is only changed, never reset.
     */
    private boolean placed;
    private float lastX, lastY, lastSpan, lastAngle;

    public CollageImageView(Context context) {
        super(context);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** A replacement photo (e.g. an edited one) keeps the old one's centre and width on screen. */
    public void setImageBitmap(Bitmap bitmap) {
        if (placed && this.bitmap != null && bitmap != null) {
            float s = (float) this.bitmap.getWidth() / bitmap.getWidth();
            // Read these bottom-up: a point of the new bitmap is moved so its centre is at 0,0,
            // scaled by s, moved to the old centre, then mapped by the old matrix. For example,
            // with an old width of 1000 and a new one of 500, s = 2, so the new image covers the
            // same span.
            matrix.preTranslate(this.bitmap.getWidth() / 2f, this.bitmap.getHeight() / 2f);
            matrix.preScale(s, s);
            matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        }
        this.bitmap = bitmap;
        place();
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCallbackListener(CollageListener listener) {
        this.listener = listener;
    }

    public void setControlItemsHidden(boolean hidden) {
        controlsHidden = hidden;
        invalidate();
    }

    /** True while the handles show, i.e. for the selected photo. */
    public boolean areControlsShown() {
        return !controlsHidden;
    }

    /** Mirrors the photo left to right where it stands. */
    public void flip() {
        if (bitmap != null) {
            // Pre-scaling about the bitmap's centre mirrors in bitmap coordinates, so the photo
            // flips in place whatever its rotation.
            matrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            invalidate();
        }
    }

    /** Takes the photo out of its parent, then tells the listener. */
    public void delete() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onDeleteCallback(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resized canvas (its ratio set after the first layout) keeps the photos about its centre.
        if (placed && oldw > 0 && oldh > 0) {
            matrix.postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
        }
        place();
    }

    /** Centres a new photo, shrunk to fit, a little offset from the photos added before it. */
    private void place() {
        // Needs both a bitmap and a laid-out size, so whichever of setImageBitmap and
        // onSizeChanged comes last does the placing.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Never enlarges, and otherwise takes 80 % of the fit: a 4000 × 3000 photo in a 1000 ×
        // 1000 view gets min(0.25, 0.333) × 0.8 = 0.2, which is 800 × 600.
        float scale = Math.min(1f, 0.8f * Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight()));
        int index = getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).indexOfChild(this) : 0;
        // index % 5 − 2 runs from −2 to 2, and the offset is added to both x and y, so photos step
        // diagonally by 5 % of the width. Index 0 sits 10 % up and left of centre, index 2 is
        // centred, and index 5 is back at −10 %.
        float offset = (index % 5 - 2) * 0.05f * getWidth();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2 + offset,
                (getHeight() - bitmap.getHeight() * scale) / 2 + offset);
        placed = true;
    }

    private boolean isOnPhoto(float x, float y) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!isOnPhoto(event.getX(), event.getY())) {
                // Returning false on DOWN for a miss leaves the whole gesture to the views below.
                return false;
            }
            bringToFront();
            if (listener != null) {
                listener.onTouchCallback(this);
            }
        }
        float[] p = GestureTouchListener.livePointers(event);
        float[] g = GestureTouchListener.centreSpanAngle(p);
        float x = g[0], y = g[1], span = g[2], angle = g[3];
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            // Scaling and rotation need the two-finger case (four values in p) and a positive span
            // both now and on the last event, which also keeps the division off zero.
            if (p.length == 4 && lastSpan > 0 && span > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
                matrix.postRotate(angle - lastAngle, x, y);
            }
            invalidate();
        }
        // Saved on every event, DOWN and finger changes included, so the next MOVE measures from
        // the current fingers and a finger going down or up doesn't make the photo jump.
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!controlsHidden) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            float[] c = {0, 0, w, 0, w, h, 0, h};
            matrix.mapPoints(c);
            for (int i = 0; i < 8; i += 2) {
                // The % 8 wraps the last corner back to the first to close the frame.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], handlePaint);
                canvas.drawCircle(c[i], c[i + 1], handlePaint.getStrokeWidth() * 3, handlePaint);
            }
        }
    }
}
