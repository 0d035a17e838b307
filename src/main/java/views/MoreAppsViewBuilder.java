/*
 * Collects the style for a MoreAppsView in package-private fields that the view reads directly.
 * create takes the required context and tap listener. Each chained setter changes one field and
 * returns the same builder. build hands the builder itself to the view, which keeps reading it
 * later when setApps runs.
 */
package views;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

/**
 * Builds a MoreAppsView. Unset values keep these defaults; -1 for width or height fills the
 * container, a negative corner radius leaves square corners, a null title shows no title bar.
 */
public class MoreAppsViewBuilder {
    final Context context;
    final MoreAppsView.MoreAppClickListener listener;
    /**
     * When true, the panel gets a button that removes it from its parent.
     */
    boolean dismissible = false;
    /**
     * In sp. The title bar uses 1.5 times this size.
     */
    int textSize = 12;
    int textColor = Color.BLACK;
    int columns = 3;
    /**
     * In raw pixels, applied to all four sides of the inner column.
     */
    int padding = 0;
    /**
     * In pixels. Only values of zero or more are applied to the background.
     */
    float cornerRadius = -1f;
    int width = ViewGroup.LayoutParams.MATCH_PARENT;
    int height = ViewGroup.LayoutParams.MATCH_PARENT;
    String title = null;
    int titleColor = Color.WHITE;
    /**
     * Null puts the ad_close string on the dismiss button.
     */
    String buttonText = null;
    /**
     * Null adds no background image layer.
     */
    String backgroundUrl = null;

    private MoreAppsViewBuilder(Context context, MoreAppsView.MoreAppClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static MoreAppsViewBuilder create(Context context, MoreAppsView.MoreAppClickListener listener) {
        return new MoreAppsViewBuilder(context, listener);
    }

    public MoreAppsViewBuilder setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        return this;
    }

    public MoreAppsViewBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public MoreAppsViewBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public MoreAppsViewBuilder setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public MoreAppsViewBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public MoreAppsViewBuilder setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public MoreAppsViewBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public MoreAppsViewBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MoreAppsViewBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public MoreAppsViewBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public MoreAppsViewBuilder setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public MoreAppsViewBuilder setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
        return this;
    }

    /**
     * Each call makes a new view, and every view made this way shares this builder.
     */
    public MoreAppsView build() {
        return new MoreAppsView(this);
    }
}
