/*
 * Tests the photo editor hub and each of its tools under Robolectric. setUp makes GPUImageView
 * start by reporting OpenGL ES 2 support, then puts one 120 × 80 red photo in both static slots.
 * Each test starts a screen through start, which optionally adds the caller name and then idles
 * the looper. After pressing Done, a test reads the outcome from PhotoEditor.resultBitmap. Checks
 * compare bitmap identity and size, read Robolectric's recorded drawing steps through description,
 * and read private filter values by reflection through field.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixmezo.mirrorcollage.R;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The photo editor as its callers start it: PhotoEditor.inputBitmap set, "fromActivity" given,
 * each tool started by the hub for request 1978 and reading PhotoEditor.resultBitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoEditorTest {
    /**
     * Checked by identity with assertSame to prove a tool left the photo untouched or showed the
     * original.
     */
    private Bitmap photo;

    @Before
    public void setUp() {
        // GPUImageView refuses to start on a device without OpenGL ES 2; phones report it.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // 120 × 80 makes rotations swap to 80 × 120 and makes the border sizes easy to check.
        photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        PhotoEditor.inputBitmap = photo;
        // Both slots are set again before every test because static fields keep values from
        // earlier tests.
        PhotoEditor.resultBitmap = photo;
    }

    private static <T extends Activity> T start(Class<T> screen, String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // A null caller adds no extra at all, as the tool tests do.
        if (from != null) {
            intent.putExtra("fromActivity", from);
        }
        // setup runs create, start and resume; the idle afterwards runs posted loading before
        // assertions.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One pointer at (1,1), stamped with the current uptime; the event is not recycled.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String description(Bitmap bitmap) {
        return shadowOf(bitmap).getDescription();
    }

    /**
     * Looks the name up from the object's own class upward, since a filter's value may be declared
     * in a parent class.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // If no class declares the name, the walk passes Object to null and the next
                // lookup throws, so a wrong name fails the test.
                type = type.getSuperclass();
            }
        }
    }

    private static void assertDone(Activity tool) {
        // Every tool confirms with the same done id, finishing with RESULT_OK.
        tool.findViewById(R.id.done).performClick();
        assertTrue(tool.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
    }

    // 1. the hub

    @Test
    public void hubOpensEachToolAndShowsItsResultThenReturnsIt() {
        PhotoEditor hub = start(PhotoEditor.class, "ScrapBook");
        // The hub shows the very bitmap it was given.
        assertSame(photo, shown(hub, R.id.image));

        int[] buttons = {R.id.enhancer, R.id.crop, R.id.orientation, R.id.effects, R.id.overlays, R.id.frames, R.id.border};
        Class<?>[] tools = {CBSSActivity.class, CropActivity.class, OrientationActivity.class, EffectsActivity.class,
                OverlaysActivity.class, FramesActivity.class, BorderActivity.class};
        ShadowActivity shadow = shadowOf(hub);
        // The buttons and tools arrays are paired by index; each click must start its tool for
        // request 1978.
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(tools[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(1978, started.requestCode);
        }

        Bitmap edited = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        PhotoEditor.resultBitmap = edited;
        // Robolectric matches this intent to the earlier start of CropActivity, so the result
        // arrives with that request code; the hub then shows whatever resultBitmap holds.
        shadow.receiveResult(new Intent(hub, CropActivity.class), Activity.RESULT_OK, null);
        assertSame(edited, shown(hub, R.id.image));

        View compare = hub.findViewById(R.id.compare);
        // Holding compare shows the untouched input, and releasing it shows the edit again.
        touch(compare, MotionEvent.ACTION_DOWN);
        assertSame(photo, shown(hub, R.id.image));
        touch(compare, MotionEvent.ACTION_UP);
        assertSame(edited, shown(hub, R.id.image));

        hub.findViewById(R.id.done).performClick();
        assertTrue(hub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Done hands back the edited bitmap itself.
        assertSame(edited, PhotoEditor.resultBitmap);
    }

    @Test
    public void hubCancelsOnBackAndLeavesWithoutAnImage() {
        PhotoEditor hub = start(PhotoEditor.class, "Mirror");
        // The back button finishes with RESULT_CANCELED.
        hub.findViewById(R.id.btn_bck).performClick();
        assertTrue(hub.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(hub).getResultCode());

        // With no input bitmap the hub finishes as soon as it starts.
        PhotoEditor.inputBitmap = null;
        assertTrue(start(PhotoEditor.class, "Mirror").isFinishing());
    }

    @Test
    public void hubHidesBorderAndFramesForMirrorAndShapeOnly() {
        for (String from : new String[]{"Mirror", "Shape", "ScrapBook"}) {
            PhotoEditor hub = start(PhotoEditor.class, from);
            // Border and frames are shown only for the "ScrapBook" caller; overlays are shown for
            // every caller.
            int expected = from.equals("ScrapBook") ? View.VISIBLE : View.GONE;
            assertEquals(from, expected, hub.findViewById(R.id.border).getVisibility());
            assertEquals(from, expected, hub.findViewById(R.id.frames).getVisibility());
            assertEquals(View.VISIBLE, hub.findViewById(R.id.overlays).getVisibility());
        }
    }

    // 2. Enhance: the bar touched last picks the filter; its progress drives only that filter

    @Test
    public void enhanceBarsEachApplyTheirOwnFilterNeutralAtTheMiddle() throws Exception {
        CBSSActivity enhance = start(CBSSActivity.class, null);
        GPUImageView gpu = enhance.findViewById(R.id.gpuimage);
        int[] bars = {R.id.coseek, R.id.brseek, R.id.saseek, R.id.shseek};
        Class<?>[] filters = {GPUImageContrastFilter.class, GPUImageBrightnessFilter.class,
                GPUImageSaturationFilter.class, GPUImageSharpenFilter.class};
        String[] settings = {"contrast", "brightness", "saturation", "sharpness"};
        // At progress 50 each filter sits at its neutral value, for example contrast 1.0, and at
        // 100 at its full value, contrast 2.0 or sharpness 4.0.
        float[] neutral = {1.0f, 0.0f, 1.0f, 0.0f};
        float[] atFull = {2.0f, 1.0f, 2.0f, 4.0f};
        for (int i = 0; i < bars.length; i++) {
            SeekBar bar = enhance.findViewById(bars[i]);
            assertEquals(50, bar.getProgress());
            // Touching a bar is what installs its filter, so the test calls the listener's start
            // before reading the view's filter.
            shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
            GPUImageFilter filter = gpu.getFilter();
            assertEquals(filters[i], filter.getClass());
            assertEquals(neutral[i], (float) field(filter, settings[i]), 1e-4);
            bar.setProgress(100);
            assertEquals(atFull[i], (float) field(filter, settings[i]), 1e-4);
            // Touching the same bar again keeps the installed filter object instead of making a
            // new one.
            shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
            assertSame(filter, gpu.getFilter());
        }
    }

    // 3. Crop

    @Test
    public void cropWithAFixedRatioKeepsItAndHighlightsTheChoice() {
        CropActivity crop = start(CropActivity.class, null);
        Button square = crop.findViewById(R.id.square);
        // The chosen ratio's text turns black and the custom choice stays white.
        square.performClick();
        assertEquals(Color.BLACK, square.getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) crop.findViewById(R.id.cutom)).getCurrentTextColor());
        assertDone(crop);
        Bitmap out = PhotoEditor.resultBitmap;
        assertNotSame(photo, out);
        // A square crop may differ by one pixel between width and height from rounding.
        assertEquals(out.getWidth(), out.getHeight(), 1);
        // a photo smaller than the free area is first scaled up to fit it
        assertTrue(out.getHeight() > photo.getHeight());

        // The first crop replaced resultBitmap, so the photo is put back before the second run.
        PhotoEditor.resultBitmap = photo;
        crop = start(CropActivity.class, null);
        crop.findViewById(R.id.square).performClick();
        crop.findViewById(R.id.ratio15).performClick();
        assertEquals(Color.WHITE, ((Button) crop.findViewById(R.id.square)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((Button) crop.findViewById(R.id.ratio15)).getCurrentTextColor());
        assertDone(crop);
        out = PhotoEditor.resultBitmap;
        // ratio15 gives a 16:9 crop within 0.05.
        assertEquals(16f / 9f, (float) out.getWidth() / out.getHeight(), 0.05f);
    }

    // 4. Orientation: each edit applies to the result of the one before

    @Test
    public void orientationEditsAddUpOnTheBitmap() {
        OrientationActivity orientation = start(OrientationActivity.class, null);
        orientation.findViewById(R.id.leftrotate).performClick();
        Bitmap shownNow = shown(orientation, R.id.image);
        // A left turn is shown at once, 120 × 80 becoming 80 × 120.
        assertEquals(80, shownNow.getWidth());
        assertEquals(120, shownNow.getHeight());
        orientation.findViewById(R.id.rightrotate).performClick();
        orientation.findViewById(R.id.verticalflip).performClick();
        orientation.findViewById(R.id.horizontalflip).performClick();
        ImageView selected = orientation.findViewById(R.id.img_horizontalflip);
        // The last chosen tool's icon has a different tint from the others.
        assertNotEquals(selected.getColorFilter(),
                ((ImageView) orientation.findViewById(R.id.img_leftrotate)).getColorFilter());
        // Edits stay inside the screen: resultBitmap is still the original photo until Done.
        assertSame(photo, PhotoEditor.resultBitmap);

        assertDone(orientation);
        Bitmap out = PhotoEditor.resultBitmap;
        // Left then right turns return to 120 × 80, and flips keep the size.
        assertEquals(120, out.getWidth());
        assertEquals(80, out.getHeight());
        String steps = description(out);
        // a left turn is counter-clockwise on screen: 270 degrees of Android's clockwise angle
        int left = steps.indexOf("rotate 270.0");
        int right = steps.indexOf("rotate 90.0");
        int vertical = steps.indexOf("scale 1.0 -1.0");
        int horizontal = steps.indexOf("scale -1.0 1.0");
        // The steps must appear in the order they were made, proving each edit works on the
        // previous result.
        assertTrue(steps, left >= 0 && left < right && right < vertical && vertical < horizontal);
    }

    // 5. Effects: which filter each thumbnail applies, and whether the bar shows

    @Test
    public void effectsThumbnailsApplyTheirFiltersAndShowTheBarOnlyWhenAdjustable() throws Exception {
        EffectsActivity effects = start(EffectsActivity.class, null);
        GPUImageView gpu = effects.findViewById(R.id.gpuimage);
        SeekBar seek = effects.findViewById(R.id.seek);
        assertEquals(View.GONE, seek.getVisibility());
        Class<?>[] expected = {GPUImageSepiaToneFilter.class, GPUImageHueFilter.class, GPUImagePixelationFilter.class,
                GPUImageGrayscaleFilter.class, GPUImageGammaFilter.class, GPUImagePosterizeFilter.class,
                GPUImageEmbossFilter.class, GPUImageHighlightShadowFilter.class, GPUImageRGBFilter.class,
                GPUImageMonochromeFilter.class, GPUImageWhiteBalanceFilter.class, GPUImageVignetteFilter.class,
                GPUImageToneCurveFilter.class, GPUImageLookupFilter.class, GPUImageGaussianBlurFilter.class,
                GPUImageDilationFilter.class, GPUImageKuwaharaFilter.class, GPUImageRGBDilationFilter.class,
                GPUImageToonFilter.class, GPUImageBulgeDistortionFilter.class, GPUImageExposureFilter.class,
                GPUImageSwirlFilter.class, GPUImageFalseColorFilter.class, GPUImageColorBalanceFilter.class,
                GPUImageLevelsFilter.class};
        Set<Class<?>> fixed = new HashSet<>();
        // These five filters have no adjustable setting, so the bar must hide for them.
        for (Class<?> type : new Class<?>[]{GPUImageGrayscaleFilter.class, GPUImageToneCurveFilter.class,
                GPUImageDilationFilter.class, GPUImageRGBDilationFilter.class, GPUImageFalseColorFilter.class}) {
            fixed.add(type);
        }
        for (int i = 0; i < expected.length; i++) {
            // Thumbnails e1 to e25 are found by id name through reflection on R.id, in the same
            // order as expected.
            View thumb = effects.findViewById(R.id.class.getField("e" + (i + 1)).getInt(null));
            thumb.performClick();
            assertEquals("e" + (i + 1), expected[i], gpu.getFilter().getClass());
            assertEquals("e" + (i + 1), fixed.contains(expected[i]) ? View.GONE : View.VISIBLE, seek.getVisibility());
            // The tapped thumbnail's background is set to black.
            assertEquals(Color.BLACK, ((android.graphics.drawable.ColorDrawable) thumb.getBackground()).getColor());
        }

        effects.findViewById(R.id.e2).performClick();
        GPUImageFilter hue = gpu.getFilter();
        // A fresh hue filter starts at 180; at progress 25 it reads 90.
        assertEquals(180f, (float) field(hue, "hue"), 1e-3);
        seek.setProgress(25);
        assertEquals(90f, (float) field(hue, "hue"), 1e-3);
        // Tapping the current effect again keeps both the filter object and the bar's progress.
        effects.findViewById(R.id.e2).performClick();
        assertSame(hue, gpu.getFilter());
        assertEquals(25, seek.getProgress());
    }

    // 6. Overlays: the pick is blended over the untouched photo at the bar's opacity

    @Test
    public void overlaysReturnThePhotoBlendedWithTheLastPick() {
        // the thumbnails are blended by an AsyncTask: run it in place
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OverlaysActivity overlays = start(OverlaysActivity.class, null);
        // Each overlay thumbnail is a 200-wide blend whose recorded steps name its own overlay
        // image.
        Bitmap preview = ((BitmapDrawable) ((ImageView) overlays.findViewById(R.id.o30)).getDrawable()).getBitmap();
        assertEquals(200, preview.getWidth());
        assertTrue(description(preview).contains("editor_o30"));
        SeekBar seek = overlays.findViewById(R.id.seek);
        assertEquals(View.GONE, seek.getVisibility());
        overlays.findViewById(R.id.o3).performClick();
        assertEquals(View.VISIBLE, seek.getVisibility());
        overlays.findViewById(R.id.o7).performClick();
        // After o3 and then o7, the shown bitmap names only o7, so each pick is blended over the
        // original photo and not over the earlier blend.
        seek.setProgress(200);
        Bitmap blended = shown(overlays, R.id.image);
        String layers = description(blended);
        assertTrue(layers, layers.contains("editor_o7"));
        assertFalse(layers, layers.contains("editor_o3"));

        touch(overlays.findViewById(R.id.compare), MotionEvent.ACTION_DOWN);
        assertSame(photo, shown(overlays, R.id.image));
        touch(overlays.findViewById(R.id.compare), MotionEvent.ACTION_UP);
        assertDone(overlays);
        assertSame(blended, PhotoEditor.resultBitmap);
        // The blend keeps the photo's 120 × 80 size.
        assertEquals(photo.getWidth(), blended.getWidth());
        assertEquals(photo.getHeight(), blended.getHeight());
    }

    // 7. Frames: one frame at a time, stretched over the photo

    @Test
    public void framesReturnThePhotoUnderTheChosenFrame() {
        FramesActivity frames = start(FramesActivity.class, "ScrapBook");
        frames.findViewById(R.id.f12).performClick();
        frames.findViewById(R.id.f2).performClick();
        // The chosen frame's tint differs from the earlier choice.
        assertNotEquals(((ImageView) frames.findViewById(R.id.f2)).getColorFilter(),
                ((ImageView) frames.findViewById(R.id.f12)).getColorFilter());
        assertDone(frames);
        Bitmap out = PhotoEditor.resultBitmap;
        assertNotSame(photo, out);
        assertEquals(photo.getWidth(), out.getWidth());
        assertEquals(photo.getHeight(), out.getHeight());
        String layers = description(out);
        assertTrue(layers, layers.contains("editor_f2"));
        // Only the last frame appears in the output, drawn over a new bitmap of the photo's size.
        assertFalse(layers, layers.contains("editor_f12"));
    }

    // 8. Border: the output is padded by the width on every side

    @Test
    public void borderPadsThePhotoByTheWidth() {
        BorderActivity border = start(BorderActivity.class, "ScrapBook");
        Bitmap framed = shown(border, R.id.image);
        // The border starts 5 pixels wide on each side: 120 + 2 × 5 = 130 and 80 + 2 × 5 = 90.
        assertEquals(130, framed.getWidth());
        assertEquals(90, framed.getHeight());
        assertTrue(description(framed).contains("draw color " + 0xFFB7B3B3));

        SeekBar seek = border.findViewById(R.id.seek);
        assertEquals(100, seek.getMax());
        seek.setProgress(20);
        framed = shown(border, R.id.image);
        // Progress 20 pads 20 pixels per side: 120 + 40 = 160 and 80 + 40 = 120.
        assertEquals(160, framed.getWidth());
        assertEquals(120, framed.getHeight());
        // The photo begins at (20,20), and (19,19) still lies in the border.
        assertEquals(Color.RED, framed.getPixel(20, 20));
        assertNotEquals(Color.RED, framed.getPixel(19, 19));

        border.findViewById(R.id.color_button).performClick();
        // The colour button opens a dialog.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertDone(border);
        // Done returns exactly the bitmap on screen.
        assertSame(framed, PhotoEditor.resultBitmap);
    }
}
