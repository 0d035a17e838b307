/*
 * Re-exports the app's sticker drawable ids as int constants. These are resource ids, not images:
 * a caller loads each one through Resources or ContextCompat.getDrawable.
 */
package res;

import com.ixmezo.mirrorcollage.R;

/** Images of a StickerView's frame and handles, and its loading placeholder. */
public final class DrawableRes {
    public static final int sticker_scale = R.drawable.sticker_scale;
    public static final int sticker_border = R.drawable.sticker_border;
    public static final int sticker_flip = R.drawable.sticker_flip;
    public static final int sticker_rotate = R.drawable.sticker_rotate;
    public static final int sticker_delete = R.drawable.sticker_delete;
    public static final int sticker_background = R.drawable.sticker_background;
    public static final int sticker_placeholder = R.drawable.sticker_placeholder;

    private DrawableRes() {
    }
}
