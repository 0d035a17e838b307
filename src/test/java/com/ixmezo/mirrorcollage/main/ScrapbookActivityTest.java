/*
 * Drives the free collage screen the way a user reaches it. setUp serves ten photos through a
 * media provider registered for MediaStore, grants READ_MEDIA_IMAGES, taps the home Collage tile
 * and picks images 1 and 2 in the home picker. It then starts ScrapbookActivity with the intent
 * home launched, and keeps its main_frame as the photo layer. The tests share home, screen and
 * photos. touch and tap send finger events through the window at photo-layer coordinates;
 * assertCorners reads the selection handles from a shadow canvas. record and source read the
 * bitmap history Robolectric keeps, and pick, find and clickItem reach into the picker grid and
 * the option lists. Every action is followed by a looper drain, so posted UI work finishes before
 * the next assertion.
 */
package com.ixmezo.mirrorcollage.main;

import static imagepicker.ImagePickerTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.StandInAds;
import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.photoeditor.PhotoEditor;
import com.ixmezo.mirrorcollage.utility.CollageImageView;
import com.msl.textmodule.TextActivity;

import java.time.Duration;
import java.util.ArrayList;

import ads.AdManager;
import app.sticker.StickerView;
import helpers.BitmapCombiner;
import imagepicker.ImagePickerTest;
import textsticker.TextStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The free collage screen as a user reaches it: the home screen's Collage tile, two photos picked.
 * Each photo is 300 x 200, red, green, blue by turn; it shows 576 x 384 on the 720 x 720 canvas,
 * the first at (0, 96), the second at (36, 132). Legacy graphics draw no pixels (decoding keeps
 * them); a bitmap's description tells how it was made and drawn on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScrapbookActivityTest {
    /**
     * Image i is painted COLORS[(i - 1) % 3]: image 1 is red, 2 green, 3 blue, 4 red again.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private MainActivity home;
    private ScrapbookActivity screen;
    private ViewGroup photos;

    @Before
    public void setUp() {
        // The rows are static and would otherwise carry over from an earlier test, so each test
        // starts with exactly the ten rows added below.
        ImagePickerTest.Media.rows.clear();
        Robolectric.setupContentProvider(ImagePickerTest.Media.class, MediaStore.AUTHORITY);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 1; i <= 10; i++) {
            ImagePickerTest.Media.rows.add(new Object[]{(long) i, i + ".png", "Camera"});
            Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLORS[(i - 1) % 3]);
            ImagePickerTest.servePhoto(home, i, photo);
        }
        // The permission is granted before the tile tap; the picker appears after the looper is
        // drained.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home.findViewById(R.id.img_collage).performClick();
        idle();
        ViewGroup homePicker = home.findViewById(R.id.mediaPickerContainer);
        // The first pick also opens the folder, so positions 0 and 1 are images 1 and 2.
        pick(homePicker, 0);
        pick(homePicker, 1);
        find(homePicker, "Done").performClick();
        // The intent home started carries the picked images to the collage screen.
        screen = Robolectric.buildActivity(ScrapbookActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        photos = view(R.id.main_frame);
    }

    @Test
    public void openPlacesEachPhotoAndATouchSelectsDragsRotatesAndScalesIt() {
        assertEquals(2, photos.getChildCount());
        assertEquals(image(1), photos.getChildAt(0).getTag());
        assertEquals(image(2), photos.getChildAt(1).getTag());
        assertEquals(View.VISIBLE, shown(R.id.res_vault));

        // x = 10 lies inside the first photo (0 to 576) but left of the second (it starts at 36),
        // so only image 1 is hit. Selection moves it to the top, child index 1.
        tap(10, 300);
        CollageImageView first = (CollageImageView) photos.getChildAt(1);
        assertEquals(image(1), first.getTag());
        assertTrue(first.areControlsShown());
        assertFalse(((CollageImageView) photos.getChildAt(0)).areControlsShown());
        assertEquals(View.VISIBLE, shown(R.id.lay_editDelete));
        assertEquals(View.GONE, shown(R.id.res_vault));

        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_MOVE, 110, 300);
        touch(MotionEvent.ACTION_UP, 110, 300);
        // A 100 px drag shifts all four corners from (0, 96) to (576, 480) over to (100, 96) to
        // (676, 480).
        assertCorners(first, 100, 96, 676, 96, 676, 480, 100, 480);

        // Two fingers about the photo's centre (388, 288): a quarter turn, then twice the span.
        touch(MotionEvent.ACTION_DOWN, 300, 288);
        // The pointer index is packed into the action, so this is the second finger, going down
        // 176 px right of the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 288, 476, 288);
        // The fingers now stand vertically, 176 px apart: the 576 x 384 photo turns a quarter
        // about (388, 288), giving x 388 ± 192 and y 288 ± 288. Its top left lands at (580, 0).
        touch(MotionEvent.ACTION_MOVE, 388, 200, 388, 376);
        assertCorners(first, 580, 0, 580, 576, 196, 576, 196, 0);
        // A span of 352 doubles the size, so the half extents become 384 and 576: x from 4 to 772,
        // y from -288 to 864.
        touch(MotionEvent.ACTION_MOVE, 388, 112, 388, 464);
        assertCorners(first, 772, -288, 772, 864, 4, 864, 4, -288);
    }

    @Test
    public void addFlipEditAndDeleteActOnTheSelectedPhoto() {
        click(R.id.btn_change_pic);
        // Two photos are on the canvas and at most ten are allowed, so the picker offers 8.
        assertNotNull(find(picker(), "0 of 8"));
        pick(picker(), 2);
        find(picker(), "Done").performClick();
        idle();
        // Done empties the picker container and adds image 3 as the top child.
        assertEquals(0, picker().getChildCount());
        assertEquals(3, photos.getChildCount());
        assertEquals(image(3), photos.getChildAt(2).getTag());

        tap(10, 300);
        CollageImageView first = (CollageImageView) photos.getChildAt(2);
        click(R.id.btn_change_flip);
        // A flip mirrors the photo horizontally, so its top-left handle moves to the right edge at
        // (576, 96).
        assertCorners(first, 576, 96, 0, 96, 0, 480, 576, 480);

        click(R.id.btn_change_filter);
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1930, edit.requestCode);
        assertEquals(PhotoEditor.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("ScrapBook", edit.intent.getStringExtra("fromActivity"));
        // The editor gets the selected photo's bitmap through the static inputBitmap, the very
        // same instance.
        assertSame(first.getImageBitmap(), PhotoEditor.inputBitmap);
        Bitmap edited = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.YELLOW);
        PhotoEditor.resultBitmap = edited;
        // The editor's output is read from the static resultBitmap when the result arrives, so it
        // is set before receiveResult.
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertEquals(image(1), first.getTag());
        assertEquals(Color.YELLOW, first.getImageBitmap().getPixel(0, 0));
        // source follows the creation chain back to the original, showing that the unselected
        // image 2 still comes from its green photo.
        assertEquals(Color.GREEN, source(((CollageImageView) photos.getChildAt(0)).getImageBitmap()).getPixel(0, 0));

        // Delete removes the selected image 1, hides the edit bar and frees a slot, so the picker
        // offers 8 again.
        click(R.id.btn_change_delete);
        assertEquals(2, photos.getChildCount());
        assertEquals(image(2), photos.getChildAt(0).getTag());
        assertEquals(image(3), photos.getChildAt(1).getTag());
        assertEquals(View.GONE, shown(R.id.lay_editDelete));
        click(R.id.btn_change_pic);
        assertNotNull(find(picker(), "0 of 8"));
    }

    @Test
    public void backgroundIsABackgroundImageOrAPickedPhoto() {
        RecyclerView list = view(R.id.res_recyclerview_);
        clickItem(list, 3);
        // List item 3 sets the back_3 drawable and leaves the canvas 720 px high.
        assertTrue(record(backgroundBitmap()).contains("drawable/back_3 "));
        assertEquals(720, view(R.id.frame_layout).getLayoutParams().height);

        // Item 0 opens the picker, and picking position 2 puts the blue image 3 in as background
        // and closes the picker.
        clickItem(list, 0);
        pick(picker(), 2);
        assertEquals(0, picker().getChildCount());
        assertEquals(Color.BLUE, source(backgroundBitmap()).getPixel(0, 0));
        // The record fixes the square region taken from the picture and its scaling to the 720 x
        // 720 canvas.
        assertTrue(record(backgroundBitmap()).contains(" at (96,0) with width 384 and height 384 scaled to 720 x 720"));
    }

    @Test
    public void frameIsNoneOrABorder() {
        click(R.id.btn_change_frame);
        RecyclerView list = view(R.id.res_recyclerview_);
        ImageView frame = view(R.id.img_frame);
        clickItem(list, 2);
        // getCreatedFromResId names the resource the frame drawable came from: item 2 gives
        // border_1, item 0 gives transparent.
        assertEquals(R.drawable.border_1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        clickItem(list, 0);
        assertEquals(R.drawable.transparent, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachRatioRecropsTheCanvas() {
        click(R.id.btn_change_ratio);
        RecyclerView list = view(R.id.res_recyclerview_);
        // All nine ratio items are visited, from last to first; each label is "w:h" in
        // BitmapCombiner.ratioLabels.
        for (int i = 8; i >= 0; i--) {
            clickItem(list, i);
            String[] ratio = BitmapCombiner.ratioLabels[i].split(":");
            int w = Integer.parseInt(ratio[0]), h = Integer.parseInt(ratio[1]);
            ViewGroup.LayoutParams canvas = view(R.id.frame_layout).getLayoutParams();
            // Within 5%: the placeholder backgrounds are 32 px, so their crop rounds.
            assertEquals(BitmapCombiner.ratioLabels[i], (float) w / h, (float) canvas.width / canvas.height, 0.05f * w / h);
            // The canvas fills either the full 720 px width or the full height of lay_parent.
            assertTrue(canvas.width == 720 || canvas.height == view(R.id.lay_parent).getHeight());
        }
    }

    @Test
    public void stickerIsAddedStyledNudgedDuplicatedAndDeleted() {
        click(R.id.btn_add_sticker);
        // The first sticker item adds a selected StickerView to the text and sticker layer and
        // opens the sticker panel.
        clickItem(view(R.id.res_recyclerview_), 0);
        ViewGroup layer = view(R.id.txt_stkr_rel);
        StickerView sticker = (StickerView) layer.getChildAt(0);
        assertTrue(sticker.getBorderVisbilty());
        assertEquals(View.VISIBLE, shown(R.id.lay_StkrMain));
        assertEquals(View.GONE, shown(R.id.res_vault));

        click(R.id.lay_colorOpacity);
        // Tapping colour cell 2 sets the colour but leaves the type "white"; only moving the hue
        // bar turns it "colored".
        strip(R.id.picker1, 2);
        assertEquals(Color.parseColor("#f44336"), sticker.getColor());
        assertEquals("white", sticker.getColorType());
        ((SeekBar) view(R.id.alpha_seekBar)).setProgress(40);
        assertEquals(40, sticker.getAlphaProg());
        ((SeekBar) view(R.id.hue_seekBar)).setProgress(120);
        assertEquals(120, sticker.getHueProg());
        assertEquals("colored", sticker.getColorType());

        click(R.id.lay_controlStkr);
        float x = sticker.getX();
        // Each tap on btnRightS nudges the sticker 1 px to the right.
        tapAt(view(R.id.btnRightS), 1, 1);
        assertEquals(x + 1, sticker.getX(), 0.01);

        // Duplicate appends a copy and moves the selection border to it.
        click(R.id.lay_dupliStkr);
        assertEquals(2, layer.getChildCount());
        StickerView copy = (StickerView) layer.getChildAt(1);
        assertTrue(copy.getBorderVisbilty());
        assertFalse(sticker.getBorderVisbilty());

        // Clicking the copy's fifth child closes the panel at once, but the view leaves the layer
        // only after the looper is run two seconds ahead.
        copy.getChildAt(4).performClick();
        assertEquals(View.GONE, shown(R.id.lay_StkrMain));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, layer.getChildCount());
    }

    @Test
    public void textIsAddedStyledNudgedDuplicatedAndEdited() {
        click(R.id.btn_add_text);
        // typeText runs the text editor and returns the newest child of the layer.
        TextStickerView text = typeText("Hello", null);
        assertEquals("Hello", text.getTextInfo().getText());
        assertTrue(text.getBorderVisibility());
        assertEquals(View.VISIBLE, shown(R.id.lay_TextMain));

        click(R.id.lay_colors);
        strip(R.id.picker, 6);
        assertEquals(Color.parseColor("#4149b6"), text.getTextColor());
        click(R.id.lay_fonts);
        GridView fonts = view(R.id.font_gridview);
        // Font item 1 sets the name at index 1 of fonts_array.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        assertEquals(screen.getResources().getStringArray(R.array.fonts_array)[1], text.getFontName());
        click(R.id.img_txtright);
        // Right alignment is stored as "R".
        assertEquals("R", text.getTextGravity());
        click(R.id.lay_shadow);
        click(R.id.img_inc);
        assertEquals(2, text.getTextShadowProg());
        click(R.id.lay_backgnd);
        ((SeekBar) view(R.id.seekBar3)).setProgress(200);
        // The second child of bgShow is the background list; a tap 5 px into item 2 picks btxt2
        // with the alpha of 200 set just before.
        RecyclerView backgrounds = (RecyclerView) ((ViewGroup) view(R.id.bgShow)).getChildAt(1);
        tapAt(backgrounds, backgrounds.getChildAt(2).getLeft() + 5, 5);
        assertEquals("btxt2", text.getBgDrawable());
        assertEquals(200, text.getBgAlpha());
        // No background resets the drawable to "0".
        click(R.id.txt_bg_none);
        assertEquals("0", text.getBgDrawable());

        click(R.id.lay_controls);
        float x = text.getX();
        tapAt(view(R.id.btnRight), 1, 1);
        assertEquals(x + 1, text.getX(), 0.01);

        ViewGroup layer = view(R.id.txt_stkr_rel);
        click(R.id.lay_dupliText);
        assertEquals(2, layer.getChildCount());
        TextStickerView copy = (TextStickerView) layer.getChildAt(1);
        assertTrue(copy.getBorderVisibility());
        assertFalse(text.getBorderVisibility());

        // Edit acts on the selected copy. The editor is opened with "Hello", and only the copy's
        // text changes; no third sticker is added.
        click(R.id.lay_edit);
        typeText("World", "Hello");
        assertEquals(2, layer.getChildCount());
        assertEquals("World", copy.getTextInfo().getText());
        assertEquals("Hello", text.getTextInfo().getText());
    }

    @Test
    public void colourPickedFromThePictureColoursTheText() {
        click(R.id.btn_add_text);
        TextStickerView text = typeText("Hi", null);
        click(R.id.lay_colors);
        // Pick from picture shows the watermark and starts the colour picker with request 1922,
        // from "scrapbook" and way "txtColor".
        click(R.id.btn_piclColor);
        assertEquals(View.VISIBLE, shown(R.id.watermark_rel));
        ShadowActivity.IntentForResult start = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1922, start.requestCode);
        assertEquals("scrapbook", start.intent.getStringExtra("from"));
        assertEquals("txtColor", start.intent.getStringExtra("way"));
        // sharedBitmap holds the composed canvas: the photos are drawn in, the watermark is not.
        String picture = record(ScrapbookActivity.sharedBitmap);
        assertTrue(picture.contains(" transformed by ")); // the photos
        assertFalse(picture.contains(record(screen.watermarkBitmap)));

        PickColorImageActivity pick = Robolectric.buildActivity(PickColorImageActivity.class, start.intent).setup().get();
        // The pixel under the tap is set to red, so Done returns red.
        pick.bitmap.setPixel(10, 300, Color.RED); // red at the tap
        tapAt(pick.findViewById(R.id.img_base), 10, 300);
        pick.findViewById(R.id.img_done).performClick();
        // The picker's result is passed back to the screen, which colours the text and keeps it
        // selected.
        shadowOf(screen).receiveResult(start.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(Color.RED, text.getTextColor());
        assertTrue(text.getBorderVisibility());
    }

    @Test
    public void saveWatermarksThePictureShowsTheInterstitialThenShares() throws Exception {
        MirrorApplication app = (MirrorApplication) screen.getApplication();
        StandInAds.fillNextLoad(app.getString(R.string.interstitial_ad_unit_id));
        // A new ads manager is built with the interstitial unit, after a fill was queued for that
        // unit.
        app.adsManager = AdManager.builder(app, false, app.getPackageName())
                .setInterstitialAdUnitId(app.getString(R.string.interstitial_ad_unit_id)).build();
        // Draining the looper lets the interstitial load before the save.
        idle();
        // The 240 x 60 badge, 16 px from the bottom right.
        assertTrue(save(true).contains(record(screen.watermarkBitmap) + " at (464.0,644.0)"));
        // The record offset follows from 720 - 240 - 16 = 464 and 720 - 60 - 16 = 644; after
        // saving, the badge is still on screen.
        assertEquals(View.VISIBLE, shown(R.id.watermark_rel));

        // A later save whose captures both fail saves nothing and still closes its dialog.
        assertTrue(EditorScreenChecks.saveFailsOnAnEmptyCanvas(screen, screen.frmLay, R.id.btn_save));
        assertFalse(screen.saved);
    }

    @Test
    public void watermarkTapOpensPremiumAndARewardOrASubscriptionRemovesIt() throws Exception {
        click(R.id.watermark_rel);
        // A watermark tap opens the premium screen for request 1928 in the watermark reward flow,
        // the same intent PremiumActivityTest builds with start(true).
        ShadowActivity.IntentForResult premium = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1928, premium.requestCode);
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertTrue(premium.intent.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(PremiumActivity.RewardDialogType.WATERMARK, premium.intent.getSerializableExtra("rewardVideoDialogType"));
        // Without a reward the watermark stays and keeps animating; with one it is hidden and
        // stops.
        shadowOf(screen).receiveResult(premium.intent, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false));
        assertEquals(View.VISIBLE, shown(R.id.watermark_rel));
        assertTrue(EditorScreenChecks.watermarkStillAnimates(screen));
        shadowOf(screen).receiveResult(premium.intent, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", true));
        assertEquals(View.GONE, shown(R.id.watermark_rel));
        assertFalse(EditorScreenChecks.watermarkStillAnimates(screen));
        // Earlier started intents are cleared, so save's polling finds only the share intent.
        shadowOf(screen).clearNextStartedActivities();
        assertFalse(save(false).contains(record(screen.watermarkBitmap)));

        // A new screen built from the same intent shows the watermark again, so the reward holds
        // only for the screen that earned it.
        ActivityController<ScrapbookActivity> again = Robolectric.buildActivity(ScrapbookActivity.class, screen.getIntent()).setup();
        idle();
        screen = again.get();
        assertEquals(View.VISIBLE, shown(R.id.watermark_rel));
        ((MirrorApplication) screen.getApplication()).billingDataSource.recordPurchase(screen.getString(R.string.monthly_subs));
        // The subscription is checked again on resume, which hides the watermark.
        again.pause().resume();
        assertEquals(View.GONE, shown(R.id.watermark_rel));
    }

    @Test
    public void backClosesThePickerThenEachPanelThenAsksBeforeExit() {
        click(R.id.btn_change_pic);
        // Back with the picker open closes the picker and shows res_vault; the next back hides
        // res_vault.
        screen.onBackPressed();
        idle();
        assertEquals(0, picker().getChildCount());
        assertEquals(View.VISIBLE, shown(R.id.res_vault));
        screen.onBackPressed();
        assertEquals(View.GONE, shown(R.id.res_vault));

        click(R.id.btn_add_text);
        typeText("Hi", null);
        screen.onBackPressed();
        assertEquals(View.GONE, shown(R.id.lay_TextMain));
        click(R.id.btn_add_sticker);
        clickItem(view(R.id.res_recyclerview_), 0);
        screen.onBackPressed();
        assertEquals(View.GONE, shown(R.id.lay_StkrMain));
        // Closing the text and sticker panels with back shows no dialog; only the next back asks
        // before leaving.
        assertNull(ShadowDialog.getLatestDialog());

        screen.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Yes only dismisses the dialog and keeps the screen; No is what finishes it.
        exit.findViewById(R.id.yes).performClick();
        assertFalse(exit.isShowing());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The rule the Add button rests on: the picker allows what is left of 10, delete frees a slot. */
    @Test
    public void pickerAllowanceCountsThePhotosOnTheCanvasUpToTen() {
        click(R.id.btn_change_pic);
        // Positions 2 to 8 add seven images, so nine are on the canvas after Done.
        for (int i = 2; i <= 8; i++) {
            pick(picker(), i);
        }
        find(picker(), "Done").performClick();
        idle();
        assertEquals(9, photos.getChildCount());
        click(R.id.btn_change_pic);
        // With one slot left, Done is hidden and a single pick goes straight onto the canvas,
        // closing the picker.
        assertFalse(find(picker(), "Done").isShown());
        pick(picker(), 9);
        assertEquals(10, photos.getChildCount());
        assertEquals(0, picker().getChildCount());

        click(R.id.btn_change_pic);
        assertEquals(0, picker().getChildCount());
        // With ten on the canvas, the picker does not open and a max_image_added toast is shown.
        assertEquals(screen.getString(R.string.max_image_added), ShadowToast.getTextOfLatestToast());

        // Deleting the photo selected at (200, 400) frees a slot, so the picker opens again.
        tap(200, 400);
        click(R.id.btn_change_delete);
        assertEquals(9, photos.getChildCount());
        click(R.id.btn_change_pic);
        assertEquals(1, picker().getChildCount());
    }

    /** Saves, waits for the worker thread, closes the interstitial if one shows; the saved picture's record. */
    private String save(boolean interstitial) throws Exception {
        click(R.id.btn_save);
        // The save runs off the main thread, so this polls at most 500 times, 20 ms apart, until
        // the ad's Close button shows or an activity is started.
        for (int i = 0; i < 500 && closeButton() == null && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        if (interstitial) {
            // While the interstitial is showing, the share screen is not started; closing the ad
            // starts it.
            assertNull(shadowOf(screen).peekNextStartedActivity());
            closeButton().performClick();
            idle();
        }
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Image", share.getStringExtra("from"));
        return record(screen.drawnBitmap);
    }

    private View closeButton() {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
        // null when absent, so save's loop keeps polling.
        return found.isEmpty() ? null : found.get(0);
    }

    private static String record(Bitmap bitmap) {
        // The shadow description lists how the bitmap was made and what was drawn on it.
        return shadowOf(bitmap).getDescription();
    }

    private static Bitmap source(Bitmap made) {
        Bitmap from = shadowOf(made).getCreatedFromBitmap();
        // Recurses until a bitmap was not created from another one, giving the first bitmap in the
        // chain.
        return from == null ? made : source(from);
    }

    private Bitmap backgroundBitmap() {
        return ((BitmapDrawable) ((ImageView) view(R.id.img_background)).getDrawable()).getBitmap();
    }

    /** Runs the text editor the screen started (checking the text it was given), types, OK. */
    private TextStickerView typeText(String words, String given) {
        ShadowActivity.IntentForResult start = shadowOf(screen).getNextStartedActivityForResult();
        // The text editor is started for request 1929.
        assertEquals(1929, start.requestCode);
        TextActivity editor = Robolectric.buildActivity(TextActivity.class, start.intent).setup().get();
        EditText field = editor.findViewById(android.R.id.edit);
        if (given != null) assertEquals(given, field.getText().toString());
        field.setText(words);
        // button1 confirms the typed text; the editor's result is then passed back to the screen.
        editor.findViewById(android.R.id.button1).performClick();
        shadowOf(screen).receiveResult(start.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        ViewGroup layer = view(R.id.txt_stkr_rel);
        // The new or edited text view is the layer's last child.
        return (TextStickerView) layer.getChildAt(layer.getChildCount() - 1);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) screen.findViewById(id);
    }

    private ViewGroup picker() {
        return view(R.id.mediaPickerContainer);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private int shown(int id) {
        return view(id).getVisibility();
    }

    private static void tapAt(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps cell index of the 14-colour strip. */
    private void strip(int id, int index) {
        // Taps the middle of cell index, at width × (index + 0.5) / 14; for index 2 that is 2.5/14
        // of the width.
        tapAt(view(id), view(id).getWidth() * (index + 0.5f) / 14, 1);
    }

    private void clickItem(RecyclerView list, int position) {
        // Scrolling first makes sure a view holder exists for the position before it is clicked.
        list.scrollToPosition(position);
        idle();
        clickFirstClickable(list.findViewHolderForAdapterPosition(position).itemView);
        idle();
    }

    /**
     * Depth first: the first view with click listeners gets performClick, and its result stops the
     * search.
     */
    private static boolean clickFirstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickFirstClickable(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** A touch through the window, one finger per (x, y) pair, in the photo layer's coordinates. */
    private void touch(int action, float... xy) {
        // The photo layer's window position is added to each pair, so callers give layer
        // coordinates.
        int[] at = new int[2];
        photos.getLocationInWindow(at);
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0 to n - 1 in pair order, which matches the pointer index used in
            // ACTION_POINTER_DOWN.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        screen.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event is recycled once dispatched.
        event.recycle();
        idle();
    }

    /** The selected photo's corners, as its handles are drawn: its top left first, then clockwise. */
    private static void assertCorners(View photo, float... xy) {
        // Drawing the photo records its handle lines; the first four lines start at the corners.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888));
        photo.draw(canvas);
        for (int i = 0; i < 8; i += 2) {
            // Corners may be off by up to half a pixel.
            assertEquals(xy[i], shadowOf(canvas).getDrawnLine(i / 2).startX, 0.5f);
            assertEquals(xy[i + 1], shadowOf(canvas).getDrawnLine(i / 2).startY, 0.5f);
        }
    }

    /** The first tap opens the folder, each later one picks the image at position. */
    private static void pick(ViewGroup host, int position) {
        GridView grid = (GridView) find(host, null);
        // If the first item is not a Uri, the grid still lists folders, so the first folder is
        // opened before the pick.
        if (!(grid.getItemAtPosition(0) instanceof Uri)) {
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            idle();
        }
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** The grid (text null) or the text view showing text. */
    private static View find(View view, String text) {
        // A null text matches the first GridView found depth first; otherwise a TextView whose
        // text is exactly equal.
        if (text == null ? view instanceof GridView
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
