package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    private BitmapLoader() {
    }

    /**
     * Decodes the image at uri, subsampled by a power of two while both sides stay at least
     * reqWidth by reqHeight. options, when given, is used for the decode. Throws when the image
     * cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int reqWidth, int reqHeight,
                                    BitmapFactory.Options options) throws IOException {
        BitmapFactory.Options opts = options != null ? options : new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        opts.inSampleSize = 1;
        while (opts.outWidth / (opts.inSampleSize * 2) >= reqWidth
                && opts.outHeight / (opts.inSampleSize * 2) >= reqHeight) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    /**
     * Scales src up or down to the largest size that fits maxWidth x maxHeight, keeping its aspect
     * ratio. The last argument is unused.
     */
    public static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight, Object unused) {
        float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
