/*
 * Holds a context and a close listener and passes them to InterstitialView's package-private
 * constructor, which lets code outside this package create the ad view. Each build call makes a
 * new, separate view.
 */
package views;

import android.content.Context;

/**
 * Builds an InterstitialView that reports its close button to the given listener.
 */
public class InterstitialViewBuilder {
    private final Context context;
    private final InterstitialView.CloseListener listener;

    private InterstitialViewBuilder(Context context, InterstitialView.CloseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static InterstitialViewBuilder create(Context context, InterstitialView.CloseListener listener) {
        return new InterstitialViewBuilder(context, listener);
    }

    public InterstitialView build() {
        return new InterstitialView(context, listener);
    }
}
