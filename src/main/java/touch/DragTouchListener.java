/*
 * Drags whatever view it is attached to and forwards each phase to an optional DragCallback. A
 * touch-down records the offset between the view and the finger, each move re-applies that offset
 * and then compares the view's centre with its parent's, and up or cancel ends the gesture. When
 * disabled it returns false and leaves the touch to other handlers.
 */
package touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.sticker.StickerView;

/**
 * Drags the touched view with the finger (through its x and y) and reports the gesture, including
 * when the view's centre lines up with its parent's centre.
 */
public class DragTouchListener implements View.OnTouchListener {

    public interface DragCallback {
        void onTouchCallback(View v);

        void onTouchMove(View v);

        void onTouchUp(View v);

        void onCenterX(View v);

        void onCenterY(View v);

        void onCenterXY(View v);

        void onOtherXY(View v);
    }

    private final float snapDistance;
    private boolean enabled = true;
    private DragCallback callback;
    private float offsetX, offsetY;

    public DragTouchListener(Context context) {
        // 5dp in pixels, for example 10 px at density 2, is the tolerance for counting a centre as
        // aligned.
        snapDistance = 5 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns this so the setters can be chained after the constructor.
     */
    public DragTouchListener setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public DragTouchListener setCallback(DragCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The offset runs from finger to view: a view at x 100 with the finger at raw 300
                // gives -200, so the finger at 350 puts the view at 150, with no jump on the first
                // move.
                offsetX = v.getX() - event.getRawX();
                offsetY = v.getY() - event.getRawY();
                if (callback != null) {
                    callback.onTouchCallback(v);
                }
                // The hosts clear every border on touch-down and find the selected sticker by
                // its border, so the touched one is selected again after the callback.
                if (v instanceof StickerView) {
                    ((StickerView) v).setBorderVisibility(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                v.setX(event.getRawX() + offsetX);
                v.setY(event.getRawY() + offsetY);
                if (callback != null) {
                    callback.onTouchMove(v);
                    reportCenter(v);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture, such as one a parent took over, ends the same way as a lift.
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onTouchUp(v);
                }
                break;
        }
        return true;
    }

    private void reportCenter(View v) {
        // A view whose parent is not a View, such as a window's root, is never classified.
        if (!(v.getParent() instanceof View)) {
            return;
        }
        View parent = (View) v.getParent();
        // Uses the measured width and height, so a view that has not been laid out yet counts as
        // zero size.
        boolean centerX = Math.abs(v.getX() + v.getWidth() / 2f - parent.getWidth() / 2f) <= snapDistance;
        boolean centerY = Math.abs(v.getY() + v.getHeight() / 2f - parent.getHeight() / 2f) <= snapDistance;
        if (centerX && centerY) {
            callback.onCenterXY(v);
        } else if (centerX) {
            callback.onCenterX(v);
        } else if (centerY) {
            callback.onCenterY(v);
        } else {
            callback.onOtherXY(v);
        }
    }
}
