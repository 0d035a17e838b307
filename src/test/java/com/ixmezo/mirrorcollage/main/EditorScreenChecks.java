/*
 * Helpers shared by the editor screen tests; each returns a boolean for the caller to assert. Both
 * drive the paused main looper by hand: the save check shrinks the canvas, taps save and polls
 * until the progress dialog closes, and the watermark check lets fades settle and then samples the
 * alphas.
 */
package com.ixmezo.mirrorcollage.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.ixmezo.mirrorcollage.R;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Checks the three editor screens share: a save that cannot capture, and the watermark's loop. */
final class EditorScreenChecks {
    private EditorScreenChecks() {
    }

    /** Shrinks the screen's canvas to nothing, taps save and waits; true once the save's dialog has closed. */
    static boolean saveFailsOnAnEmptyCanvas(Activity screen, View canvas, int saveButton) throws InterruptedException {
        // A 0 by 0 canvas leaves nothing to capture; the layout pass run by idle applies the new
        // size before save is tapped.
        canvas.getLayoutParams().width = 0;
        canvas.getLayoutParams().height = 0;
        canvas.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(saveButton).performClick();
        // The save's progress dialog is taken to be the latest dialog Robolectric has seen.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 250 times at 20 ms, about five seconds, idling the looper on each pass so
        // that work posted back from the save can close the dialog.
        for (int i = 0; i < 250 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return !progress.isShowing();
    }

    /** Lets running fades end, then watches the watermark for two seconds; true if it still fades. */
    static boolean watermarkStillAnimates(Activity screen) {
        View image = screen.findViewById(R.id.watermark_image);
        View text = screen.findViewById(R.id.watermark_text);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Three seconds let the fades already running end; the alphas read next are the baseline.
        looper.idleFor(Duration.ofSeconds(3));
        float imageAlpha = image.getAlpha();
        float textAlpha = text.getAlpha();
        boolean changed = false;
        // Twenty 100 ms steps cover two seconds, and any change in either view's alpha counts as
        // animating.
        for (int i = 0; i < 20; i++) {
            looper.idleFor(Duration.ofMillis(100));
            changed |= image.getAlpha() != imageAlpha || text.getAlpha() != textAlpha;
        }
        return changed;
    }
}
