package loader.stream;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.net.URL;

import o.g_2;
import o.n_2;
import o.o_2;
import o.r_2;

/**
 * Wraps each URL in a g_2 and delegates the whole load to the g_2-to-InputStream loader obtained
 * from the factory.
 */
public class UrlStreamLoader implements n_2<URL, InputStream> {
    private final n_2<g_2, InputStream> urlLoader;

    public UrlStreamLoader(n_2<g_2, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public n_2.a_2<InputStream> b(@NonNull URL url, int width, int height, @NonNull i.g_2 options) {
        return this.urlLoader.b(new g_2(url), width, height, options);
    }

    @Override
    public boolean a(@NonNull URL url) {
        // Accepts every URL; whether data loads is decided by the delegate.
        return true;
    }

    public static class UrlStreamLoaderFactory implements o_2<URL, InputStream> {
        @Override
        @NonNull
        public n_2<URL, InputStream> a(r_2 multiFactory) {
            return new UrlStreamLoader(multiFactory.d(g_2.class, InputStream.class));
        }
    }
}
