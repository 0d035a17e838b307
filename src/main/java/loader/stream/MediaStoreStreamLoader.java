/*
 * Glide model loader that serves MediaStore video URIs from the system video thumbnail store. It
 * does so only for requests that are thumbnail-sized and ask for the default frame.
 */
package loader.stream;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import com.bumptech.glide.load.Options;

import java.io.InputStream;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.signature.ObjectKey;

public class MediaStoreStreamLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    public MediaStoreStreamLoader(Context context) {
        // Keeps the application context so that the loader does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    private boolean isDefaultFrameRequested(Options options) {
        // When a request does not set TARGET_FRAME, requestedFrame is null and the check returns
        // false. An explicit frame other than DEFAULT_FRAME also fails, so requests for a specific
        // frame get null from buildLoadData.
        Long requestedFrame = options.get(VideoDecoder.TARGET_FRAME);
        return requestedFrame != null && requestedFrame.longValue() == VideoDecoder.DEFAULT_FRAME;
    }

    @Override
    @Nullable
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        // Both conditions must hold. Otherwise the method returns null and Glide falls back to
        // another Uri loader.
        if (MediaStoreUtil.isThumbnailSize(width, height) && isDefaultFrameRequested(options)) {
            return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(this.context, uri));
        }
        return null;
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // Claims only MediaStore video URIs.
        return MediaStoreUtil.isMediaStoreVideoUri(uri);
    }

    public static class MediaStoreUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public MediaStoreUriLoaderFactory(Context context) {
            this.context = context;
        }

        @Override
        @NonNull
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new MediaStoreStreamLoader(this.context);
        }

        @Override
        public void teardown() {
        }
    }
}
