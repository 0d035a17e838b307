package adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmezo.mirrorcollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdaptersTest {
    private Activity activity;
    /**
     * Positions reported by hosts, in order. JUnit makes a new instance for each test, so every
     * test starts with an empty list.
     */
    private final List<Integer> taps = new ArrayList<>();

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so content views set later
        // are laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Replaces the activity's content with a new list on every call, so one test can show several
     * adapters one after another.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs pending main-looper work so the list lays out and binds its visible items before
        // any lookup.
        idle();
        return list;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(RecyclerView list, int pos, int id) {
        // Works only for positions that are currently bound. A position with no view holder makes
        // this throw.
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /** A host's listener: records the tap and marks the item, as the editors do. */
    private IntConsumer host(IntConsumer select) {
        return pos -> {
            taps.add(pos);
            select.accept(pos);
        };
    }

    /** Taps item pos, then checks the tap reached the host and the mark sits on pos alone. */
    private void tapMarks(RecyclerView list, int tapId, int pos, int... unmarked) {
        // tapId depends on the adapter: the ratio strip listens on R.id.lay, the others on
        // imageView1.
        item(list, pos, tapId).performClick();
        idle();
        // Only the newest tap is checked, so earlier taps in the same test do not affect it.
        assertEquals(Integer.valueOf(pos), taps.get(taps.size() - 1));
        assertEquals(View.VISIBLE, item(list, pos, R.id.imageChecked).getVisibility());
        for (int other : unmarked) {
            assertEquals(View.GONE, item(list, other, R.id.imageChecked).getVisibility());
        }
    }

    @Test
    public void pickerStripsReportTapsAndMoveTheMark() {
        MaskAdapter masks = new MaskAdapter(activity);
        IntConsumer maskHost = host(masks::setSelectedIndex);
        masks.setOnItemClickListener(maskHost::accept);
        RecyclerView list = show(masks);
        assertEquals(14, masks.getItemCount());
        // Before any tap, position 0 already carries the mark.
        assertEquals(View.VISIBLE, item(list, 0, R.id.imageChecked).getVisibility());
        tapMarks(list, R.id.imageView1, 2, 0, 1);

        MirrorAdapter mirrors = new MirrorAdapter(activity);
        IntConsumer mirrorHost = host(mirrors::setSelectedIndex);
        mirrors.setOnItemClickListener(mirrorHost::accept);
        list = show(mirrors);
        assertEquals(20, mirrors.getItemCount());
        tapMarks(list, R.id.imageView1, 0, 1);

        // With type "2" the layout strip has 13 items.
        LayoutAdapter layouts = new LayoutAdapter(activity, "2");
        IntConsumer layoutHost = host(layouts::setSelectedIndex);
        layouts.setOnItemClickListener(layoutHost::accept);
        list = show(layouts);
        assertEquals(13, layouts.getItemCount());
        tapMarks(list, R.id.imageView1, 3, 0, 1);

        RatioAdapter ratios = new RatioAdapter(activity);
        IntConsumer ratioHost = host(ratios::setSelectedIndex);
        ratios.setOnItemClickListener(ratioHost::accept);
        list = show(ratios);
        assertEquals(9, ratios.getItemCount());
        // Position 1 of the ratio strip is labelled 2:1.
        assertEquals("2:1", ((TextView) item(list, 1, R.id.txt_rato)).getText().toString());
        tapMarks(list, R.id.lay, 1, 0);
    }

    @Test
    public void firstTileIsNeverMarked() throws Exception {
        BorderAdapter borders = new BorderAdapter(activity);
        IntConsumer borderHost = host(borders::setSelectedIndex);
        borders.setOnItemClickListener(borderHost::accept);
        RecyclerView list = show(borders);
        assertEquals(19, borders.getItemCount());
        tapMarks(list, R.id.imageView1, 2, 0);
        // Position 0 is still reported to the host but never marked. Tapping it also clears the
        // mark from position 2, so no item is marked afterwards.
        item(list, 0, R.id.imageView1).performClick();
        idle();
        assertEquals(Integer.valueOf(0), taps.get(taps.size() - 1));
        assertEquals(View.GONE, item(list, 0, R.id.imageChecked).getVisibility());
        assertEquals(View.GONE, item(list, 2, R.id.imageChecked).getVisibility());

        // Position 0 is the gallery tile; with type "2" position 1 shows the user's photo.
        File photo = new File(activity.getCacheDir(), "photo.png");
        // Writes a real 400x300 PNG into the cache dir so the adapter has a file to decode for its
        // photo tile.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoBackgroundAdapter photos = new PhotoBackgroundAdapter(activity, "2", Uri.fromFile(photo));
        IntConsumer photoHost = host(photos::setSelectedIndex);
        photos.setOnItemClickListener(photoHost::accept);
        list = show(photos);
        assertEquals(18, photos.getItemCount());
        // Type "3" with no photo has one item fewer than type "2" with a photo: 17 against 18.
        assertEquals(17, new PhotoBackgroundAdapter(activity, "3", null).getItemCount());
        // The photo tile at position 1 is marked from the start, before any tap.
        assertEquals(View.VISIBLE, item(list, 1, R.id.imageChecked).getVisibility());
        assertTrue(((ImageView) item(list, 1, R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
        // The gallery tile behaves like the border strip's first tile: the tap is reported, but
        // the tile is not marked.
        item(list, 0, R.id.imageView1).performClick();
        idle();
        assertEquals(Integer.valueOf(0), taps.get(taps.size() - 1));
        assertEquals(View.GONE, item(list, 0, R.id.imageChecked).getVisibility());
        // Tapping 3 moves the mark there and clears it from both the gallery tile and the photo
        // tile.
        tapMarks(list, R.id.imageView1, 3, 0, 1);
    }

    @Test
    public void emojiTapReachesTheHost() {
        EmojiAdapter emoji = new EmojiAdapter(activity, "1");
        // This listener only records; nothing is selected.
        emoji.setOnItemClickListener(taps::add);
        RecyclerView list = show(emoji);
        assertEquals(44, emoji.getItemCount());
        item(list, 2, R.id.image).performClick();
        // No idle call comes first, so the listener must run synchronously inside performClick.
        assertEquals(List.of(2), taps);
    }

    @Test
    public void fontGridHighlightsTheChosenFont() {
        String[] fonts = activity.getResources().getStringArray(R.array.fonts_array);
        assertEquals("defaultfont.ttf", fonts[0]);
        FontGridAdapter adapter = new FontGridAdapter(activity, fonts);
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        // Stands in for a host: it checks that getItem matches the array, then selects that
        // position.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            taps.add(position);
            assertEquals(fonts[position], adapter.getItem(position));
            adapter.setSelectedPosition(position);
        });
        activity.setContentView(grid);
        idle();

        // performItemClick calls the OnItemClickListener directly with position 1.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        idle();
        assertEquals(List.of(1), taps);
        TextView chosen = grid.getChildAt(1).findViewById(R.id.grid_text);
        TextView other = grid.getChildAt(0).findViewById(R.id.grid_text);
        // The chosen cell gets a typeface, the accent text colour and a layItem background. The
        // other cells keep color_light text and no background.
        assertNotNull(chosen.getTypeface());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), chosen.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.color_light), other.getCurrentTextColor());
        assertNotNull(grid.getChildAt(1).findViewById(R.id.layItem).getBackground());
        assertNull(grid.getChildAt(0).findViewById(R.id.layItem).getBackground());
    }

    @Test
    public void textBackgroundTapReachesTheHostAndMovesTheOverlay() {
        String[] names = {"btxt0", "btxt1", "btxt2", "btxt3"};
        ImageNameAdapter adapter = new ImageNameAdapter(activity, names);
        RecyclerView list = show(adapter);
        List<View> views = new ArrayList<>();
        // The touch listener sees raw touches on the list and reports the view and the position
        // under them.
        list.addOnItemTouchListener(new RecyclerTouchListener(activity, (view, position) -> {
            views.add(view);
            taps.add(position);
        }));

        View target = list.findViewHolderForAdapterPosition(2).itemView;
        // Centre of item 2 in the list's coordinates, which is the frame dispatchTouchEvent on the
        // list expects.
        float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up comes 50 ms after down at the same point, well inside the long-press delay, so the
        // gesture is a single tap.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        idle();

        assertEquals(List.of(2), taps);
        // The listener receives the item's root view, the same object as the view holder's
        // itemView.
        assertEquals(List.of(target), views);
        // The item's own click still ran and moved the overlay.
        assertEquals(View.VISIBLE, item(list, 2, R.id.view_image).getVisibility());
        assertEquals(View.INVISIBLE, item(list, 0, R.id.view_image).getVisibility());

        // selectByName moves the overlay by name without any tap, here from position 2 to position
        // 1.
        adapter.selectByName("btxt1");
        idle();
        assertEquals(View.VISIBLE, item(list, 1, R.id.view_image).getVisibility());
        assertEquals(View.INVISIBLE, item(list, 2, R.id.view_image).getVisibility());
    }
}
