/*
 * Adapts java.net.URL models to Glide's URL pipeline. The factory asks the MultiModelLoaderFactory
 * for the registered GlideUrl loader, so fetching, caching and timeouts come from whichever
 * GlideUrl loader is registered, such as HttpGlideUrlLoader.
 */
package loader.stream;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;

/**
 * Wraps each URL in a GlideUrl and delegates the whole load to the GlideUrl-to-InputStream loader obtained
 * from the factory.
 */
public class UrlStreamLoader implements ModelLoader<URL, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> urlLoader;

    public UrlStreamLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull URL url, int width, int height, @NonNull Options options) {
        // Makes a new GlideUrl on each call and passes the size and options through unchanged.
        return this.urlLoader.buildLoadData(new GlideUrl(url), width, height, options);
    }

    @Override
    public boolean handles(@NonNull URL url) {
        // Claims every URL; whether a load is possible is decided by the delegate's buildLoadData.
        return true;
    }

    public static class UrlStreamLoaderFactory implements ModelLoaderFactory<URL, InputStream> {
        @Override
        @NonNull
        public ModelLoader<URL, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The delegate is resolved when the factory builds this loader, so the GlideUrl
            // registration must already be in place by then.
            return new UrlStreamLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
