/*
 * Stand-in for com.inhouse.android_module_billing.BillingDataSource, the in-house billing module
 * that no registry serves. No store answers here: every product is unpaid and a purchase flow ends
 * unpaid. Only a test's own call to recordPurchase marks a product as bought.
 */
package com.inhouse.android_module_billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

public class BillingDataSource {
    private static BillingDataSource instance;

    private final Context application;
    private final Set<String> purchased = new HashSet<>();

    private BillingDataSource(Context application) {
        this.application = application;
    }

    /** One billing source per application; the product lists and the key are not used here. */
    public static synchronized BillingDataSource getInstance(Context context, String[] inAppSkus,
            String[] subscriptionSkus, String[] consumableSkus, String base64PublicKey) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new BillingDataSource(application);
        }
        return instance;
    }

    public synchronized boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    /** Tests only: records a purchase of the product, as a store would after payment. */
    public synchronized void recordPurchase(String sku) {
        purchased.add(sku);
    }

    /** Starts buying the product; with no store here it ends unpaid and says so. */
    public void launchBillingFlow(Activity activity, String sku) {
        Toast.makeText(activity, "Purchases are not available here", Toast.LENGTH_SHORT).show();
    }
}
