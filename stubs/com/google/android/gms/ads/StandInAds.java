// Stand-in for Google's Mobile Ads SDK (com.google.android.gms.ads); this class has no SDK
// counterpart: it is the stand-in's own answer to loads and its full-screen ad. Every load answers
// "no fill" unless a test's own call to fillNextLoad made the next load of that ad unit succeed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class StandInAds {
    private static final Set<String> filled = new HashSet<>();

    private StandInAds() {
    }

    /** The next load of this ad unit gets an ad (tests only). */
    public static synchronized void fillNextLoad(String adUnitId) {
        filled.add(adUnitId);
    }

    /** Answers a load on the main thread later, as the SDK does. */
    public static void answer(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        boolean fill;
        synchronized (StandInAds.class) {
            fill = filled.remove(adUnitId);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                onLoaded.run();
            } else {
                onFailed.accept(new LoadAdError("No fill."));
            }
        });
    }

    /** Covers the activity's window with a plain ad; its Close button removes it and runs onClose. */
    public static void showFullScreen(Activity activity, Runnable onClose) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.DKGRAY);
        overlay.setClickable(true);
        TextView label = new TextView(activity);
        label.setText("Test ad");
        label.setTextColor(Color.WHITE);
        overlay.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            decor.removeView(overlay);
            onClose.run();
        });
        overlay.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        decor.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
    }
}
