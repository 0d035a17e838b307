/*
 * Exercises StickerView under Robolectric. Stickers are built from a StickerInfo and added to a
 * RelativeLayout the way the editors place them, with a recording listener that logs each callback
 * into calls. The tests read size, position, alpha, tint and rotation back from the view, and they
 * drive touches through its handles, which are reached by child index or by tag. Because the
 * listener hides every placed sticker's border on touch-down, the selection test shows that only
 * the touched sticker ends up selected. The order of callbacks is checked from the tail of calls.
 */
package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StickerViewTest {
    /**
     * Parent of every placed sticker; it is the activity's content view, so layout passes run on
     * it.
     */
    private RelativeLayout layer;
    private final List<String> calls = new ArrayList<>();
    /**
     * Every sticker placed so far, so the listener's touch-down can clear all their borders.
     */
    private final List<StickerView> stickers = new ArrayList<>();
    /**
     * Handle inset in pixels, read from the dimension the sticker box is measured with: the box is
     * the image plus this much on each side.
     */
    private int inset;

    /** Records the calls and clears every border on touch-down, as the editors do. */
    private final StickerView.StickerListener host = new StickerView.StickerListener() {
        public void onTouchUp(View v) { calls.add("touchUp"); }
        public void onTouchMove(View v) { calls.add("touchMove"); }
        // Clears the touched sticker's border too, so any border still showing afterwards must
        // have been turned back on after this call.
        public void onTouchDown(View v) {
            calls.add("touchDown");
            for (StickerView s : stickers) s.setBorderVisibility(false);
        }
        public void onOtherXY(View v) { }
        public void onCenterXY(View v) { }
        public void onCenterY(View v) { }
        public void onCenterX(View v) { }
        public void onDelete() { calls.add("delete"); }
        public void onScaleUp(View v) { calls.add("scaleUp"); }
        public void onScaleMove(View v) { calls.add("scaleMove"); }
        public void onScaleDown(View v) { calls.add("scaleDown"); }
        public void onRotateUp(View v) { calls.add("rotateUp"); }
        public void onRotateMove(View v) { calls.add("rotateMove"); }
        public void onRotateDown(View v) { calls.add("rotateDown"); }
        // Returns no bytes; the tests check only which file name was requested and how often.
        public byte[] loadImageBytes(Context context, String fileName) {
            calls.add("load " + fileName);
            return null;
        }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layer = new RelativeLayout(activity);
        activity.setContentView(layer);
        inset = (int) activity.getResources().getDimension(res.DimenRes.sticker_handle_inset);
    }

    /** Places a sticker the way the editors do. */
    private StickerView place(StickerInfo info) {
        StickerView sticker = new StickerView(layer.getContext());
        sticker.setListener(host);
        sticker.setMainOffset(1000, 1000);
        sticker.setMainSize(1000, 1000);
        sticker.setComponentInfo(info);
        layer.addView(sticker);
        sticker.setBorderVisibility(true);
        stickers.add(sticker);
        // Idling runs the layout pass, so getWidth, getX and the handle positions hold real
        // values.
        shadowOf(Looper.getMainLooper()).idle();
        return sticker;
    }

    /**
     * A 200 by 200 emoji at (300, 200), the starting shape for most tests.
     */
    private StickerInfo emoji() {
        StickerInfo info = new StickerInfo();
        info.setX(300);
        info.setY(200);
        info.setWidth(200);
        info.setHeight(200);
        info.setBgDrawable("emoji_3");
        info.setType("STICKER");
        return info;
    }

    /**
     * The coordinates are used as given, and the event is recycled once it has been dispatched.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A single-colour SRC_ATOP filter; the comparisons rely on PorterDuffColorFilter's equals.
     */
    private static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void stickerFromInfoIsSizedPlacedLoadedAndStyled() {
        StickerInfo info = emoji();
        info.setAlphaProgress(40);
        StickerView sticker = place(info);

        // With inset i, a 200-wide image gives a box of 200 + 2i placed at 300 - i, so the image
        // itself stays at (300, 200).
        assertEquals(200 + 2 * inset, sticker.getWidth());
        assertEquals(200 + 2 * inset, sticker.getHeight());
        assertEquals(300 - inset, sticker.getX(), 0f);
        assertEquals(200 - inset, sticker.getY(), 0f);
        assertEquals(200, sticker.mainImage.getWidth());
        assertTrue(calls.contains("load emoji_3"));
        // Alpha progress 40 becomes alpha 0.4.
        assertEquals(0.4f, sticker.mainImage.getAlpha(), 1e-6f);
        // Hue 1, where new stickers start, leaves the image untinted.
        assertEquals(tint(Color.TRANSPARENT), sticker.mainImage.getColorFilter());
        assertTrue(sticker.getBorderVisbilty());

        // Hue progress 120 tints pure green, while the two ends of the range differ: 0 gives white
        // and 360 gives black.
        sticker.setHueProg(120);
        assertEquals(tint(Color.GREEN), sticker.mainImage.getColorFilter());
        sticker.setHueProg(0);
        assertEquals(tint(Color.WHITE), sticker.mainImage.getColorFilter());
        sticker.setHueProg(360);
        assertEquals(tint(Color.BLACK), sticker.mainImage.getColorFilter());

        StickerInfo white = emoji();
        white.setColorType("white");
        white.setColor(Color.RED);
        // A "white" colour type uses the stored colour directly as the tint.
        assertEquals(tint(Color.RED), place(white).mainImage.getColorFilter());
    }

    @Test
    public void dragMovesAndSelectsTheTouchedSticker() {
        StickerView other = place(emoji());
        StickerView sticker = place(emoji());
        float x = sticker.getX(), y = sticker.getY();
        // The touch points are in the layer's coordinates, at the sticker's centre.
        float cx = x + sticker.getWidth() / 2f, cy = y + sticker.getHeight() / 2f;

        touch(sticker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(sticker, MotionEvent.ACTION_MOVE, cx + 40, cy - 25);
        touch(sticker, MotionEvent.ACTION_UP, cx + 40, cy - 25);

        // The sticker moves by exactly the drag offset, (+40, -25).
        assertEquals(x + 40, sticker.getX(), 0.01f);
        assertEquals(y - 25, sticker.getY(), 0.01f);
        // A single move sits between down and up, so those two are three places and one place from
        // the end.
        assertEquals("touchDown", calls.get(calls.size() - 3));
        assertEquals("touchUp", calls.get(calls.size() - 1));
        assertTrue(sticker.getBorderVisbilty());
        // other lost its border in the listener's touch-down and never got it back.
        assertFalse(other.getBorderVisbilty());

        // Each nudge moves one pixel further, on top of the drag.
        sticker.nudgeRight();
        sticker.nudgeUp();
        assertEquals(x + 41, sticker.getX(), 0.01f);
        assertEquals(y - 26, sticker.getY(), 0.01f);
    }

    @Test
    public void rotateHandleTurnsTheStickerAndSnaps() {
        StickerView sticker = place(emoji());
        // Child 3 is the rotate handle in the sticker's child order.
        View rotate = sticker.getChildAt(3);
        android.graphics.Rect onScreen = new android.graphics.Rect();
        // Angles are measured about the sticker's centre in window coordinates, so the centre is
        // taken from its visible rect.
        sticker.getGlobalVisibleRect(onScreen);
        float cx = onScreen.exactCenterX(), cy = onScreen.exactCenterY();

        touch(rotate, MotionEvent.ACTION_DOWN, cx - 100, cy);
        touch(rotate, MotionEvent.ACTION_MOVE, cx - 86.6f, cy - 50);
        assertEquals(30f, sticker.getRotation(), 0.1f);
        // The offset (-3.5, -100) is about 88 degrees from the start, and the exact 90 with no
        // tolerance shows that the angle snapped.
        touch(rotate, MotionEvent.ACTION_MOVE, cx - 3.5f, cy - 100);
        assertEquals(90f, sticker.getRotation(), 0f);
        touch(rotate, MotionEvent.ACTION_UP, cx - 3.5f, cy - 100);

        // rotateDown sits four from the end, which leaves room for the two rotateMove calls before
        // rotateUp.
        assertEquals("rotateDown", calls.get(calls.size() - 4));
        assertEquals("rotateUp", calls.get(calls.size() - 1));
    }

    @Test
    public void scaleHandleResizesAboutTheCentreAlongTheStickersAxes() {
        StickerView sticker = place(emoji());
        // The scale handle is found by its tag rather than by child index.
        View scale = sticker.findViewWithTag("scale_iv");
        int size = sticker.getWidth();

        touch(scale, MotionEvent.ACTION_DOWN, 500, 500);
        touch(scale, MotionEvent.ACTION_MOVE, 530, 540);
        touch(scale, MotionEvent.ACTION_UP, 530, 540);
        shadowOf(Looper.getMainLooper()).idle();
        // Each side grows by the drag along it (30 and 40, give or take the rounding).
        assertEquals(size + 60, sticker.getWidth(), 2);
        assertEquals(size + 80, sticker.getHeight(), 2);
        int width = sticker.getWidth(), height = sticker.getHeight();
        // The margin position records half the size change, negated; e.g. a box 60 wider and 80
        // taller gives "-30,-40", which keeps the centre in place.
        assertEquals((size - width) / 2 + "," + (size - height) / 2,
                sticker.getComponentInfo().getMarginPosition());
        // Again one move: scaleDown, scaleMove and scaleUp end the list.
        assertEquals("scaleDown", calls.get(calls.size() - 3));
        assertEquals("scaleUp", calls.get(calls.size() - 1));

        // Turned a quarter, a drag to the left runs along the sticker's height only.
        sticker.setRotation(90);
        touch(scale, MotionEvent.ACTION_DOWN, 500, 500);
        touch(scale, MotionEvent.ACTION_MOVE, 450, 500);
        touch(scale, MotionEvent.ACTION_UP, 450, 500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width, sticker.getWidth());
        // A 50 px drag to the left adds twice that, 100, to the height, and the width stays
        // exactly the same.
        assertEquals(height + 100, sticker.getHeight());
    }

    @Test
    public void deleteCallsOnDeleteAndRemovesTheSticker() {
        StickerView sticker = place(emoji());
        // Child 4 is the delete handle.
        sticker.getChildAt(4).performClick();

        assertEquals("delete", calls.get(calls.size() - 1));
        assertFalse(sticker.getBorderVisbilty());
        // Removal from the layer happens later, so the looper runs for a second before the parent
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(sticker.getParent());
    }

    @Test
    public void duplicateCarriesTheComponentInfo() {
        StickerView sticker = place(emoji());
        // Child 2 flips the image, and the copy must show that flip as rotationY -180.
        sticker.getChildAt(2).performClick();
        sticker.setAlphaProg(70);
        sticker.setColorType("colored");
        sticker.setHueProg(200);

        // The copy is built from the original's info alone, so every value checked below must
        // travel in StickerInfo.
        StickerView copy = place(sticker.getComponentInfo());

        assertEquals(-180f, copy.mainImage.getRotationY(), 0f);
        assertEquals(sticker.getX(), copy.getX(), 0f);
        assertEquals(sticker.getWidth(), copy.getWidth());
        assertEquals(70, copy.getAlphaProg());
        assertEquals(200, copy.getHueProg());
        assertEquals(sticker.mainImage.getColorFilter(), copy.mainImage.getColorFilter());
        assertEquals("emoji_3", copy.getComponentInfo().getBgDrawable());
        assertSame(layer, copy.getParent());
        // Two loads in all, one per sticker: the flip and the alpha and hue changes request no new
        // image.
        assertEquals(2, calls.stream().filter("load emoji_3"::equals).count());
    }
}
