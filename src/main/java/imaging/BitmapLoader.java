package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    private BitmapLoader() {
    }

    /**
     * Decodes the image at uri, turned upright as its EXIF orientation says, and scaled so that
     * its longer side is maxSize. options, when given, is used for the decode. Throws when the
     * image cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxSize, BitmapFactory.Options options)
            throws IOException {
        BitmapFactory.Options opts = options != null ? options : new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        opts.inSampleSize = 1;
        while (maxSize > 0 && Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSize) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap decoded;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, opts);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode " + uri);
        }
        ExifInterface exif;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            exif = new ExifInterface(in);
        }
        float scale = (float) maxSize / Math.max(decoded.getWidth(), decoded.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(exif.isFlipped() ? -scale : scale, scale);
        matrix.postRotate(exif.getRotationDegrees());
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    /**
     * src scaled up or down to the largest size that fits maxWidth x maxHeight, keeping its aspect
     * ratio; null for a null src. The last argument is unused.
     */
    public static Bitmap fitBitmap(Bitmap src, int maxWidth, int maxHeight, Object unused) {
        if (src == null) {
            return null;
        }
        float[] size = computeFitSize(src.getWidth(), src.getHeight(), maxWidth, maxHeight, null);
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(size[0])),
                Math.max(1, Math.round(size[1])), true);
    }

    /**
     * {width, height} of the largest box with the ratio ratioWidth:ratioHeight that fits inside
     * maxWidth x maxHeight. The last argument is unused.
     */
    public static float[] computeFitSize(int ratioWidth, int ratioHeight, int maxWidth, int maxHeight, Object unused) {
        float scale = Math.min((float) maxWidth / ratioWidth, (float) maxHeight / ratioHeight);
        return new float[]{ratioWidth * scale, ratioHeight * scale};
    }
}
