/*
 * Stand-in for reward.RewardVideoDialog, the in-house reward-video dialog module that no registry
 * serves: a plain dialog with the content's title (on the background colour), its message (on the
 * accent colour) and two buttons: the negative one calls RewardListener.onClose(), the positive
 * one onWatched(). Back dismisses it as any dialog.
 */
package reward;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RewardVideoDialog {
    public interface RewardListener {
        void onClose();

        void onWatched();
    }

    private final RewardDialogFactory f;
    private Dialog dialog;

    RewardVideoDialog(RewardDialogFactory factory) {
        f = factory;
    }

    public void show(RewardDialogContent content) {
        dialog = new Dialog(f.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(f.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(f.accentColor);
        panel.setCornerRadius(f.cornerRadius);
        root.setBackground(panel);

        TextView title = text(content.title, f.titleSize, f.titleColor, f.headerFont);
        title.setBackgroundColor(f.backgroundColor);
        root.addView(title, new LinearLayout.LayoutParams(-1, -2));
        TextView message = text(content.message, f.bodySize, f.bodyTextColor, f.headerFont);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.setMargins(0, f.marginTop, 0, f.marginBottom);
        root.addView(message, lp);

        LinearLayout buttons = new LinearLayout(f.activity);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(f.padding[0], f.padding[1], f.padding[2], f.padding[3]);
        buttons.addView(button(content.negativeText, f.secondaryButtonBackground, v -> f.listener.onClose()));
        buttons.addView(button(content.positiveText, f.buttonBackground, v -> f.listener.onWatched()));
        root.addView(buttons);

        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private TextView text(String s, int sizeSp, int color, String font) {
        TextView t = new TextView(f.activity);
        t.setText(s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        t.setTextColor(color);
        t.setTypeface(typeface(font));
        t.setPadding(f.padding[0], f.padding[1], f.padding[2], f.padding[3]);
        return t;
    }

    private Button button(String s, String background, android.view.View.OnClickListener click) {
        Button button = new Button(f.activity);
        button.setText(s);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, f.buttonTextSize);
        button.setTypeface(typeface(f.buttonFont));
        int id = background == null ? 0
                : f.activity.getResources().getIdentifier(background, "drawable", f.activity.getPackageName());
        if (id != 0) {
            button.setBackgroundResource(id);
        } else {
            button.setBackgroundColor(f.buttonColor);
        }
        button.setOnClickListener(click);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.leftMargin = f.padding[0];
        button.setLayoutParams(lp);
        return button;
    }

    private Typeface typeface(String asset) {
        try {
            return Typeface.createFromAsset(f.activity.getAssets(), asset);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
