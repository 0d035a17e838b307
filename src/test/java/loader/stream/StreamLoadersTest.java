/*
 * Checks two Glide model loaders built from their factories with a null multi-loader factory.
 * HttpGlideUrlLoader maps an equal URL back to the first GlideUrl it saw. It builds its fetcher
 * with a 2500 ms timeout unless Options set TIMEOUT. LocalUriStreamLoader builds load data for a
 * 512 by 384 request but returns null for 2000 by 1500.
 */
package loader.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;


import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamLoadersTest {
    @Test
    public void glideUrlLoaderReusesCachedModelAndReadsTimeout() throws Exception {
        ModelLoader<GlideUrl, InputStream> loader = new HttpGlideUrlLoader.HttpGlideUrlLoaderFactory().build(null);
        GlideUrl first = new GlideUrl("http://images.example/a.png");
        loader.buildLoadData(first, 100, 100, new Options());
        ModelLoader.LoadData<InputStream> data =
                loader.buildLoadData(new GlideUrl("http://images.example/a.png"), 300, 200, new Options());
        // The second, equal GlideUrl comes back as the first instance, even though the requested
        // size differs.
        assertSame(first, data.sourceKey);
        assertEquals(2500, timeoutOf(data));

        Options options = new Options().set(HttpGlideUrlLoader.TIMEOUT, 700);
        // The option overrides the default for this one load only.
        assertEquals(700, timeoutOf(loader.buildLoadData(first, 1, 1, options)));
    }

    @Test
    public void localUriLoaderBuildsDataOnlyForThumbnailSizes() {
        ModelLoader<Uri, InputStream> loader = new LocalUriStreamLoader.ContentUriLoaderFactory(
                RuntimeEnvironment.getApplication()).build(null);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        assertNotNull(loader.buildLoadData(uri, 512, 384, new Options()));
        assertNull(loader.buildLoadData(uri, 2000, 1500, new Options()));
    }

    private static int timeoutOf(ModelLoader.LoadData<InputStream> data) throws Exception {
        // The timeout is read by reflection from HttpUrlFetcher's private field, so the test
        // depends on that field keeping the name timeout.
        Field field = HttpUrlFetcher.class.getDeclaredField("timeout");
        field.setAccessible(true);
        return field.getInt(data.fetcher);
    }
}
