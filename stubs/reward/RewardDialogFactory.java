/*
 * Stand-in for reward.RewardDialogFactory, the in-house reward-video dialog module that no
 * registry serves: a builder whose setters keep their values for the RewardVideoDialog that
 * build() makes. Button backgrounds are drawable names, fonts are asset file names.
 */
package reward;

import android.app.Activity;

public class RewardDialogFactory {
    final Activity activity;
    final RewardVideoDialog.RewardListener listener;
    String headerFont, buttonFont, buttonBackground, secondaryButtonBackground;
    int buttonColor, marginTop, titleSize = 18, titleColor, marginBottom, accentColor, bodySize = 16;
    int bodyTextColor, backgroundColor, buttonTextSize = 14, cornerRadius;
    int[] padding = new int[4];

    private RewardDialogFactory(Activity activity, RewardVideoDialog.RewardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static RewardDialogFactory builder(Activity activity, RewardVideoDialog.RewardListener listener) {
        return new RewardDialogFactory(activity, listener);
    }

    public RewardDialogFactory setHeaderFont(String v) { headerFont = v; return this; }
    public RewardDialogFactory setButtonFont(String v) { buttonFont = v; return this; }
    public RewardDialogFactory setButtonColor(int v) { buttonColor = v; return this; }
    public RewardDialogFactory setMarginTop(int v) { marginTop = v; return this; }
    public RewardDialogFactory setTitleSize(int v) { titleSize = v; return this; }
    public RewardDialogFactory setTitleColor(int v) { titleColor = v; return this; }
    public RewardDialogFactory setMarginBottom(int v) { marginBottom = v; return this; }
    public RewardDialogFactory setAccentColor(int v) { accentColor = v; return this; }
    public RewardDialogFactory setBodySize(int v) { bodySize = v; return this; }
    public RewardDialogFactory setBodyTextColor(int v) { bodyTextColor = v; return this; }
    public RewardDialogFactory setBackgroundColor(int v) { backgroundColor = v; return this; }
    public RewardDialogFactory setButtonTextSize(int v) { buttonTextSize = v; return this; }
    public RewardDialogFactory setButtonBackground(String v) { buttonBackground = v; return this; }
    public RewardDialogFactory setSecondaryButtonBackground(String v) { secondaryButtonBackground = v; return this; }
    /** In pixels. */
    public RewardDialogFactory setPadding(int l, int t, int r, int b) { padding = new int[]{l, t, r, b}; return this; }
    /** In pixels. */
    public RewardDialogFactory setCornerRadius(int v) { cornerRadius = v; return this; }

    public RewardVideoDialog build() {
        return new RewardVideoDialog(this);
    }
}
