/*
 * Glide model loader that turns a GlideUrl into an HTTP stream fetcher and reads the timeout from
 * the request options. The factory owns one model cache and shares it with every loader it builds,
 * so equal URLs resolve to the same GlideUrl instance across loads.
 */
package loader.stream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import com.bumptech.glide.load.Option;

import java.io.InputStream;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;

public class HttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * Defaults to 2500 milliseconds when a request does not set this option; the key string
     * identifies the option within Glide's Options.
     */
    public static final Option<Integer> TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    @Nullable
    private final ModelCache<GlideUrl, GlideUrl> modelCache;

    public HttpGlideUrlLoader(@Nullable ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull GlideUrl glideUrl, int width, int height, @NonNull Options options) {
        // Reuse an equal cached model if present, otherwise cache this one.
        if (this.modelCache != null) {
            // Width and height are fixed at 0 so the cache keys on the URL alone and not on the
            // requested size.
            GlideUrl cached = this.modelCache.get(glideUrl, 0, 0);
            if (cached == null) {
                this.modelCache.put(glideUrl, 0, 0, glideUrl);
            } else {
                glideUrl = cached;
            }
        }
        int timeout = options.get(TIMEOUT).intValue();
        return new ModelLoader.LoadData<>(glideUrl, new HttpUrlFetcher(glideUrl, timeout));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Accepts every GlideUrl, so this loader never declines a model.
        return true;
    }

    public static class HttpGlideUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Bounded to 500 entries. It is created once per factory and shared by the loaders that
         * build returns.
         */
        private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>(500L);

        @Override
        @NonNull
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new HttpGlideUrlLoader(this.modelCache);
        }

        @Override
        public void teardown() {
        }
    }
}
