/*
 * Builds, in code, a white panel that lists apps in a scrolling grid, styled by the values a
 * MoreAppsViewBuilder holds. The constructor reads the builder once to lay out the fixed parts in
 * stacking order: an optional background image, then a column holding an optional title, the grid
 * and an optional dismiss button. setApps fills the grid afterwards and can be called again to
 * replace its cells. The builder object itself is kept, so later changes to its text color, text
 * size or listener affect only cells built by later setApps calls.
 */
package views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixmezo.mirrorcollage.R;

import java.util.List;

import config.ItemSettings;

/**
 * A grid of in-house apps: each cell shows the app's icon (ItemSettings iconUrl) and name
 * (appName); a tap reports the app's id. Optional title bar, background image and dismiss
 * button come from the builder.
 */
public class MoreAppsView {
    /**
     * Icon edge in dp. setApps scales it by screen density, so at density 2.0 the icons are 128
     * pixels square.
     */
    private static final int ICON_DP = 64;
    private final MoreAppsViewBuilder style;
    private final FrameLayout root;
    private final GridLayout grid;

    public interface MoreAppClickListener {
        void onAppClicked(int appId);
    }

    MoreAppsView(MoreAppsViewBuilder style) {
        this.style = style;
        Context context = style.context;
        root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(style.width, style.height));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The builder's default of -1 skips this and leaves square corners. A value of 0 also
        // gives square corners.
        if (style.cornerRadius >= 0) {
            background.setCornerRadius(style.cornerRadius);
        }
        root.setBackground(background);
        // Clips children such as the background image to the background drawable's outline, so
        // they follow rounded corners.
        root.setClipToOutline(true);
        if (style.backgroundUrl != null) {
            ImageView backgroundImage = new ImageView(context);
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Added before the column, so it draws beneath the title, grid and button.
            root.addView(backgroundImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(context).load(style.backgroundUrl).into(backgroundImage);
        }

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(style.padding, style.padding, style.padding, style.padding);
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (style.title != null) {
            TextView title = new TextView(context);
            title.setText(style.title);
            title.setTextColor(style.titleColor);
            // The bar colour comes from the app's primary colour resource. The title text is 1.5
            // times the cell text size, which is 18sp with the default of 12.
            title.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize * 1.5f);
            column.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        grid = new GridLayout(context);
        grid.setColumnCount(style.columns);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the scrolling grid whatever height the title and the
        // dismiss button leave.
        column.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (style.dismissible) {
            Button dismiss = new Button(context);
            if (style.buttonText != null) {
                dismiss.setText(style.buttonText);
            } else {
                dismiss.setText(R.string.ad_close);
            }
            dismiss.setOnClickListener(v -> {
                // Detaches the panel from whatever parent holds it. If it was never attached, the
                // tap does nothing. No listener is told either way.
                if (root.getParent() != null) {
                    ((ViewGroup) root.getParent()).removeView(root);
                }
            });
            column.addView(dismiss, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Removes the old cells first, so a second call replaces them instead of appending. A null
     * list throws when the loop starts.
     */
    public void setApps(List<ItemSettings> apps) {
        Context context = style.context;
        int iconSize = (int) (ICON_DP * context.getResources().getDisplayMetrics().density);
        grid.removeAllViews();
        for (ItemSettings item : apps) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each lambda captures its own item, so every cell reports that app's id.
            cell.setOnClickListener(v -> style.listener.onAppClicked(item.getId()));
            ImageView icon = new ImageView(context);
            cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            Glide.with(context).load(item.getIconUrl()).into(icon);
            TextView name = new TextView(context);
            name.setText(item.getAppName());
            name.setTextColor(style.textColor);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
            // An undefined row spec lets GridLayout place cells left to right. Width 0 with column
            // weight 1 splits each row evenly, so with the default three columns each cell gets a
            // third of the width.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            grid.addView(cell, params);
        }
    }

    public View getView() {
        return root;
    }
}
