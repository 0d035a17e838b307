/*
 * Loads a rewarded ad and shows it on demand, covering the case where the user asks before loading
 * has finished. loadRewardedAd requests the ad, retrying on failure, and installs full-screen
 * callbacks on the loaded ad. showRewardedAd stores the activity, callbacks and reload flag that
 * those callbacks read later. If the ad is still loading, it moves to AD_WAITING behind a progress
 * dialog, and the load callback then shows the ad or the error dialog. The caller must call
 * loadRewardedAd first: the constructor does not load, and a show from AD_INIT takes the failure
 * path.
 */
package ads;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import app.R;
import callbacks.ActionCallbacks;
import network.ErrorCallback;

public class RewardedAdManager {

    private final WeakReference<Context> contextRef;
    /**
     * Set by onAdLoaded and cleared again on dismissal of the shown ad or on a failed load.
     */
    private RewardedAd rewardedAd;
    private final String adUnitId;
    private WeakReference<Activity> activityRef = null;
    private boolean reloadOnDismiss = false;
    private RewardedAdState state;
    /**
     * Held weakly, so the caller must keep its callbacks referenced elsewhere for them to be
     * invoked.
     */
    private WeakReference<ActionCallbacks> callbackRef = null;
    /**
     * Never reset, so the three retries are shared by every load this manager makes; once they are
     * used, each later failure goes straight to AD_LOADING_FAILED.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;
    private ProgressDialog progressDialog = null;
    private final OnUserEarnedRewardListener rewardListener;
    private final WeakReference<ErrorCallback> errorHandlerRef;

    /**
     * Only stores its arguments and builds the reward listener; no request is made until
     * loadRewardedAd.
     */
    public RewardedAdManager(Context context, String rewardedAdId, ErrorCallback errorHandler) {
        contextRef = new WeakReference<>(context);
        errorHandlerRef = new WeakReference<>(errorHandler);
        adUnitId = rewardedAdId;
        state = RewardedAdState.AD_INIT;
        // Reports an earned reward to the callbacks stored by the latest showRewardedAd call.
        rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onReset();
                }
            }
        };
    }

    /**
     * Does nothing when no dialog exists or it is already closed; an exception from dismiss goes
     * to the error callback instead of the caller.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            if (errorHandlerRef.get() != null) {
                errorHandlerRef.get().onError(e, "Exception in dismissProgressDialog method");
            }
        }
    }

    /**
     * Returns true when the context is gone, so the error dialog then shows the no-ads message;
     * this result only chooses that message.
     */
    private boolean isNetworkAvailable() {
        boolean isAvailable = true;
        if (contextRef.get() != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isAvailable = activeNetwork != null && activeNetwork.isConnected();
        }
        return isAvailable;
    }

    /**
     * With no live activity no dialog appears, yet the state is already AD_WAITING, so onAdLoaded
     * still shows the ad when it arrives.
     */
    private void showProgressDialog() {
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {
            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setMessage(activityRef.get().getString(R.string.ad_loading) + " " + activityRef.get().getString(R.string.loading_please_wait));
            progressDialog.setCancelable(false);

            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activityRef.get().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // AD_LOADING_FAILED stops a later onAdLoaded from showing the ad by itself;
                    // the loaded ad is still kept and the state becomes AD_LOADED, so the next
                    // showRewardedAd shows it at once.
                    state = RewardedAdState.AD_LOADING_FAILED;
                    dismissProgressDialog();
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onConfirm();
                    }
                }
            });

            progressDialog.show();
        } else {
            if (errorHandlerRef.get() != null) {
                errorHandlerRef.get().onError(new Exception("Activity is null"), "(activityWeakReference != null && activityWeakReference.get() != null && !activityWeakReference.get().isFinishing() && !activityWeakReference.get().isDestroyed()) one of these is true in showProgressDialog method");
            }
        }
    }

    public void loadRewardedAd() {
        // A user waiting with the progress dialog keeps waiting for the new load.
        state = state == RewardedAdState.AD_WAITING ? RewardedAdState.AD_WAITING : RewardedAdState.AD_LOADING;
        if (contextRef.get() != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(contextRef.get(), adUnitId,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            // These callbacks read activityRef, callbackRef and reloadOnDismiss
                            // when they fire, so they use whatever the latest showRewardedAd
                            // stored.
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    if (callbackRef != null && callbackRef.get() != null) {
                                        callbackRef.get().onCancel();
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError e) {
                                    if (callbackRef != null && callbackRef.get() != null) {
                                        callbackRef.get().onPathChosen(e.getMessage());
                                    }
                                    // The progress and error dialogs are handled only in
                                    // AD_WAITING; in any other state a show failure reaches the
                                    // caller only through onPathChosen.
                                    if (state == RewardedAdState.AD_WAITING) {
                                        dismissProgressDialog();
                                        if (activityRef != null && activityRef.get() != null) {
                                            showErrorDialog(activityRef.get());
                                        }
                                    }
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    rewardedAd = null;
                                    // The reload starts before onConfirm, so the next ad is
                                    // already being requested when the caller resumes.
                                    if (reloadOnDismiss) {
                                        loadRewardedAd();
                                    }
                                    if (callbackRef != null && callbackRef.get() != null) {
                                        callbackRef.get().onConfirm();
                                    }
                                }
                            });

                            // The ad is shown here only for a waiting user; if the activity has
                            // finished meanwhile, the dialog still closes and the kept ad can be
                            // shown by the next showRewardedAd.
                            if (state == RewardedAdState.AD_WAITING) {
                                if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed()) {
                                    rewardedAd.show(activityRef.get(), rewardListener);
                                }
                                dismissProgressDialog();
                            }
                            state = RewardedAdState.AD_LOADED;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            rewardedAd = null;

                            // A retry keeps the state, so the branches below run only when no
                            // retry is left.
                            if (retryCount < maxRetries) {
                                loadRewardedAd();
                                retryCount = retryCount + 1;
                                return;
                            }

                            // Only a waiting user sees this failure now; otherwise it is kept as
                            // AD_LOADING_FAILED and reported by the next showRewardedAd.
                            if (state == RewardedAdState.AD_WAITING) {
                                dismissProgressDialog();
                                if (callbackRef != null && callbackRef.get() != null) {
                                    callbackRef.get().onPathChosen(loadAdError.getMessage());
                                }
                                if (activityRef != null && activityRef.get() != null) {
                                    showErrorDialog(activityRef.get());
                                }
                            }
                            state = RewardedAdState.AD_LOADING_FAILED;
                        }
                    });
        } else {
            if (errorHandlerRef.get() != null) {
                errorHandlerRef.get().onError(new Exception("Context is null"), "contextWeakReference.get() is null in loadRewardedAd method");
            }
        }
    }

    /**
     * The message depends on isNetworkAvailable, and OK calls onConfirm on the latest stored
     * callbacks, so each failure that shows this dialog ends with onConfirm.
     */
    public void showErrorDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_exit_dialog);
        TextView dialogText = dialog.findViewById(R.id.exitDialogMessage);

        if (isNetworkAvailable()) {
            dialogText.setText(activity.getString(R.string.no_ads_available));
        } else {
            dialogText.setText(activity.getString(R.string.ads_loading_failed));
        }

        Button ok = dialog.findViewById(R.id.okButton);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onConfirm();
                }
            }
        });
        dialog.show();
    }

    /**
     * Stores the activity, callbacks and flag for later callbacks, then takes one of three paths.
     * A ready ad is shown; a load in progress becomes AD_WAITING behind the progress dialog. Any
     * other state (AD_INIT, AD_WAITING, AD_LOADING_FAILED, or AD_LOADED after a dismissal) reports
     * failure through onPathChosen and the error dialog.
     */
    public void showRewardedAd(Activity activity, boolean reloadOninitialLoadFailOrDismiss, ActionCallbacks callbacks) {
        try {
            activityRef = new WeakReference<>(activity);
            callbackRef = new WeakReference<>(callbacks);
            reloadOnDismiss = reloadOninitialLoadFailOrDismiss;
            if (rewardedAd != null) {
                rewardedAd.show(activity, rewardListener);
            } else {
                if (state == RewardedAdState.AD_LOADING) {
                    state = RewardedAdState.AD_WAITING;
                    showProgressDialog();
                } else {
                    // For example, after a dismissal with the flag false, the state stays
                    // AD_LOADED with rewardedAd null, so this call fails; with the flag true a new
                    // load starts and a later call can wait for it.
                    if (reloadOninitialLoadFailOrDismiss) {
                        loadRewardedAd();
                    }
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onPathChosen("Ad loading failed.");
                    }
                    if (activityRef != null && activityRef.get() != null) {
                        showErrorDialog(activityRef.get());
                    }
                }
            }
        } catch (Exception e) {
            if (errorHandlerRef.get() != null) {
                errorHandlerRef.get().onError(e, "Exception");
            }
        }
    }

    /**
     * AD_WAITING means showRewardedAd came in during a load, so onAdLoaded shows the ad and the
     * final load result closes the progress dialog; AD_LOADED stays after the ad is dismissed even
     * though rewardedAd is then null.
     */
    public enum RewardedAdState {
        AD_INIT,
        AD_LOADING,
        AD_WAITING,
        AD_LOADED,
        AD_LOADING_FAILED,
    }
}
