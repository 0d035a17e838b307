/*
 * Glide model loader that serves MediaStore image URIs from the system thumbnail store, but only
 * when the requested size counts as a thumbnail size.
 */
package loader.stream;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;

import java.io.InputStream;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.signature.ObjectKey;

public class LocalUriStreamLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    public LocalUriStreamLoader(Context context) {
        // Keeps the application context so that a long-lived loader does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        // For larger sizes this returns null, which tells Glide this loader cannot serve the
        // request, so another registered Uri loader handles it. The Uri itself, wrapped in an
        // ObjectKey, serves as the cache key.
        if (MediaStoreUtil.isThumbnailSize(width, height)) {
            return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(this.context, uri));
        }
        return null;
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // Claims only MediaStore image URIs; video and other URIs go to other loaders.
        return MediaStoreUtil.isMediaStoreImageUri(uri);
    }

    public static class ContentUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public ContentUriLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        @NonNull
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new LocalUriStreamLoader(this.context);
        }

        @Override
        public void teardown() {
        }
    }
}
