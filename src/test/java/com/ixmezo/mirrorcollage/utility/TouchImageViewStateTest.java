/*
 * Robolectric tests that drive TouchImageViewState views and BitmapCombiner with synthetic input.
 * The first test inflates the mirror layout and links its top and bottom views through pair. It
 * then sends one-finger drags and two-finger pinches with dispatchTouchEvent and reads the zoom
 * back from the image matrix. The reports array is the only shared state, and each view's listener
 * bumps its own slot. The second test checks the combined bitmap's size and pixels, then inspects
 * the rotated copy through its shadow.
 */
package com.ixmezo.mirrorcollage.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixmezo.mirrorcollage.R;

import helpers.BitmapCombiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TouchImageViewStateTest {

    /**
     * Slot 0 counts reports from the top view and slot 1 from the bottom. JUnit makes a new
     * instance per test, so both start at zero.
     */
    private final int[] reports = new int[2];

    /**
     * Idling the main looper lets the posted layout pass run, so the views have real widths and
     * heights before a test sizes a bitmap from them.
     */
    private View show(int layout) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(android.R.id.content);
    }

    /** Wires two views as the mirror fragments do: each change reported, then copied to the partner. */
    private void pair(TouchImageViewState a, TouchImageViewState b) {
        // The pinch test expects reports[1] to stay at 0, so copying the zoom with setZoom must
        // not fire the partner's listener. If it did, the two listeners would keep calling each
        // other.
        a.setOnTouchImageViewListener(() -> {
            reports[0]++;
            b.setZoom(a);
        });
        b.setOnTouchImageViewListener(() -> {
            reports[1]++;
            a.setZoom(b);
        });
    }

    /**
     * One finger moves along the line y: DOWN at xs[0], a MOVE for each later x 20 ms apart, and
     * UP at the last x. For 20, 60, 100 the MOVEs come at t+20 and t+40 and the UP at t+60.
     */
    private static void drag(View view, float y, float... xs) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }

    /** Two fingers on a horizontal line around (cx, cy), spread from the first to the last half-span. */
    private static void pinch(View view, float cx, float cy, float... halfSpans) {
        // Finger 0 goes down at t and finger 1 at t+10, with MOVEs at t+10+20i. Finger 1 lifts at
        // t+30+20n and finger 0 lifts 10 ms later. With four half-spans the MOVEs land at t+30,
        // t+50 and t+70, then the ups at t+110 and t+120.
        long t = SystemClock.uptimeMillis();
        int n = halfSpans.length;
        send(view, t, t, MotionEvent.ACTION_DOWN, 1, cx, cy, halfSpans[0]);
        // The pointer index, shifted into the action, marks index 1 as the finger going down while
        // the event already carries both pointers.
        send(view, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, halfSpans[0]);
        for (int i = 1; i < n; i++) {
            send(view, t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, cx, cy, halfSpans[i]);
        }
        send(view, t, t + 30 + 20 * n, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, halfSpans[n - 1]);
        send(view, t, t + 40 + 20 * n, MotionEvent.ACTION_UP, 1, cx, cy, halfSpans[n - 1]);
    }

    /**
     * Pointer i gets id i, pointer 0 half to the left of cx and pointer 1 half to the right, so
     * the span is twice half. Half-spans 90 to 240 grow it from 180 to 480 px, about 2.67 times.
     */
    private static void send(View view, long down, long time, int action, int count, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -half : half);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float[] values(ImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v;
    }

    @Test
    public void pinchZoomIsReportedAndKeptWhenTheBitmapIsReplaced() {
        View root = show(R.layout.mirror_collage3);
        TouchImageViewState top = root.findViewById(R.id.topImage);
        TouchImageViewState bottom = root.findViewById(R.id.bottomImage);
        pair(top, bottom);
        // The bitmap has the view's own shape: it fills it exactly, so a drag has nothing to show.
        top.setImageBitmap(Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888));
        drag(top, 50, 20, 60, 100);
        assertEquals(0, reports[0]);
        // The fitted scale is the baseline, so later scales divided by it give only the zoom the
        // pinch added.
        float fit = values(top)[Matrix.MSCALE_X];

        pinch(top, top.getWidth() / 2f, top.getHeight() / 2f, 90, 120, 180, 240);
        float zoom = values(top)[Matrix.MSCALE_X] / fit;
        assertTrue(zoom > 1.5f);
        assertTrue(reports[0] > 0);
        assertEquals(0, reports[1]);

        // A bitmap twice as large fits at half the scale; the zoom on top of the fit stays.
        top.setImageBitmap(Bitmap.createBitmap(top.getWidth() * 2, top.getHeight() * 2, Bitmap.Config.ARGB_8888));
        // The new fit is fit / 2, and the scale over it must equal the earlier zoom within 0.01.
        assertEquals(zoom, values(top)[Matrix.MSCALE_X] / (fit / 2), 0.01f);
        int before = reports[0];
        drag(top, 50, 20, 60, 100);
        // Now that the zoomed bitmap is larger than the view, the drag's two MOVE events give two
        // reports.
        assertEquals(before + 2, reports[0]);
    }

    @Test
    public void combinePutsTheBitmapsSideBySideAndRotateTurnsACopy() {
        Bitmap red = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap blue = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);

        Bitmap both = BitmapCombiner.combine(red, blue);
        assertEquals(7, both.getWidth());
        assertEquals(6, both.getHeight());
        // Red covers columns 0 to 3 at full height. Blue starts at column 4 and is two rows tall,
        // so (4, 2) lies below it and reads as transparent zero.
        assertEquals(Color.RED, both.getPixel(3, 5));
        assertEquals(Color.BLUE, both.getPixel(4, 1));
        assertEquals(0, both.getPixel(4, 2));

        // Robolectric's default (legacy) graphics keep no turned pixels, only the turn made.
        Bitmap turned = BitmapCombiner.rotate(both, 180f);
        assertNotSame(both, turned);
        assertEquals(7, turned.getWidth());
        assertSame(both, shadowOf(turned).getCreatedFromBitmap());
        // Mapping the far corner through the recorded matrix yields its negation, which is a half
        // turn about the origin with no translation.
        float[] corner = {7, 6};
        shadowOf(turned).getCreatedFromMatrix().mapPoints(corner);
        assertArrayEquals(new float[] {-7, -6}, corner, 0.001f);
    }
}
