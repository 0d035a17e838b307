/*
 * A dp-to-pixel helper for sizes set in code.
 */
package app.sticker;

import android.content.Context;

public final class DensityUtil {
    private DensityUtil() {
    }

    /** Converts dp to pixels for the screen's density, rounded. */
    public static int dpToPx(Context context, int dp) {
        // For example, 10 dp at density 2.625 is 26.25, which rounds to 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
