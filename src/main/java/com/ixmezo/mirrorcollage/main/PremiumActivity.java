/*
 * Hosts a subscription paywall with a reward-video dialog shown on top of it. onCreate builds the
 * paywall from the application's billing data source, or shows an error dialog when the
 * application is not a MirrorApplication. It then shows the reward dialog on every create, titled
 * for watermark removal when that type is requested. The exits seen here pass through
 * finishWithResult, which closes the paywall and returns RESULT_OK with isGetRewarded. That flag
 * becomes true only in onReset, one of the ActionCallbacks this activity hands to the ads manager
 * after a watched video. The exception is back, which for a non-subscriber with showRewardVideo
 * set hides the paywall rather than finishing.
 */
package com.ixmezo.mirrorcollage.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmezo.mirrorcollage.R;

import app.sticker.DensityUtil;

import callbacks.ActionCallbacks;

import reward.RewardDialogContent;
import reward.RewardDialogFactory;
import reward.RewardVideoDialog;

import premium.PaywallBuilder;
import premium.PaywallFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import utils.DeviceInfo;

public class PremiumActivity extends Activity implements PaywallFragment.PaywallListener, ActionCallbacks {

    /**
     * Read from the Serializable extra "rewardVideoDialogType". It only changes the text shown in
     * the reward dialog.
     */
    public enum RewardDialogType{
        DEFAULT,
        WATERMARK
    }

    private PaywallFragment paywall = null;
    private MirrorApplication app = null;
    /**
     * Set from the "showRewardVideoDialog" extra. onBackPressed uses it to decide between hiding
     * the paywall and finishing.
     */
    private boolean showRewardVideo = false;
    /**
     * Returned to the caller as the "isGetRewarded" extra. The result code is RESULT_OK in every
     * case, so this flag is the only signal of whether a reward was earned.
     */
    private boolean isGetRewarded = false;
    private RewardDialogType rewardDialogType = RewardDialogType.DEFAULT;
    private RewardVideoDialog.RewardListener rewardListener;
    private RewardVideoDialog rewardDialog = null;

    /**
     * Identifies the email intent in onActivityResult. The same value appears in the error code
     * text, e.g. "ERROR CODE:4444".
     */
    private int activityRequestCode=4444;

    /**
     * The paywall is closed before the result is set and the activity finishes. isGetRewarded is
     * read at this moment, so it must be set before this call.
     */
    private void finishWithResult() {
        if(paywall != null) {
            paywall.close();
        }

        Intent i = new Intent();
        i.putExtra("isGetRewarded", isGetRewarded);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons dismiss it. OK finishes straight
     * away. Report opens an email composer whose body carries the error code and a device
     * description; when the composer returns, onActivityResult finishes the activity.
     */
    private void showErrorDialog(String errorTitle, String errorMsg, final String errorCode) {
        // custom dialog
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.error_dialog);

        final TextView textViewTitle = dialog.findViewById(R.id.txtapp);
        textViewTitle.setText(errorTitle);

        final TextView textViewMsg = dialog.findViewById(R.id.txt);
        textViewMsg.setText(errorMsg);

        // if button is clicked, close the custom dialog
        final Button buttonOK = dialog.findViewById(R.id.btn_ok);
        buttonOK.setText(getResources().getString(R.string.no1));
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishWithResult();
            }
        });

        // if button is clicked, report to developer
        final Button buttonReport = dialog.findViewById(R.id.btn_conti);
        buttonReport.setText(getResources().getString(R.string.report));
        buttonReport.setVisibility(View.VISIBLE);
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare "mailto:" URI restricts the chooser to email apps. The
                // recipient comes from EXTRA_EMAIL.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_id)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+" V1.6 " + "9");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.purchase_report_message) + "\n\n" + errorCode +"\n\n"+getResources().getString(R.string.do_not_edit_info) +"\n"+ DeviceInfo.describe(PremiumActivity.this));

                try{
                    startActivityForResult(emailIntent, activityRequestCode);

                }catch(ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
        });

        if(dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }

        dialog.show();
    }

    /**
     * Hides both the paywall container and the reward dialog but leaves the activity running.
     */
    private void hidePremiumView() {
        findViewById(R.id.premiumViewContainer).setVisibility(View.GONE);
        rewardDialog.hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the email request code finishes here. Results for any other request code are
        // ignored.
        if(requestCode==activityRequestCode){
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        // The current subscription state is pushed to the ads manager before deciding, so ads
        // reflect a purchase made on this screen. For example, a non-subscriber with
        // showRewardVideo true gets hidePremiumView, while a subscriber finishes.
        if(app != null){
            app.adsManager.updateSubscription(app.isSubscribed());
        }

        if(app != null && !app.isSubscribed() && showRewardVideo) {
            hidePremiumView();
        } else {
            finishWithResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_premium);
        // Portrait is locked only below Android O (API 26); newer versions keep the default
        // orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // get application
        if(getApplication() instanceof MirrorApplication){
            app = (MirrorApplication) getApplication();
        }

        if(getIntent() != null && getIntent().getExtras() != null) {
            showRewardVideo = getIntent().getBooleanExtra("showRewardVideoDialog", false);

            Serializable serializableRewardDialogType = getIntent().getSerializableExtra("rewardVideoDialogType");
            // The instanceof check also rejects null and foreign Serializable values, which leaves
            // rewardDialogType at DEFAULT.
            if(serializableRewardDialogType != null && serializableRewardDialogType instanceof RewardDialogType) {
                rewardDialogType = (RewardDialogType) serializableRewardDialogType;
            }
        }

        // These two plan labels are handed to the paywall through setPlans after the paywall is
        // built.
        List<String> plans = new ArrayList<>();
        plans.add(getResources().getString(R.string.txt_2));
        plans.add(getResources().getString(R.string.txt_1));

        if(app != null) {
            paywall = PaywallBuilder.create(this, this, ((MirrorApplication) getApplication()).billingDataSource)
                    .setMonthlyText(getResources().getString(R.string.monthly_subs))
                    .setYearlyText(getResources().getString(R.string.yearly_subs))
                    .setAccentColor(getResources().getColor(R.color.colorPrimary))
                    .setCloseIcon("ic_close1")
                    .setCloseIconSize(25, 25)
                    .setCloseIconMargin(10, 5, 5, 10)
                    .setCloseIconPadding(5)

                    .setTitleGravity(0)
                    .setTitleColor(getResources().getColor(R.color.colorPrimary))
                    .setTitleSize(20)
                    .setTitleFont("ebrimabd.ttf")

                    .setBodyFont("ebrimabd.ttf")
                    .setBodyColor(getResources().getColor(R.color.white))
                    .setSecondaryColor(getResources().getColor(R.color.white))

                    .setDotIcon("premium_dot")
                    .setButtonFont("ebrimabd.ttf")
                    .setDotColor(getResources().getColor(R.color.colorPrimary))
                    .setButtonTextColor(getResources().getColor(R.color.white))
                    .setBannerIcon("offer_banner")
                    .setCloseIcon("ic_close1")
                    .setBannerTextColor(getResources().getColor(R.color.white))

                    .setPriceColor(getResources().getColor(R.color.white))
                    .setPeriodColor(getResources().getColor(R.color.white))
                    .setSelectedPlanColor(getResources().getColor(R.color.colorPrimary))
                    .setBackgroundColor(getResources().getColor(R.color.white))
                    .setButtonColor(getResources().getColor(R.color.colorPrimary))
                    .setButtonTextSize(18)
                    .setButtonBorderColor(getResources().getColor(R.color.colorPrimary))
                    .setPriceSize(16)
                    .setButtonRadius(14)
                    .setPlanHeight(30)
                    .setButtonBackground("dialog_btn")
                    .setSelectedButtonBackground("dialog_btn")
                    .setButtonLabelColor(getResources().getColor(R.color.white))
                    .setButtonPadding(10, 10, 10, 10)
                    .setStrokeWidth(1)
                    .setItemSpacing(5)
                    .setRowSpacing(5)
                    .setSectionSpacing(5)
                    .setFooterSpacing(5)

                    .setHeaderText(getResources().getString(R.string.premium_access))
                    .setHeaderSize(25)
                    .setHeaderColor(getResources().getColor(R.color.colorPrimary))
                    .setSubHeaderColor(getResources().getColor(R.color.colorPrimary))
                    .setShowClose(true)
                    .setLineColor(getResources().getColor(R.color.white))
                    .setLineAccentColor(getResources().getColor(R.color.colorPrimary))
                    .setIndicatorColor(getResources().getColor(R.color.colorPrimary))
                    .setFooterText(getResources().getString(R.string.email_id))

                    .build();

            // Plans are set on the built paywall before its view is attached to
            // premiumViewContainer, the same container that hidePremiumView hides.
            paywall.setPlans(plans);
            ((RelativeLayout) findViewById(R.id.premiumViewContainer)).addView(paywall.getView());
        }
        else{
            // The error code passed here ends up in the report email body if the user taps Report.
            showErrorDialog(getResources().getString(R.string.error), getResources().getString(R.string.purchase_report_message), "ERROR CODE:" + activityRequestCode);
        }

        // onClose dismisses the dialog and finishes with isGetRewarded unchanged. onWatched
        // dismisses the dialog and asks the ads manager for an interstitial, passing this activity
        // as the ActionCallbacks. Whether the reward flag is set and when the activity finishes
        // then depend on which of onReset and onConfirm the ads manager calls.
        rewardListener = new RewardVideoDialog.RewardListener() {
            @Override
            public void onClose() {
                if(rewardDialog != null) {
                    rewardDialog.dismiss();
                }

                finishWithResult();
            }

            @Override
            public void onWatched() {
                if(rewardDialog != null) {
                    rewardDialog.dismiss();
                }

                if(app != null) {
                    app.adsManager.showInterstitial(PremiumActivity.this, true, PremiumActivity.this);
                }
            }
        };

        rewardDialog = RewardDialogFactory.builder(this, rewardListener)
                .setHeaderFont("ebrimabd.ttf")
                .setButtonFont("ebrimabd.ttf")
                .setButtonColor(getResources().getColor(R.color.colorPrimary))

                .setMarginTop(0)
                .setTitleSize(18)
                .setTitleColor(getResources().getColor(R.color.colorPrimary))

                .setMarginBottom(0)
                .setAccentColor(getResources().getColor(R.color.colorPrimary))

                .setBodySize(16)
                .setBodyTextColor(getResources().getColor(R.color.white))
                .setBackgroundColor(getResources().getColor(R.color.white))

                .setButtonTextSize(14)

                .setButtonBackground("dialog_btn")
                .setSecondaryButtonBackground("dialog_btn")

                .setPadding(DensityUtil.dpToPx(PremiumActivity.this,10),DensityUtil.dpToPx(PremiumActivity.this,5),DensityUtil.dpToPx(PremiumActivity.this,10),DensityUtil.dpToPx(PremiumActivity.this,5))
                .setCornerRadius(DensityUtil.dpToPx(PremiumActivity.this, 30))
                .build();

        final RewardDialogContent rewardDialogContent = new RewardDialogContent();
        // Only the WATERMARK type sets a title and message here. DEFAULT leaves them unset on the
        // content object.
        if(rewardDialogType == RewardDialogType.WATERMARK) {
            rewardDialogContent.setTitle(getResources().getString(R.string.remove_watermark));
            rewardDialogContent.setMessage(getResources().getString(R.string.remove_watermark_vid_msg));
        }
        rewardDialogContent.setNegativeText(getResources().getString(R.string.no_thanks));
        rewardDialogContent.setPositiveText(getResources().getString(R.string.watchnow));

        // The dialog is shown on every create, whatever the value of showRewardVideo.
        rewardDialog.show(rewardDialogContent);
    }

    @Override
    protected void onDestroy() {
        // paywall is null when app was null, so nothing needs releasing in that case.
        if(paywall != null) {
            paywall.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPathChosen(String path) {
    }

    @Override
    public void handleClose() {
        // Routes this close callback through onBackPressed, so the same subscription update and
        // hide-or-finish rule apply.
        onBackPressed();
    }

    @Override
    public void onReset() {
        // The only place that sets isGetRewarded to true. The value is delivered when
        // finishWithResult runs later.
        isGetRewarded = true;
    }

    @Override
    public void onConfirm() {
        // Finishes with whatever isGetRewarded holds at this point.
        finishWithResult();
    }

    @Override
    public void onCancel() {

    }
}
