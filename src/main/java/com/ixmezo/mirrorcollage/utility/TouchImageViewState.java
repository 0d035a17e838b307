/*
 * Keeps a zoom factor and a centre point, as fractions of the image's width and height, and turns
 * them into an image matrix. Gestures, a new bitmap, a new view size and setZoom all change that
 * state and then call fit. fit clamps the centre and sets the matrix. It does nothing until the
 * view has a size and a drawable, but the state it leaves unapplied takes effect on its next call.
 */
package com.ixmezo.mirrorcollage.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view the user pans with one finger and zooms with two. The zoom (1 = the layout's fit,
 * centerCrop or fitCenter) and the image point at the view's centre, relative to the image, are
 * kept when the bitmap is replaced. Each pan or zoom step by the user is reported to the listener;
 * {@link #setZoom} copies another view's state without reporting it.
 */
public class TouchImageViewState extends ImageView {

    private static final float MAX_ZOOM = 5f;

    public interface OnTouchImageViewListener {
        void onViewChanged();
    }

    private final boolean crop;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;
    private final Matrix matrix = new Matrix();
    private float zoom = 1f, centerX = 0.5f, centerY = 0.5f;
    private OnTouchImageViewListener listener;

    public TouchImageViewState(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML scale type only chooses between fill (centerCrop) and fit. It is read before the
        // switch to MATRIX, which setImageMatrix needs in order to take effect.
        crop = getScaleType() == ScaleType.CENTER_CROP;
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float scale = scale();
                if (scale > 0) {
                    // distanceX is the previous minus the current position, so dragging left moves
                    // the centre right. Dividing by the scaled image size turns screen pixels into
                    // image fractions. Example: at scale 2 on a 500 px wide image, a 100 px drag
                    // moves the centre by 0.1.
                    moveTo(zoom, centerX + distanceX / (scale * drawableWidth()),
                            centerY + distanceY / (scale * drawableHeight()));
                }
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the zoom and centre of other, without telling the listener.
     */
    public void setZoom(TouchImageViewState other) {
        zoom = other.zoom;
        centerX = other.centerX;
        centerY = other.centerY;
        fit();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the pan detector is not fed, so a two-finger zoom does not
        // also pan.
        if (!scaleDetector.isInProgress()) {
            panDetector.onTouchEvent(event);
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = scale();
        if (scale <= 0) {
            return;
        }
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // The image point under the focus stays under it.
        float dx = focusX - getWidth() / 2f, dy = focusY - getHeight() / 2f;
        // scale() is proportional to zoom, so the new scale follows from the zoom ratio. Solving
        // centre + dx / scale = newCentre + dx / newScale keeps the focus fixed. With dx 100,
        // scale 1 and newScale 2, the centre moves 50 image pixels towards the focus.
        float newScale = scale * newZoom / zoom;
        moveTo(newZoom, centerX + (dx / scale - dx / newScale) / drawableWidth(),
                centerY + (dy / scale - dy / newScale) / drawableHeight());
    }

    private void moveTo(float newZoom, float newX, float newY) {
        float oldZoom = zoom, oldX = centerX, oldY = centerY;
        zoom = newZoom;
        centerX = newX;
        centerY = newY;
        fit();
        // The comparison runs after fit has clamped, so a drag against an edge or a pinch at a
        // zoom limit does not notify the listener.
        if ((zoom != oldZoom || centerX != oldX || centerY != oldY) && listener != null) {
            listener.onViewChanged();
        }
    }

    /**
     * Keeps the image over the whole view where it is large enough, and sets the image matrix.
     */
    private void fit() {
        float scale = scale();
        if (scale <= 0) {
            return;
        }
        centerX = clampCenter(centerX, getWidth() / (2 * scale * drawableWidth()));
        centerY = clampCenter(centerY, getHeight() / (2 * scale * drawableHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f - centerX * drawableWidth() * scale,
                getHeight() / 2f - centerY * drawableHeight() * scale);
        setImageMatrix(matrix);
    }

    /**
     * halfView is half the view's extent as a fraction of the scaled image. At 0.5 or more the
     * image is no larger than the view on that axis, so it is centred; otherwise the centre stays
     * in [halfView, 1 - halfView]. Example: a 400 px view over 1000 px of image gives 0.2, so the
     * centre stays between 0.2 and 0.8.
     */
    private static float clampCenter(float center, float halfView) {
        return halfView >= 0.5f ? 0.5f : Math.max(halfView, Math.min(1 - halfView, center));
    }

    /**
     * Screen pixels per image pixel, or 0 before the view is laid out or while it has no image.
     */
    private float scale() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawableWidth() <= 0
                || drawableHeight() <= 0) {
            return 0;
        }
        float sx = getWidth() / (float) drawableWidth(), sy = getHeight() / (float) drawableHeight();
        // Example: a 400 x 300 view and an 800 x 400 image give sx 0.5 and sy 0.75; fit uses 0.5
        // and crop uses 0.75, before zoom multiplies it.
        return (crop ? Math.max(sx, sy) : Math.min(sx, sy)) * zoom;
    }

    private int drawableWidth() {
        // Reached only after scale() has returned above 0, or inside scale() after its null check,
        // so the drawable exists.
        return getDrawable().getIntrinsicWidth();
    }

    private int drawableHeight() {
        return getDrawable().getIntrinsicHeight();
    }
}
