package imaging;

import android.graphics.Bitmap;

public final class BitmapLoader {
    private BitmapLoader() {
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
