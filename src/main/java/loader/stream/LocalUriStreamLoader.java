package loader.stream;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import i.g_2;

import java.io.InputStream;

import o.n_2;
import o.o_2;
import o.r_2;

public class LocalUriStreamLoader implements n_2<Uri, InputStream> {
    private final Context context;

    public LocalUriStreamLoader(Context context) {
        // Keeps the application context so the loader never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public n_2.a_2<InputStream> b(@NonNull Uri uri, int width, int height, @NonNull g_2 options) {
        // Returns null unless the width/height check passes. No data is opened in that case.
        if (j.b_2.d(width, height)) {
            return new n_2.a_2<>(new b0.d_2(uri), j.c_2.f(this.context, uri));
        }
        return null;
    }

    @Override
    public boolean a(@NonNull Uri uri) {
        return j.b_2.a(uri);
    }

    public static class ContentUriLoaderFactory implements o_2<Uri, InputStream> {
        private final Context context;

        public ContentUriLoaderFactory(Context context) {
            // Stored as given; the loader converts it to the application context.
            this.context = context;
        }

        @Override
        @NonNull
        public n_2<Uri, InputStream> a(r_2 multiFactory) {
            return new LocalUriStreamLoader(this.context);
        }
    }
}
