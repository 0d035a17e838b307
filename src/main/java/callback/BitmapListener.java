/*
 * One callback carrying a replacement source bitmap to a mirror layout.
 */
package callback;

import android.graphics.Bitmap;

/**
 * A mirror layout that redraws its views from a new (edited) source bitmap.
 */
public interface BitmapListener {
    void onBitmapReady(Bitmap bitmap);
}
