/*
 * Robolectric tests for TextStickerView and TextInfo. The first test fills a TextInfo from editor
 * extras and hands it to a second view, then edits that view and checks the original keeps its
 * values. The second places two stickers in a RelativeLayout and hides one. It dispatches
 * single-finger events through the decor view at the body and each corner handle, recording every
 * listener call by name through a proxy. The static time field gives each event a later timestamp.
 */
package textsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextStickerTest {

    /** The extras an editor sends for a new text (MirrorActivity.openTextEditor). */
    private static Bundle newTextExtras() {
        // A new text starts at (40, 60), 300 by 300, with empty text and shadow progress 6.
        Bundle b = new Bundle();
        b.putFloat("X", 40);
        b.putFloat("Y", 60);
        b.putInt("wi", 300);
        b.putInt("he", 300);
        b.putString("text", "");
        b.putString("fontName", "defaultfont.ttf");
        b.putInt("tColor", Color.parseColor("#4149b6"));
        b.putInt("tAlpha", 50);
        b.putInt("shadowColor", Color.RED);
        b.putInt("shadowProg", 6);
        b.putString("bgDrawable", "0");
        b.putInt("bgColor", Color.YELLOW);
        b.putInt("bgAlpha", 128);
        b.putFloat("rotation", 15f);
        b.putString("view", "mosaic");
        return b;
    }

    /** What the editors do with the result (MirrorActivity.onActivityResult, request 1929). */
    private static TextInfo infoFrom(Bundle r) {
        // Each read falls back to its default when the key is missing. newTextExtras sets no
        // field_two or gravity, so those become "" and "C".
        TextInfo t = new TextInfo();
        t.setX(r.getFloat("X", 0));
        t.setY(r.getFloat("Y", 0));
        t.setWidth(r.getInt("wi", 1));
        t.setHeight(r.getInt("he", 1));
        t.setText(r.getString("text", ""));
        t.setFontName(r.getString("fontName", ""));
        t.setTextColor(r.getInt("tColor", 0));
        t.setTextAlpha(r.getInt("tAlpha", 100));
        t.setShadowColor(r.getInt("shadowColor", 0));
        t.setShadowProg(r.getInt("shadowProg", 5));
        t.setBgColor(r.getInt("bgColor", 0));
        t.setBgDrawable(r.getString("bgDrawable", "0"));
        t.setBgAlpha(r.getInt("bgAlpha", 255));
        t.setRotation(r.getFloat("rotation", 0));
        t.setFieldTwo(r.getString("field_two", ""));
        t.setGravity(r.getString("gravity", "C"));
        return t;
    }

    @Test
    public void duplicateDoesNotShareTheOriginalsInfo() {
        TextStickerView original = new TextStickerView(Robolectric.buildActivity(Activity.class).setup().get());
        original.setTextInfo(infoFrom(newTextExtras()));
        original.setText("One");
        TextStickerView copy = new TextStickerView(original.getContext());
        copy.setTextInfo(original.getTextInfo());
        copy.setText("Two");
        // nudgeRight moves the copy from 40 to 41, one pixel, while the original must still read
        // 40 and shadow progress 6.
        copy.nudgeRight();
        copy.setTextShadowProg(1);
        assertEquals("One", original.getTextInfo().getText());
        assertEquals(40f, original.getTextInfo().getX(), 0);
        assertEquals(6, original.getTextInfo().getShadowProg());
        assertEquals(41f, copy.getTextInfo().getX(), 0);
    }

    /**
     * The clock is shared by all calls and only grows, by 100 ms per event. Each event serves as
     * its own down time.
     */
    private static long time;

    private static void touch(View root, int action, float x, float y) {
        time += 100;
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        root.dispatchTouchEvent(e);
        // Dispatch is synchronous, so the event can be recycled right away.
        e.recycle();
    }

    private static void gesture(View root, float x, float y, float toX, float toY) {
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        touch(root, MotionEvent.ACTION_MOVE, toX, toY);
        touch(root, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void dragScaleRotateDoubleTapAndDeleteReachTheListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layer = new RelativeLayout(host);
        host.setContentView(layer);
        final List<String> calls = new ArrayList<>();
        final List<TextStickerView> stickers = new ArrayList<>();
        // Like the editors: a touch first clears every selection.
        TextStickerView.TextStickerListener listener = (TextStickerView.TextStickerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TextStickerView.TextStickerListener.class},
                (proxy, method, args) -> {
                    // Every call returns null, which fits only methods returning void or an
                    // object; a primitive return type would throw NullPointerException on
                    // unboxing.
                    calls.add(method.getName());
                    if (method.getName().equals("onTouchDown")) {
                        for (TextStickerView s : stickers) s.setBorderVisibility(false);
                    }
                    return null;
                });
        // Both stickers share one layout: 200 by 200 at (20, 20) in a 1000 by 1000 area.
        for (int i = 0; i < 2; i++) {
            TextStickerView s = new TextStickerView(host);
            layer.addView(s);
            TextInfo info = new TextInfo();
            info.setX(20);
            info.setY(20);
            info.setWidth(200);
            info.setHeight(200);
            s.setTextInfo(info);
            s.setListener(listener);
            s.setMainSize(1000, 1000);
            stickers.add(s);
        }
        TextStickerView first = stickers.get(0);
        // The second sticker was added last, so it lies on top, and hiding it lets the touches
        // reach the first.
        stickers.get(1).setVisibility(View.GONE);
        first.setBorderVisibility(false);
        shadowOf(Looper.getMainLooper()).idle();
        int[] o = new int[2];
        // The events enter at the decor view, so layer coordinates are offset by the layer's
        // screen origin.
        layer.getLocationOnScreen(o);
        View root = host.getWindow().getDecorView();

        // A 30 by 20 px drag of the body moves the box from (20, 20) to (50, 40) and brings the
        // sticker to the front at index 1.
        gesture(root, o[0] + 120, o[1] + 120, o[0] + 150, o[1] + 140);
        assertSame(first, layer.getChildAt(1));
        assertTrue(first.getBorderVisibility());
        assertEquals(50f, first.getTextInfo().getX(), 0);
        assertEquals(40f, first.getTextInfo().getY(), 0);
        assertEquals(List.of("onTouchDown", "onTouchMove", "onOtherXY", "onTouchUp"), calls);
        calls.clear();
        // Idling between gestures runs any work the last gesture posted before the next one
        // starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Scale handle, bottom right (24 px handles at density 1): 10 px out on each axis.
        gesture(root, o[0] + 238, o[1] + 228, o[0] + 248, o[1] + 238);
        // The box spans 50 to 250 by 40 to 240, so (238, 228) is 12 px inside its corner. Width
        // grows from 200 to 220 while x drops from 50 to 40, which keeps the centre at 150.
        assertEquals(220, first.getTextInfo().getWidth());
        assertEquals(40f, first.getTextInfo().getX(), 0);
        assertEquals(List.of("onScaleDown", "onScaleMove", "onScaleUp"), calls);
        calls.clear();
        shadowOf(Looper.getMainLooper()).idle();

        // Rotate handle, bottom left, a quarter turn around the centre (150, 140).
        gesture(root, o[0] + 52, o[1] + 238, o[0] + 52, o[1] + 42);
        // The handle points put the box at 40 to 260 across and 30 to 250 down. Seen from (150,
        // 140), the finger goes from (-98, 98) to (-98, -98), a 90 degree turn.
        assertEquals(90f, first.getRotation(), 0.01);
        assertEquals(90f, first.getTextInfo().getRotation(), 0.01);
        assertEquals(List.of("onRotateDown", "onRotateMove", "onRotateUp"), calls);
        calls.clear();
        // Unrotating the view keeps the next taps on the axis-aligned box.
        first.setRotation(0);
        shadowOf(Looper.getMainLooper()).idle();

        // The second down follows the first up by 100 ms. The check uses contains because other
        // callbacks fire along the way.
        touch(root, MotionEvent.ACTION_DOWN, o[0] + 150, o[1] + 140);
        touch(root, MotionEvent.ACTION_UP, o[0] + 150, o[1] + 140);
        touch(root, MotionEvent.ACTION_DOWN, o[0] + 150, o[1] + 140);
        touch(root, MotionEvent.ACTION_UP, o[0] + 150, o[1] + 140);
        assertTrue(calls.contains("onDoubleTap"));
        calls.clear();

        // Delete handle, top left.
        touch(root, MotionEvent.ACTION_DOWN, o[0] + 52, o[1] + 42);
        // (52, 42) is 12 px inside the top-left corner (40, 30). The removal is checked after
        // idling, when the layer holds one child.
        touch(root, MotionEvent.ACTION_UP, o[0] + 52, o[1] + 42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onDelete"), calls);
        assertEquals(1, layer.getChildCount());
    }
}
