/*
 * Maps a position on the hue bar to an opaque colour, keeping hue 1 as no tint.
 */
package app.sticker;

import android.graphics.Color;

/** Colours for the sticker hue bar. */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Full-saturation colour of the given hue in degrees. Hue 1, where the bar starts for every
     * new sticker, gives transparent, which leaves the sticker untinted.
     */
    public static int hueToColor(int hue) {
        if (hue == 1) {
            return Color.TRANSPARENT;
        }
        // Saturation and value at 1 give the pure hue; for example, 120 gives opaque green
        // 0xFF00FF00.
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }
}
