/*
 * Robolectric tests for AdManager, built the way the application builds it. They cover
 * interstitial, rewarded, native and banner ads, each with and without a fill.
 * StandInAds.fillNextLoad decides, per ad unit, whether the next load succeeds, so each test
 * queues its fills before the build or idle that runs the loads. The Calls stub counts onAdClosed,
 * onConfirm and onReset, and onReset is counted as the reward.
 * InHouseInterstitialAd.cachedResponse is static, so it is cleared both before and after every
 * test.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixmezo.mirrorcollage.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callbacks.ActionCallbacks;
import callbacks.InterstitialCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {
    private Application app;
    private Activity activity;
    /**
     * The counters grow through a whole test. Each test gets a fresh instance.
     */
    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this, the static in-house cache would carry an earlier test's ad into this one.
        InHouseInterstitialAd.cachedResponse = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        InHouseInterstitialAd.cachedResponse = null;
    }

    @Test
    public void withNoFillInterstitialFallsBackAndRewardedShowsErrorDialog() {
        // No fills are queued, so every network ad load fails.
        AdManager ads = build(false);
        idle();
        // With nothing to show, the close callback runs at once.
        ads.showInterstitial(activity, calls);
        assertEquals(1, calls.closed);

        // A cached in-house response with one ad makes the next interstitial fall back to the
        // in-house view. Its image URL is empty, so only the close button appears.
        InHouseInterstitialAd.cachedResponse =
                "{\"response\":\"success\",\"data\":[{\"Id\":7,\"Ad_Image\":\"\",\"URL\":\"https://apps.example/a\"}]}";
        ads.showInterstitial(activity, calls);
        // Still 1 here: the in-house ad waits for its Close button before the callback runs.
        assertEquals(1, calls.closed);
        clickClose();
        assertEquals(2, calls.closed);

        // The true argument asks for the rewarded variant. With no fill, that shows a dialog with
        // the no_ads_available text.
        ads.showInterstitial(activity, true, calls);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.exitDialogMessage);
        assertEquals(app.getString(R.string.no_ads_available), message.getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
        // OK dismisses the dialog and confirms, but grants no reward.
        assertEquals(1, calls.confirmed);
        assertEquals(0, calls.rewarded);
    }

    @Test
    public void withNoFillNativeSlotShowsPlaceholderThenHidesAndBannerSlotHides() {
        AdManager ads = build(false);
        FrameLayout slot = new FrameLayout(activity);
        ads.showNativeAd(slot, false);
        // While its ad loads, the slot shows a placeholder text view with the ad_loading string.
        assertEquals(app.getString(R.string.ad_loading), ((TextView) slot.getChildAt(0)).getText().toString());
        FrameLayout bannerSlot = new FrameLayout(activity);
        // For a non-subscriber, loadBanner returns a view before its load finishes.
        assertNotNull(ads.loadBanner(bannerSlot));
        idle();
        // Once the failed loads are processed, both slots are hidden.
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(View.GONE, bannerSlot.getVisibility());
    }

    @Test
    public void filledAdsShowAndReportCloseAndReward() {
        // The fills are queued before the build and the idle that follows it.
        StandInAds.fillNextLoad(app.getString(R.string.interstitial_ad_unit_id));
        StandInAds.fillNextLoad(app.getString(R.string.video_ad_unit_id));
        StandInAds.fillNextLoad(app.getString(R.string.native_ad_unit_id));
        AdManager ads = build(false);
        idle();

        ads.showInterstitial(activity, calls);
        // A filled interstitial waits for its Close button before reporting the close.
        assertEquals(0, calls.closed);
        clickClose();
        assertEquals(1, calls.closed);

        ads.showInterstitial(activity, true, calls);
        assertEquals(0, calls.rewarded);
        clickClose();
        // Closing the rewarded ad both grants the reward and confirms.
        assertEquals(1, calls.rewarded);
        assertEquals(1, calls.confirmed);

        FrameLayout slot = new FrameLayout(activity);
        ads.showNativeAd(slot, false);
        idle();
        assertTrue(slot.getChildAt(0) instanceof NativeAdView);
        // The bound native view has a non-empty headline.
        assertFalse(((TextView) slot.findViewById(R.id.ad_headline)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, slot.getVisibility());
    }

    @Test
    public void aWaitingUserAndSlotGetTheAdsARetryLoads() {
        AdManager ads = build(false);
        FrameLayout slot = new FrameLayout(activity);
        ads.showNativeAd(slot, false);
        // Asked for before any ad has loaded, the rewarded request shows a progress dialog while
        // it waits.
        ads.showInterstitial(activity, true, calls);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The first loads fail; the retries are filled.
        StandInAds.fillNextLoad(app.getString(R.string.video_ad_unit_id));
        StandInAds.fillNextLoad(app.getString(R.string.native_ad_unit_id));
        idle();
        // When the retried load fills, the progress dialog closes and the ad is shown to the
        // waiting user.
        assertFalse(progress.isShowing());
        clickClose();
        assertEquals(1, calls.rewarded);
        // The slot that was waiting also receives the retried native ad.
        assertTrue(slot.getChildAt(0) instanceof NativeAdView);
        assertEquals(View.VISIBLE, slot.getVisibility());
    }

    @Test
    public void aSlotBoundAgainAfterLeavingTheWindowWhileARetryLoadsDoesNotCrash() {
        NativeAdPresenter presenter = new NativeAdPresenter(app, app.getString(R.string.native_ad_unit_id), null);
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        presenter.bindContainer(slot, false, false);
        // Replacing the content view detaches the slot from the window.
        activity.setContentView(new FrameLayout(activity));
        // The first load fails and its retry is in flight.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The same slot is bound again while the retry is pending. The test passes if nothing
        // throws.
        presenter.bindContainer(slot, false, false);
        idle();
    }

    @Test
    public void subscriberGetsNoAds() {
        // For a subscriber, every entry point does nothing: the close callback runs at once, the
        // slot is hidden and empty, and there is no banner.
        AdManager ads = build(true);
        ads.showInterstitial(activity, calls);
        assertEquals(1, calls.closed);
        FrameLayout slot = new FrameLayout(activity);
        ads.showNativeAd(slot, false);
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());
        assertNull(ads.loadBanner(new FrameLayout(activity)));

        StandInAds.fillNextLoad(app.getString(R.string.interstitial_ad_unit_id));
        AdManager later = build(false);
        idle();
        // Subscribing after the build blocks even an interstitial that already filled: the close
        // callback runs and no Close button appears.
        later.updateSubscription(true);
        later.showInterstitial(activity, calls);
        assertEquals(2, calls.closed);
        assertTrue(closeButtons().isEmpty());
    }

    @Test
    public void inHouseFailoverMovesToNextServerOnFailure() throws InterruptedException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the starting server is stored before build runs.
        prefs.edit().putString("Server_Interstitial", "free").commit();
        List<String> servers = new ArrayList<>();
        // Records every value written under the server key, in order.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> {
            if ("Server_Interstitial".equals(key)) {
                servers.add(p.getString(key, null));
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(listener);
        build(false);
        // The .example hosts never resolve, so each request fails.
        long deadline = System.currentTimeMillis() + 30000;
        while (servers.size() < 2 && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
        // Starting from free, two failed requests move the stored server to cool and then to
        // aegis.
        assertEquals(Arrays.asList("cool", "aegis"), servers);
    }

    /** As MirrorApplication.onCreate builds it. */
    private AdManager build(boolean subscribed) {
        return AdManager.builder(app, subscribed, app.getPackageName())
                .setBannerAdUnitId(app.getString(R.string.banner_ad_unit_id))
                .setInterstitialAdUnitId(app.getString(R.string.interstitial_ad_unit_id))
                .setNativeAdUnitId(app.getString(R.string.native_ad_unit_id))
                .setVideoAdUnitId(app.getString(R.string.video_ad_unit_id))
                .build();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayList<View> closeButtons() {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole activity window for views whose text contains Close, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * Exactly one Close button must be showing, and clicking it must remove it from the window.
     */
    private void clickClose() {
        ArrayList<View> found = closeButtons();
        assertEquals(1, found.size());
        found.get(0).performClick();
        assertTrue(closeButtons().isEmpty());
    }

    private static class Calls implements InterstitialCallback, ActionCallbacks {
        int closed;
        int confirmed;
        int rewarded;

        @Override
        public void onAdClosed() {
            closed++;
        }

        @Override
        public void onConfirm() {
            confirmed++;
        }

        @Override
        public void onReset() {
            rewarded++;
        }

        @Override
        public void onPathChosen(String imagePath) {
        }

        @Override
        public void onCancel() {
        }
    }
}
