/*
 * Drives MirrorActivity end to end, reaching it each time through the home screen's Mirror tile
 * and picker via open(). Tests tap panels and list items, then check the fragment in
 * displayF_Fragment, the size of lay_main and the watermark, and the sticker and text views added
 * to the txt_stkr_rel layer. Results of the text editor, colour picker, photo editor and premium
 * screen are fed back with receiveResult, and some bitmaps cross screens through static fields
 * such as MirrorActivity.sourceBitmap and PhotoEditor.inputBitmap. The qualifiers fix the screen
 * at 360x640dp xhdpi, which is 720x1280 px and is what the pixel constants rely on. Saving runs
 * off the main thread, so saveWatermarked polls in real time.
 */
package com.ixmezo.mirrorcollage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.photoeditor.PhotoEditor;
import com.msl.textmodule.TextActivity;
import com.google.android.gms.ads.StandInAds;

import java.time.Duration;
import java.util.ArrayList;

import ads.AdManager;
import app.mirror.fragment.*;
import app.sticker.StickerView;
import imagepicker.ImagePickerTest;
import textsticker.TextStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mirror screen as the home screen's Mirror tile opens it, one test per thing it does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MirrorActivityTest {
    /**
     * SCREEN is 360dp times 2 px per dp; FREE_HEIGHT evaluates to 1040 and is the tallest canvas
     * the ratio test accepts.
     */
    private static final int SCREEN = 720, FREE_HEIGHT = 1280 - 112 - 128;
    private MainActivity home;
    private MirrorActivity mirror;
    /**
     * Stickers and texts are added here in tap order, so tests address them by child index: the
     * first added is child 0.
     */
    private ViewGroup layer;

    @Before
    public void setUp() {
        ImagePickerTest.Media.rows.clear();
        Robolectric.setupContentProvider(ImagePickerTest.Media.class, MediaStore.AUTHORITY);
        ImagePickerTest.Media.rows.add(new Object[]{1L, "a.png", "Camera"});
        ImagePickerTest.Media.rows.add(new Object[]{2L, "b.png", "Camera"});
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Photo 1 is 300x200, photo 2 empty.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // Only row 1 gets a 300x200 photo; row 2 has none, so open(1) exercises the
        // unreadable-photo path.
        ImagePickerTest.servePhoto(home, 1, photo);
        // Granted before any tap so the Mirror tile opens the picker without asking.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Taps the Mirror tile, picks the photo at position and starts the screen with the Intent. */
    private MirrorActivity open(int position) {
        home.findViewById(R.id.img_mirror).performClick();
        idle();
        GridView grid = find(home.findViewById(R.id.mediaPickerContainer), GridView.class);
        if (!(grid.getItemAtPosition(0) instanceof Uri)) {
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            idle();
        }
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        // Builds a new activity on every call and replaces mirror and layer, so references taken
        // before a second open() point at the old screen.
        mirror = Robolectric.buildActivity(MirrorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        layer = mirror.findViewById(R.id.txt_stkr_rel);
        // Idling after setup lets work posted during creation, such as sizing the canvas, finish
        // before callers measure views.
        idle();
        return mirror;
    }

    @Test
    public void openShowsThePhotoAtScreenWidthInTheDefaultLayoutAndAnUnreadableOneFinishes() {
        open(0);
        assertEquals(SCREEN, MirrorActivity.sourceBitmap.getWidth());
        // The 300x200 photo is scaled to the screen width with its aspect kept: 720 * 200 / 300 =
        // 480.
        assertEquals(480, MirrorActivity.sourceBitmap.getHeight());
        assertTrue(shown() instanceof SideBySideFragment);
        // The default layout shows the very same bitmap object, not a copy.
        assertSame(MirrorActivity.sourceBitmap, bitmapOf(shown().getView().findViewById(R.id.leftImage)));
        // The default canvas is square: 720 high for 720 wide.
        assertEquals(SCREEN, mirror.findViewById(R.id.lay_main).getHeight());

        assertFalse(mirror.isFinishing());
        // Opening the photo with no data finishes the screen instead of showing it.
        assertTrue(open(1).isFinishing());
    }

    @Test
    public void eachMirrorLayoutReplacesTheShownOne() {
        open(0);
        Class<?>[] layouts = {SideBySideFragment.class, SideBySideMirrorFragment.class, TopBottomFragment.class,
                TopBottomPlainFragment.class, MirrorSplitFragment.class, MirrorLeadFragment.class,
                MirrorSwapFlipFragment.class, MirrorFlipFragment.class, MirrorPlainFragment.class,
                HorizontalSplitFragment.class, RotatedSplitFragment.class, NineSplitFragment.class,
                MirroredSplitFragment.class, MirroredPairFragment.class};
        // Walks from the last layout back to index 0, because the screen opens on
        // SideBySideFragment and each tap must replace a different fragment; the final tap returns
        // to the default.
        for (int i = layouts.length - 1; i >= 0; i--) {
            tapItem(R.id.res_recyclerview_Mirror, i);
            assertEquals(layouts[i], shown().getClass());
            // The static currentFragment always tracks the fragment actually shown.
            assertSame(MirrorActivity.currentFragment, shown());
        }
    }

    @Test
    public void eachShapeShowsOnASquareCanvasAndTheRatioTabIsRefusedUntilAMirrorLayout() {
        open(0);
        tap(R.id.lay_ratio);
        // Picks a non-square ratio first, so the square size below can only come from the shape
        // tab.
        tapItem(R.id.res_recyclerview_Ratio, 1);
        tap(R.id.lay_shape);
        View main = mirror.findViewById(R.id.lay_main);
        assertEquals(SCREEN, main.getWidth());
        assertEquals(SCREEN, main.getHeight());
        View watermark = mirror.findViewById(R.id.watermark_rel);
        float margin = mirror.getResources().getDimension(R.dimen.watermark_margin);
        // The watermark sits at the bottom-right corner, inset by watermark_margin: y = 720 - its
        // height - margin.
        assertEquals(SCREEN - watermark.getHeight() - margin, watermark.getY(), 1f);
        for (int i = 0; i < 20; i++) {
            tapItem(R.id.res_recyclerview_Shape, i);
            // Shapes alternate between two fragment classes by index parity, and shapeNumber is
            // the 1-based index as a string.
            assertEquals(i % 2 == 0 ? MirrorShapeRotateFragment.class : MirrorShapeRotateEvenFragment.class,
                    shown().getClass());
            assertEquals(String.valueOf(i + 1), MirrorActivity.shapeNumber);
            assertTrue(shown().getView().findViewById(R.id.img_shape).isShown());
        }
        tap(R.id.lay_ratio);
        // While a shape is shown the ratio tab is refused with a toast and its panel stays hidden.
        assertEquals(mirror.getString(R.string.not_wRatio), ShadowToast.getTextOfLatestToast());
        assertFalse(mirror.findViewById(R.id.up_ratio).isShown());

        tap(R.id.lay_mirror);
        // Choosing a mirror layout makes the ratio panel available again.
        tapItem(R.id.res_recyclerview_Mirror, 2);
        tap(R.id.lay_ratio);
        assertTrue(mirror.findViewById(R.id.up_ratio).isShown());
    }

    @Test
    public void aFrameGoesOverTheCanvasAndNoneTakesItAway() {
        open(0);
        tap(R.id.lay_frame);
        ImageView upper = mirror.findViewById(R.id.image_upper);
        tapItem(R.id.res_recyclerview_Frame, 3);
        // Frame item 3 lays the border_2 drawable over the canvas.
        assertTrue(BitmapFactory.decodeResource(mirror.getResources(), R.drawable.border_2).sameAs(bitmapOf(upper)));
        tapItem(R.id.res_recyclerview_Frame, 0);
        // Item 0 clears the frame to a transparent ColorDrawable.
        assertEquals(0, ((ColorDrawable) upper.getDrawable()).getColor());
    }

    @Test
    public void eachRatioResizesTheCanvasToTheLargestFitAndTheWatermarkFollows() {
        open(0);
        tap(R.id.lay_ratio);
        // Width:height pairs in the ratio list's own order.
        int[][] ratios = {{1, 1}, {2, 1}, {1, 2}, {3, 2}, {2, 3}, {4, 3}, {3, 4}, {4, 5}, {5, 7}};
        View main = mirror.findViewById(R.id.lay_main);
        View watermark = mirror.findViewById(R.id.watermark_rel);
        float margin = mirror.getResources().getDimension(R.dimen.watermark_margin);
        for (int i = 0; i < ratios.length; i++) {
            tapItem(R.id.res_recyclerview_Ratio, i);
            int w = main.getWidth(), h = main.getHeight();
            assertEquals("ratio " + i, (float) ratios[i][0] / ratios[i][1], (float) w / h, 0.01f);
            // The largest fit fills either the full width or the free height. For 1:2, a 720 width
            // would need 1440 > 1040, so the canvas is 520x1040; for 2:1 it is 720x360.
            assertTrue("ratio " + i, (w == SCREEN && h <= FREE_HEIGHT) || (h == FREE_HEIGHT && w <= SCREEN));
            // The watermark moves with the canvas so it stays margin px inside its right and
            // bottom edges.
            assertEquals(w - watermark.getWidth() - margin, watermark.getX(), 1f);
            assertEquals(h - watermark.getHeight() - margin, watermark.getY(), 1f);
        }
    }

    @Test
    public void anEmojiStickerTakesColourHueAlphaNudgesCopiesAndDeletes() {
        open(0);
        tap(R.id.lay_sticker);
        tapItem(R.id.res_recyclerview_sticker, 0);
        StickerView sticker = (StickerView) layer.getChildAt(0);
        // The first sticker item adds a StickerView with "emoji_1", selected with its border shown
        // and the sticker panel open.
        assertEquals("emoji_1", sticker.getComponentInfo().getBgDrawable());
        assertTrue(sticker.getBorderVisbilty());
        assertTrue(mirror.findViewById(R.id.lay_StkrMain).isShown());

        tap(R.id.lay_colorOpacity);
        // Palette cell 2 sets the colour and keeps the colour type "white".
        touchPicker(R.id.picker1, 2);
        assertEquals(Color.parseColor("#f44336"), sticker.getColor());
        assertEquals("white", sticker.getColorType());
        tap(R.id.btn_txtColor1);
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        View hue = custom.findViewById(R.id.ambilwarna_viewHue);
        // A touch at x = 1 on the hue strip moves the custom dialog off the palette colour before
        // OK.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, hue.getHeight() / 2f, 0));
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotEquals(Color.parseColor("#f44336"), sticker.getColor());
        assertEquals("white", sticker.getColorType());
        ((SeekBar) mirror.findViewById(R.id.hue_seekBar)).setProgress(120);
        // Moving the hue bar switches the type to "colored" and keeps the progress.
        assertEquals("colored", sticker.getColorType());
        assertEquals(120, sticker.getHueProg());
        ((SeekBar) mirror.findViewById(R.id.alpha_seekBar)).setProgress(40);
        // Alpha progress maps to a 0-1 alpha: 40 gives 0.4.
        assertEquals(0.4f, sticker.mainImage.getAlpha(), 0.001f);

        tap(R.id.lay_controlStkr);
        float x = sticker.getX();
        View right = mirror.findViewById(R.id.btnRightS);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Press-down moves the sticker 1 px at once.
        assertEquals(x + 1, sticker.getX(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        float held = sticker.getX();
        // Holding for 300 ms repeats the move at least three more times.
        assertTrue(held >= x + 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After release no more moves happen, so the repeat stops on ACTION_UP.
        assertEquals(held, sticker.getX(), 0f);
        tap(R.id.lay_dupliStkr);
        assertEquals(2, layer.getChildCount());
        StickerView copy = (StickerView) layer.getChildAt(1);
        assertTrue(copy.getBorderVisbilty());
        // The copy is added as child 1 and takes the selection from the original.
        assertFalse(sticker.getBorderVisbilty());

        // The copy's fifth child removes it; the two-second idle lets the posted removal run,
        // after which the sticker panel hides.
        copy.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, layer.getChildCount());
        assertFalse(mirror.findViewById(R.id.lay_StkrMain).isShown());
    }

    @Test
    public void aTextIsAddedEditedAndStyled() {
        open(0);
        // addText opens the text editor and adds the result as the last child of the layer.
        TextStickerView text = addText("Hello");
        assertEquals("Hello", text.getTextInfo().getText());
        assertTrue(text.getBorderVisibility());
        assertTrue(mirror.findViewById(R.id.lay_TextMain).isShown());
        tap(R.id.lay_edit);
        // The edit button reopens the editor and the result replaces the selected text.
        assertEquals("Bye", editText("Bye"));
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Two taps 60 ms apart act as a double tap that reopens the editor on this text.
            text.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, MotionEvent.ACTION_DOWN, 50, 50, 0));
            text.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i + 20, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals("Again", editText("Again"));
        // Both edits replaced the text, so the layer still holds one view.
        assertEquals(1, layer.getChildCount());

        tap(R.id.lay_fonts);
        GridView fonts = mirror.findViewById(R.id.font_gridview);
        fonts.performItemClick(fonts.getChildAt(2), 2, 2);
        assertEquals(mirror.getResources().getStringArray(R.array.fonts_array)[2], text.getFontName());
        tap(R.id.lay_colors);
        touchPicker(R.id.picker, 2);
        assertEquals(Color.parseColor("#f44336"), text.getTextColor());
        ((SeekBar) mirror.findViewById(R.id.seekBar2)).setProgress(60);
        assertEquals(60, text.getTextAlpha());
        tap(R.id.lay_shadow);
        touchPicker(R.id.pickerShadow, 3);
        assertEquals(Color.parseColor("#ff9800"), text.getTextShadowColor());
        ((SeekBar) mirror.findViewById(R.id.seekBar_shadow)).setProgress(10);
        tap(R.id.img_inc);
        assertEquals(12, text.getTextShadowProg());
        tap(R.id.img_dec);
        tap(R.id.img_dec);
        // Each shadow step is 2: 10 goes to 12, then down twice to 8.
        assertEquals(8, text.getTextShadowProg());
        tap(R.id.lay_backgnd);
        touchPicker(R.id.pickerBg, 4);
        assertEquals(Color.parseColor("#ffeb3b"), text.getBgColor());
        // The drawables' adapter gives its RecyclerView the id 0; the list is the panel's second child.
        RecyclerView textures = (RecyclerView) ((ViewGroup) mirror.findViewById(R.id.bgShow)).getChildAt(1);
        // Touching inside item 3 sets the drawable named "btxt3", so the name carries the list
        // position.
        View texture = textures.findViewHolderForAdapterPosition(3).itemView;
        touch(textures, texture.getX() + 5, texture.getY() + 5);
        assertEquals("btxt3", text.getBgDrawable());
        ((SeekBar) mirror.findViewById(R.id.seekBar3)).setProgress(100);
        assertEquals(100, text.getBgAlpha());
        tap(R.id.txt_bg_none);
        // None resets the background drawable to "0" and the colour to 0.
        assertEquals("0", text.getBgDrawable());
        assertEquals(0, text.getBgColor());

        tap(R.id.lay_controls);
        tap(R.id.img_txtleft);
        assertEquals("L", text.getTextGravity());
        float y = text.getY();
        touch(mirror.findViewById(R.id.btnDown), 1, 1);
        // A touch on btnDown moves the text 1 px down.
        assertEquals(y + 1, text.getY(), 0f);
        tap(R.id.lay_dupliText);
        assertEquals(2, layer.getChildCount());
        TextStickerView copy = (TextStickerView) layer.getChildAt(1);
        // The copy keeps the text and its alpha, and the selection moves to it.
        assertEquals("Again", copy.getTextInfo().getText());
        assertEquals(60, copy.getTextAlpha());
        assertTrue(copy.getBorderVisibility());
        assertFalse(text.getBorderVisibility());
    }

    @Test
    public void aColourPickedFromThePictureReachesTextShadowBackgroundOrSticker() {
        open(0);
        tap(R.id.lay_sticker);
        tapItem(R.id.res_recyclerview_sticker, 0);
        // The sticker is child 0 and the text child 1, which is the visiPosition expected below.
        TextStickerView text = addText("Hi");
        tap(R.id.btn_piclColor);
        Intent pick = shadowOf(mirror).getNextStartedActivity();
        assertEquals(PickColorImageActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is told "mosaic", while the home screen's test uses "shape".
        assertEquals("mosaic", pick.getStringExtra("from"));
        assertEquals("txtColor", pick.getStringExtra("way"));
        assertEquals(1, pick.getIntExtra("visiPosition", -1));
        // Legacy graphics draw no pixels: paint its bottom-left quarter blue.
        Bitmap snap = MirrorActivity.snapshotBitmap;
        assertEquals(SCREEN, snap.getWidth());
        // The snapshot is 720 wide and drawn from the source bitmap, as its shadow's draw
        // description includes the source's.
        assertTrue(shadowOf(snap).getDescription().contains(shadowOf(MirrorActivity.sourceBitmap).getDescription()));
        snap.eraseColor(Color.BLUE);
        snap.setPixels(new int[SCREEN * SCREEN], 0, SCREEN, 0, 0, SCREEN, SCREEN / 2);
        // After erasing to blue, the top half and the right half are overwritten with zeros,
        // leaving only the bottom-left quarter blue.
        snap.setPixels(new int[SCREEN * SCREEN], 0, SCREEN, SCREEN / 2, 0, SCREEN / 2, SCREEN);
        PickColorImageActivity picker = Robolectric.buildActivity(PickColorImageActivity.class, pick).setup().get();
        View base = picker.findViewById(R.id.img_base);
        // A touch at (width/4, 3*height/4) falls in that blue quarter.
        touch(base, base.getLayoutParams().width / 4f, base.getLayoutParams().height * 3 / 4f);
        picker.findViewById(R.id.img_done).performClick();
        shadowOf(mirror).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(Color.BLUE, text.getTextColor());
        // Applying the picked colour keeps the text selected.
        assertTrue(text.getBorderVisibility());

        // Each button routes its colour to its own target through the "way" and "visiPosition"
        // extras echoed in the result.
        pickResult(R.id.btn_piclColor2, "txtShadow", 1, Color.GREEN);
        assertEquals(Color.GREEN, text.getTextShadowColor());
        pickResult(R.id.btn_piclColor3, "txtBg", 1, Color.BLUE);
        assertEquals(Color.BLUE, text.getBgColor());
        StickerView sticker = (StickerView) layer.getChildAt(0);
        // Touching the sticker selects it, so the next pick targets position 0.
        touch(sticker, 60, 60);
        pickResult(R.id.btn_piclColorS, "stkr", 0, Color.CYAN);
        assertEquals(Color.CYAN, sticker.getColor());
        assertEquals("white", sticker.getColorType());
    }

    @Test
    public void thePhotoEditorsResultShowsInTheCurrentLayout() {
        open(0);
        // Layout 4 is MirrorSplitFragment, so the edit must reach a layout other than the default.
        tapItem(R.id.res_recyclerview_Mirror, 4);
        tap(R.id.lay_edit1);
        Intent edit = shadowOf(mirror).getNextStartedActivity();
        assertEquals(PhotoEditor.class.getName(), edit.getComponent().getClassName());
        assertEquals("Mirror", edit.getStringExtra("fromActivity"));
        // The editor is handed the same source bitmap object, not a copy.
        assertSame(MirrorActivity.sourceBitmap, PhotoEditor.inputBitmap);
        Bitmap edited = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.GREEN);
        // The screen reads the edited image from this static field when the result arrives.
        PhotoEditor.resultBitmap = edited;
        shadowOf(mirror).receiveResult(edit, Activity.RESULT_OK, new Intent());
        Bitmap top = bitmapOf(shown().getView().findViewById(R.id.topImage));
        // The 8x8 edit is shown 16 px wide, twice its size, with its colour kept.
        assertEquals(16, top.getWidth());
        assertEquals(Color.GREEN, top.getPixel(3, 3));
    }

    @Test
    public void saveWritesTheCanvasWithTheWatermarkRunsTheAdThenShares() throws Exception {
        MirrorApplication app = (MirrorApplication) home.getApplication();
        // Prepared before AdManager is built so the save is followed by an ad that must be closed
        // before sharing.
        StandInAds.fillNextLoad(app.getString(R.string.interstitial_ad_unit_id));
        app.adsManager = AdManager.builder(app, false, app.getPackageName())
                .setInterstitialAdUnitId(app.getString(R.string.interstitial_ad_unit_id)).build();
        open(0);
        assertTrue(saveWatermarked());
        // Nothing starts while the ad is up.
        assertNull(shadowOf(mirror).getNextStartedActivity());
        ArrayList<View> close = new ArrayList<>();
        // The ad's Close control is found by its text anywhere in the window.
        mirror.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        Intent share = shadowOf(mirror).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Sharing gets the saved file's uri and "Image" as its source.
        assertEquals(mirror.savedFile.uri, share.getData());
        assertEquals("Image", share.getStringExtra("from"));

        // A later save whose captures both fail saves nothing and still closes its dialog.
        assertTrue(EditorScreenChecks.saveFailsOnAnEmptyCanvas(mirror, mirror.mainLayout, R.id.img_save));
        assertFalse(mirror.saveSucceeded);
    }

    @Test
    public void theWatermarkOpensThePremiumScreenAndARewardRemovesItForThisScreen() throws Exception {
        open(0);
        View watermark = mirror.findViewById(R.id.watermark_rel);
        watermark.performClick();
        Intent premium = shadowOf(mirror).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The watermark opens the premium screen with the reward dialog requested for the
        // WATERMARK type.
        assertTrue(premium.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(PremiumActivity.RewardDialogType.WATERMARK, premium.getSerializableExtra("rewardVideoDialogType"));
        // A result that is not rewarded keeps the watermark shown and animating.
        shadowOf(mirror).receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false));
        assertTrue(watermark.isShown());
        assertTrue(EditorScreenChecks.watermarkStillAnimates(mirror));
        shadowOf(mirror).receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", true));
        assertFalse(watermark.isShown());
        assertFalse(EditorScreenChecks.watermarkStillAnimates(mirror));
        // After the reward the save no longer draws the watermark.
        assertFalse(saveWatermarked());
        // Pops whatever this save started so it cannot be mistaken for a later screen's Intent.
        shadowOf(mirror).getNextStartedActivity();

        open(0);
        // A newly opened screen shows the watermark again, so the reward lasts only for that
        // screen instance.
        assertTrue(mirror.findViewById(R.id.watermark_rel).isShown());
    }

    @Test
    public void backClosesThePanelsInOrderThenAsksBeforeLeaving() {
        open(0);
        tap(R.id.lay_sticker);
        tapItem(R.id.res_recyclerview_sticker, 0);
        addText("A");
        tap(R.id.lay_frame);
        assertTrue(mirror.findViewById(R.id.up_frame).isShown());
        mirror.onBackPressed();
        // Back closes an open panel first.
        assertFalse(mirror.findViewById(R.id.up_frame).isShown());
        // Touching the text (child 1) selects it and shows the text panel, which back then closes.
        touch(layer.getChildAt(1), 60, 60);
        assertTrue(mirror.findViewById(R.id.lay_TextMain).isShown());
        mirror.onBackPressed();
        assertFalse(mirror.findViewById(R.id.lay_TextMain).isShown());
        touch(layer.getChildAt(0), 60, 60);
        assertTrue(mirror.findViewById(R.id.lay_StkrMain).isShown());
        mirror.onBackPressed();
        assertFalse(mirror.findViewById(R.id.lay_StkrMain).isShown());
        // No exit dialog appears while any panel is still closing.
        assertNull(ShadowDialog.getLatestDialog());

        mirror.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // As on the home screen, the view with id yes stays on the screen.
        exit.findViewById(R.id.yes).performClick();
        assertFalse(exit.isShowing());
        assertFalse(mirror.isFinishing());
        tap(R.id.img_delete);
        // img_delete asks with the same dialog, and the view with id no leaves the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(mirror.isFinishing());
    }

    /** Saves; checks the PNG in the app's folder; true if watermarked. */
    private boolean saveWatermarked() throws Exception {
        tap(R.id.img_save);
        // The save runs off the main thread, so this polls in real time until it has succeeded and
        // its dialog has closed, failing after 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!mirror.saveSucceeded || ShadowDialog.getLatestDialog().isShowing()) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
        String path = mirror.savedFile.uri.getPath();
        assertTrue(path.endsWith(".png") && path.contains("/" + mirror.getString(R.string.storage_folderName) + "/Image_"));
        Bitmap saved = BitmapFactory.decodeFile(path), mark = mirror.watermarkBitmap;
        // The saved file is the full square canvas, 720x720.
        assertEquals(SCREEN + "x" + SCREEN, saved.getWidth() + "x" + saved.getHeight());
        // at is the bottom-right corner inset by watermark_margin; the watermark's top-left should
        // be at (at - width, at - height).
        float at = SCREEN - mirror.getResources().getDimension(R.dimen.watermark_margin);
        // The shadow bitmap's description lists what was drawn on it, so the check is that the
        // watermark was drawn at exactly that point.
        return shadowOf(mirror.captureBitmap).getDescription().contains(shadowOf(mark).getDescription()
                + " at (" + (at - mark.getWidth()) + "," + (at - mark.getHeight()) + ")");
    }

    private TextStickerView addText(String words) {
        tap(R.id.lay_txt);
        editText(words);
        return (TextStickerView) layer.getChildAt(layer.getChildCount() - 1);
    }

    /** Types into the text editor the screen just started and presses OK; returns the shown text. */
    private String editText(String words) {
        Intent start = shadowOf(mirror).getNextStartedActivity();
        TextActivity editor = Robolectric.buildActivity(TextActivity.class, start).setup().get();
        ((android.widget.EditText) editor.findViewById(android.R.id.edit)).setText(words);
        editor.findViewById(android.R.id.button1).performClick();
        // The editor's own result code and Intent are passed through unchanged.
        shadowOf(mirror).receiveResult(start, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        return ((TextStickerView) layer.getChildAt(layer.getChildCount() - 1)).getTextInfo().getText();
    }

    /**
     * Taps a pick-colour button and answers with the start Intent's own extras plus the colour, so
     * the screen routes the colour by the way and position it sent.
     */
    private void pickResult(int button, String way, int position, int color) {
        tap(button);
        Intent pick = shadowOf(mirror).getNextStartedActivity();
        assertEquals(way, pick.getStringExtra("way"));
        assertEquals(position, pick.getIntExtra("visiPosition", -1));
        shadowOf(mirror).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(pick)
                .putExtra("color", color));
    }

    private void touchPicker(int id, int cell) {
        View picker = mirror.findViewById(id);
        // The palette view is split into colorPalette.length equal cells, and x is a cell's
        // centre; cell 2 is at 2.5 cell widths.
        float x = (cell + 0.5f) * picker.getWidth() / helpers.BitmapCombiner.colorPalette.length;
        // Only ACTION_UP is sent, which is enough for the palette to select.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void tap(int id) {
        mirror.findViewById(id).performClick();
        idle();
    }

    private void tapItem(int recyclerId, int position) {
        RecyclerView list = mirror.findViewById(recyclerId);
        // Scrolling first makes sure a view holder is bound for the position.
        list.scrollToPosition(position);
        idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (item.hasOnClickListeners() ? item : ((ViewGroup) item).getChildAt(0)).performClick();
        idle();
    }

    private android.app.Fragment shown() {
        // The layouts are platform fragments, so the activity's FragmentManager is used rather
        // than a support one.
        return mirror.getFragmentManager().findFragmentById(R.id.displayF_Fragment);
    }

    private static Bitmap bitmapOf(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when none is
     * found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
