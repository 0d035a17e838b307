/*
 * Decides whether and which ads show. A subscriber gets immediate callbacks and hidden containers;
 * for everyone else, startAds creates the interstitial and rewarded loaders once, and each show
 * call falls back from one source to the next. The subscribed flag is read on every call, so
 * updateSubscription takes effect at the next show, and turning it off starts the loaders if they
 * never ran. Native ads get one presenter per container, kept in a weak map. Consent goes through
 * the User Messaging Platform, and every failure is only logged through onError.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Map;
import java.util.WeakHashMap;

import callbacks.ActionCallbacks;
import callbacks.InterstitialCallback;
import network.ErrorCallback;

/**
 * The app's one entry to ads, built in the Application. For a non-subscriber build() starts the
 * AdMob interstitial, the in-house interstitial and the rewarded video loading; a subscriber gets
 * no ads. The ad classes keep their error listener weakly, so this manager is that listener.
 */
public class AdManager implements ErrorCallback {
    private static final String TAG = "AdManager";
    /**
     * This is the application context that the Builder takes, so the manager can live as long as
     * the app without holding an Activity.
     */
    private final Context context;
    private final String packageName;
    private final String bannerAdUnitId;
    private final String interstitialAdUnitId;
    private final String nativeAdUnitId;
    private final String videoAdUnitId;
    /**
     * Not final, because updateSubscription changes it after build.
     */
    private boolean subscribed;
    /**
     * Null until startAds runs; once it is non-null, all three loaders exist.
     */
    private AdMobInterstitialAd adMobInterstitialAd = null;
    private InHouseInterstitialAd inHouseInterstitialAd = null;
    private RewardedAdManager rewardedAdManager = null;
    /**
     * A presenter releases itself when its container leaves the window, so each container has its
     * own.
     */
    private final Map<ViewGroup, NativeAdPresenter> nativePresenters = new WeakHashMap<>();

    private AdManager(Builder builder) {
        context = builder.context;
        subscribed = builder.subscribed;
        packageName = builder.packageName;
        bannerAdUnitId = builder.bannerAdUnitId;
        interstitialAdUnitId = builder.interstitialAdUnitId;
        nativeAdUnitId = builder.nativeAdUnitId;
        videoAdUnitId = builder.videoAdUnitId;
    }

    public static Builder builder(Context context, boolean isSubscribed, String packageName) {
        return new Builder(context, isSubscribed, packageName);
    }

    /**
     * Runs at most once, because a set adMobInterstitialAd means the loaders already exist, so a
     * later updateSubscription(false) starts nothing twice. Only the AdMob interstitial and the
     * rewarded ad get a load call here.
     */
    private void startAds() {
        if (adMobInterstitialAd != null) {
            return;
        }
        adMobInterstitialAd = new AdMobInterstitialAd(context, interstitialAdUnitId, this);
        adMobInterstitialAd.loadAd();
        inHouseInterstitialAd = new InHouseInterstitialAd(context, packageName, this);
        rewardedAdManager = new RewardedAdManager(context, videoAdUnitId, this);
        rewardedAdManager.loadRewardedAd();
    }

    /**
     * Shows the AdMob interstitial, else the in-house one; the callback hears onAdClosed when it
     * closes, or at once when there is none to show.
     */
    public void showInterstitial(Activity activity, InterstitialCallback callback) {
        // A null adMobInterstitialAd means startAds never ran, as in a build for a subscriber, so
        // there is no ad object to ask.
        if (subscribed || adMobInterstitialAd == null) {
            callback.onAdClosed();
        } else if (adMobInterstitialAd.isLoaded()) {
            adMobInterstitialAd.showAd(activity, callback);
        } else if (inHouseInterstitialAd.isLoaded()) {
            inHouseInterstitialAd.showAd(activity, callback);
        } else {
            callback.onAdClosed();
        }
    }

    /**
     * The rewarded video: onReset when the reward is earned, onConfirm when the user is done.
     */
    public void showInterstitial(Activity activity, boolean reloadOnFailOrDismiss, ActionCallbacks callbacks) {
        // For a subscriber, or before startAds, only onConfirm runs; onReset is not called.
        if (subscribed || rewardedAdManager == null) {
            callbacks.onConfirm();
        } else {
            rewardedAdManager.showRewardedAd(activity, reloadOnFailOrDismiss, callbacks);
        }
    }

    /**
     * Does nothing for a null container and hides it for a subscriber. Otherwise it reuses the
     * container's presenter, creating one on the first call, so showing again in the same
     * container doesn't add a second presenter.
     */
    public void showNativeAd(ViewGroup container, boolean adjustHeight) {
        if (container == null) {
            return;
        }
        if (subscribed) {
            container.setVisibility(View.GONE);
            return;
        }
        NativeAdPresenter presenter = nativePresenters.get(container);
        if (presenter == null) {
            presenter = new NativeAdPresenter(context, nativeAdUnitId, this);
            nativePresenters.put(container, presenter);
        }
        presenter.bindContainer(container, false, adjustHeight);
    }

    /**
     * Returns null, with the container hidden, for a subscriber.
     */
    public BannerAdController loadBanner(ViewGroup container) {
        if (container == null) {
            return null;
        }
        if (subscribed) {
            container.setVisibility(View.GONE);
            return null;
        }
        // Each call makes a new controller that adds its own AdView, so the caller must keep it in
        // order to pause, resume and destroy it.
        return new BannerAdController(container, bannerAdUnitId);
    }

    /**
     * Setting true only stops ads at the next show call; ad objects already made and banners
     * already shown stay as they are, and a shown banner is taken out with
     * BannerAdController.remove.
     */
    public void updateSubscription(boolean isSubscribed) {
        subscribed = isSubscribed;
        if (!subscribed) {
            startAds();
        }
    }

    /**
     * Asks for fresh consent info, and once it arrives, shows the consent form only if the
     * platform says one is needed; a failure of either step is logged through onError.
     */
    public void requestConsent(Activity activity) {
        UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(activity,
                new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError != null) {
                        onError(new Exception(formError.getMessage()), "consent form failed");
                    }
                }),
                formError -> onError(new Exception(formError.getMessage()), "consent update failed"));
    }

    /**
     * Reads the consent state stored by the last update.
     */
    public boolean isPrivacyOptionsRequired() {
        return UserMessagingPlatform.getConsentInformation(context).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            if (formError != null) {
                onError(new Exception(formError.getMessage()), "privacy options form failed");
            }
        });
    }

    @Override
    public void onError(Exception e, String message) {
        Log.e(TAG, message, e);
    }

    public static class Builder {
        private final Context context;
        private final boolean subscribed;
        private final String packageName;
        private String bannerAdUnitId;
        private String interstitialAdUnitId;
        private String nativeAdUnitId;
        private String videoAdUnitId;

        private Builder(Context context, boolean subscribed, String packageName) {
            this.context = context.getApplicationContext();
            this.subscribed = subscribed;
            this.packageName = packageName;
        }

        public Builder setBannerAdUnitId(String id) {
            bannerAdUnitId = id;
            return this;
        }

        public Builder setInterstitialAdUnitId(String id) {
            interstitialAdUnitId = id;
            return this;
        }

        public Builder setNativeAdUnitId(String id) {
            nativeAdUnitId = id;
            return this;
        }

        public Builder setVideoAdUnitId(String id) {
            videoAdUnitId = id;
            return this;
        }

        public AdManager build() {
            AdManager manager = new AdManager(this);
            if (!manager.subscribed) {
                manager.startAds();
            }
            return manager;
        }
    }
}
