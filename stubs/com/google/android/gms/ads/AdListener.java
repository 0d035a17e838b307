// Stand-in for Google's Mobile Ads SDK: events of a native ad loader or a banner.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdImpression() {
    }
}
