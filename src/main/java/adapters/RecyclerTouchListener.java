/*
 * Turns raw touches on a RecyclerView into item clicks: a GestureDetector sees every event passing
 * through onInterceptTouchEvent, and when it reports a single tap, the item under the finger and
 * its adapter position go to the listener.
 */
package adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView's item with the item's adapter position. It never takes
 * the event, so the item's own click listeners still run.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent return true for the up
                // event of a single tap; the other gesture methods keep their default false.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector is called first so it sees every event, DOWN included; placed after the
        // null checks, the && would skip it whenever no child lies under the finger.
        if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
            int position = rv.getChildAdapterPosition(child);
            // A child whose adapter position is NO_POSITION, such as one whose data is changing,
            // gets no click.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
