/*
 * Creates the billing source and the ad manager once per process and reports whether the user
 * holds the monthly or yearly subscription. Activities reach both by casting their Application.
 */
package com.ixmezo.mirrorcollage.main;

import android.app.Application;
import android.content.Context;

import com.inhouse.android_module_billing.BillingDataSource;
import com.ixmezo.mirrorcollage.R;

import ads.AdManager;

public class MirrorApplication extends Application {
    public AdManager adsManager;
    public BillingDataSource billingDataSource;

    /**
     * True if either subscription product is reported as purchased; billingDataSource must already
     * exist when this is called.
     */
    public  boolean isSubscribed(){
        return  billingDataSource.isPurchased(getResources().getString(R.string.monthly_subs)) ||
                billingDataSource.isPurchased(getResources().getString(R.string.yearly_subs));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Billing is set up first because the ad manager builder below calls isSubscribed, which
        // reads billingDataSource; the ad manager receives the subscription status as it stands at
        // that moment.
        billingDataSource = BillingDataSource.getInstance(this,null,new String[]{getResources().getString(R.string.monthly_subs),getResources().getString(R.string.yearly_subs)},null,getResources().getString(R.string.base64EncodedPublicKey));
        adsManager = AdManager.builder(this,isSubscribed(),getPackageName()).setBannerAdUnitId(getString(R.string.banner_ad_unit_id))
                    .setInterstitialAdUnitId(getString(R.string.interstitial_ad_unit_id))
                    .setNativeAdUnitId(getString(R.string.native_ad_unit_id))
                    .setVideoAdUnitId(getString(R.string.video_ad_unit_id))
                    .build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
