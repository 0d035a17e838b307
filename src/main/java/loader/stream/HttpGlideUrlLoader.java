package loader.stream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.data.j_2;

import i.f_2;

import java.io.InputStream;

import o.g_2;
import o.m_2;
import o.n_2;
import o.o_2;
import o.r_2;

public class HttpGlideUrlLoader implements n_2<g_2, InputStream> {
    /**
     * Timeout option keyed by its full name with a default of 2500. The value read from the
     * options is handed to the fetcher.
     */
    public static final f_2<Integer> TIMEOUT = f_2.f("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    @Nullable
    private final m_2<g_2, g_2> modelCache;

    public HttpGlideUrlLoader(@Nullable m_2<g_2, g_2> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public n_2.a_2<InputStream> b(@NonNull g_2 glideUrl, int width, int height, @NonNull i.g_2 options) {
        m_2<g_2, g_2> cache = this.modelCache;
        // Reuse an equal cached model if present, otherwise cache this one.
        if (cache != null) {
            // Both lookup and store pass 0 for width and height, so cache entries depend on the
            // model alone, not on the requested size.
            g_2 cached = cache.a(glideUrl, 0, 0);
            if (cached == null) {
                this.modelCache.b(glideUrl, 0, 0, glideUrl);
            } else {
                glideUrl = cached;
            }
        }
        int timeout = options.c(TIMEOUT).intValue();
        return new n_2.a_2<>(glideUrl, new j_2(glideUrl, timeout));
    }

    @Override
    public boolean a(@NonNull g_2 model) {
        // Accepts every model.
        return true;
    }

    public static class HttpGlideUrlLoaderFactory implements o_2<g_2, InputStream> {
        /**
         * One cache per factory, shared by every loader the factory creates.
         */
        private final m_2<g_2, g_2> modelCache = new m_2<>(500L);

        @Override
        @NonNull
        public n_2<g_2, InputStream> a(r_2 multiFactory) {
            return new HttpGlideUrlLoader(this.modelCache);
        }
    }
}
