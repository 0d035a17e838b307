/*
 * Reads the pixels into an int array and blurs them with a sliding-window average, run first along
 * rows and then along columns, three times over. The result is written into a new ARGB_8888
 * bitmap.
 */
package com.ixmezo.mirrorcollage.utility;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a box blur, which come close to a Gaussian blur.
 */
public final class BlurHelper {
    private static final int MAX_RADIUS = 25;

    private BlurHelper() {
    }

    /**
     * A blurred copy of src. The radius is capped at 25 px; a radius below 1 returns src itself,
     * and a null src gives null.
     */
    public static Bitmap blur(Context context, Bitmap src, int radius) {
        if (src == null || radius < 1) {
            return src;
        }
        radius = Math.min(radius, MAX_RADIUS);
        int w = src.getWidth();
        int h = src.getHeight();
        // Two w × h int buffers: a 1000 × 1000 image takes about 8 MB here on top of the bitmaps.
        int[] pixels = new int[w * h];
        int[] work = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // Rows go from pixels into work. The second call swaps len and lines and uses steps w
            // and 1 to walk columns, writing back into pixels for the next pass.
            boxBlur(pixels, work, w, h, radius, 1, w);
            boxBlur(work, pixels, h, w, radius, w, 1);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction: lines of
     * length len, step apart inside a line, lineStep apart from line to line.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Edge pixels repeat beyond the ends: with radius 2, the first window is p0, p0,
                // p0, p1, p2.
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Integer division truncates each channel, and because the running sums always
                // hold exactly window values, no channel exceeds 255.
                out[base + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // Slides the window one step by adding the pixel that enters at i + radius + 1 and
                // dropping the one that leaves at i − radius.
                int add = in[base + clamp(i + radius + 1, len) * step];
                int drop = in[base + clamp(i - radius, len) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
