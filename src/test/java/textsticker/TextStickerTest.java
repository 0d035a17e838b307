package textsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.msl.textmodule.TextActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextStickerTest {

    /** The extras an editor sends for a new text (MirrorActivity.openTextEditor). */
    private static Bundle newTextExtras() {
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

    private static Activity runTextActivity(Bundle extras, String typed, boolean ok) {
        ActivityController<TextActivity> c = Robolectric.buildActivity(TextActivity.class,
                new Intent().putExtras(extras)).setup();
        TextActivity a = c.get();
        EditText field = a.findViewById(android.R.id.edit);
        assertEquals(extras.getString("text"), field.getText().toString());
        field.setText(typed);
        if (ok) {
            a.findViewById(android.R.id.button1).performClick();
        } else {
            a.onBackPressed();
        }
        assertTrue(a.isFinishing());
        return a;
    }

    /** What the editors do with the result (MirrorActivity.onActivityResult, request 1929). */
    private static TextInfo infoFrom(Bundle r) {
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
    public void addTextReturnsEveryExtraAndPlacesAStyledSticker() {
        Activity a = runTextActivity(newTextExtras(), "Hello", true);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bundle r = shadowOf(a).getResultIntent().getExtras();
        Bundle sent = newTextExtras();
        for (String key : sent.keySet()) {
            if (!key.equals("text")) {
                assertEquals(key, sent.get(key), r.get(key));
            }
        }
        assertEquals("Hello", r.getString("text"));
        assertEquals("C", r.getString("gravity"));
        assertEquals("", r.getString("field_two"));

        TextStickerView sticker = new TextStickerView(a);
        sticker.setTextInfo(infoFrom(r));
        TextView text = (TextView) sticker.getChildAt(0);
        assertEquals("Hello", text.getText().toString());
        assertEquals(0x804149b6, text.getCurrentTextColor());
        assertEquals(6f, text.getShadowRadius(), 0);
        assertEquals(0x80FF0000, text.getShadowColor());
        assertEquals(Gravity.CENTER_HORIZONTAL, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertNotSame(Typeface.DEFAULT, text.getTypeface());
        ColorDrawable bg = (ColorDrawable) text.getBackground();
        assertEquals(Color.YELLOW, bg.getColor() | 0xFF000000);
        assertEquals(128, bg.getAlpha());
        assertEquals(40f, sticker.getX(), 0);
        assertEquals(60f, sticker.getY(), 0);
        assertEquals(15f, sticker.getRotation(), 0);
        assertEquals(300, sticker.getLayoutParams().width);
    }

    @Test
    public void backCancelsTheEditor() {
        Activity a = runTextActivity(newTextExtras(), "ignored", false);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void editIsPrefilledFromTheStickerAndReplacesItsText() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextStickerView sticker = new TextStickerView(host);
        sticker.setTextInfo(infoFrom(newTextExtras()));
        sticker.setText("Old");
        sticker.setTextGravity("L");
        TextInfo info = sticker.getTextInfo();
        Bundle extras = new Bundle();
        extras.putString("text", info.getText());
        extras.putString("gravity", info.getGravity());
        extras.putInt("shadowProg", info.getShadowProg());

        Activity a = runTextActivity(extras, "New", true);
        Bundle r = shadowOf(a).getResultIntent().getExtras();
        assertEquals("L", r.getString("gravity"));
        assertEquals(6, r.getInt("shadowProg"));
        sticker.setText(r.getString("text"));
        assertEquals("New", ((TextView) sticker.getChildAt(0)).getText().toString());
        assertEquals("New", sticker.getTextInfo().getText());
        assertEquals(Gravity.LEFT, ((TextView) sticker.getChildAt(0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void backgroundColourAndDrawableReplaceEachOther() {
        TextStickerView sticker = new TextStickerView(Robolectric.buildActivity(Activity.class).setup().get());
        sticker.setBgColor(Color.BLUE);
        sticker.setBgDrawable("abc_list_divider_mtrl_alpha");
        assertEquals(0, sticker.getBgColor());
        // A drawable the app's resources hold by name (btxt0..btxt24 in the app).
        Drawable bg = ((TextView) sticker.getChildAt(0)).getBackground();
        assertNotNull(bg);
        assertFalse(bg instanceof ColorDrawable);
        sticker.setBgColor(Color.GREEN);
        assertEquals("0", sticker.getBgDrawable());
        sticker.setBgColor(0);
        assertNull(((TextView) sticker.getChildAt(0)).getBackground());
    }

    @Test
    public void duplicateDoesNotShareTheOriginalsInfo() {
        TextStickerView original = new TextStickerView(Robolectric.buildActivity(Activity.class).setup().get());
        original.setTextInfo(infoFrom(newTextExtras()));
        original.setText("One");
        TextStickerView copy = new TextStickerView(original.getContext());
        copy.setTextInfo(original.getTextInfo());
        copy.setText("Two");
        copy.nudgeRight();
        copy.setTextShadowProg(1);
        assertEquals("One", original.getTextInfo().getText());
        assertEquals(40f, original.getTextInfo().getX(), 0);
        assertEquals(6, original.getTextInfo().getShadowProg());
        assertEquals(41f, copy.getTextInfo().getX(), 0);
    }

    private static long time;

    private static void touch(View root, int action, float x, float y) {
        time += 100;
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        root.dispatchTouchEvent(e);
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
                    calls.add(method.getName());
                    if (method.getName().equals("onTouchDown")) {
                        for (TextStickerView s : stickers) s.setBorderVisibility(false);
                    }
                    return null;
                });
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
        stickers.get(1).setVisibility(View.GONE);
        first.setBorderVisibility(false);
        shadowOf(Looper.getMainLooper()).idle();
        int[] o = new int[2];
        layer.getLocationOnScreen(o);
        View root = host.getWindow().getDecorView();

        gesture(root, o[0] + 120, o[1] + 120, o[0] + 150, o[1] + 140);
        assertSame(first, layer.getChildAt(1));
        assertTrue(first.getBorderVisibility());
        assertEquals(50f, first.getTextInfo().getX(), 0);
        assertEquals(40f, first.getTextInfo().getY(), 0);
        assertEquals(List.of("onTouchDown", "onTouchMove", "onOtherXY", "onTouchUp"), calls);
        calls.clear();
        shadowOf(Looper.getMainLooper()).idle();

        // Scale handle, bottom right (24 px handles at density 1): 10 px out on each axis.
        gesture(root, o[0] + 238, o[1] + 228, o[0] + 248, o[1] + 238);
        assertEquals(220, first.getTextInfo().getWidth());
        assertEquals(40f, first.getTextInfo().getX(), 0);
        assertEquals(List.of("onScaleDown", "onScaleMove", "onScaleUp"), calls);
        calls.clear();
        shadowOf(Looper.getMainLooper()).idle();

        // Rotate handle, bottom left, a quarter turn around the centre (150, 140).
        gesture(root, o[0] + 52, o[1] + 238, o[0] + 52, o[1] + 42);
        assertEquals(90f, first.getRotation(), 0.01);
        assertEquals(90f, first.getTextInfo().getRotation(), 0.01);
        assertEquals(List.of("onRotateDown", "onRotateMove", "onRotateUp"), calls);
        calls.clear();
        first.setRotation(0);
        shadowOf(Looper.getMainLooper()).idle();

        touch(root, MotionEvent.ACTION_DOWN, o[0] + 150, o[1] + 140);
        touch(root, MotionEvent.ACTION_UP, o[0] + 150, o[1] + 140);
        touch(root, MotionEvent.ACTION_DOWN, o[0] + 150, o[1] + 140);
        touch(root, MotionEvent.ACTION_UP, o[0] + 150, o[1] + 140);
        assertTrue(calls.contains("onDoubleTap"));
        calls.clear();

        // Delete handle, top left.
        touch(root, MotionEvent.ACTION_DOWN, o[0] + 52, o[1] + 42);
        touch(root, MotionEvent.ACTION_UP, o[0] + 52, o[1] + 42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onDelete"), calls);
        assertEquals(1, layer.getChildCount());
    }
}
