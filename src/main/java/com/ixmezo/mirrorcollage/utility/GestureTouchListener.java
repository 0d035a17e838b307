/*
 * Drags, pinch-scales and twists a view by rewriting its translation, scale and rotation from
 * touch events. Each event's live pointers are mapped into the parent's coordinates and reduced to
 * a centre, a span and an angle. These are compared with the values saved from the previous event.
 * The saved values are updated after every action, including a finger landing or lifting, so a
 * change in finger count resets the baseline instead of making the view jump.
 */
package com.ixmezo.mirrorcollage.utility;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger, and scales and rotates it with two. The callback hears
 * of each touch as it starts.
 */
public class GestureTouchListener implements View.OnTouchListener {
    public interface TouchCallback {
        void onTouchCallback(View view);
    }

    private TouchCallback callback;
    /**
     * Centre, span and angle of the previous event, in parent coordinates; span and angle are 0
     * when that event had one finger.
     */
    private float lastX, lastY, lastSpan, lastAngle;

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float[] p = pointsInParent(view, event);
        float[] g = centreSpanAngle(p);
        float x = g[0], y = g[1], span = g[2], angle = g[3];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (callback != null) {
                    callback.onTouchCallback(view);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(view.getTranslationX() + x - lastX);
                view.setTranslationY(view.getTranslationY() + y - lastY);
                // Scaling and rotating need two fingers now and a two-finger baseline, and the
                // lastSpan check keeps span / lastSpan from dividing by zero. Example: span 50
                // after 40 turns scale 1 into 1.25.
                if (p.length == 4 && lastSpan > 0 && span > 0) {
                    float scale = view.getScaleX() * span / lastSpan;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    // The angle is not wrapped: crossing ±180° adds about 360° to the rotation,
                    // which leaves the view at the same angle.
                    view.setRotation(view.getRotation() + angle - lastAngle);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        // Consuming ACTION_DOWN is what makes the view deliver the rest of the gesture to this
        // listener.
        return true;
    }

    /**
     * The first one or two pointers in the event's coordinates. A finger that is lifting is left out.
     */
    static float[] livePointers(MotionEvent event) {
        int lifting = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] pts = new float[4];
        int n = 0;
        // n < 4 stops after two pointers, so a third finger is ignored. During ACTION_POINTER_UP
        // the lifting index is skipped, which leaves the remaining finger as the single point.
        for (int i = 0; i < event.getPointerCount() && n < 4; i++) {
            if (i != lifting) {
                pts[n++] = event.getX(i);
                pts[n++] = event.getY(i);
            }
        }
        // At least two floats, so centreSpanAngle can always read a first point; with no live
        // pointer that point is (0, 0).
        float[] out = new float[Math.max(n, 2)];
        System.arraycopy(pts, 0, out, 0, n);
        return out;
    }

    /** The points' centre and, for two fingers, their span and angle in degrees (else 0). */
    static float[] centreSpanAngle(float[] p) {
        if (p.length < 4) {
            return new float[]{p[0], p[1], 0, 0};
        }
        // Example: (0, 0) and (30, 40) give centre (15, 20), span 50 and angle about 53.13°.
        return new float[]{(p[0] + p[2]) / 2, (p[1] + p[3]) / 2,
                (float) Math.hypot(p[2] - p[0], p[3] - p[1]),
                (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]))};
    }

    /** The live pointers in the parent's coordinates, which do not move with the view. */
    private static float[] pointsInParent(View view, MotionEvent event) {
        float[] out = livePointers(event);
        // getMatrix carries the view's translation, scale and rotation, so mapping through it and
        // adding left and top gives positions that stay put while the view moves under the finger.
        view.getMatrix().mapPoints(out);
        for (int i = 0; i < out.length; i += 2) {
            out[i] += view.getLeft();
            out[i + 1] += view.getTop();
        }
        return out;
    }
}
