/*
 * Turns a press-and-hold into repeated clicks by posting a self-rescheduling Runnable on a
 * main-looper Handler. pressedView marks an active press and is cleared on release.
 */
package helpers;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once when the view is pressed, then again every repeatInterval ms, starting
 * initialDelay ms after the press, until the finger lifts.
 */
public class RepeatTouchListener implements View.OnTouchListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialDelay;
    private final int repeatInterval;
    private final View.OnClickListener clickListener;
    private View pressedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // pressedView is null once the press has ended, so a run that still fires then stops
            // without clicking. Example: delays 400 and 100 click at 0, 400, 500 and 600 ms, and
            // so on.
            if (pressedView != null) {
                clickListener.onClick(pressedView);
                handler.postDelayed(this, repeatInterval);
            }
        }
    };

    public RepeatTouchListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any pending repeat is removed first, so a new press never leaves two chains
                // running.
                handler.removeCallbacks(repeat);
                pressedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                handler.postDelayed(repeat, initialDelay);
                // Consuming DOWN is what brings the later UP or CANCEL here to stop the repeats.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                pressedView = null;
                view.setPressed(false);
                return true;
            default:
                return true;
        }
    }
}
