/*
 * Copies the app's sticker animation ids into constants that code outside the app's package can
 * use.
 */
package res;

import com.ixmezo.mirrorcollage.R;

/** Animations StickerView plays. */
public final class AnimRes {
    public static final int sticker_border_show = R.anim.sticker_border_show;
    public static final int sticker_fade = R.anim.sticker_fade;
    public static final int sticker_delete = R.anim.sticker_delete;

    private AnimRes() {
    }
}
