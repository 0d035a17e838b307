/*
 * Stand-in for premium.PaywallBuilder, the in-house paywall module that no registry serves: each
 * setter keeps its value for the PaywallFragment that build() makes. Icons and button backgrounds
 * are drawable names, fonts are asset file names.
 */
package premium;

import android.app.Activity;

import com.inhouse.android_module_billing.BillingDataSource;

public class PaywallBuilder {
    final Activity activity;
    final PaywallFragment.PaywallListener listener;
    final BillingDataSource billing;
    String monthlyText, yearlyText, closeIcon, titleFont, bodyFont, dotIcon, buttonFont, bannerIcon;
    String buttonBackground, selectedButtonBackground, headerText, footerText;
    int accentColor, titleGravity, titleColor, titleSize, bodyColor, secondaryColor, dotColor;
    int buttonTextColor, bannerTextColor, priceColor, periodColor, selectedPlanColor, backgroundColor;
    int buttonColor, buttonTextSize, buttonBorderColor, priceSize, buttonRadius, planHeight;
    int buttonLabelColor, strokeWidth, itemSpacing, rowSpacing, sectionSpacing, footerSpacing;
    int headerSize, headerColor, subHeaderColor, lineColor, lineAccentColor, indicatorColor;
    int closeIconPadding;
    int[] closeIconSize = {24, 24}, closeIconMargin = new int[4], buttonPadding = new int[4];
    boolean showClose = true;

    private PaywallBuilder(Activity activity, PaywallFragment.PaywallListener listener, BillingDataSource billing) {
        this.activity = activity;
        this.listener = listener;
        this.billing = billing;
    }

    public static PaywallBuilder create(Activity activity, PaywallFragment.PaywallListener listener, BillingDataSource billing) {
        return new PaywallBuilder(activity, listener, billing);
    }

    /** The monthly plan: its product id, also the plan button's text. */
    public PaywallBuilder setMonthlyText(String v) { monthlyText = v; return this; }
    /** The yearly plan: its product id, also the plan button's text. */
    public PaywallBuilder setYearlyText(String v) { yearlyText = v; return this; }
    public PaywallBuilder setAccentColor(int v) { accentColor = v; return this; }
    public PaywallBuilder setCloseIcon(String v) { closeIcon = v; return this; }
    public PaywallBuilder setCloseIconSize(int w, int h) { closeIconSize = new int[]{w, h}; return this; }
    public PaywallBuilder setCloseIconMargin(int l, int t, int r, int b) { closeIconMargin = new int[]{l, t, r, b}; return this; }
    public PaywallBuilder setCloseIconPadding(int v) { closeIconPadding = v; return this; }
    public PaywallBuilder setTitleGravity(int v) { titleGravity = v; return this; }
    public PaywallBuilder setTitleColor(int v) { titleColor = v; return this; }
    public PaywallBuilder setTitleSize(int v) { titleSize = v; return this; }
    public PaywallBuilder setTitleFont(String v) { titleFont = v; return this; }
    public PaywallBuilder setBodyFont(String v) { bodyFont = v; return this; }
    public PaywallBuilder setBodyColor(int v) { bodyColor = v; return this; }
    public PaywallBuilder setSecondaryColor(int v) { secondaryColor = v; return this; }
    public PaywallBuilder setDotIcon(String v) { dotIcon = v; return this; }
    public PaywallBuilder setButtonFont(String v) { buttonFont = v; return this; }
    public PaywallBuilder setDotColor(int v) { dotColor = v; return this; }
    public PaywallBuilder setButtonTextColor(int v) { buttonTextColor = v; return this; }
    public PaywallBuilder setBannerIcon(String v) { bannerIcon = v; return this; }
    public PaywallBuilder setBannerTextColor(int v) { bannerTextColor = v; return this; }
    public PaywallBuilder setPriceColor(int v) { priceColor = v; return this; }
    public PaywallBuilder setPeriodColor(int v) { periodColor = v; return this; }
    public PaywallBuilder setSelectedPlanColor(int v) { selectedPlanColor = v; return this; }
    public PaywallBuilder setBackgroundColor(int v) { backgroundColor = v; return this; }
    public PaywallBuilder setButtonColor(int v) { buttonColor = v; return this; }
    public PaywallBuilder setButtonTextSize(int v) { buttonTextSize = v; return this; }
    public PaywallBuilder setButtonBorderColor(int v) { buttonBorderColor = v; return this; }
    public PaywallBuilder setPriceSize(int v) { priceSize = v; return this; }
    public PaywallBuilder setButtonRadius(int v) { buttonRadius = v; return this; }
    public PaywallBuilder setPlanHeight(int v) { planHeight = v; return this; }
    public PaywallBuilder setButtonBackground(String v) { buttonBackground = v; return this; }
    public PaywallBuilder setSelectedButtonBackground(String v) { selectedButtonBackground = v; return this; }
    public PaywallBuilder setButtonLabelColor(int v) { buttonLabelColor = v; return this; }
    public PaywallBuilder setButtonPadding(int l, int t, int r, int b) { buttonPadding = new int[]{l, t, r, b}; return this; }
    public PaywallBuilder setStrokeWidth(int v) { strokeWidth = v; return this; }
    public PaywallBuilder setItemSpacing(int v) { itemSpacing = v; return this; }
    public PaywallBuilder setRowSpacing(int v) { rowSpacing = v; return this; }
    public PaywallBuilder setSectionSpacing(int v) { sectionSpacing = v; return this; }
    public PaywallBuilder setFooterSpacing(int v) { footerSpacing = v; return this; }
    public PaywallBuilder setHeaderText(String v) { headerText = v; return this; }
    public PaywallBuilder setHeaderSize(int v) { headerSize = v; return this; }
    public PaywallBuilder setHeaderColor(int v) { headerColor = v; return this; }
    public PaywallBuilder setSubHeaderColor(int v) { subHeaderColor = v; return this; }
    public PaywallBuilder setShowClose(boolean v) { showClose = v; return this; }
    public PaywallBuilder setLineColor(int v) { lineColor = v; return this; }
    public PaywallBuilder setLineAccentColor(int v) { lineAccentColor = v; return this; }
    public PaywallBuilder setIndicatorColor(int v) { indicatorColor = v; return this; }
    public PaywallBuilder setFooterText(String v) { footerText = v; return this; }

    public PaywallFragment build() {
        return new PaywallFragment(this);
    }
}
