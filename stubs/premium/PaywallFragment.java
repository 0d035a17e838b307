/*
 * Stand-in for premium.PaywallFragment, the in-house paywall module that no registry serves: a
 * plain view (not an androidx Fragment) with the header, the plans as dotted lines, the monthly and
 * yearly plan buttons, Subscribe and the footer. Close calls PaywallListener.handleClose(); so does
 * Subscribe once the chosen product reads as purchased (with the billing stand-in the flow ends
 * unpaid).
 */
package premium;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public class PaywallFragment {
    public interface PaywallListener {
        void handleClose();
    }

    private final PaywallBuilder b;
    private final Context context;
    private final ScrollView view;
    private final LinearLayout plansList;
    private final Button monthly;
    private final Button yearly;
    private String selectedSku;

    PaywallFragment(PaywallBuilder builder) {
        b = builder;
        context = builder.activity;
        view = new ScrollView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        view.addView(root);

        // The header sits on the background colour, the body on the accent colour.
        LinearLayout header = column(b.backgroundColor);
        root.addView(header);
        if (b.showClose) {
            ImageView close = new ImageView(context);
            close.setImageResource(drawable(b.closeIcon));
            close.setContentDescription("Close");
            int p = dp(b.closeIconPadding);
            close.setPadding(p, p, p, p);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    dp(b.closeIconSize[0]) + 2 * p, dp(b.closeIconSize[1]) + 2 * p);
            lp.setMargins(dp(b.closeIconMargin[0]), dp(b.closeIconMargin[1]), dp(b.closeIconMargin[2]), dp(b.closeIconMargin[3]));
            lp.gravity = Gravity.END;
            close.setOnClickListener(v -> b.listener.handleClose());
            header.addView(close, lp);
        }
        TextView title = text(b.headerText, b.headerSize, b.headerColor, b.titleFont);
        title.setGravity(b.titleGravity == 0 ? Gravity.CENTER_HORIZONTAL : b.titleGravity);
        header.addView(title, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout body = column(b.accentColor);
        root.addView(body);
        ImageView banner = new ImageView(context);
        banner.setImageResource(drawable(b.bannerIcon));
        body.addView(banner);
        plansList = new LinearLayout(context);
        plansList.setOrientation(LinearLayout.VERTICAL);
        body.addView(plansList);

        monthly = button(b.monthlyText, b.buttonLabelColor);
        yearly = button(b.yearlyText, b.buttonLabelColor);
        monthly.setOnClickListener(v -> select(b.monthlyText));
        yearly.setOnClickListener(v -> select(b.yearlyText));
        body.addView(monthly, spaced(b.rowSpacing));
        body.addView(yearly, spaced(b.rowSpacing));
        select(b.yearlyText);

        Button subscribe = button("Subscribe", b.buttonTextColor);
        subscribe.setOnClickListener(v -> {
            b.billing.launchBillingFlow(b.activity, selectedSku);
            if (b.billing.isPurchased(selectedSku)) {
                b.listener.handleClose();
            }
        });
        body.addView(subscribe, spaced(b.sectionSpacing));
        body.addView(text(b.footerText, 12, b.secondaryColor, b.bodyFont), spaced(b.footerSpacing));
    }

    /** Shows each plan line after a dot icon. */
    public void setPlans(List<String> plans) {
        plansList.removeAllViews();
        for (String plan : plans) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView dot = new ImageView(context);
            dot.setImageResource(drawable(b.dotIcon));
            row.addView(dot, new LinearLayout.LayoutParams(dp(12), dp(12)));
            TextView line = text(plan, 16, b.bodyColor, b.bodyFont);
            line.setPadding(dp(8), 0, 0, 0);
            row.addView(line);
            plansList.addView(row, spaced(b.itemSpacing));
        }
    }

    public View getView() {
        return view;
    }

    /** Takes the paywall off the screen. */
    public void close() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void onDestroy() {
        close();
    }

    private void select(String sku) {
        selectedSku = sku;
        monthly.setBackgroundResource(drawable(sku.equals(b.monthlyText) ? b.selectedButtonBackground : b.buttonBackground));
        yearly.setBackgroundResource(drawable(sku.equals(b.yearlyText) ? b.selectedButtonBackground : b.buttonBackground));
        monthly.setAlpha(sku.equals(b.monthlyText) ? 1f : 0.6f);
        yearly.setAlpha(sku.equals(b.yearlyText) ? 1f : 0.6f);
    }

    private LinearLayout column(int color) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(color);
        int p = dp(16);
        column.setPadding(p, p, p, p);
        return column;
    }

    private TextView text(String s, int sizeSp, int color, String font) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        t.setTextColor(color);
        t.setTypeface(typeface(font));
        return t;
    }

    private Button button(String s, int color) {
        Button button = new Button(context);
        button.setText(s);
        button.setAllCaps(false);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.buttonTextSize);
        button.setTypeface(typeface(b.buttonFont));
        button.setBackgroundResource(drawable(b.buttonBackground));
        button.setPadding(dp(b.buttonPadding[0]), dp(b.buttonPadding[1]), dp(b.buttonPadding[2]), dp(b.buttonPadding[3]));
        return button;
    }

    private LinearLayout.LayoutParams spaced(int topDp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = dp(topDp);
        return lp;
    }

    private int drawable(String name) {
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private Typeface typeface(String asset) {
        try {
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    private int dp(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
