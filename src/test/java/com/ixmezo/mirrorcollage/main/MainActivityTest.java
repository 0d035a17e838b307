/*
 * Drives MainActivity under Robolectric against the MediaStore content provider from
 * ImagePickerTest. Each test taps home tiles, answers the storage-permission prompt, picks rows in
 * the in-app picker grid, and checks the Intent the home screen starts next. Every helper idles
 * the main looper after acting, so posted work such as picker inflation, dialogs and navigation
 * has run before the asserts. Static state is shared across screens: Media.rows is reset in setUp,
 * and PhotoEditor.resultBitmap and ShapeActivity.pickerBitmap are set before the screen that reads
 * them. The colour-pick test builds PickColorImageActivity directly rather than reaching it from a
 * tile.
 */
package com.ixmezo.mirrorcollage.main;

import static imagepicker.ImagePickerTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.photoeditor.PhotoEditor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import imagepicker.ImagePickerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen and the colour-pick screen, under MirrorApplication as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept in a field so the premium test can pause and resume this same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void setUp() {
        // rows is static, so it is emptied before each test to keep earlier tests' rows out of
        // this one's picker.
        ImagePickerTest.Media.rows.clear();
        Robolectric.setupContentProvider(ImagePickerTest.Media.class, MediaStore.AUTHORITY);
        // Two rows in one folder with ids 1 and 2, so grid position 0 yields image(1) and position
        // 1 yields image(2).
        ImagePickerTest.Media.rows.add(new Object[]{1L, "a.jpg", "Camera"});
        ImagePickerTest.Media.rows.add(new Object[]{2L, "b.png", "Camera"});
        // setup() runs create, start and resume, so the tiles are clickable as soon as it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
    }

    @Test
    public void eachTileReachesItsScreenWithThePickedImages() {
        // Granting before the tap makes the tile open the picker at once; the permission test
        // shows an ungranted tap asks for permission instead.
        grant();
        tap(R.id.img_collage);
        // The collage tile keeps the picker open across several picks until Done is pressed; the
        // first pick() also opens the folder.
        pick(0);
        pick(1);
        pickerButton("Done").performClick();
        Intent collage = next(ScrapbookActivity.class);
        // Picks arrive under "imageUriArr" in the order they were tapped.
        assertEquals(Arrays.asList(image(1), image(2)), collage.getParcelableArrayListExtra("imageUriArr"));
        // Handing off the selection removes the picker from its container.
        assertEquals(0, pickerHost().getChildCount());

        // Shape and mirror take a single pick and navigate straight away, with no Done.
        tap(R.id.img_shape);
        pick(1);
        assertEquals(image(2), next(ShapeActivity.class).getData());

        tap(R.id.img_mirror);
        pick(0);
        assertEquals(image(1), next(MirrorActivity.class).getData());

        tap(R.id.img_gallery_View);
        next(GalleryActivity.class);
    }

    @Test
    public void aPhotoEditAfterAMirrorShapePickReachesTheShownShape() {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // Makes row 1 decode to the 60x40 bitmap, so MirrorActivity gets a real source to draw.
        ImagePickerTest.servePhoto(home, 1, photo);
        grant();
        tap(R.id.img_mirror);
        pick(0);
        // Built from the Intent the home screen actually started, so the tile-to-screen hand-off
        // is under test.
        MirrorActivity mirror = Robolectric.buildActivity(MirrorActivity.class, next(MirrorActivity.class)).setup().get();
        mirror.findViewById(R.id.lay_shape).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView shapes = mirror.findViewById(R.id.res_recyclerview_Shape);
        ((ViewGroup) shapes.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mirror.findViewById(R.id.lay_edit1).performClick();
        Bitmap edited = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.GREEN);
        // Set before the result arrives because the mirror screen reads the edited image from this
        // static field, not from the result Intent.
        PhotoEditor.resultBitmap = edited;
        shadowOf(mirror).receiveResult(shadowOf(mirror).getNextStartedActivity(), Activity.RESULT_OK, new Intent());

        // The assert is on the fragment currentFragment names after the shape pick, so the edit
        // must land in the shape layout and not in the earlier mirror layout.
        ImageView shown = MirrorActivity.currentFragment.getView().findViewById(R.id.leftImage);
        assertEquals(Color.GREEN, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void aGrantResumesTheTappedTileAndADenialShowsThePermissionDialog() {
        tap(R.id.img_mirror);
        // A first denial shows the dialog with permission_msg and opens no picker.
        answerPermission(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.permission_msg), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        assertEquals(0, pickerHost().getChildCount());

        tap(R.id.img_mirror);
        // A second denial switches the dialog to permission_settings_msg.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(home.getString(R.string.permission_settings_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        tap(R.id.img_shape);
        // The permission is granted on the shadow before answering, so the resumed tile finds it
        // held and opens the picker for the shape tile that was tapped.
        grant();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        pick(0);
        assertEquals(image(1), next(ShapeActivity.class).getData());
    }

    @Test
    public void premiumOpensThePaywallAndASubscriberSeesTheManageLabel() {
        TextView label = home.findViewById(R.id.txt_gopremium);
        // Moves the main looper's clock two seconds so work the screen posts with a delay has run
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(R.id.btn_premium);
        ShadowActivity.IntentForResult premium = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1907, premium.requestCode);
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // The default passed here is true, so the assert proves the screen puts false explicitly.
        assertFalse(premium.intent.getBooleanExtra("showRewardVideoDialog", true));
        tap(R.id.btn_premium);
        // A second tap while the paywall is pending starts nothing more.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertNotEquals(home.getString(R.string.managePurchase), label.getText().toString());

        MirrorApplication app = (MirrorApplication) home.getApplication();
        // Records a yearly purchase in the app's billing data; the label only changes after the
        // pause/resume below.
        app.billingDataSource.recordPurchase(home.getString(R.string.yearly_subs));
        // The screen refreshes the label on resume, so cycling the lifecycle is what shows
        // managePurchase.
        controller.pause().resume();
        assertEquals(home.getString(R.string.managePurchase), label.getText().toString());
    }

    @Test
    public void privacyOpensThePolicyPage() {
        tap(R.id.privacypolicy);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(home.getString(R.string.privacy_policy)), page.getData());
    }

    @Test
    public void backClosesThePickerFirstThenAsksBeforeExit() {
        grant();
        tap(R.id.img_collage);
        assertEquals(1, pickerHost().getChildCount());
        // With the picker open, the first back press only removes it and shows no dialog.
        home.onBackPressed();
        assertEquals(0, pickerHost().getChildCount());
        assertNull(ShadowDialog.getLatestDialog());

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The view with id yes carries the "no" label and the view with id no carries "yes";
        // clicking this one dismisses the dialog and keeps the activity.
        TextView stay = exit.findViewById(R.id.yes);
        assertEquals(home.getString(R.string.no), stay.getText().toString());
        assertEquals(home.getString(R.string.yes), ((TextView) exit.findViewById(R.id.no)).getText().toString());
        stay.performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void colourPickReturnsTheTouchedPixelsColour() {
        Bitmap snapshot = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.RED);
        // Gives a 20x10 snapshot: columns 0 to 9 red and columns 10 to 19 blue.
        for (int x = 10; x < 20; x++) for (int y = 0; y < 10; y++) snapshot.setPixel(x, y, Color.BLUE);
        // The picker reads its image from this static field when "from" is "shape".
        ShapeActivity.pickerBitmap = snapshot;
        // "way" and "visiPosition" are expected back unchanged in the result; "color" seeds the
        // swatch.
        Intent start = new Intent(home, PickColorImageActivity.class).putExtra("from", "shape")
                .putExtra("way", "txtBg").putExtra("visiPosition", 3).putExtra("color", Color.GREEN);
        PickColorImageActivity pick = Robolectric.buildActivity(PickColorImageActivity.class, start).setup().get();
        View base = pick.findViewById(R.id.img_base);
        View swatch = pick.findViewById(R.id.img_putcolor);
        assertEquals(Color.GREEN, ((ColorDrawable) swatch.getBackground()).getColor());
        int width = base.getLayoutParams().width;
        // The base view is laid out at the bitmap's 2:1 aspect, so the x fractions below map onto
        // the left and right halves.
        assertEquals(2 * base.getLayoutParams().height, width);

        // A touch at a quarter of the width lands in the red half.
        touch(base, MotionEvent.ACTION_DOWN, width / 4f);
        assertEquals(Color.RED, ((ColorDrawable) swatch.getBackground()).getColor());
        touch(base, MotionEvent.ACTION_MOVE, width * 3 / 4f);
        // Moving past the right edge leaves the swatch on the blue taken at three quarters, so an
        // out-of-range x does not fail or change the colour.
        touch(base, MotionEvent.ACTION_MOVE, width + 5f);
        assertEquals(Color.BLUE, ((ColorDrawable) swatch.getBackground()).getColor());
        pick.findViewById(R.id.img_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals("txtBg", result.getStringExtra("way"));
        assertEquals(3, result.getIntExtra("visiPosition", -1));
        assertEquals(Color.BLUE, result.getIntExtra("color", 0));

        // A fresh instance, because the first one has already finished with RESULT_OK.
        pick = Robolectric.buildActivity(PickColorImageActivity.class, start).setup().get();
        pick.findViewById(R.id.img_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        assertTrue(pick.isFinishing());
    }

    private void grant() {
        // Grants on the application shadow, which is what the activity's permission check
        // consults.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private void answerPermission(int answer) {
        // Reuses the request code of the activity's last permission request so
        // onRequestPermissionsResult treats this as its own answer.
        int code = shadowOf(home).getLastRequestedPermission().requestCode;
        home.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{answer});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup pickerHost() {
        return home.findViewById(R.id.mediaPickerContainer);
    }

    /** The first tap opens the folder, each later one picks the image at position. */
    private void pick(int position) {
        // Searches by type, because the grid sits somewhere inside the picker view the tile
        // inflated.
        GridView grid = (GridView) ImagePickerTest.find(pickerHost(), GridView.class, null);
        // While folders are listed the items are not Uris; the first click opens the folder, and
        // after that position maps to a photo.
        if (!(grid.getItemAtPosition(0) instanceof Uri)) {
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView pickerButton(String text) {
        return (TextView) ImagePickerTest.find(pickerHost(), TextView.class, text);
    }

    private Intent next(Class<?> screen) {
        // Pops the next started Intent and fails unless it targets the given screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void touch(View view, int action, float x) {
        // Touches at the vertical middle of the view's laid-out height; only x varies, and the
        // event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, view.getLayoutParams().height / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
