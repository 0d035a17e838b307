/*
 * Robolectric tests for ImagePicker over a fake MediaStore, where Media answers every query under
 * MediaStore.AUTHORITY with the rows putImages added. Each test opens a picker inside a
 * FrameLayout host and taps grid items. It finds the grid, title bar, counter and Done button by
 * walking the view tree. The listener records each delivered URI list in picks and counts onDone
 * calls, removing the picker's view from the host as a screen would.
 */
package imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImagePickerTest {
    /** The device's MediaStore as the picker sees it: the rows the test puts there. */
    public static class Media extends ContentProvider {
        /**
         * The list is static, so it outlives a test, and setUp clears it. Each row holds id,
         * display name and folder, in the column order query declares.
         */
        public static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection, arguments and sort order are ignored, and every query returns
            // all rows in the order they were added.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final List<ArrayList<Uri>> picks = new ArrayList<>();
    private int doneCalls;
    /** Held here as a screen holds it: ImagePicker keeps only a weak reference. */
    private final PickerListener listener = new PickerListener() {
        @Override
        public void onMediaSelected(ArrayList<Uri> uris) {
            picks.add(uris);
        }

        @Override
        public void onDone() {
            doneCalls++;
            // Emptying the host is what the cancel test checks with getChildCount.
            host.removeAllViews();
        }
    };
    private Activity activity;
    private FrameLayout host;

    @Before
    public void setUp() {
        Media.rows.clear();
        // Registering under the MediaStore authority routes the content resolver's MediaStore
        // queries to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FrameLayout(activity);
        activity.setContentView(host);
    }

    @Test
    public void singlePickDeliversTheTappedImageAtOnce() {
        putImages("Camera", "a.jpg", "b.png");
        putImages("Screenshots", "c.png");
        // Ids 1 and 2 are in Camera and 3 is in Screenshots. The grid starts on the two folders,
        // and Done stays hidden for a single pick.
        ImagePicker picker = open(1);
        assertEquals(2, grid(picker).getCount());
        assertEquals(View.GONE, doneButton(picker).getVisibility());

        tap(picker, 0);
        assertEquals("Camera", title(picker).getText().toString());
        // Position 1 inside Camera is b.png, id 2. It is delivered at once as a one-item list,
        // with no onDone.
        tap(picker, 1);

        assertEquals(Arrays.asList(new ArrayList<>(Arrays.asList(image(2)))), picks);
        assertEquals(0, doneCalls);
    }

    @Test
    public void multiplePickDeliversTheChosenOnDoneAndRefusesMoreThanMax() {
        putImages("Camera", "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        ImagePicker picker = open(2);
        tap(picker, 0);
        // Done with nothing chosen adds nothing to picks, as the later isEmpty check shows.
        doneButton(picker).performClick();
        tap(picker, 0);
        tap(picker, 1);
        tap(picker, 2);
        // Ids 1 and 2 are chosen, so the tap on id 3 is refused at the maximum of 2.
        assertEquals("2 of 2", counter(picker).getText().toString());
        tap(picker, 1);
        // Tapping id 2 again unselects it, which frees the slot for id 4, giving ids 1 and 4 on
        // Done.
        tap(picker, 3);
        assertTrue(picks.isEmpty());

        doneButton(picker).performClick();
        assertEquals(Arrays.asList(new ArrayList<>(Arrays.asList(image(1), image(4)))), picks);

        picker.onMediaSelected(new ArrayList<>());
        picker.onMediaSelected(null);
        // Empty and null lists are not passed on, so picks still holds a single list.
        assertEquals(1, picks.size());
    }

    @Test
    public void cancelAndTheBackArrowEndInOnDone() {
        putImages("Camera", "a.jpg");
        ImagePicker picker = open(10);
        picker.cancel();
        assertEquals(1, doneCalls);
        assertEquals(0, host.getChildCount());

        picker = open(10);
        tap(picker, 0);
        View back = ((ViewGroup) title(picker).getParent()).getChildAt(0);
        back.performClick();
        // Inside a folder, back returns to the folder list without ending the picker; at the
        // folder list it ends in onDone.
        assertEquals("Folders", title(picker).getText().toString());
        assertEquals(1, doneCalls);
        back.performClick();
        assertEquals(2, doneCalls);
        assertTrue(picks.isEmpty());
    }

    @Test
    public void nullContextOrListenerThrows() {
        assertThrows(RuntimeException.class, () -> new ImagePicker(null, 1, listener));
        assertThrows(RuntimeException.class, () -> new ImagePicker(activity, 1, null));
    }

    private void putImages(String folder, String... names) {
        // Ids are one-based and keep counting across calls, so Camera a, b and then Screenshots c
        // get ids 1, 2 and 3.
        for (String name : names) Media.rows.add(new Object[]{Media.rows.size() + 1L, name, folder});
    }

    public static Uri image(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** Serves the photo, as a PNG, at the image's MediaStore address. */
    public static void servePhoto(Context context, long id, Bitmap photo) {
        // The photo is compressed once. Each open gets a fresh stream over the same bytes, read
        // from the start.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(image(id),
                () -> new ByteArrayInputStream(png.toByteArray()));
    }

    /** As a screen opens it: built, its view added to the screen's container. */
    private ImagePicker open(int max) {
        ImagePicker picker = new ImagePicker(activity, max, listener);
        host.addView(picker.getView());
        // Idling runs posted work, so the grid is filled before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private void tap(ImagePicker picker, int position) {
        GridView grid = grid(picker);
        // The child index equals the adapter position only while the grid shows from its first
        // item. The position is also passed as the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView grid(ImagePicker picker) {
        return (GridView) find(picker.getView(), GridView.class, null);
    }

    private static TextView title(ImagePicker picker) {
        ViewGroup bar = (ViewGroup) ((ViewGroup) grid(picker).getParent()).getChildAt(0);
        // The bar is the first child of the grid's parent. Inside it, index 0 is the back arrow, 1
        // the title and 2 the counter.
        return (TextView) bar.getChildAt(1);
    }

    private static TextView counter(ImagePicker picker) {
        return (TextView) ((ViewGroup) title(picker).getParent()).getChildAt(2);
    }

    private static TextView doneButton(ImagePicker picker) {
        return (TextView) find(picker.getView(), TextView.class, "Done");
    }

    public static View find(View view, Class<?> type, String text) {
        // The search is depth-first, parent before children, and returns the first match or null.
        // When text is given the match is cast to TextView, so type must be TextView or a
        // subclass.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
