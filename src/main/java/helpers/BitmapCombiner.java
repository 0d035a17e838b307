/*
 * Static helpers shared by the editors: joining and rotating bitmaps, the ratio and colour lists,
 * the panel slide animations and a request for garbage collection.
 */
package helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixmezo.mirrorcollage.R;

public final class BitmapCombiner {
    private BitmapCombiner() {
    }

    /** Canvas ratios "w:h", in the order the ratio lists show them. */
    public static final String[] ratioLabels = {"1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "3:4", "4:5", "5:7"};

    /**
     * One new bitmap with left and right side by side, as wide as both and as tall as the taller.
     */
    public static Bitmap combine(Bitmap left, Bitmap right) {
        // Example: 300 x 200 and 200 x 400 give 500 x 400. The new bitmap starts transparent, so
        // the area under the shorter image stays clear.
        Bitmap result = Bitmap.createBitmap(left.getWidth() + right.getWidth(),
                Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(left, 0, 0, null);
        canvas.drawBitmap(right, left.getWidth(), 0, null);
        return result;
    }

    /**
     * A new bitmap of source turned clockwise by degrees.
     */
    public static Bitmap rotate(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap sizes the result to the bounds of the turned image, so 90° on 300 x 200
        // gives 200 x 300; true turns on filtering.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** Frees the memory of the bitmaps the screens have let go: asks the VM to collect now. */
    public static void clear() {
        // System.gc only asks. The VM may collect later or not at all, and nothing is freed while
        // a bitmap is still referenced.
        System.gc();
    }

    /** The editors' panels slide up into view with this animation. */
    public static Animation slideUpAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.slide_up);
    }

    /** The editors' panels slide down out of view with this animation. */
    public static Animation slideDownAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.slide_down);
    }

    /**
     * The editors' colour palette, as strings for Color.parseColor. White comes first (the default
     * text and sticker colour); entry 5 is the default shadow colour.
     */
    public static final String[] colorPalette = {"#ffffff", "#000000", "#f44336", "#ff9800",
            "#ffeb3b", "#7641b6", "#4149b6", "#2196f3", "#00bcd4", "#4caf50", "#8bc34a", "#e91e63",
            "#795548", "#9e9e9e"};
}
