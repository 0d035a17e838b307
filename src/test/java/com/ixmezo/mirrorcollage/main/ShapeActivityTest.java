/*
 * Drives the Shape screen through Robolectric the way a user reaches and uses it. Setup puts two
 * generated photos in the fake media provider, taps the home screen's Shape tile, picks the first
 * photo and builds ShapeActivity from the intent the home screen started. Each test then taps
 * views, sends synthetic touch events or calls the seek-bar callbacks directly. It idles the main
 * looper after each step so posted work runs, then reads back ImageView bitmaps and Robolectric's
 * recorded drawing descriptions. Screens launched from here are checked through their started
 * intents, and their answers come back through receiveResult.
 */
package com.ixmezo.mirrorcollage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.photoeditor.PhotoEditor;
import com.ixmezo.mirrorcollage.utility.BlurHelper;
import com.msl.textmodule.TextActivity;

import java.io.FileInputStream;

import app.sticker.StickerView;
import imagepicker.ImagePickerTest;
import textsticker.TextStickerView;
import uz.shift.colorpicker.LineColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Shape screen, opened from the home screen's Shape tile with a picked photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShapeActivityTest {
    /**
     * Kept beside the activity so tests can step its lifecycle, such as pause then resume to
     * reread subscription state, or destroy to stop the watermark animation.
     */
    private ActivityController<ShapeActivity> controller;
    private ShapeActivity shape;

    @Before
    public void openFromTheShapeTile() {
        // The rows list is static and outlives each test, so it is emptied first; otherwise the
        // picker would list rows left over from earlier tests.
        ImagePickerTest.Media.rows.clear();
        Robolectric.setupContentProvider(ImagePickerTest.Media.class, MediaStore.AUTHORITY);
        // The ids 1 and 2 match the photo ids served below, and both rows share one folder, which
        // is why the picker's first tap opens that folder.
        ImagePickerTest.Media.rows.add(new Object[]{1L, "a.png", "Camera"});
        ImagePickerTest.Media.rows.add(new Object[]{2L, "b.png", "Camera"});
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Photo 1 is red with a blue top-left quarter and photo 2 is plain green, so pixel (0,0)
        // tells the photos apart: blue means photo 1, green means photo 2.
        photo(home, 1, Color.RED, Color.BLUE);
        photo(home, 2, Color.GREEN, Color.GREEN);
        // Granted before the tile is tapped, so the picker is expected in mediaPickerContainer
        // straight after the click.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home.findViewById(R.id.img_shape).performClick();
        // Position 0 is photo 1, so every test starts with the red and blue photo.
        pick(home, 0);
        // setup runs create, start and resume on the intent the home screen started, which carries
        // the picked photo.
        controller = Robolectric.buildActivity(ShapeActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        shape = controller.get();
        // Lets posted layout and image loading finish before any test reads sizes or bitmaps.
        idle();
    }

    @Test
    public void opensASquareWithTheBlurredPhotoBehindAndTheSharpPhotoInTheFirstMask() {
        View canvas = shape.findViewById(R.id.frame_layout);
        // The frame must be laid out square; later helpers size their capture bitmaps from it.
        assertEquals(canvas.getWidth(), canvas.getHeight());
        Bitmap sharp = bitmap(R.id.img_top);
        assertEquals(Color.BLUE, sharp.getPixel(0, 0));
        int blur = ((SeekBar) shape.findViewById(R.id.seek_blur)).getProgress();
        // The background is recomputed with the seek bar's starting radius and compared by pixels
        // with sameAs, because the activity's bitmap is a different object.
        assertTrue(BlurHelper.blur(shape, sharp, blur).sameAs(bitmap(R.id.img_background)));
        assertMask(R.drawable.layout_1);

        // A file path that cannot be read and an intent with no data at all must both make the
        // screen finish during create.
        Intent unreadable = new Intent(shape, ShapeActivity.class).setData(Uri.parse("file:///nothing/9.png"));
        assertTrue(Robolectric.buildActivity(ShapeActivity.class, unreadable).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ShapeActivity.class).create().get().isFinishing());
    }

    @Test
    public void aLayoutItemMasksThePhotoWithItsShape() {
        tapItem(0);
        // Item 0 gives trans_crop, while the opening mask was layout_1; item 3 gives layout_3.
        assertMask(R.drawable.trans_crop);
        tapItem(3);
        assertMask(R.drawable.layout_3);
    }

    @Test
    public void theBackgroundIsAPickedPhotoTheOwnPhotoOrABackBlurred() {
        tap(R.id.btn_change_bg);
        // The radius is read before any item is tapped, so both backgrounds below are checked
        // against the same blur.
        int blur = ((SeekBar) shape.findViewById(R.id.seek_blur)).getProgress();
        // In this list item 2 is back_1 and item 1 is the screen's own photo, each blurred at the
        // current radius.
        tapItem(2);
        Bitmap back1 = BitmapFactory.decodeResource(shape.getResources(), R.drawable.back_1);
        assertTrue(BlurHelper.blur(shape, back1, blur).sameAs(bitmap(R.id.img_background)));
        tapItem(1);
        assertTrue(BlurHelper.blur(shape, bitmap(R.id.img_top), blur).sameAs(bitmap(R.id.img_background)));

        // Item 0 opens the picker instead; picking position 1, photo 2, replaces only the
        // background, so the top photo keeps its blue corner and the picker container is emptied.
        tapItem(0);
        pick(shape, 1);
        assertEquals(0, ((ViewGroup) shape.findViewById(R.id.mediaPickerContainer)).getChildCount());
        assertEquals(Color.GREEN, bitmap(R.id.img_background).getPixel(5, 5));
        assertEquals(Color.BLUE, bitmap(R.id.img_top).getPixel(0, 0));
    }

    @Test
    public void theBlurBarReblursOnReleaseKeepingTheLastNonZeroRadius() {
        tap(R.id.btn_blur);
        SeekBar bar = shape.findViewById(R.id.seek_blur);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Bitmap before = bitmap(R.id.img_background);
        // While the bar is only dragged the background must remain the very same bitmap object;
        // the blur is redone only in onStopTrackingTouch.
        drag(bar, 20);
        assertSame(before, bitmap(R.id.img_background));
        shape.onStopTrackingTouch(bar);
        Bitmap radius20 = BlurHelper.blur(shape, bitmap(R.id.img_top), 20);
        assertTrue(radius20.sameAs(bitmap(R.id.img_background)));
        // Releasing at 0 keeps the radius-20 result: a zero radius does not replace the last
        // non-zero one.
        drag(bar, 0);
        shape.onStopTrackingTouch(bar);
        assertTrue(radius20.sameAs(bitmap(R.id.img_background)));
    }

    @Test
    public void theSpaceBarSetsTheMaskMarginsToThreeTimesItsLastNonZeroValue() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shape.findViewById(R.id.img_Mask).getLayoutParams();
        // The mask starts with a left margin of 150.
        assertEquals(150, params.leftMargin);
        tap(R.id.btn_space);
        SeekBar bar = shape.findViewById(R.id.seek_space);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Dragging through 20 and then down to 0 before releasing gives 3 × 20 = 60 on the
        // margins, so the zero is skipped and the last non-zero value is tripled.
        drag(bar, 20);
        drag(bar, 0);
        shape.onStopTrackingTouch(bar);
        params = (FrameLayout.LayoutParams) shape.findViewById(R.id.img_Mask).getLayoutParams();
        assertEquals(60, params.leftMargin);
        assertEquals(60, params.bottomMargin);
    }

    @Test
    public void aFrameItemShowsItsBorderAndTheFirstNone() {
        tap(R.id.btn_change_frame);
        // Item 2 is the first real border; the check reads the resource the frame drawable was
        // created from.
        tapItem(2);
        ImageView frame = shape.findViewById(R.id.img_frame);
        assertEquals(R.drawable.border_1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        tapItem(0);
        // Item 0 leaves no BitmapDrawable on the frame view, which means no border is shown.
        assertFalse(frame.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void thePhotoMovesZoomsAndRotatesAndItsBarChangesIt() {
        View top = shape.findViewById(R.id.img_top);
        // A touch on the photo also shows the edit/delete bar.
        touch(top, MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals(View.VISIBLE, shape.findViewById(R.id.lay_editDelete).getVisibility());
        touch(top, MotionEvent.ACTION_MOVE, 80, 90);
        // Moving one finger from (50,50) to (80,90) translates the photo by (30,40).
        assertEquals(30f, top.getTranslationX(), 0.01f);
        assertEquals(40f, top.getTranslationY(), 0.01f);
        // A second pointer goes down at (180,90); the action carries pointer index 1 shifted into
        // its index bits.
        touch(top, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 90, 180, 90);
        // The two-finger vector goes from (100,0) to (0,200): its length doubles, giving scale 2,
        // and its angle turns from 0 to 90 degrees, giving rotation 90.
        touch(top, MotionEvent.ACTION_MOVE, 80, 90, 80, 290);
        assertEquals(2f, top.getScaleX(), 0.01f);
        assertEquals(90f, top.getRotation(), 0.01f);

        // Vertical flip must remake the photo with a matrix sending (1,1) to (-1,-1), and
        // horizontal flip with one sending it to (-1,1).
        assertTurns(R.id.btn_change_flipVirti, -1, -1);
        assertTurns(R.id.btn_change_flipHori, -1, 1);

        tap(R.id.btn_change_filter);
        Intent editor = shadowOf(shape).getNextStartedActivity();
        assertEquals(PhotoEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("Shape", editor.getStringExtra("fromActivity"));
        // The editor reads its input from a static field, so the shown photo itself must be handed
        // over and not a copy.
        assertSame(bitmap(R.id.img_top), PhotoEditor.inputBitmap);
        PhotoEditor.resultBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        PhotoEditor.resultBitmap.eraseColor(Color.CYAN);
        shadowOf(shape).receiveResult(editor, Activity.RESULT_OK, new Intent());
        assertEquals(Color.CYAN, bitmap(R.id.img_top).getPixel(0, 0));
        // Both static slots are cleared because static fields survive into later tests run in the
        // same process.
        PhotoEditor.inputBitmap = PhotoEditor.resultBitmap = null;

        tap(R.id.btn_change_pic);
        // The change-picture picker at position 1 puts photo 2, plain green, on top.
        pick(shape, 1);
        assertEquals(Color.GREEN, bitmap(R.id.img_top).getPixel(0, 0));
    }

    @Test
    public void anEmojiBecomesASelectedStickerThatThePanelChanges() {
        tap(R.id.btn_add_sticker);
        // The first emoji becomes a StickerView in the text and sticker layer, with its border
        // shown and the sticker panel open.
        tapItem(0);
        StickerView sticker = (StickerView) layer().getChildAt(0);
        assertTrue(sticker.getBorderVisbilty());
        assertEquals(View.VISIBLE, shape.findViewById(R.id.lay_StkrMain).getVisibility());
        ((SeekBar) shape.findViewById(R.id.alpha_seekBar)).setProgress(40);
        assertEquals(40, sticker.getAlphaProg());
        LineColorPicker palette = shape.findViewById(R.id.picker1);
        // The palette colour and the sticker colour are compared through the picker's getColor,
        // not through the parsed palette string.
        palette.setSelectedColor(Color.parseColor(helpers.BitmapCombiner.colorPalette[3]));
        assertEquals(palette.getColor(), sticker.getColor());
        float x = sticker.getX();
        View right = shape.findViewById(R.id.btnRightS);
        // One down and up on the right arrow moves the sticker one pixel along x.
        touch(right, MotionEvent.ACTION_DOWN, 1, 1);
        touch(right, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(x + 1, sticker.getX(), 0.01f);

        // Duplicating adds a second sticker at child index 1 and moves the selection border from
        // the original to the copy.
        tap(R.id.lay_dupliStkr);
        assertEquals(2, layer().getChildCount());
        assertFalse(sticker.getBorderVisbilty());
        assertTrue(((StickerView) layer().getChildAt(1)).getBorderVisbilty());
    }

    @Test
    public void typedTextBecomesASelectedTextThatThePanelChangesAndEditReplaces() {
        tap(R.id.btn_add_text);
        // Adding text opens the text editor; the helper types there and feeds its result back.
        typeInTextEditor("Hello");
        TextStickerView text = (TextStickerView) layer().getChildAt(0);
        assertTrue(text.getBorderVisibility());
        assertEquals("Hello", text.getTextInfo().getText());
        assertEquals(View.VISIBLE, shape.findViewById(R.id.lay_TextMain).getVisibility());
        tap(R.id.img_txtright);
        // The right-alignment icon sets the gravity string to "R".
        assertEquals("R", text.getTextGravity());
        ((LineColorPicker) shape.findViewById(R.id.picker)).setSelectedColor(Color.parseColor(helpers.BitmapCombiner.colorPalette[2]));
        assertEquals(Color.parseColor(helpers.BitmapCombiner.colorPalette[2]), text.getTextColor());

        tap(R.id.lay_edit);
        // Editing reuses the same TextStickerView: the layer still holds one child, and the object
        // read earlier now returns the new text.
        typeInTextEditor("Bye");
        assertEquals(1, layer().getChildCount());
        assertEquals("Bye", text.getTextInfo().getText());

        // A tap on the canvas puts the panel away and leaves nothing selected.
        touch(shape.findViewById(R.id.img_background), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.GONE, shape.findViewById(R.id.lay_TextMain).getVisibility());
        assertFalse(text.getBorderVisibility());
    }

    @Test
    public void aColourPickedFromThePictureColoursTheSelectedText() {
        tap(R.id.btn_add_text);
        typeInTextEditor("Hi");
        tap(R.id.lay_colors);
        // The pick-colour button captures the canvas into the static pickerBitmap, whose width
        // matches the frame, and opens the pick screen with way "txtColor".
        tap(R.id.btn_piclColor);
        Intent pick = shadowOf(shape).getNextStartedActivity();
        assertEquals(PickColorImageActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("txtColor", pick.getStringExtra("way"));
        assertEquals(shape.findViewById(R.id.frame_layout).getWidth(), ShapeActivity.pickerBitmap.getWidth());
        // The answer copies the request's extras back and adds the picked colour, so the screen
        // can tell which target asked for it.
        Intent result = new Intent().putExtras(pick.getExtras()).putExtra("color", Color.MAGENTA);
        shadowOf(shape).receiveResult(pick, Activity.RESULT_OK, result);
        TextStickerView text = (TextStickerView) layer().getChildAt(0);
        assertEquals(Color.MAGENTA, text.getTextColor());
        // The text stays selected after the colour comes back.
        assertTrue(text.getBorderVisibility());
    }

    @Test
    public void saveWatermarksForNonSubscribersThenSharesTheFile() throws Exception {
        // The badge bitmap is read from the activity so the expected drawing can be worded exactly
        // as Robolectric records it.
        Bitmap badge = shape.watermarkBitmap;
        // The badge's bottom-right corner sits one watermark margin in from the frame's right and
        // bottom edges; the frame is square, so one end value serves both axes.
        float end = shape.findViewById(R.id.frame_layout).getWidth() - shape.getResources().getDimension(R.dimen.watermark_margin);
        // The badge, drawn into the saved bitmap at the bottom right.
        String mark = shadowOf(badge).getDescription() + " at (" + (end - badge.getWidth()) + "," + (end - badge.getHeight()) + ")";
        String marked = saveAndShare();
        assertTrue(marked, marked.contains(mark));
        MirrorApplication app = (MirrorApplication) shape.getApplication();
        // Recording a yearly subscription purchase turns the user into a subscriber; pause and
        // resume makes the screen read that again and hide the watermark.
        app.billingDataSource.recordPurchase(shape.getString(R.string.yearly_subs));
        controller.pause().resume();
        assertEquals(View.GONE, shape.findViewById(R.id.watermark_rel).getVisibility());
        String clean = saveAndShare();
        assertFalse(clean, clean.contains(mark));

        // A later save whose captures both fail saves nothing and still closes its dialog.
        assertTrue(EditorScreenChecks.saveFailsOnAnEmptyCanvas(shape, shape.findViewById(R.id.frame_layout), R.id.btn_save));
        assertFalse(shape.saveSucceeded);
    }

    @Test
    public void aTapOnTheWatermarkOpensPremiumAndARewardRemovesIt() {
        View watermark = shape.findViewById(R.id.watermark_rel);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        watermark.performClick();
        Intent premium = shadowOf(shape).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The premium screen is asked to offer a reward video for the watermark.
        assertTrue(premium.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(PremiumActivity.RewardDialogType.WATERMARK, premium.getSerializableExtra("rewardVideoDialogType"));
        // Both answers use RESULT_OK, so the isGetRewarded extra alone decides whether the
        // watermark goes.
        shadowOf(shape).receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false));
        assertEquals(View.VISIBLE, watermark.getVisibility());
        shadowOf(shape).receiveResult(premium, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", true));
        assertEquals(View.GONE, watermark.getVisibility());
    }

    @Test
    public void backClosesWhatIsOpenThenAsksBeforeLeaving() {
        // The first back press closes the res_vault panel that is open when the screen starts.
        shape.onBackPressed();
        assertEquals(View.GONE, shape.findViewById(R.id.res_vault).getVisibility());
        touch(shape.findViewById(R.id.img_top), MotionEvent.ACTION_DOWN, 5, 5);
        shape.onBackPressed();
        assertEquals(View.GONE, shape.findViewById(R.id.lay_editDelete).getVisibility());
        tap(R.id.btn_change_bg);
        tapItem(0);
        // Two back presses are made with the picker open before checking that its container has
        // been emptied.
        shape.onBackPressed();
        shape.onBackPressed();
        assertEquals(0, ((ViewGroup) shape.findViewById(R.id.mediaPickerContainer)).getChildCount());

        // With nothing left open, back shows the exit dialog; its yes button here only closes the
        // dialog and the screen stays.
        shape.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.yes).performClick();
        assertFalse(exit.isShowing());
        assertFalse(shape.isFinishing());
        // The back icon opens the same dialog, and its no button finishes the screen.
        tap(R.id.img_back);
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(shape.isFinishing());
        // The watermark keeps animating until destroy stops it.
        assertTrue(EditorScreenChecks.watermarkStillAnimates(shape));
        controller.pause().stop().destroy();
        assertFalse(EditorScreenChecks.watermarkStillAnimates(shape));
    }

    /**
     * Taps save and returns the recorded drawing of the captured bitmap so callers can look for
     * the watermark in it.
     */
    private String saveAndShare() throws Exception {
        tap(R.id.btn_save);
        Intent share = null;
        // The share screen may start only after work leaves the main thread, so the loop sleeps
        // and idles up to 200 times of 20 ms, about 4 s; if nothing starts, share stays null and
        // the next line fails.
        for (int i = 0; i < 200 && share == null; i++) {
            Thread.sleep(20);
            idle();
            share = shadowOf(shape).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Image", share.getStringExtra("from"));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(share.getData().getPath()));
        // The saved file is 720 pixels wide whatever the on-screen size.
        assertEquals(720, saved.getWidth());
        return shadowOf(shape.captureBitmap).getDescription();
    }

    /** The text editor as the user sees it: its field, typed over, then OK; its result comes back. */
    private void typeInTextEditor(String typed) {
        // The text editor is built from the intent this screen started, so it receives the same
        // extras.
        Intent start = shadowOf(shape).getNextStartedActivity();
        TextActivity editor = Robolectric.buildActivity(TextActivity.class, start).setup().get();
        ((EditText) editor.findViewById(android.R.id.edit)).setText(typed);
        // button1 is the editor's OK; its result code and intent are returned exactly as the
        // editor set them.
        editor.findViewById(android.R.id.button1).performClick();
        shadowOf(shape).receiveResult(start, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    /** The mask layout draws the photo, then a layout-sized bitmap of the mask. */
    private void assertMask(int mask) {
        View layout = shape.findViewById(R.id.img_Mask);
        // The capture is the size of the mask view, and that size appears in the expected
        // description.
        Bitmap shown = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(shown));
        String drawn = shadowOf(shown).getDescription();
        // The recorded drawing must contain the photo's description followed by a bitmap of the
        // view's size, and must end with the mask resource, so the photo is drawn first and the
        // mask over it.
        assertTrue(drawn, drawn.contains(shadowOf(bitmap(R.id.img_top)).getDescription() + "\nBitmap (" + shown.getWidth() + " x "
                + shown.getHeight() + ")\n") && drawn.endsWith(" for resource:" + shape.getResources().getResourceName(mask)));
    }

    /** The button remakes the photo by a matrix taking (1,1) to (x,y). */
    private void assertTurns(int button, int x, int y) {
        Bitmap from = bitmap(R.id.img_top);
        tap(button);
        // The new photo must be made from the old bitmap and not decoded again.
        assertSame(from, shadowOf(bitmap(R.id.img_top)).getCreatedFromBitmap());
        float[] corner = {1, 1};
        shadowOf(bitmap(R.id.img_top)).getCreatedFromMatrix().mapPoints(corner);
        assertEquals(x, corner[0], 0.01f);
        assertEquals(y, corner[1], 0.01f);
    }

    private void drag(SeekBar bar, int progress) {
        // The start callback comes first so the activity treats the progress change as a drag; the
        // stop callback is left to the caller so tests can inspect state mid-drag.
        shape.onStartTrackingTouch(bar);
        bar.setProgress(progress);
    }

    private Bitmap bitmap(int imageView) {
        // Fails with a ClassCastException if the view shows something other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) shape.findViewById(imageView)).getDrawable()).getBitmap();
    }

    private ViewGroup layer() {
        return shape.findViewById(R.id.txt_stkr_rel);
    }

    private void tap(int id) {
        shape.findViewById(id).performClick();
        idle();
    }

    private void tapItem(int position) {
        // The list is shared by the layout, background, frame and sticker panels, whichever is
        // open.
        RecyclerView list = shape.findViewById(R.id.res_recyclerview_);
        // The first idle lets the RecyclerView lay out its rows; position is a child index, so it
        // matches the adapter position only while the list is not scrolled.
        idle();
        ((ViewGroup) list.getChildAt(position)).getChildAt(0).performClick();
        idle();
    }

    private static void photo(Activity activity, long id, int color, int topLeft) {
        // Screen-wide, so the loader keeps its pixels.
        Bitmap photo = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // Runs over the top-left 360 × 360 quarter, x = i % 360 and y = i / 360; for example i =
        // 361 sets (1,1).
        for (int i = 0; i < 360 * 360; i++) photo.setPixel(i % 360, i / 360, topLeft);
        ImagePickerTest.servePhoto(activity, id, photo);
    }

    /** In the picker the activity shows: the first tap opens the folder, the next picks at position. */
    private static void pick(Activity activity, int position) {
        // Idles first so the picker's grid has been added and laid out.
        idle();
        GridView grid = find(activity.findViewById(R.id.mediaPickerContainer));
        // Child 0 is the folder tile, since both rows share one folder.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static GridView find(View view) {
        // Depth-first search that returns the first GridView found, or null if the tree has none.
        if (view instanceof GridView) return (GridView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** One or two pointers at the given x,y pairs. */
    private static void touch(View view, int action, float... xy) {
        // Coordinates come in x,y pairs, so 4 values make two pointers with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Time, meta state, button state, device, edge flags, source and flags are all 0, and the
        // x and y precision are 1.
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has returned.
        event.recycle();
    }

    private static void idle() {
        // Runs everything queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
