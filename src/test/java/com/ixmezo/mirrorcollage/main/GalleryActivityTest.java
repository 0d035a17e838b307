/*
 * Covers the gallery and share screens against real files in a folder under the shadow external
 * storage, with AsyncTask work run inline so that one looper idle finishes the loading. Files are
 * written with set modified times to fix their order, and the grid's contents are read back
 * through the activity's private imageUris list. The tests check filtering and ordering, the
 * banner going away on resume after a purchase, the interstitial holding back the first open, and
 * deletion through the long-press dialog with its failure toast. They also check the share
 * screen's chooser intent and content Uri.
 */
package com.ixmezo.mirrorcollage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.StandInAds;
import com.ixmezo.mirrorcollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The gallery and the share screen as the app starts them, over files in Pictures/<storage_folderName>. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private MirrorApplication app;
    private File folder;

    @Before
    public void setUp() {
        // The application under test, used for its billing source and its strings.
        app = (MirrorApplication) RuntimeEnvironment.getApplication();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // As on a device, the public Pictures folder lies in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // The folder the gallery reads; it is created only when a test writes an image, so the
        // listing test's first gallery finds none.
        folder = new File(pictures, app.getString(R.string.storage_folderName));
        // AsyncTask background work runs at once on the calling thread; what it posts to the main
        // looper still needs idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void listsOnlyTheFolderImagesNewestFirstAndDropsTheBannerForASubscriber() throws Exception {
        ActivityController<GalleryActivity> empty = Robolectric.buildActivity(GalleryActivity.class).setup();
        idle();
        // With no folder, the empty label shows and no adapter is set.
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.no_item).getVisibility());
        assertNull(grid(empty.get()).getAdapter());

        File old = image("old.jpg", 1000);
        File newest = image("newest.PNG", 3000);
        File middle = image("middle.jpeg", 2000);
        // Not an image extension, so it is left out even though it has the newest time.
        image("notes.txt", 4000);
        File elsewhere = new File(folder.getParentFile(), "Other");
        elsewhere.mkdirs();
        // An image in Pictures/Other, beside the app folder, must not appear.
        write(new File(elsewhere, "other.png"), 5000);

        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        idle();
        // Newest modified first, 3000 then 2000 then 1000, with .PNG and .jpeg accepted whatever
        // their case.
        assertEquals(Arrays.asList(Uri.fromFile(newest), Uri.fromFile(middle), Uri.fromFile(old)), listed(gallery.get()));
        assertEquals(View.GONE, gallery.get().findViewById(R.id.no_item).getVisibility());
        assertEquals(2, grid(gallery.get()).getNumColumns());

        ViewGroup adContainer = gallery.get().findViewById(R.id.ad_container);
        assertEquals(1, adContainer.getChildCount());
        // Records the monthly subscription; the banner is dropped on resume, hence the pause and
        // resume.
        app.billingDataSource.recordPurchase(app.getString(R.string.monthly_subs));
        gallery.pause().resume();
        assertEquals(0, adContainer.getChildCount());
    }

    @Test
    public void aTapShowsTheInterstitialThenOpensTheShareScreenOnce() throws Exception {
        // The interstitial load at start found no fill; its retry gets this one.
        StandInAds.fillNextLoad(app.getString(R.string.interstitial_ad_unit_id));
        // Idling lets the retry pick up the filled load before the gallery starts.
        idle();
        File picture = image("a.png", 1000);
        GalleryActivity gallery = startGallery();
        tap(gallery, 0);
        // The first tap shows the interstitial instead of opening the image.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        ArrayList<View> close = new ArrayList<>();
        // The ad's close control is found by its visible text in the window.
        gallery.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Uri.fromFile(picture), share.getData());
        assertEquals("Gallery", share.getStringExtra("from"));
        // Opening the image leaves the grid unchanged.
        assertEquals(1, grid(gallery).getAdapter().getCount());

        // Within 1.5 s a second tap does nothing (with no ad left it would open the image at once).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(gallery, 0);
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void deleteFromTheOptionsRemovesTheFileAndTheItemAndAFailureToasts() throws Exception {
        // first has the newer time, so it sits at position 0.
        File first = image("first.png", 2000);
        File second = image("second.png", 1000);
        GalleryActivity gallery = startGallery();

        Dialog options = longPress(gallery, 0);
        options.findViewById(R.id.delete).performClick();
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(Arrays.asList(Uri.fromFile(second)), listed(gallery));
        // The options dialog closes after a successful delete.
        assertFalse(options.isShowing());

        options = longPress(gallery, 0);
        // The file disappears outside the app before delete is tapped, so the deletion fails.
        assertTrue(second.delete());
        options.findViewById(R.id.delete).performClick();
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // The item stays listed after the failed delete.
        assertEquals(1, grid(gallery).getAdapter().getCount());
    }

    @Test
    public void theShareScreenSendsTheImageAsAReadableContentUriAndBackLeaves() throws Exception {
        File picture = image("saved.png", 1000);
        Intent start = new Intent(app, ShareActivity.class).setData(Uri.fromFile(picture)).putExtra("from", "Image");
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        // The title names the storage folder through the share_saved format string.
        assertEquals(app.getString(R.string.share_saved, app.getString(R.string.storage_folderName)),
                ((TextView) screen.findViewById(R.id.share_title)).getText().toString());

        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The read grant lets the receiving app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        // The app's provider answers for it with the picture's file.
        try (Cursor cursor = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The display name and the size, 4 bytes as write stores, both come from the picture
            // file.
            assertEquals("saved.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(picture.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Creates the app folder on demand, so it exists only once a test has written an image.
     */
    private File image(String name, long modified) throws Exception {
        folder.mkdirs();
        return write(new File(folder, name), modified);
    }

    private static File write(File file, long modified) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are not image data; the listing goes by name and modified time.
            out.write(new byte[]{1, 2, 3, 4});
        }
        // Fails the test if the file system refuses the time, since the grid order depends on it.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private static GalleryActivity startGallery() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();
        // Taps count only 1.5 s after the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return gallery;
    }

    private static GridView grid(GalleryActivity gallery) {
        return gallery.findViewById(R.id.gridview);
    }

    /** The Uris behind the grid, in grid order (the adapter hands out positions only). */
    @SuppressWarnings("unchecked")
    private static List<Uri> listed(GalleryActivity gallery) throws ReflectiveOperationException {
        // imageUris is private and the adapter hands out positions only, so the list is read by
        // reflection.
        Field field = GalleryActivity.class.getDeclaredField("imageUris");
        field.setAccessible(true);
        List<Uri> uris = (List<Uri>) field.get(gallery);
        // Guards that the grid holds exactly as many entries as the list.
        assertEquals(uris.size(), grid(gallery).getAdapter().getCount());
        return uris;
    }

    private static void tap(GalleryActivity gallery, int position) {
        GridView grid = grid(gallery);
        // Builds the item view afresh for the position and also passes the position as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static Dialog longPress(GalleryActivity gallery, int position) {
        GridView grid = grid(gallery);
        // Calls the long-click listener directly and returns the dialog it opened.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
