/*
 * Shows a photo loaded from the launching Intent through a swappable mirror or shape fragment, and
 * lets the user add emoji stickers and text stickers, choose an aspect ratio and a frame, then
 * save and share the result. Every sticker view lives in textStickerLayer, and the selected one is
 * simply whichever child currently shows its border, so most helpers scan that layer for the first
 * bordered child and edit it. Text editing, colour picking from a snapshot, photo editing and
 * watermark removal are separate activities, and onActivityResult routes their results by request
 * code back into the layer and into the text default fields. Saving captures mainLayout on a
 * worker thread, may stamp a watermark, writes a PNG, and then on dialog dismissal shows an
 * interstitial whose close callback opens ShareActivity. onCreate must run initViews before
 * initTextControls, and most listeners assume both have run.
 */
package com.ixmezo.mirrorcollage.main;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.msl.textmodule.TextActivity;
import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.photoeditor.PhotoEditor;
import com.ixmezo.mirrorcollage.utility.AutoResizeTextView;
import com.ixmezo.mirrorcollage.utility.WatermarkHelper;

import app.mirror.fragment.HorizontalSplitFragment;
import app.mirror.fragment.MirrorFlipFragment;
import app.mirror.fragment.MirrorLeadFragment;
import app.mirror.fragment.MirrorPlainFragment;
import app.mirror.fragment.MirrorShapeRotateEvenFragment;
import app.mirror.fragment.MirrorShapeRotateFragment;
import app.mirror.fragment.MirrorSplitFragment;
import app.mirror.fragment.MirrorSwapFlipFragment;
import app.mirror.fragment.MirroredPairFragment;
import app.mirror.fragment.MirroredSplitFragment;
import app.mirror.fragment.NineSplitFragment;
import app.mirror.fragment.RotatedSplitFragment;
import app.mirror.fragment.SideBySideFragment;
import app.mirror.fragment.SideBySideMirrorFragment;
import app.mirror.fragment.TopBottomFragment;
import app.mirror.fragment.TopBottomPlainFragment;

import app.sticker.StickerInfo;
import app.sticker.StickerView;

import adapters.BorderAdapter;
import adapters.EmojiAdapter;
import adapters.FontGridAdapter;
import adapters.ImageNameAdapter;
import adapters.MaskAdapter;
import adapters.MirrorAdapter;
import adapters.RatioAdapter;
import adapters.RecyclerTouchListener;

import callbacks.InterstitialCallback;

import textsticker.TextInfo;
import textsticker.TextStickerView;

import callback.BitmapListener;
import callback.CollageHost;

import helpers.BitmapCombiner;
import helpers.RepeatTouchListener;

import imaging.BitmapLoader;
import imaging.ImageSaver;

import uz.shift.colorpicker.LineColorPicker;

import colorpicker.ColorChangeListener;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the click, seekbar, sticker, text sticker, collage host and interstitial listener at
 * once, so one onClick switch and one onProgressChanged switch serve every control, branching on
 * the view id.
 */
public class MirrorActivity extends Activity implements OnClickListener, CollageHost, OnSeekBarChangeListener,
        StickerView.StickerListener, TextStickerView.TextStickerListener, InterstitialCallback {

    /**
     * Horizontal pickers for mirror layouts, shapes, emoji stickers, ratios and frames, each wired
     * in onCreate with its own adapter and click listener.
     */
    private RecyclerView mirrorRecycler, shapeRecycler, stickerRecycler, ratioRecycler, frameRecycler;

    ImageView upperImage;
    RelativeLayout mainLayout, textStickerLayer, textMainLayout, stickerMainLayout;
    /**
     * Static so other screens can reach them: sourceBitmap is the loaded photo, also handed to
     * PhotoEditor and replaced by its result, and snapshotBitmap is the capture taken just before
     * PickColorImageActivity starts and recycled in onDestroy.
     */
    public static Bitmap sourceBitmap, snapshotBitmap;
    /**
     * Replaced with a new fragment instance on every mirror or shape pick, and also cast to
     * BitmapListener as editorCallback, so each fragment placed here must implement that
     * interface.
     */
    public static Fragment currentFragment;
    /**
     * Set to the 1-based shape position when a shape is picked, for example position 4 gives "5".
     */
    public static String shapeNumber;

    MaskAdapter mirrorAdapter;
    MirrorAdapter shapeAdapter;
    RatioAdapter ratioAdapter;
    BitmapListener editorCallback;
    ProgressBar loadingBar;

    private Animation inAnimation, outAnimation;
    /**
     * Five slide-up option panels, toggled by showUpPanel; an id of 0 matches none of them, so
     * showUpPanel(0) hides them all.
     */
    private final View[] upPanels = new View[5];
    /**
     * The seven bottom tabs in the order filled by initViews; selectEditTab(0) and
     * selectEditTabById(0) remove every highlight because no tab has id 0.
     */
    private final View[] tabLayouts = new View[7];
    /**
     * Parallel to categoryLabels by index: highlightCategory finds the layout with the given id
     * and colours the label at the same index.
     */
    private final View[] categoryLayouts = new View[5];
    private final TextView[] categoryLabels = new TextView[5];

    /**
     * Set once in onCreate; availableHeight is the display height minus the header and footer and
     * bounds ratio resizing and sticker offsets.
     */
    int screenWidth, availableHeight;
    /**
     * Receives every progress value from onProgressChanged, whichever bar reported it.
     */
    int lastProgress = 0;
    /**
     * False while a shape fragment is shown and true after a mirror layout is picked; the ratio
     * tab only opens while it is true and shows a toast otherwise.
     */
    private boolean ratioEnabled = true;
    /**
     * Decides whether the watermark overlay is shown and whether saving stamps the watermark; set
     * false by a subscription or a granted reward, and the animation loop stops once it is false.
     */
    boolean watermarkEnabled = true;
    /**
     * Tracks which of the two watermark views the out animation ran on last, so
     * toggleWatermarkAnimation alternates between them.
     */
    private boolean watermarkSwapped = false;

    private SeekBar alphaSeekBar, hueSeekBar, textAlphaSeekBar,
            shadowSeekBar, bgAlphaSeekBar;
    /**
     * The last text opacity bar value; showEditPanelFor writes it back to the bar when a text
     * sticker is raised, unless it is 0.
     */
    private int savedTextAlpha;
    private LineColorPicker textColorPicker, stickerColorPicker, shadowColorPicker, backgroundColorPicker;

    ImageButton stickerUpDownButton, textUpDownButton;
    FontGridAdapter fontAdapter;
    ImageNameAdapter bgAdapter;

    LinearLayout fontsLayout, colorsLayout, shadowLayout, bgLayout, controlsLayout;
    LinearLayout stickerColorsLayout, stickerControlsLayout, duplicateTextLayout;
    LinearLayout duplicateStickerLayout, seekbarContainer, textEditLayout;
    LinearLayout editLayout;
    RelativeLayout colorOpacityLayout, stickerControlLayout, watermarkLayout;
    TextView stickerControlsLabel, stickerColorsLabel;
    ImageView watermarkImage;
    AutoResizeTextView watermarkText;

    private AnimatorSet inAnimatorSet;
    private AnimatorSet outAnimatorSet;

    Bitmap watermarkBitmap;
    ImageView[] alignButtons = new ImageView[3];

    /**
     * Current text and sticker colours; they seed the colour pickers and are passed as the
     * starting colour to the pick-from-image and dialog pickers.
     */
    int textColor = Color.WHITE;
    int stickerColor = Color.WHITE;
    /**
     * Passed to every RepeatTouchListener on the nudge buttons, so holding a button keeps calling
     * moveSelected.
     */
    int touchDelay = 200, touchInterval = 25;

    /**
     * Request codes told apart in onActivityResult; each must stay unique among the activities
     * started from here.
     */
    private static final int REQUEST_PICK_COLOR = 1922;
    private static final int REQUEST_TEXT_RESULT = 1929;
    private static final int REQUEST_WATERMARK_REWARDED = 1928;
    private static final int REQUEST_PHOTO_EDIT = 1931;

    /**
     * True only between editSelectedText and its result; the result then updates the last child in
     * the layer instead of adding a new text sticker, and a cancelled result clears it.
     */
    private boolean editingExistingText = false;

    // Text fields
    String fontName = "defaultfont.ttf";
    /**
     * "0" stands for no background drawable: colour changes reset it to "0", and syncSelection
     * treats "0" as nothing selected in the background list.
     */
    String bgDrawable = "0";
    /**
     * The remaining text defaults travel to the text editor as the starting values for new text,
     * and are refreshed from the selected sticker in syncSelection and from each editor result.
     */
    int textColorValue = Color.BLACK;
    int shadowColor = Color.BLACK;
    int shadowProgress = 0;
    int textAlpha = 100;
    int bgAlpha = 0;
    int bgColor = Color.WHITE;
    float rotation = 0;

    /**
     * Indexed by the position in the background recycler, so the list order must match what
     * ImageNameAdapter shows; 25 entries, positions 0 to 24.
     */
    String[] bgDrawableNames = {"btxt0", "btxt1", "btxt2", "btxt3", "btxt4", "btxt5",
            "btxt6", "btxt7", "btxt8", "btxt9", "btxt10", "btxt11", "btxt12",
            "btxt13", "btxt14", "btxt15", "btxt16", "btxt17", "btxt18",
            "btxt19", "btxt20", "btxt21", "btxt22", "btxt23", "btxt24"};

    /**
     * Non-null only when the application object is a MirrorApplication; every use checks for null
     * first and treats null as not subscribed with no ads.
     */
    private MirrorApplication mirrorApplication = null;
    /**
     * Written by the save worker thread and read on the main thread by the dismiss listener and
     * onAdClosed; savedFile is assigned before saveSucceeded is set true, so a true flag always
     * comes with a file.
     */
    ImageSaver.SaveResult savedFile = null;
    Bitmap captureBitmap = null;
    boolean saveSucceeded = false;

    // ----------------------------------------
    // Sharing
    // ----------------------------------------

    private void shareImage(Uri imageUri) {
        // Hands the saved image's Uri to ShareActivity as its data, tagged "Image" under "from".
        Intent shareIntent = new Intent(MirrorActivity.this, ShareActivity.class);
        shareIntent.setData(imageUri);
        shareIntent.putExtra("from", "Image");
        startActivity(shareIntent);
    }

    // ----------------------------------------
    // Text editor
    // ----------------------------------------

    private void openTextEditor() {
        Intent textIntent = new Intent(MirrorActivity.this, TextActivity.class);
        Bundle textBundle = new Bundle();

        // Picks a square default size for the new text box. If the sticker_size dimension is
        // larger than the layer minus extraMargin along one axis only, it takes that axis's bound.
        // If it is larger along both, it takes the smaller bound. If it equals a bound, no branch
        // applies. Example: size 300 with bounds 1000 by 200 takes the first branch and becomes
        // 200.
        int stickerW = (int) getResources().getDimension(R.dimen.sticker_size);
        int boundW = textStickerLayer.getWidth() - (int) getResources().getDimension(R.dimen.extraMargin);
        int boundH = textStickerLayer.getHeight() - (int) getResources().getDimension(R.dimen.extraMargin);

        // Shrink the default size so it fits inside the layer
        if (stickerW > boundH && stickerW < boundW) stickerW = boundH;
        else if (stickerW > boundW && stickerW < boundH) stickerW = boundW;
        else if (stickerW > boundW && stickerW > boundH) stickerW = Math.min(boundW, boundH);

        // The centre is half the reduced bound plus half the margin, which is the layer centre.
        // Example: a 1080 px wide layer with a 40 px margin gives boundW 1040 and cx 520 + 20 =
        // 540, so a 300 px box starts at posX 390.
        int cx = (boundW / 2) + (int) getResources().getDimension(R.dimen.extraMargin) / 2;
        int cy = (boundH / 2) + (int) getResources().getDimension(R.dimen.extraMargin) / 2;
        int posX = cx - stickerW / 2;
        int posY = cy - stickerW / 2;

        // Keys shared with editSelectedText and read back in onActivityResult; the editor gets an
        // empty text plus the current default style fields.
        textBundle.putFloat("X", posX);
        textBundle.putFloat("Y", posY);
        textBundle.putInt("wi", stickerW);
        textBundle.putInt("he", stickerW);
        textBundle.putString("text", "");
        textBundle.putString("fontName", fontName);
        textBundle.putInt("tColor", textColorValue);
        textBundle.putInt("tAlpha", textAlpha);
        textBundle.putInt("shadowColor", shadowColor);
        textBundle.putInt("shadowProg", shadowProgress);
        textBundle.putString("bgDrawable", bgDrawable);
        textBundle.putInt("bgColor", bgColor);
        textBundle.putInt("bgAlpha", bgAlpha);
        textBundle.putFloat("rotation", rotation);
        // The "view" extra tells the text editor which screen started it. The result returns under
        // REQUEST_TEXT_RESULT and adds a new text sticker, because editingExistingText is false.
        textBundle.putString("view", "mosaic");

        textIntent.putExtras(textBundle);
        startActivityForResult(textIntent, REQUEST_TEXT_RESULT);
    }

    private void showInterstitialAd() {
        // With no MirrorApplication there is no ads manager, so onAdClosed runs directly and
        // sharing still follows a successful save; otherwise this activity is passed as the
        // callback.
        if (mirrorApplication != null) {
            mirrorApplication.adsManager.showInterstitial(this, this);
        } else {
            onAdClosed();
        }
    }

    // ----------------------------------------
    // Text styling on selected sticker
    // ----------------------------------------

    private void setSelectedTextGravity(String alignment) {
        // Only the first bordered text sticker changes, and the scan stops there; with no bordered
        // text sticker nothing happens.
        int totalViews = textStickerLayer.getChildCount();
        for (int j = 0; j < totalViews; j++) {
            View child = textStickerLayer.getChildAt(j);
            if (child instanceof TextStickerView) {
                TextStickerView textStick = (TextStickerView) child;
                if (textStick.getBorderVisibility()) {
                    textStick.setTextGravity(alignment);
                    return;
                }
            }
        }
    }

    /**
     * Applies the named drawable together with the current background opacity bar value, then
     * mirrors it into the defaults. bgColor is zeroed because a drawable replaces any plain
     * background colour.
     */
    private void applyBackgroundDrawable(String drawableName) {
        int totalViews = textStickerLayer.getChildCount();
        for (int j = 0; j < totalViews; j++) {
            View child = textStickerLayer.getChildAt(j);
            if (child instanceof TextStickerView) {
                TextStickerView textStick = (TextStickerView) child;
                if (textStick.getBorderVisibility()) {
                    textStick.setBgDrawable(drawableName);
                    textStick.setBgAlpha(bgAlphaSeekBar.getProgress());
                    bgColor = 0;
                    textStick.getTextInfo().setBgDrawable(drawableName);
                    bgDrawable = textStick.getBgDrawable();
                    bgAlpha = bgAlphaSeekBar.getProgress();
                    return;
                }
            }
        }
    }

    private void applyFont(String fontFilename) {
        // The default font is updated even when no text sticker is selected, so the next new text
        // uses it.
        fontName = fontFilename;
        int totalViews = textStickerLayer.getChildCount();
        for (int i = 0; i < totalViews; i++) {
            View child = textStickerLayer.getChildAt(i);
            if (child instanceof TextStickerView) {
                TextStickerView textStick = (TextStickerView) child;
                if (textStick.getBorderVisibility()) {
                    textStick.setTextFont(fontFilename);
                    return;
                }
            }
        }
    }

    // ----------------------------------------
    // Watermark overlay
    // ----------------------------------------

    private void showWatermark(int mainWidth, int mainHeight) {
        // The watermark bitmap is built for the given width at scale 1.0 and then placed by
        // positionWatermark, which needs watermarkBitmap set first.
        if (watermarkEnabled) {
            watermarkBitmap = WatermarkHelper.createWatermark(this, mainWidth, 1.0f);
            watermarkImage.setImageBitmap(watermarkBitmap);
            watermarkLayout.setVisibility(View.VISIBLE);
            positionWatermark(mainWidth, mainHeight);

            watermarkText.setText(getResources().getString(R.string.tap_to_remove));
            outAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
            inAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
            // When the in animation ends, the next swap is posted one second later, so the image
            // and the "tap to remove" text keep alternating for as long as the watermark stays
            // enabled.
            inAnimatorSet.addListener(new AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The loop ends once the watermark is removed or the screen is gone.
                            if (watermarkEnabled && !isDestroyed()) {
                                toggleWatermarkAnimation();
                            }
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                }
            });
            // Starts the first swap; the listener above drives every later one.
            toggleWatermarkAnimation();

            // Tapping the watermark opens PremiumActivity with the reward video dialog; its result
            // under REQUEST_WATERMARK_REWARDED may turn the watermark off.
            watermarkLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent premiumIntent = new Intent(MirrorActivity.this, PremiumActivity.class);
                    premiumIntent.putExtra("showRewardVideoDialog", true);
                    premiumIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK);
                    startActivityForResult(premiumIntent, REQUEST_WATERMARK_REWARDED);
                }
            });
        } else {
            // Disabled: any running view animation is cleared and the overlay is hidden.
            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    private void positionWatermark(int mainWidth, int mainHeight) {
        // The overlay is sized to the bitmap and anchored at the bottom right of the given area,
        // inset by watermark_margin. Example: a 1080 by 1080 area, a 300 by 100 bitmap and a 16 px
        // margin give x = 764 and y = 964.
        LayoutParams watermarkParams = new LayoutParams(
                watermarkBitmap.getWidth(), watermarkBitmap.getHeight());
        watermarkLayout.setLayoutParams(watermarkParams);
        watermarkLayout.setX((mainWidth - watermarkBitmap.getWidth())
                - getResources().getDimension(R.dimen.watermark_margin));

        int bmpHeight = watermarkBitmap.getHeight();
        // When the area is no taller than the bitmap, the overlay goes to the top margin instead,
        // so y never goes negative.
        if (mainHeight > bmpHeight) {
            watermarkLayout.setY((mainHeight - bmpHeight)
                    - getResources().getDimension(R.dimen.watermark_margin));
        } else {
            watermarkLayout.setY(getResources().getDimension(R.dimen.watermark_margin));
        }
    }

    // ----------------------------------------
    // Text edit panel visibility
    // ----------------------------------------

    private void showSeekbarPanel() {
        // Opens the sticker seekbar area: the arrow switches to the down icon and the panel slides
        // in, and the layout and redraw requests make the enlarged panel take effect.
        stickerUpDownButton.animate().setDuration(500).start();
        stickerUpDownButton.setBackgroundResource(R.drawable.textlib_down);
        seekbarContainer.setVisibility(View.VISIBLE);
        stickerMainLayout.startAnimation(inAnimation);
        stickerMainLayout.requestLayout();
        stickerMainLayout.postInvalidate();
    }

    private void showTextEditPanel() {
        // Same as showSeekbarPanel for the text editing area inside the text panel.
        textUpDownButton.animate().setDuration(500).start();
        textUpDownButton.setBackgroundResource(R.drawable.textlib_down);
        textEditLayout.setVisibility(View.VISIBLE);
        textMainLayout.startAnimation(inAnimation);
        textMainLayout.requestLayout();
        textMainLayout.postInvalidate();
    }

    private void syncSelection(View v, String state) {
        // "hideboder" comes from a plain touch and clears every border first; rotate and scale
        // pass "viewboder" and new stickers pass "visible", which keep the current borders.
        if (state.equals("hideboder"))
            deselectAll();

        if (v instanceof StickerView) {
            // Loads the touched sticker's state into the sticker controls. Setting a bar's
            // progress runs onProgressChanged, which writes the value back to whichever sticker
            // has its border showing. A "colored" sticker shows its hue on the hue bar; otherwise
            // the picker shows its plain colour.
            StickerView sticker = (StickerView) v;
            stickerColor = sticker.getColor();
            alphaSeekBar.setProgress(sticker.getAlphaProg());
            if (sticker.getColorType().equals("colored"))
                hueSeekBar.setProgress(sticker.getHueProg());
            else stickerColorPicker.setSelectedColor(stickerColor);
        }

        if (v instanceof TextStickerView) {
            // Copies the touched text sticker's style into the default fields, so later new text
            // starts from it, and into the text controls.
            TextStickerView textView = (TextStickerView) v;
            textColor = textView.getTextColor();
            textColorPicker.setSelectedColor(textColor);
            fontName = textView.getFontName();
            textColorValue = textView.getTextColor();
            shadowColor = textView.getTextShadowColor();
            shadowProgress = textView.getTextShadowProg();
            textAlpha = textView.getTextAlpha();
            bgDrawable = textView.getBgDrawable();
            bgAlpha = textView.getBgAlpha();
            rotation = v.getRotation();
            bgColor = textView.getBgColor();

            // The font grid defaults to position 0 and then takes the last index whose name equals
            // the sticker's font, so an unknown font leaves position 0 highlighted.
            String[] fontArray = getResources().getStringArray(R.array.fonts_array);
            fontAdapter.setSelectedPosition(0);
            for (int i = 0; i < fontArray.length; i++) {
                if (fontArray[i].equals(fontName)) {
                    fontAdapter.setSelectedPosition(i);
                }
            }

            // A drawable of "0" or a background opacity of 0 counts as no background, so the list
            // selection is cleared.
            if (bgDrawable.equals("0") || bgAlpha == 0)
                bgAdapter.selectByName("");
            else
                bgAdapter.selectByName(bgDrawable);

            textAlphaSeekBar.setProgress(textAlpha);
            shadowSeekBar.setProgress(shadowProgress);
            bgAlphaSeekBar.setProgress(bgAlpha);

            // Gravity "L" and "R" highlight their buttons; any other value highlights centre.
            if (textView.getTextGravity().equals("L"))
                highlightAlignButton(R.id.img_txtleft);
            else if (textView.getTextGravity().equals("R"))
                highlightAlignButton(R.id.img_txtright);
            else
                highlightAlignButton(R.id.img_txtcenter);
        }

        // Both panels close while a touch is in progress; showEditPanelFor reopens the right one
        // on release.
        stickerMainLayout.setVisibility(View.GONE);
        textMainLayout.setVisibility(View.GONE);
    }

    private void hideEditPanels(View v) {
        // Both kinds of view close both panels, so dragging, rotating or scaling any sticker hides
        // the editing panels.
        if (v instanceof StickerView) {
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (v instanceof TextStickerView) {
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
        }
    }

    private void showEditPanelFor(View v) {
        // Opens the text panel only if it is hidden, highlights the text tab without clearing the
        // selection, and hides the option panels. A saved text opacity is pushed back through the
        // bar, which applies it to the bordered text sticker.
        if (v instanceof TextStickerView) {
            if (textMainLayout.getVisibility() == View.GONE) {
                selectEditTabById(R.id.lay_txt);
                showUpPanel(0);
                textMainLayout.setVisibility(View.VISIBLE);
                textMainLayout.startAnimation(inAnimation);
            }
            if (savedTextAlpha != 0)
                textAlphaSeekBar.setProgress(savedTextAlpha);
        }
        if (v instanceof StickerView) {
            // Same as the text branch for emoji stickers, using the sticker tab and panel.
            if (stickerMainLayout.getVisibility() == View.GONE) {
                selectEditTabById(R.id.lay_sticker);
                showUpPanel(0);
                stickerMainLayout.setVisibility(View.VISIBLE);
                stickerMainLayout.startAnimation(inAnimation);
            }
        }
    }

    private void setBgColorOnSelected(int newColor) {
        // Sets a plain background colour with the current opacity bar value on the first bordered
        // text sticker; bgDrawable becomes "0" because a colour replaces any drawable.
        int totalViews = textStickerLayer.getChildCount();
        for (int j = 0; j < totalViews; j++) {
            View child = textStickerLayer.getChildAt(j);
            if (child instanceof TextStickerView) {
                TextStickerView textStick = (TextStickerView) child;
                if (textStick.getBorderVisibility()) {
                    textStick.setBgAlpha(bgAlphaSeekBar.getProgress());
                    textStick.setBgColor(newColor);
                    bgColor = newColor;
                    bgDrawable = "0";
                    return;
                }
            }
        }
    }

    private void setColorOnSelected(int newColor) {
        // One scan handles both kinds of view, and the first bordered child of either kind takes
        // the colour, then the scan stops. Emoji stickers are never touched by the text branch, so
        // the sticker picker and the text picker can share this method.
        int totalViews = textStickerLayer.getChildCount();
        for (int j = 0; j < totalViews; j++) {
            View child = textStickerLayer.getChildAt(j);
            if (child instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) child;
                if (textView.getBorderVisibility()) {
                    textView.setTextColor(newColor);
                    textColorValue = newColor;
                    textColor = newColor;
                    textColorPicker.setSelectedColor(newColor);
                    return;
                }
            }

            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                if (sticker.getBorderVisbilty()) {
                    // Order matters here: setting the hue bar to 1 runs onProgressChanged, which
                    // marks the sticker "colored" and sets its hue; the plain colour and the
                    // "white" type set after it then take over.
                    hueSeekBar.setProgress(1);
                    sticker.setColor(newColor);
                    sticker.setColorType("white");
                    stickerColor = newColor;
                    stickerColorPicker.setSelectedColor(newColor);
                    return;
                }
            }
        }
    }

    private void moveSelected(String direction) {
        // Unlike the colour helpers, this does not stop at the first match: every bordered child
        // of either kind moves one step. The direction strings are "incrX", "decX", "incrY" and
        // "decY"; any other string moves nothing.
        int totalViews = textStickerLayer.getChildCount();
        for (int j = 0; j < totalViews; j++) {
            View child = textStickerLayer.getChildAt(j);
            if (child instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) child;
                if (textView.getBorderVisibility()) {
                    if (direction.equals("incrX"))
                        textView.nudgeRight();
                    if (direction.equals("decX"))
                        textView.nudgeLeft();
                    if (direction.equals("incrY"))
                        textView.nudgeDown();
                    if (direction.equals("decY"))
                        textView.nudgeUp();
                }
            }

            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                if (sticker.getBorderVisbilty()) {
                    if (direction.equals("incrX"))
                        sticker.nudgeRight();
                    if (direction.equals("decX"))
                        sticker.nudgeLeft();
                    if (direction.equals("incrY"))
                        sticker.nudgeDown();
                    if (direction.equals("decY"))
                        sticker.nudgeUp();
                }
            }
        }
    }

    private void setShadowColorOnSelected(int newColor) {
        // Only the first bordered text sticker gets the shadow colour, and the default shadow
        // colour follows it.
        int totalViews = textStickerLayer.getChildCount();
        for (int j = 0; j < totalViews; j++) {
            View child = textStickerLayer.getChildAt(j);
            if (child instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) child;
                if (textView.getBorderVisibility()) {
                    textView.setTextShadowColor(newColor);
                    shadowColor = newColor;
                    return;
                }
            }
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. Any failure, such as a zero
     * width or height, which createBitmap rejects, or running out of memory, leaves the result
     * null; the callers show an error toast in that case.
     */
    private Bitmap captureView(View view) {
        Bitmap snapshot = null;
        try {
            snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(snapshot);
            view.draw(canvas);
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        } finally {
            view.destroyDrawingCache();
        }
        return snapshot;
    }

    private void saveImage() {
        // The overlay is hidden during capture. Unsubscribed saves get the watermark drawn into
        // the bitmap instead, and the overlay comes back in the dismiss listener.
        watermarkLayout.setVisibility(View.GONE);
        // The indeterminate dialog cannot be cancelled, so the user waits for the worker thread,
        // which dismisses it on every path.
        final ProgressDialog progressDialog = ProgressDialog.show(MirrorActivity.this,
                "", getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {
            public void run() {
                // Reset first so that a failed run is not reported as the previous run's success.
                // The dismiss listener and onAdClosed both read this flag. The last capture is
                // dropped too, so a failed capture is not replaced by the previous run's image.
                saveSucceeded = false;
                captureBitmap = null;

                try {
                    // First attempt: copy the drawing cache. A null cache or an exception falls
                    // through to the direct draw below.
                    mainLayout.setDrawingCacheEnabled(true);
                    captureBitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
                    mainLayout.setDrawingCacheEnabled(false);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                try {
                    if (captureBitmap == null) {
                        // Second attempt: draw mainLayout straight into a new bitmap of its
                        // current size.
                        try {
                            captureBitmap = Bitmap.createBitmap(mainLayout.getWidth(),
                                    mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas cv = new Canvas(captureBitmap);
                            mainLayout.draw(cv);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }

                    // Both capture attempts failed. The dialog is dismissed and nothing is saved.
                    if (captureBitmap == null) {
                        progressDialog.dismiss();
                        return;
                    }

                    // The watermark is stamped only when the user is not subscribed and the
                    // watermark is still enabled, using the bitmap built in showWatermark.
                    boolean isSubscribed = (mirrorApplication != null
                            && mirrorApplication.isSubscribed());
                    if (!isSubscribed && watermarkEnabled) {
                        captureBitmap = WatermarkHelper.applyWatermark(
                                MirrorActivity.this, captureBitmap, watermarkBitmap);
                    }

                    // The current time in milliseconds makes each file name unique, for example
                    // Image_1700000000000.png, inside the storage_folderName folder.
                    String imageName = "Image_" + System.currentTimeMillis() + ".png";
                    savedFile = ImageSaver.save(MirrorActivity.this, captureBitmap,
                            imageName, getResources().getString(R.string.storage_folderName), null);
                    saveSucceeded = true;

                    // Broadcast so the file appears in gallery
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedFile.uri));
                } catch (Exception | Error e1) {
                    e1.printStackTrace();
                }
                // Reached after both success and caught failures; the dismiss listener then checks
                // saveSucceeded to decide whether to continue.
                progressDialog.dismiss();
            }
        }).start();

        // Runs on the main thread after the worker dismisses the dialog. Only a successful save
        // restores the overlay, when unsubscribed and enabled, and moves on to the interstitial,
        // whose close leads to sharing.
        progressDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (saveSucceeded) {
                    boolean isSubscribed = (mirrorApplication != null
                            && mirrorApplication.isSubscribed());
                    if (!isSubscribed && watermarkEnabled) {
                        watermarkLayout.setVisibility(View.VISIBLE);
                    }
                    showInterstitialAd();
                }
            }
        });
    }

    private void addEmojiSticker(String emojiFilename) {
        // The hue bar goes to 1 before the new sticker exists and before deselectAll clears the
        // borders; the new sticker records that value as its hue progress.
        hueSeekBar.setProgress(1);
        deselectAll();
        StickerInfo info = new StickerInfo();

        // The same size and centring rules as openTextEditor, so emoji stickers and new text start
        // at the same square in the middle of the layer.
        int stickerW = (int) getResources().getDimension(R.dimen.sticker_size);
        int boundW = textStickerLayer.getWidth() - (int) getResources().getDimension(R.dimen.extraMargin);
        int boundH = textStickerLayer.getHeight() - (int) getResources().getDimension(R.dimen.extraMargin);

        if (stickerW > boundH && stickerW < boundW) stickerW = boundH;
        else if (stickerW > boundW && stickerW < boundH) stickerW = boundW;
        else if (stickerW > boundW && stickerW > boundH) stickerW = Math.min(boundW, boundH);

        int cx = (boundW / 2) + (int) getResources().getDimension(R.dimen.extraMargin) / 2;
        int cy = (boundH / 2) + (int) getResources().getDimension(R.dimen.extraMargin) / 2;

        info.setX((cx - stickerW / 2));
        info.setY((cy - stickerW / 2));
        info.setWidth(stickerW);
        info.setHeight(stickerW);
        info.setRotation(0);
        // The emoji name is stored as the sticker's drawable, its type is "colored" at full
        // opacity, and its margin position is "0,0".
        info.setBgDrawable(emojiFilename);
        info.setColorType("colored");
        info.setType("STICKER");
        info.setAlphaProgress(100);
        info.setZIndex(0);
        info.setExtraData("");
        info.setHueProgress(hueSeekBar.getProgress());
        info.setMarginPosition("0,0");

        // The sticker gets this activity as listener, the screen size offsets, the current
        // mainLayout size and a fresh view id. It is added on top of the stack, bordered as the
        // only selection, synced into the controls and its panel is opened.
        StickerView stkr = new StickerView(this);
        stkr.setListener(this);
        stkr.setMainOffset(screenWidth, availableHeight);
        stkr.setMainSize(mainLayout.getWidth(), mainLayout.getHeight());
        stkr.setComponentInfo(info);
        stkr.setId(View.generateViewId());
        textStickerLayer.addView(stkr);
        stkr.setBorderVisibility(true);
        syncSelection(stkr, "visible");
        showEditPanelFor(stkr);
    }

    /**
     * Edits the last child in the layer, which is where new and duplicated stickers are added. If
     * that child is not a TextStickerView the cast fails, the exception is caught, the flag is
     * cleared again, and the editor does not open.
     */
    private void editSelectedText() {
        try {
            editingExistingText = true;
            TextStickerView selectedView = (TextStickerView) textStickerLayer
                    .getChildAt((textStickerLayer.getChildCount() - 1));
            TextInfo selectedTextInfo = selectedView.getTextInfo();

            Intent editIntent = new Intent(MirrorActivity.this, TextActivity.class);
            Bundle editBundle = new Bundle();
            // The same keys openTextEditor sends, filled from the sticker's stored TextInfo and
            // including "gravity", so the editor reopens with the current text and style.
            editBundle.putFloat("X", selectedTextInfo.getX());
            editBundle.putFloat("Y", selectedTextInfo.getY());
            editBundle.putInt("wi", selectedTextInfo.getWidth());
            editBundle.putInt("he", selectedTextInfo.getHeight());
            editBundle.putString("text", selectedTextInfo.getText());
            editBundle.putString("fontName", selectedTextInfo.getFontName());
            editBundle.putInt("tColor", selectedTextInfo.getTextColor());
            editBundle.putInt("tAlpha", selectedTextInfo.getTextAlpha());
            editBundle.putInt("shadowColor", selectedTextInfo.getShadowColor());
            editBundle.putInt("shadowProg", selectedTextInfo.getShadowProg());
            editBundle.putString("bgDrawable", selectedTextInfo.getBgDrawable());
            editBundle.putInt("bgColor", selectedTextInfo.getBgColor());
            editBundle.putInt("bgAlpha", selectedTextInfo.getBgAlpha());
            editBundle.putFloat("rotation", selectedTextInfo.getRotation());
            editBundle.putString("gravity", selectedTextInfo.getGravity());
            editIntent.putExtras(editBundle);
            startActivityForResult(editIntent, REQUEST_TEXT_RESULT);
        } catch (Exception e) {
            editingExistingText = false;
            e.printStackTrace();
        }
    }

    // ----------------------------------------
    // Exit dialog
    // ----------------------------------------

    private void showExitDialog() {
        // A cancellable confirmation dialog: yesBtn dismisses it and finishes the activity, and
        // noBtn only dismisses it.
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        TextView heading = dialog.findViewById(R.id.header_text);
        TextView headingDes = dialog.findViewById(R.id.msg);
        heading.setText(getResources().getString(R.string.alert));
        headingDes.setText(getResources().getString(R.string.exitAddquotePage));

        Button yesBtn = dialog.findViewById(R.id.no);
        Button noBtn = dialog.findViewById(R.id.yes);
        yesBtn.setText(getResources().getString(R.string.yes));
        noBtn.setText(getResources().getString(R.string.no));
        noBtn.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesBtn.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    // ----------------------------------------
    // Panel collapse
    // ----------------------------------------

    private void collapseSeekbarPanel() {
        // Reverse of showSeekbarPanel: the arrow goes back to the up icon, the panel slides out
        // and the seekbar area is hidden.
        stickerUpDownButton.animate().setDuration(500).start();
        stickerUpDownButton.setBackgroundResource(R.drawable.textlib_up);
        stickerMainLayout.startAnimation(outAnimation);
        seekbarContainer.setVisibility(View.GONE);
        stickerMainLayout.requestLayout();
        stickerMainLayout.postInvalidate();
    }

    private void collapseTextEditPanel() {
        // Reverse of showTextEditPanel for the text editing area.
        textUpDownButton.animate().setDuration(500).start();
        textUpDownButton.setBackgroundResource(R.drawable.textlib_up);
        textMainLayout.startAnimation(outAnimation);
        textEditLayout.setVisibility(View.GONE);
        textMainLayout.requestLayout();
        textMainLayout.postInvalidate();
    }

    // ----------------------------------------
    // View initialization
    // ----------------------------------------

    private void initViews() {
        watermarkLayout = findViewById(R.id.watermark_rel);
        watermarkImage = findViewById(R.id.watermark_image);
        watermarkText = findViewById(R.id.watermark_text);
        mainLayout = findViewById(R.id.lay_main);
        upperImage = findViewById(R.id.image_upper);
        textStickerLayer = findViewById(R.id.txt_stkr_rel);
        loadingBar = findViewById(R.id.progressBar);

        // Index order here fixes the order selectEditTab walks; each tab's click runs through
        // onClick.
        tabLayouts[0] = findViewById(R.id.lay_mirror);
        tabLayouts[1] = findViewById(R.id.lay_shape);
        tabLayouts[2] = findViewById(R.id.lay_frame);
        tabLayouts[3] = findViewById(R.id.lay_ratio);
        tabLayouts[4] = findViewById(R.id.lay_sticker);
        tabLayouts[5] = findViewById(R.id.lay_txt);
        tabLayouts[6] = findViewById(R.id.lay_edit1);

        // The option panel order differs from the tab order (ratio before frame here), but
        // showUpPanel matches by view id, so only the ids matter.
        upPanels[0] = findViewById(R.id.up_mirror);
        upPanels[1] = findViewById(R.id.up_shape);
        upPanels[2] = findViewById(R.id.up_sticker);
        upPanels[3] = findViewById(R.id.up_ratio);
        upPanels[4] = findViewById(R.id.up_frame);

        // Starts with the mirror tab highlighted and its panel open.
        tabLayouts[0].setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        upPanels[0].setVisibility(View.VISIBLE);

        findViewById(R.id.lay_mirror).setOnClickListener(this);
        findViewById(R.id.lay_shape).setOnClickListener(this);
        findViewById(R.id.lay_frame).setOnClickListener(this);
        findViewById(R.id.lay_ratio).setOnClickListener(this);
        findViewById(R.id.lay_sticker).setOnClickListener(this);
        findViewById(R.id.lay_txt).setOnClickListener(this);
        findViewById(R.id.lay_edit1).setOnClickListener(this);

        RelativeLayout parentLayout = findViewById(R.id.lay_parent);
        // A touch on the surrounding area clears the selection, all tab highlights and all option
        // panels, and is consumed, so this view handles no further gesture.
        parentLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deselectAll();
                selectEditTab(0);
                showUpPanel(0);
                return true;
            }
        });

        // Posted so it runs after the current setup on the main thread: mainLayout becomes a
        // screenWidth square, and only then is the watermark built and placed for that square.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayout.getLayoutParams().height = screenWidth;
                mainLayout.getLayoutParams().width = screenWidth;
                mainLayout.postInvalidate();
                mainLayout.requestLayout();
                showWatermark(screenWidth, screenWidth);
            }
        });
    }

    // ----------------------------------------
    // Text tools initialization
    // ----------------------------------------

    private void initTextControls() {
        textMainLayout = findViewById(R.id.lay_TextMain);
        stickerMainLayout = findViewById(R.id.lay_StkrMain);

        // Slide-up and slide-down animations shared by both editing panels.
        inAnimation = BitmapCombiner.slideUpAnimation(this);
        outAnimation = BitmapCombiner.slideDownAnimation(this);

        alphaSeekBar = findViewById(R.id.alpha_seekBar);
        bgAlphaSeekBar = findViewById(R.id.seekBar3);
        shadowSeekBar = findViewById(R.id.seekBar_shadow);
        hueSeekBar = findViewById(R.id.hue_seekBar);
        textAlphaSeekBar = findViewById(R.id.seekBar2);
        textAlphaSeekBar.setOnSeekBarChangeListener(this);

        // These starting values are set before the listeners below are attached, so they do not
        // reach any sticker: hue 1, shadow 10 and background opacity 255.
        hueSeekBar.setProgress(1);
        shadowSeekBar.setProgress(10);
        bgAlphaSeekBar.setProgress(255);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);

        textColorPicker = findViewById(R.id.picker);
        stickerColorPicker = findViewById(R.id.picker1);
        shadowColorPicker = findViewById(R.id.pickerShadow);
        backgroundColorPicker = findViewById(R.id.pickerBg);
        stickerControlsLabel = findViewById(R.id.txt_st1);
        stickerColorsLabel = findViewById(R.id.txt_st2);
        duplicateTextLayout = findViewById(R.id.lay_dupliText);
        duplicateStickerLayout = findViewById(R.id.lay_dupliStkr);
        editLayout = findViewById(R.id.lay_edit);
        duplicateTextLayout.setOnClickListener(this);
        duplicateStickerLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);

        findViewById(R.id.img_txtleft).setOnClickListener(this);
        findViewById(R.id.img_txtcenter).setOnClickListener(this);
        findViewById(R.id.img_txtright).setOnClickListener(this);
        alignButtons[0] = findViewById(R.id.img_txtleft);
        alignButtons[1] = findViewById(R.id.img_txtcenter);
        alignButtons[2] = findViewById(R.id.img_txtright);
        highlightAlignButton(R.id.img_txtcenter);

        stickerUpDownButton = findViewById(R.id.btn_up_down);
        textUpDownButton = findViewById(R.id.btn_up_down1);

        // Each palette entry is a colour string parsed with Color.parseColor, which throws on a
        // malformed string; all four pickers get the same colours.
        int colorCount = BitmapCombiner.colorPalette.length;
        int[] pickerColors = new int[colorCount];
        for (int i = 0; i < colorCount; i++) {
            pickerColors[i] = Color.parseColor(BitmapCombiner.colorPalette[i]);
        }

        textColorPicker.setColors(pickerColors);
        stickerColorPicker.setColors(pickerColors);
        shadowColorPicker.setColors(pickerColors);
        backgroundColorPicker.setColors(pickerColors);

        textColorPicker.setSelectedColor(textColor);
        stickerColorPicker.setSelectedColor(stickerColor);
        // Index 5 requires BitmapCombiner.colorPalette to have at least six entries. Otherwise this
        // throws during onCreate.
        shadowColorPicker.setSelectedColor(pickerColors[5]);
        backgroundColorPicker.setSelectedColor(pickerColors[0]);

        // Initialize text/sticker colors to current selection state
        int selTxtClr = textColorPicker.getColor();
        int selStkClr = stickerColorPicker.getColor();
        int selShdClr = shadowColorPicker.getColor();
        int selBgClr = backgroundColorPicker.getColor();
        // The color pickers start out by pushing their current colors to the bordered child, if
        // there is one. Both the text and the sticker colors go through setColorOnSelected, so
        // the second call wins on a bordered sticker.
        setColorOnSelected(selTxtClr);
        setColorOnSelected(selStkClr);
        setShadowColorOnSelected(selShdClr);
        setBgColorOnSelected(selBgClr);

        // Each picker forwards the picked colour to the matching helper, which only changes the
        // first bordered child.
        ColorChangeListener txtColorChanged = new ColorChangeListener() {
            @Override
            public void onColorChanged(int pickedColor) {
                setColorOnSelected(pickedColor);
            }
        };
        ColorChangeListener shadowColorChanged = new ColorChangeListener() {
            @Override
            public void onColorChanged(int pickedColor) {
                setShadowColorOnSelected(pickedColor);
            }
        };
        ColorChangeListener bgColorChanged = new ColorChangeListener() {
            @Override
            public void onColorChanged(int pickedColor) {
                setBgColorOnSelected(pickedColor);
            }
        };

        textColorPicker.setOnColorChangedListener(txtColorChanged);
        // The sticker picker shares the text listener. setColorOnSelected handles both kinds
        // of child.
        stickerColorPicker.setOnColorChangedListener(txtColorChanged);
        shadowColorPicker.setOnColorChangedListener(shadowColorChanged);
        backgroundColorPicker.setOnColorChangedListener(bgColorChanged);

        ImageButton btnLeft = findViewById(R.id.btnLeft);
        ImageButton btnRight = findViewById(R.id.btnRight);
        ImageButton btnUp = findViewById(R.id.btnUp);
        ImageButton btnDown = findViewById(R.id.btnDown);
        ImageButton btnLeftS = findViewById(R.id.btnLeftS);
        ImageButton btnRightS = findViewById(R.id.btnRightS);
        ImageButton btnUpS = findViewById(R.id.btnUpS);
        ImageButton btnDownS = findViewById(R.id.btnDownS);

        // Each of the eight nudge buttons repeats moveSelected while held; the text panel set and
        // the sticker panel set, with the S suffix, call it with the same direction strings.
        btnLeft.setOnTouchListener(new RepeatTouchListener(touchDelay, touchInterval,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelected("decX");
                    }
                }));
        btnRight.setOnTouchListener(new RepeatTouchListener(touchDelay, touchInterval,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelected("incrX");
                    }
                }));
        btnUp.setOnTouchListener(new RepeatTouchListener(touchDelay, touchInterval,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelected("decY");
                    }
                }));
        btnDown.setOnTouchListener(new RepeatTouchListener(touchDelay, touchInterval,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelected("incrY");
                    }
                }));
        btnLeftS.setOnTouchListener(new RepeatTouchListener(touchDelay, touchInterval,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelected("decX");
                    }
                }));
        btnRightS.setOnTouchListener(new RepeatTouchListener(touchDelay, touchInterval,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelected("incrX");
                    }
                }));
        btnUpS.setOnTouchListener(new RepeatTouchListener(touchDelay, touchInterval,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelected("decY");
                    }
                }));
        btnDownS.setOnTouchListener(new RepeatTouchListener(touchDelay, touchInterval,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveSelected("incrY");
                    }
                }));

        textEditLayout = findViewById(R.id.lay_textEdit);
        seekbarContainer = findViewById(R.id.seekbar_container);

        fontsLayout = findViewById(R.id.fontsShow);
        colorsLayout = findViewById(R.id.colorShow);
        shadowLayout = findViewById(R.id.sadowShow);
        bgLayout = findViewById(R.id.bgShow);
        controlsLayout = findViewById(R.id.controlsShow);

        categoryLayouts[0] = findViewById(R.id.lay_controls);
        categoryLayouts[1] = findViewById(R.id.lay_fonts);
        categoryLayouts[2] = findViewById(R.id.lay_colors);
        categoryLayouts[3] = findViewById(R.id.lay_shadow);
        categoryLayouts[4] = findViewById(R.id.lay_backgnd);

        categoryLabels[0] = findViewById(R.id.txt_controls);
        categoryLabels[1] = findViewById(R.id.txt_fonts);
        categoryLabels[2] = findViewById(R.id.txt_colors);
        categoryLabels[3] = findViewById(R.id.txt_shadow);
        categoryLabels[4] = findViewById(R.id.txt_bg);

        // Both editing areas consume every touch, so a tap on their background is not passed on to
        // the views underneath.
        textEditLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekbarContainer.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The controls category starts highlighted.
        highlightCategory(R.id.lay_controls);

        fontAdapter = new FontGridAdapter(this,
                getResources().getStringArray(R.array.fonts_array));
        fontAdapter.setSelectedPosition(0);
        GridView fontGrid = findViewById(R.id.font_gridview);
        fontGrid.setAdapter(fontAdapter);
        // The grid item is the font file name; it is applied to the first bordered text sticker
        // and becomes the default font.
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String fontAtPos = (String) fontAdapter.getItem(position);
                applyFont(fontAtPos);
                fontAdapter.setSelectedPosition(position);
            }
        });

        bgAdapter = new ImageNameAdapter(this, bgDrawableNames);
        RecyclerView bgRecycler = findViewById(R.id.txtBg_recylr);
        RecyclerView.LayoutManager bgLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        bgRecycler.setLayoutManager(bgLayoutManager);
        bgRecycler.setHasFixedSize(true);
        bgRecycler.setAdapter(bgAdapter);
        // Picking a background image clears the colour picker's highlight, since the drawable
        // replaces any plain colour, then applies the drawable at that position.
        bgRecycler.addOnItemTouchListener(new RecyclerTouchListener(this,
                new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        backgroundColorPicker.setColorSelected(false);
                        applyBackgroundDrawable(bgDrawableNames[position]);
                    }
                }));

        colorOpacityLayout = findViewById(R.id.lay_colorOpacity);
        stickerControlLayout = findViewById(R.id.lay_controlStkr);
        stickerColorsLayout = findViewById(R.id.lay_colorOacity);
        stickerControlsLayout = findViewById(R.id.controlsShowStkr);
        colorOpacityLayout.setOnClickListener(this);
        stickerControlLayout.setOnClickListener(this);
    }

    // ----------------------------------------
    // Public selection helpers
    // ----------------------------------------

    public void deselectAll() {
        // Closes whichever editing panel is open with the slide-down animation, then hides every
        // border, so afterwards no child counts as selected.
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(outAnimation);
            textMainLayout.setVisibility(View.GONE);
        }
        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.startAnimation(outAnimation);
            stickerMainLayout.setVisibility(View.GONE);
        }
        int layCount = textStickerLayer.getChildCount();
        for (int j = 0; j < layCount; j++) {
            View child = textStickerLayer.getChildAt(j);
            if (child instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) child;
                textView.setBorderVisibility(false);
            }
            if (child instanceof StickerView) {
                StickerView stkrView = (StickerView) child;
                stkrView.setBorderVisibility(false);
            }
        }
    }

    public void clearBorders() {
        // Like deselectAll but leaves the panels open; used when a duplicate takes over the
        // selection while its panel stays in view.
        int layCount = textStickerLayer.getChildCount();
        for (int j = 0; j < layCount; j++) {
            View child = textStickerLayer.getChildAt(j);
            if (child instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) child;
                textView.setBorderVisibility(false);
            }
            if (child instanceof StickerView) {
                StickerView stkrView = (StickerView) child;
                stkrView.setBorderVisibility(false);
            }
        }
    }

    public void highlightCategory(int selectedLayId) {
        // Accent colour for the label whose layout has the given id and the light colour for the
        // rest; an unknown id greys them all.
        for (int i = 0; i < categoryLayouts.length; i++) {
            if (categoryLayouts[i].getId() == selectedLayId) {
                categoryLabels[i].setTextColor(
                        ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                categoryLabels[i].setTextColor(
                        ContextCompat.getColor(this, R.color.color_light));
            }
        }
    }

    public void selectEditTab(int tabId) {
        // Clears the selection before moving the highlight; selectEditTabById does the same
        // highlighting without touching the selection.
        deselectAll();
        for (int j = 0; j < tabLayouts.length; j++) {
            if (tabLayouts[j].getId() == tabId) {
                tabLayouts[j].setBackgroundColor(
                        getResources().getColor(R.color.colorPrimaryDark));
            } else {
                tabLayouts[j].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void selectEditTabById(int tabId) {
        // Used when opening a panel for the sticker being touched, where calling deselectAll would
        // drop that sticker's border.
        for (int j = 0; j < tabLayouts.length; j++) {
            if (tabLayouts[j].getId() == tabId) {
                tabLayouts[j].setBackgroundColor(
                        getResources().getColor(R.color.colorPrimaryDark));
            } else {
                tabLayouts[j].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void showUpPanel(int visiId) {
        // Shows at most one option panel, the one whose id matches, and hides the others.
        for (int j = 0; j < upPanels.length; j++) {
            if (upPanels[j].getId() == visiId) {
                upPanels[j].setVisibility(View.VISIBLE);
            } else {
                upPanels[j].setVisibility(View.GONE);
            }
        }
    }

    public void highlightAlignButton(int selectedId) {
        // Tints the matching alignment button with the accent colour and the others with the
        // transparent colour.
        for (int i = 0; i < alignButtons.length; i++) {
            if (alignButtons[i].getId() == selectedId) {
                alignButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                alignButtons[i].setColorFilter(ContextCompat.getColor(this, R.color._transparent));
            }
        }
    }

    // ----------------------------------------
    // CollageHost and InterstitialCallback
    // ----------------------------------------

    @Override
    public void onImageTouched() {
        // The fragment reports a touch on the image, which clears the selection, tab highlights
        // and option panels, as a touch on the parent layout does.
        deselectAll();
        selectEditTab(0);
        showUpPanel(0);
    }

    /**
     * The ad manager's close callback, and also called directly when there is no application; it
     * shares only after a successful save whose file has a Uri.
     */
    @Override
    public void onAdClosed() {
        if (saveSucceeded) {
            Uri savedUri = savedFile.uri;
            if (savedUri != null) {
                shareImage(savedUri);
            }
        }
    }

    // ----------------------------------------
    // Activity result
    // ----------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Text results are entered even when data is null; the other request codes need non-null
        // data. The photo edit and watermark branches sit outside this check and only require
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (data != null || requestCode == REQUEST_TEXT_RESULT) {
                if (requestCode == REQUEST_TEXT_RESULT) {
                    try {
                        // Builds a TextInfo from the editor's extras, falling back to fixed
                        // defaults for each missing key; the sticker_size dimension is the default
                        // width and height.
                        Bundle resultBundle = data.getExtras();
                        TextInfo textData = new TextInfo();
                        textData.setX(resultBundle.getFloat("X", 0));
                        textData.setY(resultBundle.getFloat("Y", 0));
                        textData.setWidth(resultBundle.getInt("wi",
                                (int) getResources().getDimension(R.dimen.sticker_size)));
                        textData.setHeight(resultBundle.getInt("he",
                                (int) getResources().getDimension(R.dimen.sticker_size)));
                        textData.setText(resultBundle.getString("text", ""));
                        textData.setFontName(resultBundle.getString("fontName", ""));
                        textData.setTextColor(resultBundle.getInt("tColor", Color.parseColor("#4149b6")));
                        textData.setTextAlpha(resultBundle.getInt("tAlpha", 100));
                        textData.setShadowColor(resultBundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                        textData.setShadowProg(resultBundle.getInt("shadowProg", 5));
                        textData.setBgColor(resultBundle.getInt("bgColor", 0));
                        textData.setBgDrawable(resultBundle.getString("bgDrawable", "0"));
                        textData.setBgAlpha(resultBundle.getInt("bgAlpha", 255));
                        textData.setRotation(resultBundle.getFloat("rotation", 0));
                        textData.setFieldTwo(resultBundle.getString("field_two", ""));
                        textData.setGravity(resultBundle.getString("gravity", "C"));

                        // The same values become the defaults for the next new text.
                        fontName = resultBundle.getString("fontName", "");
                        textColorValue = resultBundle.getInt("tColor", Color.parseColor("#4149b6"));
                        shadowColor = resultBundle.getInt("shadowColor", Color.parseColor("#7641b6"));
                        shadowProgress = resultBundle.getInt("shadowProg", 0);
                        textAlpha = resultBundle.getInt("tAlpha", 100);
                        bgDrawable = resultBundle.getString("bgDrawable", "0");
                        bgAlpha = resultBundle.getInt("bgAlpha", 255);
                        rotation = resultBundle.getFloat("rotation", 0);
                        bgColor = resultBundle.getInt("bgColor", 0);

                        // Editing updates only the text of the last child and shows its border;
                        // the other returned style values only reach the default fields.
                        if (editingExistingText) {
                            ((TextStickerView) textStickerLayer.getChildAt((textStickerLayer.getChildCount() - 1)))
                                    .setText(resultBundle.getString("text", ""));
                            ((TextStickerView) textStickerLayer.getChildAt((textStickerLayer.getChildCount() - 1)))
                                    .setBorderVisibility(true);
                            editingExistingText = false;
                        } else {
                            // A new text sticker is added to the layer before its info and size
                            // are set, becomes the bordered selection, is synced into the controls
                            // and gets its panel.
                            TextStickerView textSticker = new TextStickerView(MirrorActivity.this);
                            textStickerLayer.addView(textSticker);
                            textSticker.setTextInfo(textData);
                            textSticker.setId(View.generateViewId());
                            textSticker.setListener(this);
                            textSticker.setBorderVisibility(true);
                            textSticker.setMainSize(mainLayout.getWidth(), mainLayout.getHeight());
                            syncSelection(textSticker, "visible");
                            showEditPanelFor(textSticker);
                        }

                        // For a new sticker showEditPanelFor has already opened the panel, so this
                        // mostly runs on the edit path; selectEditTab here also calls deselectAll.
                        if (textMainLayout.getVisibility() == View.GONE) {
                            selectEditTab(R.id.lay_txt);
                            showUpPanel(0);
                            textMainLayout.setVisibility(View.VISIBLE);
                            textMainLayout.startAnimation(inAnimation);
                        }
                    } catch (ClassCastException ex) {
                        ex.printStackTrace();
                    }
                }

                if (requestCode == REQUEST_PICK_COLOR) {
                    Bundle resultBundle = data.getExtras();
                    // "way" says which colour was picked ("txtShadow", "txtBg", "txtColor" or
                    // "stkr"), "visiPosition" is the child that was selected before the picker
                    // opened, and a "color" of 0 means nothing was picked.
                    String colorWhere = resultBundle.getString("way");
                    int selectedVisiPos = resultBundle.getInt("visiPosition");
                    int chooseColor = resultBundle.getInt("color");

                    if (chooseColor != 0) {
                        int totalViews = textStickerLayer.getChildCount();
                        if (colorWhere.equals("txtShadow")) {
                            // For every text child the loop first restores the border on the child
                            // at visiPosition, then gives the shadow colour to each bordered text
                            // child. The borders were cleared before the picker opened, so
                            // normally only that child qualifies.
                            for (int j = 0; j < totalViews; j++) {
                                View child = textStickerLayer.getChildAt(j);
                                if (child instanceof TextStickerView) {
                                    ((TextStickerView) textStickerLayer.getChildAt(selectedVisiPos))
                                            .setBorderVisibility(true);
                                    TextStickerView txtView = (TextStickerView) child;
                                    if (txtView.getBorderVisibility()) {
                                        shadowColor = chooseColor;
                                        txtView.setTextShadowColor(chooseColor);
                                    }
                                }
                            }
                            if (textMainLayout.getVisibility() == View.GONE) {
                                textMainLayout.setVisibility(View.VISIBLE);
                                textMainLayout.startAnimation(inAnimation);
                            }
                        } else if (colorWhere.equals("txtBg")) {
                            // The background branch works like the shadow branch, but sets a plain
                            // colour with the current opacity and resets bgDrawable to "0"; the
                            // colour picker's highlight is cleared first.
                            backgroundColorPicker.setColorSelected(false);
                            for (int j = 0; j < totalViews; j++) {
                                View child = textStickerLayer.getChildAt(j);
                                if (child instanceof TextStickerView) {
                                    ((TextStickerView) textStickerLayer.getChildAt(selectedVisiPos))
                                            .setBorderVisibility(true);
                                    TextStickerView txtView = (TextStickerView) child;
                                    if (txtView.getBorderVisibility()) {
                                        bgColor = chooseColor;
                                        bgDrawable = "0";
                                        txtView.setBgColor(chooseColor);
                                        txtView.setBgAlpha(bgAlphaSeekBar.getProgress());
                                    }
                                }
                            }
                            if (textMainLayout.getVisibility() == View.GONE) {
                                textMainLayout.setVisibility(View.VISIBLE);
                                textMainLayout.startAnimation(inAnimation);
                            }
                        } else {
                            // Text and sticker colours go straight to the child at visiPosition
                            // and branch on its type; the matching picker's highlight is cleared
                            // because the colour came from the image.
                            View target = textStickerLayer.getChildAt(selectedVisiPos);
                            if (target instanceof TextStickerView) {
                                ((TextStickerView) textStickerLayer.getChildAt(selectedVisiPos))
                                        .setBorderVisibility(true);
                                TextStickerView txtView = (TextStickerView) target;
                                if (txtView.getBorderVisibility()) {
                                    textColorValue = chooseColor;
                                    textColor = textColorValue;
                                    txtView.setTextColor(chooseColor);
                                }
                                textColorPicker.setColorSelected(false);
                                if (textMainLayout.getVisibility() == View.GONE) {
                                    textMainLayout.setVisibility(View.VISIBLE);
                                    textMainLayout.startAnimation(inAnimation);
                                }
                            }
                            if (target instanceof StickerView) {
                                ((StickerView) textStickerLayer.getChildAt(selectedVisiPos))
                                        .setBorderVisibility(true);
                                StickerView stkView = (StickerView) target;
                                if (stkView.getBorderVisbilty()) {
                                    stickerColor = chooseColor;
                                    // Same ordering as in setColorOnSelected: the hue bar's
                                    // listener sets "colored" first, then setColorType("white")
                                    // overrides it.
                                    hueSeekBar.setProgress(1);
                                    stkView.setColorType("white");
                                    stkView.setColor(chooseColor);
                                }
                                stickerColorPicker.setColorSelected(false);
                                if (stickerMainLayout.getVisibility() == View.GONE) {
                                    stickerMainLayout.setVisibility(View.VISIBLE);
                                    stickerMainLayout.startAnimation(inAnimation);
                                }
                            }
                        }
                    } else {
                        // Nothing was picked, so any open editing panel slides out.
                        if (textMainLayout.getVisibility() == View.VISIBLE) {
                            textMainLayout.startAnimation(outAnimation);
                            textMainLayout.setVisibility(View.GONE);
                        }
                        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
                            stickerMainLayout.startAnimation(outAnimation);
                            stickerMainLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            if (requestCode == REQUEST_PHOTO_EDIT) {
                // The editor's result is copied into a mutable bitmap that becomes the new source,
                // and the current fragment receives it through editorCallback.
                if (PhotoEditor.resultBitmap != null) {
                    sourceBitmap = PhotoEditor.resultBitmap
                            .copy(PhotoEditor.resultBitmap.getConfig(), true);
                    editorCallback.onBitmapReady(sourceBitmap);
                }
            }

            // Removes the watermark when the user is now subscribed, or when the reward screen
            // returned isGetRewarded true; the animation loop notices the cleared flag and stops.
            if (requestCode == REQUEST_WATERMARK_REWARDED) {
                Bundle resultBundle = data.getExtras();
                boolean isSubscribed = (mirrorApplication != null
                        && mirrorApplication.isSubscribed());
                if (isSubscribed) {
                    watermarkEnabled = false;
                    watermarkLayout.clearAnimation();
                    watermarkLayout.setVisibility(View.GONE);
                } else {
                    if (resultBundle != null
                            && resultBundle.getBoolean("isGetRewarded", false)) {
                        watermarkEnabled = false;
                        watermarkLayout.clearAnimation();
                        watermarkLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // A cancelled text edit clears the flag, so the next editor result adds a new sticker.
            if (requestCode == REQUEST_TEXT_RESULT) editingExistingText = false;
        }
    }

    // ----------------------------------------
    // Back button
    // ----------------------------------------

    @Override
    public void onBackPressed() {
        // Back closes things in priority order: any option panel, then the text panel, then the
        // sticker panel; only when all are closed does it ask whether to leave.
        boolean anyPanelOpen = (upPanels[0].getVisibility() == View.VISIBLE)
                || (upPanels[1].getVisibility() == View.VISIBLE)
                || (upPanels[2].getVisibility() == View.VISIBLE)
                || (upPanels[3].getVisibility() == View.VISIBLE)
                || (upPanels[4].getVisibility() == View.VISIBLE);

        if (anyPanelOpen) {
            showUpPanel(0);
            selectEditTab(0);
        } else if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(outAnimation);
            textMainLayout.setVisibility(View.GONE);
            selectEditTab(0);
        } else if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.startAnimation(outAnimation);
            stickerMainLayout.setVisibility(View.GONE);
            selectEditTab(0);
        } else {
            showExitDialog();
        }
    }

    // ----------------------------------------
    // Click handling
    // ----------------------------------------

    @Override
    public void onClick(View clickedView) {

        switch (clickedView.getId()) {

            case R.id.lay_mirror:
                selectEditTab(R.id.lay_mirror);
                showUpPanel(R.id.up_mirror);
                break;
            case R.id.lay_shape:
                // Shapes always use a centred screenWidth square. New layout params replace any
                // ratio size, and the watermark is moved to the square's corner.
                RelativeLayout.LayoutParams shapeParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                shapeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                shapeParams.width = screenWidth;
                shapeParams.height = screenWidth;
                mainLayout.setLayoutParams(shapeParams);
                if (watermarkEnabled) positionWatermark(screenWidth, screenWidth);
                selectEditTab(R.id.lay_shape);
                showUpPanel(R.id.up_shape);
                break;
            case R.id.lay_frame:
                selectEditTab(R.id.lay_frame);
                showUpPanel(R.id.up_frame);
                break;
            case R.id.lay_ratio:
                // The ratio tab is blocked while a shape fragment is shown, with a toast.
                if (ratioEnabled) {
                    selectEditTab(R.id.lay_ratio);
                    showUpPanel(R.id.up_ratio);
                } else {
                    Toast.makeText(this, R.string.not_wRatio, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lay_sticker:
                selectEditTab(R.id.lay_sticker);
                showUpPanel(R.id.up_sticker);
                break;
            case R.id.lay_txt:
                // Opens the text editor for new text with the selection and all panels cleared.
                deselectAll();
                selectEditTab(0);
                showUpPanel(0);
                openTextEditor();
                break;
            case R.id.lay_edit1:
                selectEditTab(R.id.lay_edit1);
                showUpPanel(0);
                // The current photo is handed over through PhotoEditor's static field before the
                // editor starts; the result comes back under REQUEST_PHOTO_EDIT.
                PhotoEditor.inputBitmap = sourceBitmap;
                Intent editorIntent = new Intent(MirrorActivity.this, PhotoEditor.class);
                editorIntent.putExtra("fromActivity", "Mirror");
                startActivityForResult(editorIntent, REQUEST_PHOTO_EDIT);
                break;

            case R.id.txt_bg_none:
                // Clears the first bordered text sticker's background colour and resets the
                // defaults; the inner break only ends the loop.
                bgAdapter.selectByName("");
                int totalViews = textStickerLayer.getChildCount();
                for (int j = 0; j < totalViews; j++) {
                    View child = textStickerLayer.getChildAt(j);
                    if (child instanceof TextStickerView) {
                        TextStickerView textView = (TextStickerView) child;
                        if (textView.getBorderVisibility()) {
                            textView.setBgColor(0);
                            bgDrawable = "0";
                            bgColor = 0;
                            break;
                        }
                    }
                }
                break;

            case R.id.lay_colorOpacity:
                // Switches the sticker panel between its colours page and its controls page,
                // colouring the two labels to match.
                stickerColorsLayout.setVisibility(View.VISIBLE);
                stickerControlsLayout.setVisibility(View.GONE);
                stickerColorsLabel.setTextColor(
                        ContextCompat.getColor(this, R.color.colorPrimaryDark));
                stickerControlsLabel.setTextColor(
                        ContextCompat.getColor(this, R.color.color_light));
                break;
            case R.id.lay_controlStkr:
                stickerColorsLayout.setVisibility(View.GONE);
                stickerControlsLayout.setVisibility(View.VISIBLE);
                stickerControlsLabel.setTextColor(
                        ContextCompat.getColor(this, R.color.colorPrimaryDark));
                stickerColorsLabel.setTextColor(
                        ContextCompat.getColor(this, R.color.color_light));
                break;

            case R.id.lay_controls:
                // Each category click shows exactly one of the five pages and highlights its
                // label.
                fontsLayout.setVisibility(View.GONE);
                colorsLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                bgLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);
                highlightCategory(R.id.lay_controls);
                break;
            case R.id.lay_fonts:
                fontsLayout.setVisibility(View.VISIBLE);
                colorsLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                bgLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                highlightCategory(R.id.lay_fonts);
                break;
            case R.id.lay_colors:
                fontsLayout.setVisibility(View.GONE);
                colorsLayout.setVisibility(View.VISIBLE);
                shadowLayout.setVisibility(View.GONE);
                bgLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                highlightCategory(R.id.lay_colors);
                break;
            case R.id.lay_shadow:
                fontsLayout.setVisibility(View.GONE);
                colorsLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.VISIBLE);
                bgLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                highlightCategory(R.id.lay_shadow);
                break;
            case R.id.lay_backgnd:
                fontsLayout.setVisibility(View.GONE);
                colorsLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                bgLayout.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.GONE);
                highlightCategory(R.id.lay_backgnd);
                break;

            case R.id.lay_dupliStkr:
                // Duplicates the first bordered emoji sticker from its component info. The copy is
                // appended on top, and clearBorders leaves it as the only bordered child; the
                // sticker panel opens if it was hidden.
                int layCount = textStickerLayer.getChildCount();
                for (int j = 0; j < layCount; j++) {
                    View child = textStickerLayer.getChildAt(j);
                    if (child instanceof StickerView) {
                        StickerView stkrView = (StickerView) child;
                        if (stkrView.getBorderVisbilty()) {
                            StickerView dupliStkr = new StickerView(MirrorActivity.this);
                            dupliStkr.setListener(this);
                            dupliStkr.setId(View.generateViewId());
                            dupliStkr.setMainSize(mainLayout.getWidth(), mainLayout.getHeight());
                            dupliStkr.setComponentInfo(stkrView.getComponentInfo());
                            textStickerLayer.addView(dupliStkr);
                            clearBorders();
                            dupliStkr.setBorderVisibility(true);
                            if (stickerMainLayout.getVisibility() == View.GONE) {
                                selectEditTab(R.id.lay_sticker);
                                showUpPanel(0);
                                stickerMainLayout.setVisibility(View.VISIBLE);
                                stickerMainLayout.startAnimation(inAnimation);
                            }
                            break;
                        }
                    }
                }
                break;
            case R.id.lay_dupliText:
                // Duplicates the first bordered text sticker the same way; because the copy
                // becomes the last child, a following edit or double tap targets it.
                int txtLayCount = textStickerLayer.getChildCount();
                for (int j = 0; j < txtLayCount; j++) {
                    View child = textStickerLayer.getChildAt(j);
                    if (child instanceof TextStickerView) {
                        TextStickerView textView = (TextStickerView) child;
                        if (textView.getBorderVisibility()) {
                            TextStickerView textStick = new TextStickerView(MirrorActivity.this);
                            textStickerLayer.addView(textStick);
                            clearBorders();
                            textStick.setTextInfo(textView.getTextInfo());
                            textStick.setId(View.generateViewId());
                            textStick.setListener(this);
                            textStick.setBorderVisibility(true);
                            textStick.setMainSize(mainLayout.getWidth(), mainLayout.getHeight());
                            if (textMainLayout.getVisibility() == View.GONE) {
                                selectEditTab(R.id.lay_txt);
                                showUpPanel(0);
                                textMainLayout.setVisibility(View.VISIBLE);
                                textMainLayout.startAnimation(inAnimation);
                            }
                            break;
                        }
                    }
                }
                break;
            case R.id.lay_edit:
                // Edits the last child in the layer, not necessarily the bordered one.
                editSelectedText();
                break;

            case R.id.img_txtleft:
                // Alignment applies to the first bordered text sticker; the button is highlighted
                // whether or not one is selected.
                setSelectedTextGravity("L");
                highlightAlignButton(R.id.img_txtleft);
                break;
            case R.id.img_txtcenter:
                setSelectedTextGravity("C");
                highlightAlignButton(R.id.img_txtcenter);
                break;
            case R.id.img_txtright:
                setSelectedTextGravity("R");
                highlightAlignButton(R.id.img_txtright);
                break;

            case R.id.btn_up_down:
                // Toggles the sticker seekbar area based on whether it is visible now.
                stickerMainLayout.requestLayout();
                stickerMainLayout.postInvalidate();
                if (seekbarContainer.getVisibility() == View.VISIBLE) {
                    collapseSeekbarPanel();
                } else {
                    showSeekbarPanel();
                }
                break;
            case R.id.img_save:
                // Borders are cleared before saving so they are not drawn into the capture.
                deselectAll();
                saveImage();
                break;
            case R.id.img_delete:
                // Runs the same panel-closing or exit logic as the back key.
                deselectAll();
                onBackPressed();
                break;

            case R.id.btn_up_down1:
                textMainLayout.requestLayout();
                textMainLayout.postInvalidate();
                if (textEditLayout.getVisibility() == View.VISIBLE) {
                    collapseTextEditPanel();
                } else {
                    showTextEditPanel();
                }
                break;

            case R.id.img_inc:
                // Shadow steps of 2; SeekBar keeps the value within 0 and its maximum, so a step
                // down from 1 lands on 0. The change reaches the bordered text through
                // onProgressChanged.
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 2);
                break;
            case R.id.img_dec:
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 2);
                break;

            case R.id.btn_piclColor:
                // Each pick-from-image button hides the overlay and clears the borders so neither
                // appears in the snapshot, then passes its "way", the selected index and the
                // current colour.
                watermarkLayout.setVisibility(View.GONE);
                // Read the selected index before deselectAll() clears every border. The
                // REQUEST_PICK_COLOR handler uses visiPosition to give the border back to the same
                // child.
                int selIdxColor = findSelectedIndex();
                deselectAll();
                snapshotBitmap = captureView(mainLayout);
                if (snapshotBitmap == null) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                } else {
                    Intent pickColorIntent = new Intent(MirrorActivity.this, PickColorImageActivity.class);
                    pickColorIntent.putExtra("from", "mosaic");
                    pickColorIntent.putExtra("way", "txtColor");
                    pickColorIntent.putExtra("visiPosition", selIdxColor);
                    pickColorIntent.putExtra("color", textColor);
                    startActivityForResult(pickColorIntent, REQUEST_PICK_COLOR);
                }
                // Restored right after launching, but only for unsubscribed users with the
                // watermark still enabled.
                if (mirrorApplication == null || !mirrorApplication.isSubscribed()) {
                    if (watermarkEnabled) watermarkLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_piclColor2:
                watermarkLayout.setVisibility(View.GONE);
                int selIdxShadow = findSelectedIndex();
                deselectAll();
                snapshotBitmap = captureView(mainLayout);
                if (snapshotBitmap == null) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                } else {
                    Intent pickColorIntent = new Intent(MirrorActivity.this, PickColorImageActivity.class);
                    pickColorIntent.putExtra("from", "mosaic");
                    pickColorIntent.putExtra("way", "txtShadow");
                    pickColorIntent.putExtra("visiPosition", selIdxShadow);
                    pickColorIntent.putExtra("color", shadowColor);
                    startActivityForResult(pickColorIntent, REQUEST_PICK_COLOR);
                }
                if (mirrorApplication == null || !mirrorApplication.isSubscribed()) {
                    if (watermarkEnabled) watermarkLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_piclColor3:
                watermarkLayout.setVisibility(View.GONE);
                int selIdxBg = findSelectedIndex();
                deselectAll();
                snapshotBitmap = captureView(mainLayout);
                if (snapshotBitmap == null) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                } else {
                    Intent pickColorIntent = new Intent(MirrorActivity.this, PickColorImageActivity.class);
                    pickColorIntent.putExtra("from", "mosaic");
                    pickColorIntent.putExtra("way", "txtBg");
                    pickColorIntent.putExtra("visiPosition", selIdxBg);
                    pickColorIntent.putExtra("color", bgColor);
                    startActivityForResult(pickColorIntent, REQUEST_PICK_COLOR);
                }
                if (mirrorApplication == null || !mirrorApplication.isSubscribed()) {
                    if (watermarkEnabled) watermarkLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_piclColorS:
                watermarkLayout.setVisibility(View.GONE);
                int selIdxStkr = findSelectedIndex();
                deselectAll();
                snapshotBitmap = captureView(mainLayout);
                if (snapshotBitmap == null) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                } else {
                    Intent pickColorIntent = new Intent(MirrorActivity.this, PickColorImageActivity.class);
                    pickColorIntent.putExtra("from", "mosaic");
                    pickColorIntent.putExtra("way", "stkr");
                    pickColorIntent.putExtra("visiPosition", selIdxStkr);
                    pickColorIntent.putExtra("color", stickerColor);
                    startActivityForResult(pickColorIntent, REQUEST_PICK_COLOR);
                }
                if (mirrorApplication == null || !mirrorApplication.isSubscribed()) {
                    if (watermarkEnabled) watermarkLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btnColor:
                // This dialog starts from colour 0 and, like the other colour dialogs, applies
                // only on OK; cancel does nothing.
                new AmbilWarnaDialog(this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int colorVal) {
                        setColorOnSelected(colorVal);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;

            case R.id.btn_txtColor:
                new AmbilWarnaDialog(this, textColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int colorVal) {
                        setColorOnSelected(colorVal);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;

            case R.id.btn_txtColor1:
                // The dialog starts from stickerColor, but setColorOnSelected recolours the first
                // bordered child of either kind.
                new AmbilWarnaDialog(this, stickerColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int colorVal) {
                        setColorOnSelected(colorVal);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;

            case R.id.btn_txtColor2:
                // Shadow and background dialogs go to their own helpers, which touch only the
                // first bordered text sticker.
                new AmbilWarnaDialog(this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int colorVal) {
                        setShadowColorOnSelected(colorVal);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;

            case R.id.btn_txtColor3:
                new AmbilWarnaDialog(this, bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int colorVal) {
                        setBgColorOnSelected(colorVal);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;
        }
    }

    // ----------------------------------------
    // Lifecycle
    // ----------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs full screen, so the whole display height counts when availableHeight is derived
        // below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mirror);

        if (getApplication() instanceof MirrorApplication) {
            mirrorApplication = (MirrorApplication) getApplication();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // availableHeight is the space left between the header and the footer. For example, a 1920 px
        // display with a 150 px header and a 200 px footer gives 1570.
        availableHeight = (dm.heightPixels - (int) (getResources().getDimension(R.dimen.header_height)
                + getResources().getDimension(R.dimen.footer_height1)));

        sourceBitmap = null;
        // The photo comes from the Intent data, scaled against screenWidth; a missing Uri or any
        // failure leaves the source null, which ends the activity before any view is set up.
        if (getIntent().getData() != null) {
            try {
                sourceBitmap = BitmapLoader.loadBitmap(MirrorActivity.this,
                        getIntent().getData(), screenWidth, null);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        if (sourceBitmap == null) {
            finish();
            return;
        }

        // The starting subscription state decides the watermark; onResume and the reward result
        // can still turn it off later.
        if (mirrorApplication != null && mirrorApplication.isSubscribed()) {
            watermarkEnabled = false;
        } else {
            watermarkEnabled = true;
        }

        // Side by side is the starting layout and matches the first mirror item.
        currentFragment = new SideBySideFragment();
        FragmentManager fragManager = getFragmentManager();
        FragmentTransaction tranMirror = fragManager.beginTransaction();
        tranMirror.replace(R.id.displayF_Fragment, currentFragment);
        tranMirror.commit();
        editorCallback = (BitmapListener) currentFragment;

        initViews();

        // Mirror tab
        mirrorRecycler = findViewById(R.id.res_recyclerview_Mirror);
        mirrorAdapter = new MaskAdapter(this);
        mirrorRecycler.setAdapter(mirrorAdapter);
        mirrorRecycler.setHasFixedSize(true);
        // The vertical layout manager is replaced right away by the horizontal one.
        mirrorRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager horMirrorLayout = new LinearLayoutManager(this);
        horMirrorLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mirrorRecycler.setLayoutManager(horMirrorLayout);
        mirrorAdapter.setOnItemClickListener(new MaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ratioEnabled = true;
                // Positions 0 to 13 each pick a fragment type; any other position leaves
                // currentFragment unchanged and commits it again. The shape selection is then
                // cleared, since only one of the two lists can be active.
                if (position == 0) currentFragment = new SideBySideFragment();
                else if (position == 1) currentFragment = new SideBySideMirrorFragment();
                else if (position == 2) currentFragment = new TopBottomFragment();
                else if (position == 3) currentFragment = new TopBottomPlainFragment();
                else if (position == 4) currentFragment = new MirrorSplitFragment();
                else if (position == 5) currentFragment = new MirrorLeadFragment();
                else if (position == 6) currentFragment = new MirrorSwapFlipFragment();
                else if (position == 7) currentFragment = new MirrorFlipFragment();
                else if (position == 8) currentFragment = new MirrorPlainFragment();
                else if (position == 9) currentFragment = new HorizontalSplitFragment();
                else if (position == 10) currentFragment = new RotatedSplitFragment();
                else if (position == 11) currentFragment = new NineSplitFragment();
                else if (position == 12) currentFragment = new MirroredSplitFragment();
                else if (position == 13) currentFragment = new MirroredPairFragment();

                editorCallback = (BitmapListener) currentFragment;
                FragmentManager fragManager = getFragmentManager();
                FragmentTransaction tranMirror = fragManager.beginTransaction();
                tranMirror.replace(R.id.displayF_Fragment, currentFragment);
                tranMirror.commit();
                mirrorAdapter.setSelectedIndex(position);
                shapeAdapter.setSelectedIndex(-1);
            }
        });

        // Shape tab
        shapeRecycler = findViewById(R.id.res_recyclerview_Shape);
        shapeAdapter = new MirrorAdapter(this);
        shapeRecycler.setAdapter(shapeAdapter);
        shapeRecycler.setHasFixedSize(true);
        shapeRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager horShapeLayout = new LinearLayoutManager(this);
        horShapeLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        shapeRecycler.setLayoutManager(horShapeLayout);
        shapeAdapter.setOnItemClickListener(new MirrorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ratioEnabled = false;
                // Even positions use the rotate fragment and odd positions the even variant.
                // Example: position 3 gives MirrorShapeRotateEvenFragment with shapeNumber "4".
                // Ratio is disabled and its highlight returns to the first item.
                if (position % 2 == 0) {
                    currentFragment = new MirrorShapeRotateFragment();
                } else {
                    currentFragment = new MirrorShapeRotateEvenFragment();
                }
                shapeNumber = String.valueOf(position + 1);
                editorCallback = (BitmapListener) currentFragment;
                FragmentManager fragManager = getFragmentManager();
                FragmentTransaction tranMirror = fragManager.beginTransaction();
                tranMirror.replace(R.id.displayF_Fragment, currentFragment);
                tranMirror.commit();
                shapeAdapter.setSelectedIndex(position);
                mirrorAdapter.setSelectedIndex(-1);
                ratioAdapter.setSelectedIndex(0);
            }
        });

        // Sticker tab
        stickerRecycler = findViewById(R.id.res_recyclerview_sticker);
        EmojiAdapter emojiAdapter = new EmojiAdapter(this, "1");
        stickerRecycler.setAdapter(emojiAdapter);
        stickerRecycler.setHasFixedSize(true);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager horEmojiLayout = new LinearLayoutManager(this);
        horEmojiLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(horEmojiLayout);
        emojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Emoji names are 1-based: position 0 gives "emoji_1".
                String emojiFile = "emoji_" + String.valueOf(position + 1);
                addEmojiSticker(emojiFile);
            }
        });

        // Ratio tab
        ratioRecycler = findViewById(R.id.res_recyclerview_Ratio);
        ratioAdapter = new RatioAdapter(this);
        ratioRecycler.setAdapter(ratioAdapter);
        ratioRecycler.setHasFixedSize(true);
        ratioRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager horRatioLayout = new LinearLayoutManager(this);
        horRatioLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        ratioRecycler.setLayoutManager(horRatioLayout);
        ratioAdapter.setOnItemClickListener(new RatioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ratioAdapter.setSelectedIndex(position);
                // Positions map to width:height pairs from 1:1 up to 5:7, and any other position
                // keeps 1:1. computeFitSize returns a width and a height within screenWidth by
                // availableHeight, which resize mainLayout and move the watermark.
                int ratW = 1;
                int ratH = 1;
                if (position == 0) {
                    ratW = 1;
                    ratH = 1;
                } else if (position == 1) {
                    ratW = 2;
                    ratH = 1;
                } else if (position == 2) {
                    ratW = 1;
                    ratH = 2;
                } else if (position == 3) {
                    ratW = 3;
                    ratH = 2;
                } else if (position == 4) {
                    ratW = 2;
                    ratH = 3;
                } else if (position == 5) {
                    ratW = 4;
                    ratH = 3;
                } else if (position == 6) {
                    ratW = 3;
                    ratH = 4;
                } else if (position == 7) {
                    ratW = 4;
                    ratH = 5;
                } else if (position == 8) {
                    ratW = 5;
                    ratH = 7;
                }
                float[] ratioSize = BitmapLoader.computeFitSize(ratW, ratH, screenWidth, availableHeight, null);
                mainLayout.getLayoutParams().width = (int) ratioSize[0];
                mainLayout.getLayoutParams().height = (int) ratioSize[1];
                mainLayout.postInvalidate();
                mainLayout.requestLayout();
                if (watermarkEnabled) {
                    positionWatermark((int) ratioSize[0], (int) ratioSize[1]);
                }
            }
        });

        // Frame tab
        frameRecycler = findViewById(R.id.res_recyclerview_Frame);
        BorderAdapter frameAdapter = new BorderAdapter(this);
        frameRecycler.setAdapter(frameAdapter);
        frameRecycler.setHasFixedSize(true);
        frameRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager horFrameLayout = new LinearLayoutManager(this);
        horFrameLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameRecycler.setLayoutManager(horFrameLayout);
        frameAdapter.setOnItemClickListener(new BorderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 removes the frame with a transparent image; any other position loads
                // border_(position - 1), so position 1 loads border_0. An Error while setting the
                // image is caught and only logged.
                if (position == 0) {
                    upperImage.setImageResource(R.drawable.transparent);
                } else {
                    String frameName = "border_" + String.valueOf(position - 1);
                    int drawableId = getResources().getIdentifier(frameName, "drawable", getPackageName());
                    try {
                        upperImage.setImageResource(drawableId);
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
                frameAdapter.setSelectedIndex(position);
            }
        });

        // Subscribers never see the overlay.
        if (!watermarkEnabled) {
            try {
                watermarkLayout.clearAnimation();
                watermarkLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Text tools are set up last; they create the panels and adapters that the selection and
        // sticker callbacks rely on.
        initTextControls();
    }

    /**
     * A sticker deleted itself: both editing panels slide out and no tab stays highlighted.
     */
    @Override
    public void onDelete() {
        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.startAnimation(outAnimation);
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (textMainLayout.getVisibility() == View.VISIBLE) {
            textMainLayout.startAnimation(outAnimation);
            textMainLayout.setVisibility(View.GONE);
        }
        selectEditTab(0);
    }

    /**
     * Glide's disk cache is cleared on a new thread, as Glide needs it off the main thread, while
     * the memory cache is cleared here. References are dropped, the static snapshot is recycled
     * and set to null, and garbage collection is requested.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(MirrorActivity.this).clearDiskCache();
                }
            }).start();
            Glide.get(MirrorActivity.this).clearMemory();
            textStickerLayer = null;
            textMainLayout = null;
            stickerMainLayout = null;
            inAnimation = null;
            outAnimation = null;
            alphaSeekBar = null;
            hueSeekBar = null;
            bgAlphaSeekBar = null;
            shadowSeekBar = null;
            bgDrawableNames = null;
            fontsLayout = null;
            colorsLayout = null;
            shadowLayout = null;
            bgLayout = null;
            controlsLayout = null;
            stickerColorsLayout = null;
            stickerControlsLayout = null;
            colorOpacityLayout = null;
            stickerControlLayout = null;
            duplicateTextLayout = null;
            editLayout = null;
            duplicateStickerLayout = null;
            bgAdapter = null;
            fontAdapter = null;
            textEditLayout = null;
            seekbarContainer = null;
            if (snapshotBitmap != null) {
                snapshotBitmap.recycle();
                snapshotBitmap = null;
            }
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // ----------------------------------------
    // SeekBar
    // ----------------------------------------

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each bar changes only the first bordered child of its kind, and this also runs when code
        // calls setProgress with a different value.
        lastProgress = progress;
        switch (seekBar.getId()) {
            case R.id.alpha_seekBar: {
                int totalViews = textStickerLayer.getChildCount();
                for (int j = 0; j < totalViews; j++) {
                    View child = textStickerLayer.getChildAt(j);
                    if (child instanceof StickerView) {
                        StickerView stickView = (StickerView) child;
                        if (stickView.getBorderVisbilty()) {
                            stickView.setAlphaProg(progress);
                            break;
                        }
                    }
                }
                break;
            }
            case R.id.hue_seekBar: {
                int totalViews = textStickerLayer.getChildCount();
                for (int j = 0; j < totalViews; j++) {
                    View child = textStickerLayer.getChildAt(j);
                    if (child instanceof StickerView) {
                        StickerView stickView = (StickerView) child;
                        if (stickView.getBorderVisbilty()) {
                            // Dragging the hue switches the sticker to "colored", so its hue tint
                            // replaces any plain colour set earlier.
                            stickView.setColorType("colored");
                            stickView.setHueProg(progress);
                            break;
                        }
                    }
                }
                break;
            }
            case R.id.seekBar2: {
                // The text opacity is remembered and made the default even with no text selected;
                // showEditPanelFor reapplies it later.
                savedTextAlpha = progress;
                textAlpha = progress;
                int totalViews = textStickerLayer.getChildCount();
                for (int j = 0; j < totalViews; j++) {
                    View child = textStickerLayer.getChildAt(j);
                    if (child instanceof TextStickerView) {
                        TextStickerView textView = (TextStickerView) child;
                        if (textView.getBorderVisibility()) {
                            textView.setTextAlpha(progress);
                            break;
                        }
                    }
                }
                break;
            }
            case R.id.seekBar_shadow: {
                int totalViews = textStickerLayer.getChildCount();
                for (int j = 0; j < totalViews; j++) {
                    View child = textStickerLayer.getChildAt(j);
                    if (child instanceof TextStickerView) {
                        TextStickerView textView = (TextStickerView) child;
                        if (textView.getBorderVisibility()) {
                            textView.setTextShadowProg(progress);
                            shadowProgress = progress;
                            break;
                        }
                    }
                }
                break;
            }
            case R.id.seekBar3: {
                int totalViews = textStickerLayer.getChildCount();
                for (int j = 0; j < totalViews; j++) {
                    View child = textStickerLayer.getChildAt(j);
                    if (child instanceof TextStickerView) {
                        TextStickerView textView = (TextStickerView) child;
                        if (textView.getBorderVisibility()) {
                            textView.setBgAlpha(progress);
                            bgAlpha = progress;
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a subscription bought on another screen and hides the watermark for good.
        boolean isSubscribed = (mirrorApplication != null
                && mirrorApplication.isSubscribed());
        if (isSubscribed) {
            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
            watermarkEnabled = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Starting a hue drag clears the sticker picker's highlight, since the hue will replace
        // the picked colour.
        switch (seekBar.getId()) {
            case R.id.hue_seekBar: {
                stickerColorPicker.setColorSelected(false);
                break;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // ----------------------------------------
    // Watermark animation
    // ----------------------------------------

    public void toggleWatermarkAnimation() {
        // Runs the out animation on one watermark view and the in animation on the other, then
        // flips the flag so the next call reverses the roles.
        if (!watermarkSwapped) {
            outAnimatorSet.setTarget(watermarkImage);
            inAnimatorSet.setTarget(watermarkText);
            outAnimatorSet.start();
            inAnimatorSet.start();
            watermarkSwapped = true;
        } else {
            outAnimatorSet.setTarget(watermarkText);
            inAnimatorSet.setTarget(watermarkImage);
            outAnimatorSet.start();
            inAnimatorSet.start();
            watermarkSwapped = false;
        }
    }

    public int findSelectedIndex() {
        // Returns the index of the last bordered child of either kind, or 0 when nothing is
        // bordered, which cannot be told apart from child 0 being selected.
        int idx = 0;
        int layCount = textStickerLayer.getChildCount();
        for (int i = 0; i < layCount; i++) {
            View child = textStickerLayer.getChildAt(i);
            if (child instanceof TextStickerView) {
                TextStickerView textView = (TextStickerView) child;
                if (textView.getBorderVisibility()) idx = i;
            }
            if (child instanceof StickerView) {
                StickerView stkrView = (StickerView) child;
                if (stkrView.getBorderVisbilty()) idx = i;
            }
        }
        return idx;
    }

    // ----------------------------------------
    // Text and sticker view callbacks
    // ----------------------------------------

    @Override
    public void onTouchDown(View v) {
        // A plain touch selects only the touched view: the other borders are cleared and its state
        // fills the controls.
        syncSelection(v, "hideboder");
    }

    @Override
    public void onTouchMove(View v) {
        // During a drag, rotate or scale the panels stay hidden, and they come back on release
        // through showEditPanelFor.
        hideEditPanels(v);
    }

    @Override
    public void onTouchUp(View v) {
        showEditPanelFor(v);
    }

    @Override
    public void onDoubleTap() {
        // Opens the editor for the last child in the layer.
        editSelectedText();
    }

    @Override
    public void onRotateDown(View v) {
        // Rotate and scale keep the existing borders and only sync the touched view's state into
        // the controls.
        syncSelection(v, "viewboder");
    }

    @Override
    public void onRotateMove(View v) {
        hideEditPanels(v);
    }

    @Override
    public void onRotateUp(View v) {
        showEditPanelFor(v);
    }

    @Override
    public void onScaleDown(View v) {
        syncSelection(v, "viewboder");
    }

    @Override
    public void onScaleMove(View v) {
        hideEditPanels(v);
    }

    @Override
    public void onScaleUp(View v) {
        showEditPanelFor(v);
    }

    /**
     * The centring callbacks are accepted but do nothing here.
     */
    @Override
    public void onCenterX(View v) {
    }

    @Override
    public void onCenterY(View v) {
    }

    @Override
    public void onCenterXY(View v) {
    }

    @Override
    public void onOtherXY(View v) {
    }

    /**
     * Asset bytes for sticker views are returned exactly as JniUtils.decryptResourceJNI produces
     * them for the given asset name.
     */
    @Override
    public byte[] loadImageBytes(Context ctx, String assetName) {
        return JniUtils.decryptResourceJNI(ctx, assetName);
    }
}
