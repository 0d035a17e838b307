/*
 * Tests the premium screen and the application it runs in under Robolectric. The start helper
 * builds the intent the screen reads: showRewardVideoDialog, plus a WATERMARK dialog type when the
 * reward flow is wanted. assertResult is the common exit check: the activity is finishing with
 * RESULT_OK, and its isGetRewarded extra says whether a reward was earned. withText and
 * contentDescribed find views in a dialog or window, and each must match exactly once. idle drains
 * the main looper so that posted work, such as an ad load retry, runs before the next step.
 */
package com.ixmezo.mirrorcollage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.StandInAds;
import com.ixmezo.mirrorcollage.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The application and the premium screen as the app starts them (MirrorApplication from the manifest). */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @Test
    public void subscribedOnlyWithMonthlyOrYearlyPurchase() {
        MirrorApplication app = app();
        assertNotNull(app.adsManager);
        assertFalse(app.isSubscribed());
        // A purchase of any other product leaves the subscription off. Only the monthly product is
        // checked here; the yearly one is used in the back-press test.
        app.billingDataSource.recordPurchase("some_other_product");
        assertFalse(app.isSubscribed());
        app.billingDataSource.recordPurchase(app.getString(R.string.monthly_subs));
        assertTrue(app.isSubscribed());
    }

    @Test
    public void watchingTheRewardVideoReturnsRewarded() {
        MirrorApplication app = app();
        // The load at start found no fill; its retry gets this one.
        StandInAds.fillNextLoad(app.getString(R.string.video_ad_unit_id));
        // Draining the looper runs the queued retry, so the reward video is already loaded when
        // the screen opens.
        idle();
        PremiumActivity activity = start(true);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(withText(prompt.getWindow().getDecorView(), app.getString(R.string.remove_watermark)));
        // Watch now shows the ad and does not end the screen; the result only comes once the ad is
        // closed.
        withText(prompt.getWindow().getDecorView(), app.getString(R.string.watchnow)).performClick();
        assertFalse(activity.isFinishing());

        // Closing the ad through its Close button is what delivers the rewarded result.
        withText(activity.getWindow().getDecorView(), "Close").performClick();
        assertResult(activity, true);
    }

    @Test
    public void closingThePromptOrThePaywallReturnsNotRewarded() {
        PremiumActivity activity = start(true);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // No thanks both dismisses the prompt and ends the screen as not rewarded.
        withText(prompt.getWindow().getDecorView(), app().getString(R.string.no_thanks)).performClick();
        assertFalse(prompt.isShowing());
        assertResult(activity, false);

        // As the home screen opens it: the prompt is put away and the paywall closed.
        activity = start(false);
        ShadowDialog.getLatestDialog().cancel();
        View paywall = ((ViewGroup) activity.findViewById(R.id.premiumViewContainer)).getChildAt(0);
        // The returned view is not used; the call only asserts that the paywall shows txt_1
        // exactly once.
        withText(paywall, app().getString(R.string.txt_1));
        contentDescribed(paywall, "Close").performClick();
        assertResult(activity, false);
    }

    @Test
    public void backUpdatesTheAdsSubscriptionAndKeepsANonSubscriberInTheRewardFlow() {
        MirrorApplication app = app();
        PremiumActivity activity = start(true);
        // For a non-subscriber, a first back hides the paywall container but keeps the screen open
        // for the reward flow.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.premiumViewContainer).getVisibility());
        // A non-null banner shows the ads manager still treats the user as unsubscribed.
        assertNotNull(app.adsManager.loadBanner(new FrameLayout(activity)));

        app.billingDataSource.recordPurchase(app.getString(R.string.yearly_subs));
        // After the yearly purchase, back ends the screen and also passes the subscription to the
        // ads manager, so no banner is returned any more.
        activity.onBackPressed();
        assertResult(activity, false);
        assertNull(app.adsManager.loadBanner(new FrameLayout(activity)));
    }

    @Test
    @Config(application = Application.class)
    public void withoutMirrorApplicationTheErrorDialogReportsByMail() {
        // With a plain Application there is no MirrorApplication, and the screen shows the dialog
        // that carries btn_conti.
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        Dialog error = null;
        // Several dialogs may be shown, so the loop keeps the last one that has btn_conti.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btn_conti) != null) {
                error = dialog;
            }
        }
        assertNotNull(error);
        // The dialog cannot be cancelled, so its button is the only way on.
        assertFalse(shadowOf(error).isCancelable());
        error.findViewById(R.id.btn_conti).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The button's click starts a mailto SENDTO intent and does not close the screen.
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.email_id), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.app_name) + " V1.6 9", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith(app.getString(R.string.purchase_report_message) + "\n\nERROR CODE:4444\n\n"));
        // The body must carry an Android line and the package name with its version name and code.
        assertTrue(body.contains("Android: ") && body.contains("App: " + app.getPackageName() + " 1.6 (9)"));
        assertFalse(activity.isFinishing());

        // Coming back from the mail app, with any result, ends the screen as not rewarded.
        shadow.receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertResult(activity, false);
    }

    private static MirrorApplication app() {
        return (MirrorApplication) RuntimeEnvironment.getApplication();
    }

    private static PremiumActivity start(boolean rewardFlow) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class)
                .putExtra("showRewardVideoDialog", rewardFlow);
        if (rewardFlow) {
            // Only the reward flow carries a dialog type; start(false) opens the screen as the
            // home screen does.
            intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK);
        }
        return Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
    }

    private static void assertResult(Activity activity, boolean rewarded) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default is the opposite of the expected value, so a missing extra fails the check
        // both ways.
        assertEquals(rewarded, shadowOf(activity).getResultIntent().getBooleanExtra("isGetRewarded", !rewarded));
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The searched text is the failure message, and both no match and a duplicate fail.
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    private static View contentDescribed(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(description, 1, found.size());
        return found.get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
