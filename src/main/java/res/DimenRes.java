/*
 * Re-exports four dimension resource ids as constants; callers turn each one into pixels through
 * Resources, for example with getDimensionPixelSize.
 */
package res;

import com.ixmezo.mirrorcollage.R;

/** Sizes of a StickerView's frame, handles and default image. */
public final class DimenRes {
    public static final int sticker_handle_inset = R.dimen.sticker_handle_inset;
    public static final int sticker_handle_margin = R.dimen.sticker_handle_margin;
    public static final int sticker_handle_size = R.dimen.sticker_handle_size;
    public static final int sticker_default_size = R.dimen.sticker_default_size;

    private DimenRes() {
    }
}
