/*
 * Decodes images from Uris with subsampling, EXIF orientation and scaling, and computes fit sizes
 * for ratio boxes. The EXIF-aware loader builds on the subsampling one, and scaleBitmap builds on
 * computeFitSize.
 */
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
     * Decodes the image at uri, subsampled by a power of two while both sides stay at least
     * reqWidth by reqHeight. options, when given, is used for the decode. Throws when the image
     * cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int reqWidth, int reqHeight,
                                    BitmapFactory.Options options) throws IOException {
        BitmapFactory.Options opts = options != null ? options : new BitmapFactory.Options();
        // The first pass reads only the size into opts. The stream is opened again for the real
        // decode because the first one has been consumed. A passed options object is changed in
        // place.
        opts.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        opts.inSampleSize = 1;
        // Example: a 4000 x 3000 image with 1000 x 1000 requested. Sample 2 gives 2000 x 1500,
        // which passes; 4 would give 750 rows, so inSampleSize stays 2.
        while (opts.outWidth / (opts.inSampleSize * 2) >= reqWidth
                && opts.outHeight / (opts.inSampleSize * 2) >= reqHeight) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }
        // decodeStream returns null for data it cannot decode, which is turned into an IOException
        // here.
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    /**
     * Decodes the image at uri, turned upright as its EXIF orientation says, and scaled so that
     * its longer side is maxSize. options, when given, is used for the decode. Throws when the
     * image cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxSize, BitmapFactory.Options options)
            throws IOException {
        Bitmap decoded = loadBitmap(context, uri, maxSize, maxSize, options);
        ExifInterface exif;
        // A third stream is opened, because EXIF is read from the start of the file.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            exif = new ExifInterface(in);
        }
        // Scales up as well as down. Example: decoded 2000 x 1500 with maxSize 1000 gives 0.5, so
        // 1000 x 750; a 90° EXIF rotation then makes it 750 x 1000.
        float scale = (float) maxSize / Math.max(decoded.getWidth(), decoded.getHeight());
        Matrix matrix = new Matrix();
        // A negative x scale mirrors the image for flipped orientations; the rotation is applied
        // after the scale.
        matrix.postScale(exif.isFlipped() ? -scale : scale, scale);
        matrix.postRotate(exif.getRotationDegrees());
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    /**
     * Scales src up or down to the largest size that fits maxWidth x maxHeight, keeping its aspect
     * ratio. The last argument is unused.
     */
    public static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight, Object unused) {
        float[] size = computeFitSize(src.getWidth(), src.getHeight(), maxWidth, maxHeight, null);
        // Rounding can reach 0 for a very thin source, so each side is kept at least 1 for
        // createScaledBitmap.
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(size[0])),
                Math.max(1, Math.round(size[1])), true);
    }

    /**
     * {width, height} of the largest box with the ratio ratioWidth:ratioHeight that fits inside
     * maxWidth x maxHeight. The last argument is unused.
     */
    public static float[] computeFitSize(int ratioWidth, int ratioHeight, int maxWidth, int maxHeight, Object unused) {
        // Example: a 4:5 ratio in 1080 x 1920 gives min(270, 384) = 270, so 1080 x 1350.
        float scale = Math.min((float) maxWidth / ratioWidth, (float) maxHeight / ratioHeight);
        return new float[]{ratioWidth * scale, ratioHeight * scale};
    }
}
