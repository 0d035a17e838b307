/*
 * Wraps one AdMob banner. The constructor adds it to the container and starts its load at once;
 * the host screen then forwards pause, resume and destroy to it, or calls remove to take it out.
 * Nothing in this class ever makes the container visible again.
 */
package ads;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * One banner in its container, following the screen's lifecycle. The container is hidden when
 * the banner fails to load and once it is removed.
 */
public class BannerAdController {
    private final ViewGroup container;
    private final AdView adView;

    BannerAdController(ViewGroup container, String adUnitId) {
        this.container = container;
        adView = new AdView(container.getContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                container.setVisibility(View.GONE);
            }
        });
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Loading starts in the constructor, so the listener has to be set before this line to
        // hear a failure.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void pause() {
        adView.pause();
    }

    public void resume() {
        adView.resume();
    }

    public void destroy() {
        adView.destroy();
    }

    /**
     * Takes the banner out for good, as for a user who has subscribed.
     */
    public void remove() {
        container.removeView(adView);
        container.setVisibility(View.GONE);
        // remove already destroys the AdView, so destroy need not be called after it.
        adView.destroy();
    }
}
