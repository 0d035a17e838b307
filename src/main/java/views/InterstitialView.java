/*
 * Builds, in code, a black full-window overlay holding an ad image and a top-right close button.
 * The constructor lays out the views once. setAdData may be called after that, and openLink reads
 * the stored data only when the image is tapped, so a later setAdData call changes what a tap
 * opens. The close button only forwards to the CloseListener: this class never removes its own
 * view, so whoever placed getView in a window must take it out.
 */
package views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixmezo.mirrorcollage.R;

import config.DisplaySettings;

/**
 * A full-window in-house ad: the ad image (getImageUrl), which opens getLinkUrl (the ad's link)
 * when tapped, and a close button that tells the CloseListener.
 */
public class InterstitialView {
    private final Context context;
    private final FrameLayout root;
    private final ImageView image;
    /**
     * Stays null until setAdData runs, so openLink ignores taps made before then.
     */
    private DisplaySettings adData = null;

    public interface CloseListener {
        void onCloseButtonClicked();
    }

    /**
     * Package-private, so code outside this package creates the view through
     * InterstitialViewBuilder.build.
     */
    InterstitialView(Context context, CloseListener listener) {
        this.context = context;
        root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.BLACK);
        // Taps on the ad's background don't reach the screen below it.
        root.setClickable(true);

        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> openLink());
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Button close = new Button(context);
        close.setText(R.string.ad_close);
        close.setOnClickListener(v -> listener.onCloseButtonClicked());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * With null data only the close button shows.
     */
    public void setAdData(DisplaySettings adData) {
        this.adData = adData;
        // A null or empty image URL loads nothing. Nothing clears the image here, so a picture
        // loaded by an earlier call stays on screen.
        if (adData != null && adData.getImageUrl() != null && !adData.getImageUrl().isEmpty()) {
            Glide.with(context).load(adData.getImageUrl()).into(image);
        }
    }

    private void openLink() {
        // A tap with no data or no link returns early, so no view intent is started with an empty
        // URI.
        if (adData == null || adData.getLinkUrl() == null || adData.getLinkUrl().isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.getLinkUrl()));
        // The context is the application's, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public View getView() {
        return root;
    }
}
