// Stand-in for the in-house media picker module's thumbnail.ThumbnailStyle: the look of one picker
// cell, with the builder members ImagePicker calls and what mediapicker.MediaPicker reads.
package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class ThumbnailStyle {
    private ThumbnailStyle() {
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Styles the parts a cell has: its frame (colours, border, corners, padding, in dp), its image
     * (scale type, loading and error images), its text (font, size in sp, colours) and its
     * selection badge. fullImage and removeIcon have no part here: the image always fills the
     * cell and the stand-in shows no panel of removable picks.
     */
    public static class Builder {
        private final Context context;
        private boolean roundCorners, showIcons;
        private int cornerRadius, padding, textPadding, textSize, borderWidth, iconWidth, iconHeight, iconMargin, iconTextSize;
        private int background, selectedBackground, border, selectedBorder, textColor, selectedTextColor;
        private String font, loadingImage, errorImage, selectedIcon, unselectedIcon;
        private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

        Builder(Context context) {
            this.context = context;
        }

        public Builder roundCorners(boolean round) {
            roundCorners = round;
            return this;
        }

        public Builder cornerRadius(int radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder backgroundColors(int normal, int selected) {
            background = normal;
            selectedBackground = selected;
            return this;
        }

        public Builder border(int normal, int selected, int width) {
            border = normal;
            selectedBorder = selected;
            borderWidth = width;
            return this;
        }

        public Builder textColors(int normal, int selected) {
            textColor = normal;
            selectedTextColor = selected;
            return this;
        }

        public Builder textPadding(int padding) {
            textPadding = padding;
            return this;
        }

        public Builder font(String assetName) {
            font = assetName;
            return this;
        }

        public Builder textSize(int size) {
            textSize = size;
            return this;
        }

        public Builder padding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder scaleType(ImageView.ScaleType type) {
            scaleType = type;
            return this;
        }

        /** The image shown while a thumbnail loads; it takes the cell's size. */
        public Builder loadingImage(String drawableName, int width, int height) {
            loadingImage = drawableName;
            return this;
        }

        public Builder errorImage(String drawableName) {
            errorImage = drawableName;
            return this;
        }

        public Builder fullImage(boolean full) {
            return this;
        }

        /** A width or height of -1 keeps the icon's own size; size is that of the badge's text. */
        public Builder selectionIcons(boolean show, String selected, String unselected, int width, int height,
                                      int margin, int size) {
            showIcons = show;
            selectedIcon = selected;
            unselectedIcon = unselected;
            iconWidth = width;
            iconHeight = height;
            iconMargin = margin;
            iconTextSize = size;
            return this;
        }

        public Builder removeIcon(int width, int height, int margin, Bitmap icon, int size, int color) {
            return this;
        }

        public int loadingImage() {
            return drawable(loadingImage);
        }

        public int errorImage() {
            return drawable(errorImage);
        }

        /** Styles a cell's frame, image and text (if given) for its selected or unselected state. */
        public void apply(View frame, ImageView image, TextView text, boolean selected) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(selected ? selectedBackground : background);
            shape.setCornerRadius(roundCorners ? dp(cornerRadius) : 0);
            shape.setStroke(dp(borderWidth), selected ? selectedBorder : border);
            frame.setBackground(shape);
            frame.setPadding(dp(padding), dp(padding), dp(padding), dp(padding));
            image.setScaleType(scaleType);
            if (text == null) return;
            if (font != null) text.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
            if (textSize > 0) text.setTextSize(textSize);
            text.setPadding(dp(textPadding), 0, dp(textPadding), 0);
            text.setTextColor(selected ? selectedTextColor : textColor);
        }

        /** Shows the selection badge (an icon under a number) for its state, or hides it. */
        public void applyIcon(TextView badge, boolean selected) {
            badge.setVisibility(showIcons ? View.VISIBLE : View.GONE);
            badge.setGravity(Gravity.CENTER);
            badge.setTextSize(iconTextSize);
            badge.setTextColor(selected ? selectedTextColor : textColor);
            badge.setBackgroundResource(drawable(selected ? selectedIcon : unselectedIcon));
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) badge.getLayoutParams();
            params.width = iconWidth > 0 ? dp(iconWidth) : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = iconHeight > 0 ? dp(iconHeight) : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.setMargins(dp(iconMargin), dp(iconMargin), dp(iconMargin), dp(iconMargin));
            badge.setLayoutParams(params);
        }

        private int drawable(String name) {
            return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }

        private int dp(int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }
}
