/*
 * Wraps an AdMob interstitial so callers can preload it, show it on an activity and learn when it
 * ends. loadAd requests an ad through InterstitialAd.load. On success the ad is kept in
 * interstitialAd and given a full-screen callback, which reports dismissal or a failed show to the
 * InterstitialCallback that showAd last registered. Once the ad is shown, the held ad is dropped
 * and the next one is loaded, so isLoaded tells whether a fresh ad is ready. Context, error
 * listener and callback are held weakly, so each use checks that they are still alive.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

import callbacks.InterstitialCallback;
import network.ErrorCallback;

public class AdMobInterstitialAd
{
    private final WeakReference<Context> contextRef;
    private final String adUnitId;
    private final WeakReference<ErrorCallback> listenerRef;
    /**
     * Set on each showAd call and null until the first one, which is why the full-screen callbacks
     * test it before use.
     */
    private WeakReference<InterstitialCallback> callbackRef = null;
    private InterstitialAd interstitialAd = null;
    /**
     * Counts failed loads that led to a retry; with maxRetries at 3, at most four load attempts
     * fail before loading stops.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;
    
    public AdMobInterstitialAd(Context context, String adUnitId, ErrorCallback listener)
    {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
        this.adUnitId = adUnitId;
    }

    public void loadAd()
    {
        // With the context collected no request is sent, and only the error listener hears about
        // it.
        if(contextRef.get() != null)
        {
            AdRequest adRequest = new AdRequest
                    .Builder()
                    .build();


            InterstitialAd.load(contextRef.get(),
                    adUnitId,
                    adRequest,
                    new InterstitialAdLoadCallback()
                    {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad)
                        {
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback()
                            {
                                @Override
                                public void onAdDismissedFullScreenContent()
                                {
                                    if(callbackRef != null && callbackRef.get() != null)
                                    {
                                        callbackRef.get().onAdClosed();
                                       
                                    }
                                }

                                // A failed show also reports onAdClosed, so the caller continues
                                // the same way as after a normal dismissal.
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError)
                                {
                                  
                                    if(callbackRef != null && callbackRef.get() != null)
                                    {
                                        callbackRef.get().onAdClosed();
                                    }
                                }

                                @Override
                                public void onAdShowedFullScreenContent()
                                {
                                    // Clearing the shown ad makes isLoaded false until the reload
                                    // below succeeds.
                                    interstitialAd = null;
                                   
                                    loadAd();
                                }

                            });                        
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                        {
                           
                            interstitialAd = null;
                            // Trace: failures seen with retryCount 0, 1 and 2 each start another
                            // load, and the one seen at 3 stops. The increment runs right after
                            // loadAd returns, before the asynchronous reply can arrive.
                            if(retryCount < maxRetries)
                            {
                                loadAd();
                                retryCount++;
                            }

                        }
                    });

        }
        else if(listenerRef.get() != null)
        {
            String error = "contextWeakReference.get() is null in loadInterstitialAd method";
            listenerRef.get().onError(new Exception("Context is null"),error);
        }
    }

    /*Showing admob interstitial ad */
    
    public void showAd(Activity activity,InterstitialCallback interstitialAdCallback)
    {
        callbackRef = new WeakReference<>(interstitialAdCallback);

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
        {
            // With no ad ready the callback gets onAdClosed at once, so the caller's flow goes on
            // without an ad.
            if (interstitialAd != null)
            {
                interstitialAd.show(activity);
            }
            else
            {
                if(callbackRef != null && callbackRef.get() != null)
                {
                    callbackRef.get().onAdClosed();
                    
                }
            }
        }
        else if(listenerRef.get() != null)
        {
            // An unusable activity reaches only the error listener; the InterstitialCallback is
            // not invoked in this case.
            String error = "(activity != null && !activity.isFinishing() && !activity.isDestroyed()) one of these is true in showInterstitial method";
            listenerRef.get().onError(new Exception("activity is null"),error);
        }
    }

    public boolean isLoaded()
    {
        return interstitialAd != null;
    }
}
