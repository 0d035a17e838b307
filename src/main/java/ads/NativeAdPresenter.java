/*
 * Loads one native ad as soon as it is constructed and renders it into whichever ViewGroup is
 * bound through bindContainer, tracking progress in an AdState. The constructor builds an AdLoader
 * whose load and failure callbacks update the shared nativeAd, state and retryCount fields.
 * bindContainer reacts to the state at bind time: it shows a loaded ad, draws a grey loading
 * placeholder and switches to AD_WAITING, or hides the container. When a load finishes in
 * AD_WAITING, showAd inflates the ad layout, fills it through populateAdView and swaps it into the
 * container. The presenter listens for the container's detach, and a detach destroys the ad and
 * clears the context and container references, after which nothing more can be shown.
 */
package ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;
import java.util.Objects;

import app.R;
import network.ErrorCallback;

public class NativeAdPresenter implements View.OnAttachStateChangeListener{

    /**
     * Held weakly so the presenter does not keep the context alive; once release clears it, the
     * null result is what stops late load callbacks and placeholder drawing.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Stays null when the context was already gone in the constructor; loadAd then only reports an
     * error and the state remains AD_INIT.
     */
    private AdLoader adLoader;
    private AdState state;
    private NativeAd nativeAd = null;
    /**
     * Counts retries for the presenter's lifetime and is never reset; with maxRetries at 3 the
     * loader makes at most four requests: the first plus three retries.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;
    private final int adHeightDp = 300;
    private final WeakReference<ErrorCallback> errorHandlerRef;
    private WeakReference<ViewGroup> container = null;
    /**
     * Set by each bindContainer call; when true, both the placeholder and the ad force the
     * container height to adHeightDp converted to pixels.
     */
    boolean adjustHeight = false;

    /**
     * Starts loading at once, so a container may be bound before or after the result arrives;
     * errors go to the callback only while it is still reachable.
     */
    public NativeAdPresenter(Context context, String nativeAdId, ErrorCallback errorHandler) {
        contextRef = new WeakReference<>(context);
        errorHandlerRef = new WeakReference<>(errorHandler);
        state = AdState.AD_INIT;
        if (contextRef.get() != null) {
            adLoader = new AdLoader.Builder(contextRef.get(), nativeAdId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd loadedNativeAd) {
                            // After release nothing can show the ad, so it is destroyed at once.
                            if (contextRef.get() == null) {
                                loadedNativeAd.destroy();
                                return;
                            }
                            nativeAd = loadedNativeAd;
                            // The ad is shown here only if a container is already showing a
                            // placeholder; otherwise it is kept until bindContainer finds
                            // AD_LOADED.
                            if (state == AdState.AD_WAITING) {
                                showAd();
                            }
                            state = AdState.AD_LOADED;
                        }

                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // A retry keeps the state, so a waiting container keeps its
                            // placeholder. The container is hidden and AD_LOADING_FAILED set only
                            // once no retry is left.
                            if (retryCount < maxRetries) {
                                // Trace with retryCount 2: a retry is requested and the count
                                // becomes 3; the next failure finds 3 < 3 false and gives up.
                                loadAd();
                                retryCount = retryCount + 1;
                                return;
                            }
                            // Only the container bound at this moment is hidden; a container bound
                            // later sees AD_LOADING_FAILED and is hidden by bindContainer.
                            hideContainer();
                            state = AdState.AD_LOADING_FAILED;
                        }

                        @Override
                        public void onAdImpression() {
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        } else {
            if (errorHandlerRef.get() != null) {
                errorHandlerRef.get().onError(new Exception("Context is null"), "contextWeakReference.get() is null in NativeAdvancedAd constructor");
            }
        }
        loadAd();
    }

    private void hideContainer() {
        if (container != null && container.get() != null) {
            container.get().setVisibility(View.GONE);
        }
    }

    private void loadAd() {
        if (adLoader != null) {
            // AD_WAITING is kept so a retried request still has its container waiting for it; any
            // other state becomes AD_LOADING.
            state = state == AdState.AD_WAITING ? AdState.AD_WAITING : AdState.AD_LOADING;
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
            return;
        } else {
            if (errorHandlerRef.get() != null) {
                errorHandlerRef.get().onError(new Exception("adLoader is null"), "adLoader is null in loadNativeAdvancedAd method");
            }
        }
    }

    /**
     * Runs when the bound container leaves its window. Once the ad is destroyed and the context
     * cleared, the presenter cannot show anything again: showAd reports a null context and a late
     * onNativeAdLoaded destroys its ad. Unregistering the listener stops further detach events
     * from this container.
     */
    private void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (contextRef != null && contextRef.get() != null) {
            contextRef.clear();
        }
        if (container != null && container.get() != null) {
            container.get().removeOnAttachStateChangeListener(this);
            container.clear();
            container = null;
        }
    }

    /**
     * Registers each asset view by its id in the native ad layout, then fills it from the ad. An
     * absent optional asset makes its view INVISIBLE, keeping its space, except the icon, which
     * becomes GONE. A missing view, null media content or a view of an unexpected type throws
     * inside the try, and the exception goes to the error callback with the view partly filled.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());

            MediaView mediaView = adView.getMediaView();
            Objects.requireNonNull(mediaView);
            mediaView.setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));

            if (nativeAd.getBody() == null) {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
            } else {
                ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Called only after every asset view is registered and filled, so the ad is bound to a
            // fully populated layout.
            adView.setNativeAd(nativeAd);

            VideoController vc = Objects.requireNonNull(nativeAd.getMediaContent()).getVideoController();

            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception e) {
            if (errorHandlerRef.get() != null) {
                errorHandlerRef.get().onError(e, "Exception");
            }
        }
    }

    /**
     * Builds a fresh ad view on every call. When no container is bound the filled view is simply
     * dropped.
     */
    private void showAd() {
        if (contextRef != null && contextRef.get() != null) {
            NativeAdView adView =
                    (NativeAdView) LayoutInflater.from(contextRef.get()).inflate(R.layout.native_ad_layout_medium, null);
            populateAdView(nativeAd, adView);
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            if (container != null && container.get() != null) {
                // The height is set in pixels from adHeightDp. For example, 300 dp at density
                // 2.0 gives 600 px.
                if (adjustHeight) {
                    container.get().getLayoutParams().height = dpToPx(contextRef.get(), adHeightDp);
                    container.get().requestLayout();
                }
                // Clearing first removes the loading placeholder or an earlier ad view, so the
                // container ends up holding just this ad view.
                container.get().removeAllViews();
                container.get().addView(adView);
            }
        } else {
            if (errorHandlerRef.get() != null) {
                errorHandlerRef.get().onError(new Exception("Context is null"), "contextWeakReference.get() is null in showNativeAdvancedAd method");
            }
        }
    }

    /**
     * Moves the attach listener from the old container to the new one, then acts on the current
     * state. removeAd hides the container outright; AD_LOADED with an ad shows it; AD_LOADING
     * draws a placeholder and moves to AD_WAITING so the load callback will show the ad;
     * AD_LOADING_FAILED hides it. In AD_WAITING nothing is drawn, but the pending ad will appear
     * in this new container; in AD_INIT nothing ever happens.
     */
    public void bindContainer(ViewGroup container, boolean removeAd, boolean adjustHeight) {
        if (this.container != null && this.container.get() != null) {
            this.container.get().removeOnAttachStateChangeListener(this);
        }
        this.container = new WeakReference<>(container);
        if (this.container.get() != null) {
            this.container.get().addOnAttachStateChangeListener(this);
        }
        this.adjustHeight = adjustHeight;
        if (removeAd) {
            if (this.container != null && this.container.get() != null) {
                this.container.get().setVisibility(View.GONE);
            }
        } else {
            if (nativeAd != null && state == AdState.AD_LOADED) {
                showAd();
            } else {
                if (state == AdState.AD_LOADING) {
                    // After release there is no context to build the placeholder from.
                    if (this.container != null && this.container.get() != null && contextRef.get() != null) {
                        if (adjustHeight) {
                            this.container.get().getLayoutParams().height = dpToPx(contextRef.get(), adHeightDp);
                            this.container.get().requestLayout();
                        }
                        // The placeholder is a centred text filling a light grey container; showAd
                        // later removes it with removeAllViews.
                        this.container.get().removeAllViews();
                        this.container.get().setVisibility(View.VISIBLE);
                        this.container.get().setBackgroundColor(Color.LTGRAY);

                        TextView textView = new TextView(contextRef.get());
                        textView.setText(contextRef.get().getResources().getText(R.string.ad_loading));
                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        this.container.get().addView(textView);

                        state = AdState.AD_WAITING;
                    }
                } else if (state == AdState.AD_LOADING_FAILED) {
                    if (this.container != null && this.container.get() != null) {
                        this.container.get().setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Uses the system display density, not the given context's. The cast truncates: 300 dp at
     * density 2.625 gives 787.5, stored as 787 px.
     */
    private int dpToPx(Context context, int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Any detach, even a temporary one, releases the presenter for good, since the context
        // reference is never set again.
        release();
    }

    /**
     * AD_INIT remains only when no loader could be built; AD_LOADING means a request is pending;
     * AD_WAITING means a request is pending with a placeholder on screen; AD_LOADED means an ad is
     * held in nativeAd; AD_LOADING_FAILED means every retry failed.
     */
    public enum AdState {
        AD_INIT,
        AD_LOADING,
        AD_WAITING,
        AD_LOADED,
        AD_LOADING_FAILED,
    }

}
