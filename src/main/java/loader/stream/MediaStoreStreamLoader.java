package loader.stream;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.a0_2;

import i.g_2;

import java.io.InputStream;

import o.n_2;
import o.o_2;
import o.r_2;

public class MediaStoreStreamLoader implements n_2<Uri, InputStream> {
    private final Context context;

    public MediaStoreStreamLoader(Context context) {
        // Keeps the application context so the loader never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * True only when the option is present and equals -1. A missing option counts as false.
     */
    private boolean isOriginalRequested(g_2 options) {
        Long requestedSize = options.c(a0_2.d);
        return requestedSize != null && requestedSize.longValue() == -1;
    }

    @Override
    @Nullable
    public n_2.a_2<InputStream> b(@NonNull Uri uri, int width, int height, @NonNull g_2 options) {
        // Both the size check and the -1 option are required. Otherwise this returns null and
        // opens nothing.
        if (j.b_2.d(width, height) && isOriginalRequested(options)) {
            return new n_2.a_2<>(new b0.d_2(uri), j.c_2.g(this.context, uri));
        }
        return null;
    }

    @Override
    public boolean a(@NonNull Uri uri) {
        return j.b_2.c(uri);
    }

    public static class MediaStoreUriLoaderFactory implements o_2<Uri, InputStream> {
        private final Context context;

        public MediaStoreUriLoaderFactory(Context context) {
            // Stored as given; the loader converts it to the application context.
            this.context = context;
        }

        @Override
        @NonNull
        public n_2<Uri, InputStream> a(r_2 multiFactory) {
            return new MediaStoreStreamLoader(this.context);
        }
    }
}
