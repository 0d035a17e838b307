/*
 * A single no-argument callback that lets an ad caller continue.
 */
package callbacks;

/**
 * Told when an interstitial ad has closed, or at once when none was shown, so the caller's flow
 * goes on.
 */
public interface InterstitialCallback {
    void onAdClosed();
}
