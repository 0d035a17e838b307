package helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixmezo.mirrorcollage.R;

public final class BitmapCombiner {
    private BitmapCombiner() {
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

    /** A new bitmap: src turned by degrees around its centre. */
    public static Bitmap rotateBitmap(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
