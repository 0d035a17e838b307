/*
 * Checks sixteen mirror fragments under Robolectric. Each one is added, in turn, to a bare
 * activity that counts image touches, after MirrorActivity's static source bitmap and shape number
 * have been seeded. A table of cases records each fragment's two image views, what each must show,
 * which view is flipped by rotationY and which overlay it loads. The shared assertions read the
 * shown bitmaps back and compare them with the source by identity or by sampled pixels. The three
 * tests cover the first layout, a redraw after a new bitmap arrives through BitmapListener, and
 * panning that must keep both views' image matrices equal.
 */
package app.mirror.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.main.MirrorActivity;

import callback.BitmapListener;
import callback.CollageHost;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sixteen mirror layouts hosted the way MirrorActivity hosts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MirrorFragmentsTest {

    /**
     * Id of the host's only view; each fragment is added into it and later found again by it.
     */
    private static final int CONTAINER = 0x0a11;
    /** What a view shows: the source itself, source then mirror, mirror then source, or the source turned. */
    private static final int SOURCE = 0, SOURCE_FIRST = 1, MIRROR_FIRST = 2, TURNED = 3;

    /**
     * Minimal activity that hosts the fragment: it supplies only the container and the CollageHost
     * callback, so a case depends on MirrorActivity for nothing but its statics.
     */
    public static class Host extends Activity implements CollageHost {
        /**
         * Count of onImageTouched calls; every case builds a new host starting at zero, so the pan
         * test can check exact totals.
         */
        int touched;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }

        @Override
        public void onImageTouched() {
            touched++;
        }
    }

    /** One fragment: its two view ids, what each shows, which is mirrored by rotationY, its overlay. */
    private static class Case {
        final Supplier<Fragment> fragment;
        final int first, second, firstShows, secondShows, rotated, overlay;

        /**
         * sides picks the pair of ids: true gives leftImage and rightImage, false gives topImage
         * and bottomImage. rotated is 0 for no flipped view, 1 for the first and 2 for the second;
         * overlay 0 skips the overlay check.
         */
        Case(Supplier<Fragment> fragment, boolean sides, int firstShows, int secondShows, int rotated, int overlay) {
            this.fragment = fragment;
            this.first = sides ? R.id.leftImage : R.id.topImage;
            this.second = sides ? R.id.rightImage : R.id.bottomImage;
            this.firstShows = firstShows;
            this.secondShows = secondShows;
            this.rotated = rotated;
            this.overlay = overlay;
        }
    }

    /**
     * Order matters: host() gives index 14 shapeNumber "5" and every other case "8", so the last
     * two entries must keep their positions to match their overlays.
     */
    private static final Case[] CASES = {
            new Case(SideBySideFragment::new, true, SOURCE, SOURCE, 2, 0),
            new Case(SideBySideMirrorFragment::new, true, SOURCE, SOURCE, 1, 0),
            new Case(TopBottomFragment::new, false, SOURCE, SOURCE, 0, 0),
            new Case(TopBottomPlainFragment::new, false, SOURCE, SOURCE, 0, 0),
            new Case(MirrorSplitFragment::new, false, SOURCE_FIRST, SOURCE_FIRST, 0, 0),
            new Case(MirrorLeadFragment::new, false, MIRROR_FIRST, MIRROR_FIRST, 0, 0),
            new Case(MirrorSwapFlipFragment::new, false, SOURCE_FIRST, SOURCE_FIRST, 0, 0),
            new Case(MirrorFlipFragment::new, false, MIRROR_FIRST, MIRROR_FIRST, 0, 0),
            new Case(MirrorPlainFragment::new, false, SOURCE, SOURCE, 0, 0),
            new Case(HorizontalSplitFragment::new, false, SOURCE, SOURCE, 0, 0),
            new Case(RotatedSplitFragment::new, false, SOURCE, TURNED, 0, 0),
            new Case(NineSplitFragment::new, false, SOURCE, SOURCE, 2, 0),
            new Case(MirroredSplitFragment::new, false, SOURCE_FIRST, SOURCE_FIRST, 0, 0),
            new Case(MirroredPairFragment::new, false, SOURCE_FIRST, MIRROR_FIRST, 0, 0),
            // shapeNumber 5 (odd) and 8 (even) are both the third and fourth overlays.
            new Case(MirrorShapeRotateFragment::new, true, SOURCE, SOURCE, 2, R.drawable.mirror_3d_3),
            new Case(MirrorShapeRotateEvenFragment::new, true, SOURCE, SOURCE, 1, R.drawable.mirror_3d_4),
    };

    /** A source whose left half is red and right half blue, so a mirrored copy tells itself apart. */
    private static Bitmap source(int width, int height) {
        // For width 30, width / 2 is 15, so columns 0 to 14 are red and 15 to 29 blue; a
        // horizontal mirror therefore starts with blue.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    private Host host(Case c, int index) {
        // Set before the activity and fragment are built, because SOURCE views are later compared
        // by identity with this very bitmap.
        MirrorActivity.sourceBitmap = source(30, 60);
        // Index 14, MirrorShapeRotateFragment, gets the odd number; index 15 and every other case
        // get "8".
        MirrorActivity.shapeNumber = index == 14 ? "5" : "8";
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment synchronously, and idling the main looper then runs whatever
        // its views posted, so the assertions see the finished layout.
        host.getFragmentManager().beginTransaction().add(CONTAINER, c.fragment.get()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /**
     * Checks one view's bitmap against a kind from CASES; name goes into every failure message to
     * point at the fragment.
     */
    private static void assertShows(String name, Bitmap source, ImageView view, int kind) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = source.getWidth();
        if (kind == SOURCE) {
            // SOURCE requires the very same Bitmap object, not an equal copy.
            assertSame(name, source, shown);
        } else if (kind == TURNED) {
            // Robolectric's legacy graphics keep the turn made, not turned pixels.
            assertSame(name, source, shadowOf(shown).getCreatedFromBitmap());
            // The far corner (w, h), e.g. (30, 60), must map to (-30, -60), as a half turn about
            // the origin does.
            float[] corner = {w, source.getHeight()};
            shadowOf(shown).getCreatedFromMatrix().mapPoints(corner);
            assertArrayEquals(name, new float[] {-w, -source.getHeight()}, corner, 0.001f);
        } else {
            // The doubled kinds hold the source and its mirror side by side: 60 by 60 for the 30
            // by 60 source.
            assertEquals(name, 2 * w, shown.getWidth());
            assertEquals(name, source.getHeight(), shown.getHeight());
            // The source's red left edge starts the first copy or the second, never both.
            assertEquals(name, kind == SOURCE_FIRST, shown.getPixel(0, 0) == Color.RED);
            // Pixel w is where the second copy begins; a mirrored copy begins with the source's
            // blue right edge, so exactly one of these two reads is red.
            assertEquals(name, kind == MIRROR_FIRST, shown.getPixel(w, 0) == Color.RED);
        }
    }

    private static void assertLayout(Case c, Activity host, Bitmap source) {
        // The case is named by a fresh fragment's class, since the instance that was added is not
        // kept.
        String name = c.fragment.get().getClass().getSimpleName();
        ImageView first = host.findViewById(c.first), second = host.findViewById(c.second);
        assertShows(name, source, first, c.firstShows);
        assertShows(name, source, second, c.secondShows);
        // Delta 0 makes the flip exact: -180 on the chosen view and 0 on the other.
        assertEquals(name, c.rotated == 1 ? -180f : 0f, first.getRotationY(), 0f);
        assertEquals(name, c.rotated == 2 ? -180f : 0f, second.getRotationY(), 0f);
        if (c.overlay != 0) {
            ImageView shape = host.findViewById(R.id.img_shape);
            // Robolectric's shadow remembers the resource a drawable was made from, so the overlay
            // is checked by id rather than by pixels.
            assertEquals(name, c.overlay, shadowOf(shape.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void eachFragmentShowsTheSourceAsItsLayoutSays() {
        for (int i = 0; i < CASES.length; i++) {
            Host host = host(CASES[i], i);
            // sourceBitmap is read back after host() has set it, so the expected bitmap is the one
            // this case's fragment received.
            assertLayout(CASES[i], host, MirrorActivity.sourceBitmap);
        }
    }

    @Test
    public void anEditedPhotoRedrawsBothViews() {
        for (int i = 0; i < CASES.length; i++) {
            Host host = host(CASES[i], i);
            // 50 by 40 differs from the 30 by 60 source, so the doubled kinds must also report the
            // new size, 100 by 40.
            Bitmap edited = source(50, 40);
            ((BitmapListener) host.getFragmentManager().findFragmentById(CONTAINER)).onBitmapReady(edited);
            assertLayout(CASES[i], host, edited);
        }
    }

    /**
     * Sends a down at (from, from), one move per value of to at 20 ms steps, then an up at the
     * last value; x and y are always equal, and to must hold at least one value.
     */
    private static void drag(View view, float from, float... to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, from, 0));
        for (int i = 0; i < to.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i + 20, MotionEvent.ACTION_MOVE, to[i], to[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * to.length + 20, MotionEvent.ACTION_UP,
                to[to.length - 1], to[to.length - 1], 0));
    }

    /**
     * Compares all nine values of the two views' image matrices, within 0.001.
     */
    private static void assertSameMatrix(String name, ImageView expected, ImageView actual) {
        float[] a = new float[9], b = new float[9];
        expected.getImageMatrix().getValues(a);
        actual.getImageMatrix().getValues(b);
        assertArrayEquals(name, a, b, 0.001f);
    }

    @Test
    public void panningOneViewMovesItsPartnerAndTellsTheHostOncePerStep() {
        for (int i = 0; i < CASES.length; i++) {
            Host host = host(CASES[i], i);
            String name = CASES[i].fragment.get().getClass().getSimpleName();
            ImageView first = host.findViewById(CASES[i].first), second = host.findViewById(CASES[i].second);
            // Kept as text so the check below proves that the pan changed the first view's matrix,
            // not merely that the two views stayed alike.
            String before = first.getImageMatrix().toShortString();
            drag(first, 100, 120, 130);
            // The drag has two moves and the host is told twice; the next drag has one move and
            // brings the total to three.
            assertEquals(name, 2, host.touched);
            assertNotEquals(name, before, first.getImageMatrix().toShortString());
            // The partner must take on the dragged view's matrix, whichever view is dragged.
            assertSameMatrix(name, first, second);

            drag(second, 130, 110);
            assertEquals(name, 3, host.touched);
            assertSameMatrix(name, second, first);
        }
    }
}
