/*
 * Builds a single-photo composition: the photo from the launch Uri is loaded once, drawn sharp as
 * the top image inside a maskable frame, and drawn again blurred behind it. Layout masks,
 * backgrounds, border frames and emoji come from one shared horizontal list. Stickers and text
 * boxes are added as children of textStickerLayout. The one child with its border showing counts
 * as the selection, and most setters scan the children and change that one. Saving captures
 * canvasFrame on a worker thread, may stamp a watermark, stores a PNG, then shows an interstitial
 * before opening ShareActivity.
 */
package com.ixmezo.mirrorcollage.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.ixmezo.mirrorcollage.utility.BlurHelper;
import com.ixmezo.mirrorcollage.utility.GestureTouchListener;
import com.ixmezo.mirrorcollage.utility.MaskableFrameLayout;
import com.ixmezo.mirrorcollage.utility.SimpleFontButton;
import com.ixmezo.mirrorcollage.utility.WatermarkHelper;

import adapters.BorderAdapter;
import adapters.EmojiAdapter;
import adapters.FontGridAdapter;
import adapters.ImageNameAdapter;
import adapters.LayoutAdapter;
import adapters.PhotoBackgroundAdapter;
import adapters.RecyclerTouchListener;

import imaging.BitmapLoader;
import imaging.ImageSaver;

import callbacks.InterstitialCallback;

import colorpicker.ColorChangeListener;

import helpers.BitmapCombiner;
import helpers.RepeatTouchListener;

import imagepicker.ImagePicker;
import imagepicker.PickerListener;
import imagepicker.PickerView;

import java.util.ArrayList;

import app.sticker.StickerInfo;
import app.sticker.StickerView;

import textsticker.TextInfo;
import textsticker.TextStickerView;

import uz.shift.colorpicker.LineColorPicker;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the listener for its own buttons, seek bars, every sticker and text view it creates, and
 * the interstitial. No separate field records the selection: whichever child of textStickerLayout
 * reports a visible border is the target of colour, font, alpha and movement changes.
 */
public class ShapeActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, StickerView.StickerListener, TextStickerView.TextStickerListener,InterstitialCallback{
    /**
     * Request codes handed to startActivityForResult and checked in onActivityResult.
     * REQUEST_PICK_BACKGROUND and REQUEST_PICK_PHOTO are never sent to another activity. They are
     * stored in pendingRequest and matched inside the in-screen picker listener.
     */
    private static final int TEXT_REQUEST = 1929;
    private static final int COLOR_PICKED = 1922;
    private static final int REQUEST_IMAGE_EDITOR = 1930;
    private static final int REQUEST_PICK_BACKGROUND = 1931;
    private static final int REQUEST_PICK_PHOTO = 1932;
    private static final int REQUEST_WATERMARK_REWARDED = 1928;

    FontGridAdapter fontAdapter;
    /**
     * Twenty-five texture names, btxt0 to btxt24. The text background strip's adapter receives
     * this array, and its click handler indexes it by position, so position 3 applies "btxt3".
     */
    String[] bgTextureKeys = new String[]{"btxt0", "btxt1", "btxt2", "btxt3", "btxt4", "btxt5", "btxt6", "btxt7", "btxt8", "btxt9",
            "btxt10", "btxt11", "btxt12", "btxt13", "btxt14", "btxt15", "btxt16", "btxt17",
            "btxt18", "btxt19", "btxt20", "btxt21", "btxt22", "btxt23", "btxt24"};
    ImageNameAdapter bgAdapter;
    SeekBar blurSeekBar;
    /**
     * Holds the sharp photo. Its mask drawable comes from the layout list and its inset margins
     * from spaceSeekBar.
     */
    MaskableFrameLayout maskLayout;
    SeekBar spaceSeekBar;
    ImageView backgroundImage;
    ImageView topImage;
    ImageView frameImage;
    LinearLayout textEditLayout;
    LinearLayout seekbarContainer;
    LinearLayout colorOpacityContainer;
    LinearLayout stickerControlsContainer;
    RelativeLayout colorOpacityLayout;
    RelativeLayout stickerControlLayout;
    LinearLayout fontsContainer;
    LinearLayout colorsContainer;
    LinearLayout shadowContainer;
    LinearLayout bgContainer;
    LinearLayout controlsContainer;
    LinearLayout duplicateTextButton;
    LinearLayout editTextButton;
    LinearLayout duplicateStickerButton;
    RelativeLayout textStickerLayout;
    RelativeLayout textMainLayout;
    RelativeLayout stickerMainLayout;
    LinearLayout editDeleteLayout;
    RelativeLayout seekLayout;
    RelativeLayout watermarkLayout;
    ImageButton upDownButton;
    ImageButton upDownTextButton;
    TextView stickerControlsLabel, stickerColorsLabel;
    private FrameLayout canvasFrame;
    Uri imageUri;
    /**
     * Display width in pixels. It is the target size when loading the photo, and it is also the
     * width and position base for the watermark.
     */
    float screenWidth;
    /**
     * Display height minus the header and footer dimensions, passed to each new StickerView as its
     * main offset. Example: 2000 px screen, 120 px header, 200 px footer gives 1680.
     */
    float canvasHeight;
    /**
     * Both values are set only after canvasFrame has been laid out, in the Runnable posted from
     * initMainViews. Until then they hold 0.
     */
    private int canvasWidth;
    private int canvasSize;
    AutoResizeTextView watermarkText;
    private Animation slideDownAnim;
    private Animation slideUpAnim;
    private LineColorPicker textColorPicker;
    private LineColorPicker stickerColorPicker;
    private LineColorPicker shadowColorPicker;
    private LineColorPicker bgColorPicker;
    private SeekBar alphaSeekBar;
    private SeekBar textAlphaSeekBar; // Alpha of TEXT (not background)
    private SeekBar shadowSeekBar;
    private SeekBar bgAlphaSeekBar;
    private SeekBar hueSeekBar;
    private LayoutAdapter layoutAdapter;
    private PhotoBackgroundAdapter backgroundAdapter;
    private BorderAdapter frameAdapter;
    private EmojiAdapter emojiAdapter;
    private RecyclerView optionRecycler;
    private FrameLayout vaultLayout;
    /**
     * Last nonzero progress reported by any seek bar, starting at 50. The space margins and the
     * blur on release both read this rather than the bar's own value, so a bar that reaches 0
     * reuses the previous nonzero number. Calls to setProgress from syncControls also update it.
     */
    private int lastSeekValue = 50;
    /**
     * Seven bottom-menu buttons in the order layout, background, blur, space, frame, sticker,
     * text. The highlight methods match them by view id, so the order only matters for the initial
     * highlight of index 0.
     */
    private View[] menuButtons = new View[7];
    ImageView watermarkImage;
    /**
     * Decides whether the on-screen watermark is shown and whether saving stamps one. It starts
     * from the subscription state in onCreate and becomes false for good after a reward or a
     * subscription is seen.
     */
    boolean watermarkVisible = true;
    private PickerView mediaPicker;
    private PickerListener mediaPickerListener;
    private AnimatorSet outAnimator;
    private AnimatorSet inAnimator;
    /**
     * Records which way the last watermark toggle ran. When false, the next toggle fades the image
     * out and the text in; when true, it does the reverse.
     */
    private boolean animationToggled = false;
    private int screenPixelWidth;
    /**
     * The three alignment icons, left, centre and right, tinted by highlightTextAlign.
     */
    ImageView[] alignIcons = new ImageView[3];
    /**
     * tabPanels and tabLabels are parallel arrays. Label i belongs to panel i, and highlightTab
     * relies on that pairing.
     */
    private View[] tabPanels = new View[5];
    private TextView[] tabLabels = new TextView[5];
    /**
     * Set by editSelectedText before it launches TextActivity. On a successful TEXT_REQUEST result
     * it makes the returned text replace the topmost child's text instead of adding a new view. A
     * cancelled result clears it.
     */
    private boolean editingExistingText = false;
    /**
     * Last progress of the text alpha bar. showPanelsForView writes it back whenever it is
     * nonzero, which also sends it to the bordered text through onProgressChanged.
     */
    private int savedTextAlpha;
    // Default text properties
    String fontName = "defaultfont.ttf";
    /**
     * The value "0" means no background drawable. setSelectedBgColor and the none button reset it
     * to "0", and syncControls treats "0" as no texture selected.
     */
    String bgDrawableName = "0";
    int textColorValue = Color.BLACK;
    int shadowColorValue = Color.BLACK;
    int shadowProgress = 0;
    int textAlphaValue = 100;
    int bgAlphaValue = 0;
    int bgColorValue = Color.WHITE;
    float rotationValue = 0f;
    /**
     * Current text and sticker colours, white at start. They seed the colour pickers, the colour
     * dialogs and the colour-picking screen, and syncControls refreshes them from the touched
     * view.
     */
    int textColor = Color.parseColor("#ffffff");
    int stickerColor = Color.parseColor("#ffffff");
    /**
     * Hold delay and step handed to every RepeatTouchListener behind the arrow buttons.
     */
    int repeatDelay = 200;
    int repeatStep = 25;
    /**
     * Canvas snapshot taken just before PickColorImageActivity is started. It is a public static,
     * so it can be reached by class name after this method returns. onDestroy recycles it and
     * nulls it.
     */
    public static Bitmap pickerBitmap;
    /**
     * Says which picker flow is open: REQUEST_PICK_BACKGROUND, REQUEST_PICK_PHOTO, or -1 before
     * either has been started.
     */
    private int pendingRequest = -1;

    /**
     * Cleared while a seek bar is being dragged. Touches that land on the background, the canvas
     * or the parent then do not close the panel holding that bar.
     */
    boolean tapHidesPanels = true;
    /**
     * Both are written by the save thread and read later on the main thread by the dismiss
     * listener and onAdClosed.
     */
    ImageSaver.SaveResult savedFile = null;
    boolean saveSucceeded = false;
    Bitmap captureBitmap = null;
    Bitmap watermarkBitmap;
    /**
     * currentBitmap is the top photo after flips and edits. originalBitmap is the unblurred source
     * of the background, and each new blur starts from it. blurredBitmap is what backgroundImage
     * shows.
     */
    Bitmap currentBitmap;
    Bitmap blurredBitmap;
    Bitmap originalBitmap;
    /**
     * Stays null unless the Application object is a MirrorApplication. Every use checks for null,
     * and a null app counts as not subscribed.
     */
    private MirrorApplication app = null;

    // ─────────────────────────────────────────────────────────────────────────
    // ADD STICKER
    // ─────────────────────────────────────────────────────────────────────────

    private void addSticker(String emojiName)
    {
        // Adds the emoji asset named by emojiName as a new sticker, centred in textStickerLayout. The
        // hue bar is reset first so the model records hue 1, and clearSelection runs so the new
        // sticker ends up as the only bordered child.
        hueSeekBar.setProgress(1);
        clearSelection();

        StickerInfo model = new StickerInfo();

        // The default sticker side is shrunk to fit a layout inset by extraMargin. Example: side
        // 300, wi 1000, he 250 means it fits the width but not the height, so the side becomes
        // 250. If it exceeds both, the smaller of the two is used. If it fits both, it stays 300.
        int s = (int) getResources().getDimension(R.dimen.sticker_size);
        int wi = textStickerLayout.getWidth() - (int) getResources().getDimension(R.dimen.extraMargin);
        int he = textStickerLayout.getHeight() - (int) getResources().getDimension(R.dimen.extraMargin);
        if (s > he && s < wi) s = he;
        else if (s > wi && s < he) s = wi;
        else if (s > wi && s > he) s = (wi > he) ? he : wi;

        // Centres the square in the full layout by adding back half the margin. Example: layout
        // 1080 wide with margin 40 gives wi 1040 and centerX 520 + 20 = 540, so x is 540 - 150 =
        // 390 for a side of 300.
        int offsetX = (int) getResources().getDimension(R.dimen.extraMargin) / 2;
        int centerX = (wi / 2) + offsetX;
        model.setX(centerX - (s / 2));

        int offsetY = (int) getResources().getDimension(R.dimen.extraMargin) / 2;
        int centerY = (he / 2) + offsetY;
        model.setY(centerY - (s / 2));
        model.setWidth(s);
        model.setHeight(s);
        model.setRotation(0);
        model.setBgDrawable(emojiName);
        model.setColorType("colored");
        model.setType("STICKER");
        model.setAlphaProgress(100);
        model.setZIndex(0);
        model.setExtraData("");
        model.setHueProgress(hueSeekBar.getProgress());
        model.setMarginPosition("0,0");

        // A generated id keeps each child distinct. The size and offset tell the view its drawing
        // limits.
        StickerView stickerView = new StickerView(this);
        stickerView.setListener(this);
        stickerView.setMainOffset(screenWidth, canvasHeight);
        stickerView.setMainSize(canvasFrame.getWidth(), canvasFrame.getHeight());
        stickerView.setComponentInfo(model);
        stickerView.setId(View.generateViewId());
        textStickerLayout.addView(stickerView);
        // Showing the border makes this sticker the selection. syncControls receives "visible"
        // rather than "hideboder", so it does not clear that border. It then hides both panels,
        // and showPanelsForView reopens the sticker panel.
        stickerView.setBorderVisibility(true);
        syncControls(stickerView, "visible");
        showPanelsForView(stickerView);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // EDIT EXISTING TEXT
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Opens TextActivity pre-filled with the text and style of the topmost
     * TextStickerView so the user can edit it.
     */
    private void editSelectedText()
    {
        // Always edits the topmost child, not the bordered one. If the topmost child is a
        // StickerView, the cast throws, the exception is printed, and TextActivity is not started.
        // editingExistingText is set before the cast and cleared again when it throws.
        try
        {
            editingExistingText = true;
            TextStickerView t = (TextStickerView) textStickerLayout
                    .getChildAt(textStickerLayout.getChildCount() - 1);
            TextInfo textInfo = t.getTextInfo();

            Intent in = new Intent(this, TextActivity.class);
            Bundle extra = new Bundle();

            // These keys match the ones openTextEditor sends and onActivityResult reads back. In
            // the edit path only the returned text is applied to this view; the returned style
            // values go into the default fields.
            extra.putFloat("X", textInfo.getX());
            extra.putFloat("Y", textInfo.getY());
            extra.putInt("wi", textInfo.getWidth());
            extra.putInt("he", textInfo.getHeight());
            extra.putString("text", textInfo.getText());
            extra.putString("fontName", textInfo.getFontName());
            extra.putInt("tColor", textInfo.getTextColor());
            extra.putInt("tAlpha", textInfo.getTextAlpha());
            extra.putInt("shadowColor", textInfo.getShadowColor());
            extra.putInt("shadowProg", textInfo.getShadowProg());
            extra.putString("bgDrawable", textInfo.getBgDrawable());
            extra.putInt("bgColor", textInfo.getBgColor());
            extra.putInt("bgAlpha", textInfo.getBgAlpha());
            extra.putFloat("rotation", textInfo.getRotation());
            extra.putString("gravity", textInfo.getGravity());
            in.putExtras(extra);
            startActivityForResult(in, TEXT_REQUEST);
        }
        catch (Exception e)
        {
            editingExistingText = false;
            e.printStackTrace();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // EXIT DIALOG
    // ─────────────────────────────────────────────────────────────────────────

    private void showExitDialog()
    {
        // Confirms leaving the screen. With cancelable set to true, a back press or an outside tap
        // dismisses it as "no".
        final Dialog dialog = new Dialog(ShapeActivity.this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        TextView header = dialog.findViewById(R.id.header_text);
        TextView t = dialog.findViewById(R.id.msg);
        header.setText(getResources().getString(R.string.alert));
        t.setText(getResources().getString(R.string.exitAddquotePage));
        // The variable named yes holds the view with id no. That view is labelled with the yes
        // string and is the one that finishes the activity. The view with id yes is labelled no
        // and only dismisses the dialog.
        SimpleFontButton yes = dialog.findViewById(R.id.no);
        SimpleFontButton no = dialog.findViewById(R.id.yes);
        yes.setText(getResources().getString(R.string.yes));
        no.setText(getResources().getString(R.string.no));
        no.setOnClickListener(new View.OnClickListener()
        {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener()
        {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                ShapeActivity.this.finish();
            }
        });
        // The enter and exit animation style is set on the window attributes before show, so it
        // already applies to the first appearance.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // TOP IMAGE FLIP AND PANEL ANIMATIONS
    // ─────────────────────────────────────────────────────────────────────────

    public static Bitmap flipBitmap(Bitmap source, FlipDirection direction)
    {
        // A scale of -1 on x mirrors left to right, and -1 on y mirrors top to bottom.
        // createBitmap applies the matrix over the full source with filtering and returns the
        // result.
        Matrix matrix = new Matrix();
        if (direction == FlipDirection.HORIZONTAL) matrix.preScale(-1, 1);
        else if (direction == FlipDirection.VERTICAL) matrix.preScale(1, -1);
        return Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Collapses the sticker panel. Whether seekbarContainer is visible is the state that
     * btn_up_down reads to choose between collapse and expand. The button icon switches to the up
     * arrow, the panel slides down, and requestLayout with postInvalidate makes the panel measure
     * and draw again now that the bars are gone.
     */
    private void collapseStickerPanel()
    {
        upDownButton.animate().setDuration(500).start();
        upDownButton.setBackgroundResource(R.drawable.textlib_up);
        stickerMainLayout.startAnimation(slideDownAnim);
        seekbarContainer.setVisibility(View.GONE);
        stickerMainLayout.requestLayout();
        stickerMainLayout.postInvalidate();
    }

    /**
     * Text counterpart of collapseStickerPanel. textEditLayout's visibility is the toggle state
     * checked by btn_up_down1.
     */
    private void collapseTextPanel()
    {
        upDownTextButton.animate().setDuration(500).start();
        upDownTextButton.setBackgroundResource(R.drawable.textlib_up);
        textMainLayout.startAnimation(slideDownAnim);
        textEditLayout.setVisibility(View.GONE);
        textMainLayout.requestLayout();
        textMainLayout.postInvalidate();
    }

    /**
     * Reloads imageUri at screen width and blurs it at the blur bar's current progress. If either
     * step throws, the error is printed and the background keeps its previous blurred image. A
     * false argument leaves the top photo alone, which the picked-background flow needs.
     */
    private void refreshBackground(boolean updateTopImage)
    {
        try
        {
            originalBitmap = BitmapLoader.loadBitmap(this, imageUri, (int) screenWidth, null);
            blurredBitmap = BlurHelper.blur(this, originalBitmap, blurSeekBar.getProgress());
        }
        catch (Exception | Error e)
        {
            e.printStackTrace();
        }
        // Center-crop fills the whole background view whatever the bitmap's aspect ratio.
        if (blurredBitmap != null) backgroundImage.setImageBitmap(blurredBitmap);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // currentBitmap is reset along with the top image, so earlier flips or filter edits are
        // discarded when a new photo arrives.
        if (updateTopImage)
        {
            topImage.setImageBitmap(originalBitmap);
            currentBitmap = originalBitmap;
        }
    }

    private void initMainViews()
    {
        watermarkLayout = findViewById(R.id.watermark_rel);
        watermarkImage = findViewById(R.id.watermark_image);
        watermarkText = findViewById(R.id.watermark_text);
        backgroundImage = findViewById(R.id.img_background);
        topImage = findViewById(R.id.img_top);
        frameImage = findViewById(R.id.img_frame);
        seekLayout = findViewById(R.id.lay_seek);
        blurSeekBar = findViewById(R.id.seek_blur);
        spaceSeekBar = findViewById(R.id.seek_space);
        maskLayout = findViewById(R.id.img_Mask);
        editDeleteLayout = findViewById(R.id.lay_editDelete);
        // A touch on the sharp photo opens the edit/delete strip and closes the option list and
        // the seek panel. It also removes every overlay border and clears the menu highlight.
        GestureTouchListener gestureTouch = new GestureTouchListener();
        gestureTouch.setCallback(new GestureTouchListener.TouchCallback()
        {
            @Override
            public void onTouchCallback(View view)
            {
                if (editDeleteLayout.getVisibility() != View.VISIBLE)
                {
                    editDeleteLayout.setVisibility(View.VISIBLE);
                    editDeleteLayout.startAnimation(slideUpAnim);
                }
                if (vaultLayout.getVisibility() != View.GONE)
                {
                    vaultLayout.setVisibility(View.GONE);
                    vaultLayout.startAnimation(slideDownAnim);
                }
                if (seekLayout.getVisibility() != View.GONE)
                {
                    seekLayout.setVisibility(View.GONE);
                    seekLayout.startAnimation(slideDownAnim);
                }
                clearSelection();
                for (int i = 0; i < menuButtons.length; i++)
                    menuButtons[i].setBackgroundColor(Color.TRANSPARENT);
            }
        });
        topImage.setOnTouchListener(gestureTouch);
        // Consumes touches on the seek panel, so they never reach the parent listener that would
        // close it.
        seekLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        // A background tap closes the option list and the seek panel unless a bar is being
        // dragged. highlightMenu(0) matches no menu id, so every button is unhighlighted, and it
        // also hides the edit strip and clears the selection.
        backgroundImage.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (tapHidesPanels)
                {
                    if (vaultLayout.getVisibility() != View.GONE)
                    {
                        vaultLayout.setVisibility(View.GONE);
                        vaultLayout.startAnimation(slideDownAnim);
                    }
                    if (seekLayout.getVisibility() != View.GONE)
                    {
                        seekLayout.setVisibility(View.GONE);
                        seekLayout.startAnimation(slideDownAnim);
                    }
                    highlightMenu(0);
                }
                return true;
            }
        });
        textStickerLayout = findViewById(R.id.txt_stkr_rel);
        canvasFrame = findViewById(R.id.frame_layout);
        canvasFrame.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (tapHidesPanels)
                {
                    if (vaultLayout.getVisibility() != View.GONE)
                    {
                        vaultLayout.setVisibility(View.GONE);
                        vaultLayout.startAnimation(slideDownAnim);
                    }
                    if (seekLayout.getVisibility() != View.GONE)
                    {
                        seekLayout.setVisibility(View.GONE);
                        seekLayout.startAnimation(slideDownAnim);
                    }
                    highlightMenu(0);
                }
                return true;
            }
        });
        // Runs after the first layout pass, when the frame's width is known. The height is set to
        // that width to make the canvas square. setupWatermark comes last so the watermark is
        // built once that happens.
        canvasFrame.post(new Runnable()
        {
            @Override
            public void run()
            {
                canvasWidth = canvasFrame.getWidth();
                canvasSize = canvasWidth;
                ViewGroup.LayoutParams layoutParams = canvasFrame.getLayoutParams();
                layoutParams.height = canvasSize;
                canvasFrame.setLayoutParams(layoutParams);
                setupWatermark();
            }
        });
        vaultLayout = findViewById(R.id.res_vault);
        blurSeekBar.setOnSeekBarChangeListener(this);
        spaceSeekBar.setOnSeekBarChangeListener(this);
        // The mask's width and height are set to screen width minus 300. The next lines then
        // replace its layout params with MATCH_PARENT and a 150 px margin on every side, which
        // also takes 300 px off each dimension.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenPixelWidth = dm.widthPixels;
        maskLayout.getLayoutParams().width = screenPixelWidth - 300;
        maskLayout.getLayoutParams().height = screenPixelWidth - 300;
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // A margin of 150 is progress 50 times 3, the same rule onProgressChanged uses for
        // spaceSeekBar. The starting lastSeekValue of 50 therefore matches this inset.
        layoutParam.setMargins(150, 150, 150, 150);
        maskLayout.setLayoutParams(layoutParam);
        RelativeLayout parentLay = findViewById(R.id.lay_parent);
        parentLay.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (tapHidesPanels)
                {
                    if (vaultLayout.getVisibility() != View.GONE)
                    {
                        vaultLayout.setVisibility(View.GONE);
                        vaultLayout.startAnimation(slideDownAnim);
                    }
                    if (seekLayout.getVisibility() != View.GONE)
                    {
                        seekLayout.setVisibility(View.GONE);
                        seekLayout.startAnimation(slideDownAnim);
                    }
                    highlightMenu(0);
                }
                return true;
            }
        });
        // Filled in the order the highlight loops expect. Index 0, the layout button, starts
        // highlighted because showOptionList(0) opens the layout list in onCreate.
        menuButtons[0] = findViewById(R.id.btn_layout);
        menuButtons[1] = findViewById(R.id.btn_change_bg);
        menuButtons[2] = findViewById(R.id.btn_blur);
        menuButtons[3] = findViewById(R.id.btn_space);
        menuButtons[4] = findViewById(R.id.btn_change_frame);
        menuButtons[5] = findViewById(R.id.btn_add_sticker);
        menuButtons[6] = findViewById(R.id.btn_add_text);
        menuButtons[0].setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        findViewById(R.id.btn_layout).setOnClickListener(this);
        findViewById(R.id.btn_change_bg).setOnClickListener(this);
        findViewById(R.id.btn_blur).setOnClickListener(this);
        findViewById(R.id.btn_space).setOnClickListener(this);
        findViewById(R.id.btn_change_frame).setOnClickListener(this);
        findViewById(R.id.btn_add_sticker).setOnClickListener(this);
        findViewById(R.id.btn_add_text).setOnClickListener(this);
        initTextControls();
    }

    private void initTextControls()
    {
        textMainLayout = findViewById(R.id.lay_TextMain);
        stickerMainLayout = findViewById(R.id.lay_StkrMain);
        // Both animations are loaded again from R.anim at the end of onCreate. Those later
        // instances are the ones every later callback uses.
        slideUpAnim = BitmapCombiner.slideUpAnimation(this);
        slideDownAnim = BitmapCombiner.slideDownAnimation(this);
        alphaSeekBar = findViewById(R.id.alpha_seekBar);
        bgAlphaSeekBar = findViewById(R.id.seekBar3);
        shadowSeekBar = findViewById(R.id.seekBar_shadow);
        hueSeekBar = findViewById(R.id.hue_seekBar);
        textAlphaSeekBar = findViewById(R.id.seekBar2);
        // hueSeekBar, shadowSeekBar and bgAlphaSeekBar get their starting progress before their
        // listener is attached. These initial values therefore never reach onProgressChanged, and
        // lastSeekValue stays at 50.
        textAlphaSeekBar.setOnSeekBarChangeListener(this);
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
        bgColorPicker = findViewById(R.id.pickerBg);
        stickerControlsLabel = findViewById(R.id.txt_st1);
        stickerColorsLabel = findViewById(R.id.txt_st2);
        duplicateTextButton = findViewById(R.id.lay_dupliText);
        duplicateStickerButton = findViewById(R.id.lay_dupliStkr);
        editTextButton = findViewById(R.id.lay_edit);
        duplicateTextButton.setOnClickListener(this);
        duplicateStickerButton.setOnClickListener(this);
        editTextButton.setOnClickListener(this);
        findViewById(R.id.img_txtleft).setOnClickListener(this);
        findViewById(R.id.img_txtcenter).setOnClickListener(this);
        findViewById(R.id.img_txtright).setOnClickListener(this);
        alignIcons[0] = findViewById(R.id.img_txtleft);
        alignIcons[1] = findViewById(R.id.img_txtcenter);
        alignIcons[2] = findViewById(R.id.img_txtright);
        highlightTextAlign(R.id.img_txtcenter);
        upDownButton = findViewById(R.id.btn_up_down);
        upDownTextButton = findViewById(R.id.btn_up_down1);
        // All four line pickers share one palette parsed from BitmapCombiner.colorPalette. Text
        // and sticker start from the white fields, shadow from palette entry 5, and background
        // from entry 0.
        int[] colors = new int[BitmapCombiner.colorPalette.length];
        for (int i = 0; i < colors.length; i++)
            colors[i] = Color.parseColor(BitmapCombiner.colorPalette[i]);
        textColorPicker.setColors(colors);
        stickerColorPicker.setColors(colors);
        shadowColorPicker.setColors(colors);
        bgColorPicker.setColors(colors);
        textColorPicker.setSelectedColor(textColor);
        stickerColorPicker.setSelectedColor(stickerColor);
        shadowColorPicker.setSelectedColor(colors[5]);
        bgColorPicker.setSelectedColor(colors[0]);
        // These calls only change a child whose border is visible. When no child is bordered,
        // their loops find nothing and nothing changes.
        setSelectedItemColor(textColorPicker.getColor());
        setSelectedItemColor(stickerColorPicker.getColor());
        setSelectedShadowColor(shadowColorPicker.getColor());
        setSelectedBgColor(bgColorPicker.getColor());
        ColorChangeListener txtClrListener = new ColorChangeListener()
        {
            @Override
            public void onColorChanged(int selectedColor)
            {
                setSelectedItemColor(selectedColor);
            }
        };
        ColorChangeListener shadowClrListener = new ColorChangeListener()
        {
            @Override
            public void onColorChanged(int selectedColor)
            {
                setSelectedShadowColor(selectedColor);
            }
        };
        ColorChangeListener bgClrListener = new ColorChangeListener()
        {
            @Override
            public void onColorChanged(int selectedColor)
            {
                setSelectedBgColor(selectedColor);
            }
        };
        textColorPicker.setOnColorChangedListener(txtClrListener);
        // The sticker picker shares the text listener. setSelectedItemColor applies the colour to
        // whichever child is bordered, whether text or sticker.
        stickerColorPicker.setOnColorChangedListener(txtClrListener);
        shadowColorPicker.setOnColorChangedListener(shadowClrListener);
        bgColorPicker.setOnColorChangedListener(bgClrListener);
        ImageButton moveLeft = findViewById(R.id.btnLeft);
        ImageButton moveRight = findViewById(R.id.btnRight);
        ImageButton moveUp = findViewById(R.id.btnUp);
        ImageButton moveDown = findViewById(R.id.btnDown);
        ImageButton moveLeft2 = findViewById(R.id.btnLeftS);
        ImageButton moveRight2 = findViewById(R.id.btnRightS);
        ImageButton moveUp2 = findViewById(R.id.btnUpS);
        ImageButton moveDown2 = findViewById(R.id.btnDownS);
        // Each arrow repeats while held, using repeatDelay and repeatStep. Both arrow sets, the
        // text panel's and the sticker panel's, call moveSelected, which moves whatever is
        // bordered whatever its type.
        moveLeft.setOnTouchListener(new RepeatTouchListener(repeatDelay, repeatStep, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveSelected("decX");
            }
        }));
        moveRight.setOnTouchListener(new RepeatTouchListener(repeatDelay, repeatStep, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveSelected("incrX");
            }
        }));
        moveUp.setOnTouchListener(new RepeatTouchListener(repeatDelay, repeatStep, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveSelected("decY");
            }
        }));
        moveDown.setOnTouchListener(new RepeatTouchListener(repeatDelay, repeatStep, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveSelected("incrY");
            }
        }));
        moveLeft2.setOnTouchListener(new RepeatTouchListener(repeatDelay, repeatStep, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveSelected("decX");
            }
        }));
        moveRight2.setOnTouchListener(new RepeatTouchListener(repeatDelay, repeatStep, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveSelected("incrX");
            }
        }));
        moveUp2.setOnTouchListener(new RepeatTouchListener(repeatDelay, repeatStep, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveSelected("decY");
            }
        }));
        moveDown2.setOnTouchListener(new RepeatTouchListener(repeatDelay, repeatStep, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveSelected("incrY");
            }
        }));
        textEditLayout = findViewById(R.id.lay_textEdit);
        seekbarContainer = findViewById(R.id.seekbar_container);
        fontsContainer = findViewById(R.id.fontsShow);
        colorsContainer = findViewById(R.id.colorShow);
        shadowContainer = findViewById(R.id.sadowShow);
        bgContainer = findViewById(R.id.bgShow);
        controlsContainer = findViewById(R.id.controlsShow);
        tabPanels[0] = findViewById(R.id.lay_controls);
        tabPanels[1] = findViewById(R.id.lay_fonts);
        tabPanels[2] = findViewById(R.id.lay_colors);
        tabPanels[3] = findViewById(R.id.lay_shadow);
        tabPanels[4] = findViewById(R.id.lay_backgnd);
        tabLabels[0] = findViewById(R.id.txt_controls);
        tabLabels[1] = findViewById(R.id.txt_fonts);
        tabLabels[2] = findViewById(R.id.txt_colors);
        tabLabels[3] = findViewById(R.id.txt_shadow);
        tabLabels[4] = findViewById(R.id.txt_bg);
        // Both panels consume touches, so a touch inside them does not fall through to the parent
        // listener that closes panels.
        textEditLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        seekbarContainer.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        // The controls tab starts highlighted, matching the controls container shown by default.
        highlightTab(R.id.lay_controls);
        String[] fonts = getResources().getStringArray(R.array.fonts_array);
        fontAdapter = new FontGridAdapter(this, fonts);
        fontAdapter.setSelectedPosition(0);
        GridView gridView = findViewById(R.id.font_gridview);
        gridView.setAdapter(fontAdapter);
        // A font tap restyles the bordered text and also becomes the default font for the next new
        // text, even when nothing is selected.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                String fontName = (String) fontAdapter.getItem(i);
                setSelectedFont(fontName);
                fontAdapter.setSelectedPosition(i);
            }
        });
        bgAdapter = new ImageNameAdapter(this, bgTextureKeys);
        RecyclerView recyclerBg = findViewById(R.id.txtBg_recylr);
        RecyclerView.LayoutManager bgLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerBg.setLayoutManager(bgLayoutManager);
        recyclerBg.setHasFixedSize(true);
        recyclerBg.setAdapter(bgAdapter);
        // A texture tap clears the background colour picker's mark, so only one kind of background
        // appears chosen.
        recyclerBg.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                bgColorPicker.setColorSelected(false);
                setSelectedBackground(bgTextureKeys[position]);
            }
        }));
        // The sticker panel's two tabs, colour/opacity and controls, are handled in onClick under
        // their layout ids.
        colorOpacityLayout = findViewById(R.id.lay_colorOpacity);
        stickerControlLayout = findViewById(R.id.lay_controlStkr);
        colorOpacityContainer = findViewById(R.id.lay_colorOacity);
        stickerControlsContainer = findViewById(R.id.controlsShowStkr);
        colorOpacityLayout.setOnClickListener(this);
        stickerControlLayout.setOnClickListener(this);
    }

    /**
     * Passes the saved image's Uri to ShareActivity as intent data, with "from" set to "Image".
     */
    private void shareImage(Uri uri)
    {
        Intent in = new Intent(this, ShareActivity.class);
        in.setData(uri);
        in.putExtra("from", "Image");
        startActivity(in);
    }

    /**
     * Sizes and centres the new box with the same rule as addSticker, then sends the current
     * default style. An empty text starts a new box. The TEXT_REQUEST result adds a new
     * TextStickerView because editingExistingText is false on this path.
     */
    private void openTextEditor()
    {
        Intent in = new Intent(this, TextActivity.class);
        Bundle extra = new Bundle();
        int s = (int) getResources().getDimension(R.dimen.sticker_size);
        int wi = textStickerLayout.getWidth() - (int) getResources().getDimension(R.dimen.extraMargin);
        int he = textStickerLayout.getHeight() - (int) getResources().getDimension(R.dimen.extraMargin);
        if (s > he && s < wi) s = he;
        else if (s > wi && s < he) s = wi;
        else if (s > wi && s > he) s = (wi > he) ? he : wi;
        int offsetX = (int) getResources().getDimension(R.dimen.extraMargin) / 2;
        int centerX = (wi / 2) + offsetX;
        int centerY = he / 2 + (int) getResources().getDimension(R.dimen.extraMargin) / 2;
        extra.putFloat("X", centerX - (s / 2));
        extra.putFloat("Y", centerY - (s / 2));
        extra.putInt("wi", s);
        extra.putInt("he", s);
        extra.putString("text", "");
        extra.putString("fontName", fontName);
        extra.putInt("tColor", textColorValue);
        extra.putInt("tAlpha", textAlphaValue);
        extra.putInt("shadowColor", shadowColorValue);
        extra.putInt("shadowProg", shadowProgress);
        extra.putString("bgDrawable", bgDrawableName);
        extra.putInt("bgColor", bgColorValue);
        extra.putInt("bgAlpha", bgAlphaValue);
        extra.putFloat("rotation", rotationValue);
        extra.putString("view", "mosaic");
        in.putExtras(extra);
        startActivityForResult(in, TEXT_REQUEST);
    }

    /**
     * Without an application object, the share step runs at once. Otherwise the ads manager
     * receives this activity as the InterstitialCallback to report back to.
     */
    private void showAdThenShare()
    {
        if (app != null)
            app.adsManager.showInterstitial(ShapeActivity.this,ShapeActivity.this);
        else
            onAdClosed();
    }

    /**
     * Shares only if the last save finished and produced a Uri, so a failed save followed by an ad
     * opens nothing.
     */
    @Override
    public void onAdClosed()
    {
        if (saveSucceeded && savedFile.uri != null)
            shareImage(savedFile.uri);
    }

    /**
     * Applies "L", "C" or "R" to the first bordered text child and stops there. Stickers are
     * skipped.
     */
    private void setSelectedGravity(String align)
    {
        int count = textStickerLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = textStickerLayout.getChildAt(i);
            if (child instanceof TextStickerView)
            {
                TextStickerView text = (TextStickerView) child;
                if (text.getBorderVisibility())
                {
                    text.setTextGravity(align);
                    return;
                }
            }
        }
    }

    /**
     * The texture replaces any colour background. bgColorValue is reset to 0, and the texture name
     * is read back from the view so the defaults for the next text match what is shown. The alpha
     * is taken from the background alpha bar.
     */
    private void setSelectedBackground(String drawableName)
    {
        int count = textStickerLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = textStickerLayout.getChildAt(i);
            if (child instanceof TextStickerView)
            {
                TextStickerView text = (TextStickerView) child;
                if (text.getBorderVisibility())
                {
                    text.setBgDrawable(drawableName);
                    text.setBgAlpha(bgAlphaSeekBar.getProgress());
                    bgColorValue = 0;
                    text.getTextInfo().setBgDrawable(drawableName);
                    bgDrawableName = text.getBgDrawable();
                    bgAlphaValue = bgAlphaSeekBar.getProgress();
                    return;
                }
            }
        }
    }

    /**
     * The on-screen watermark is hidden before capture so the overlay view does not appear in the
     * image. When a watermark is still due, WatermarkHelper draws it onto the captured bitmap
     * instead.
     */
    private void saveImage()
    {
        watermarkLayout.setVisibility(View.GONE);
        final ProgressDialog dialog = ProgressDialog.show(ShapeActivity.this, "",
                getString(R.string.please_wait), true);
        dialog.setCancelable(false);
        // The subscription state is read once on the main thread. The worker thread and the
        // dismiss listener then both see the same value.
        final boolean isSubscribed = app != null && app.isSubscribed();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Cleared at the start of each save, so the dismiss listener and onAdClosed only
                // ever see this save's result.
                saveSucceeded = false;
                captureBitmap = null;

                // Capture the canvas through the drawing cache first
                try
                {
                    canvasFrame.setDrawingCacheEnabled(true);
                    captureBitmap = Bitmap.createBitmap(canvasFrame.getDrawingCache());
                    canvasFrame.setDrawingCacheEnabled(false);
                }
                catch (Exception | Error e)
                {
                    e.printStackTrace();
                }
                try
                {
                    // Fallback only if drawing cache failed
                    if (captureBitmap == null)
                    {
                        try
                        {
                            captureBitmap = Bitmap.createBitmap(
                                    canvasFrame.getWidth(), canvasFrame.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(captureBitmap);
                            canvasFrame.draw(canvas);
                        }
                        catch (Exception | Error e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Both capture paths failed, so the dialog is dismissed with saveSucceeded
                    // still false. The dismiss listener then does nothing.
                    if (captureBitmap == null)
                    {
                        dialog.dismiss();
                        return;
                    }
                    if (!isSubscribed && watermarkVisible)
                    {
                        captureBitmap = WatermarkHelper.applyWatermark(
                                ShapeActivity.this, captureBitmap, watermarkBitmap);
                    }
                    // The millisecond timestamp gives each save a distinct PNG name, for example
                    // Image_1700000000000.png.
                    String imageName = "Image_" + System.currentTimeMillis() + ".png";
                    savedFile = ImageSaver.save(ShapeActivity.this, captureBitmap, imageName,
                            getResources().getString(R.string.storage_folderName), null);
                    saveSucceeded = true;
                    // Asks the media scanner to index the new file so it shows up in the gallery.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedFile.uri));
                }
                catch (Exception | Error e)
                {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        }).start();
        // The dismiss listener runs on the main thread whichever way the dialog was closed. It
        // restores the watermark overlay when one is due, then starts the ad-and-share step.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (saveSucceeded)
                {
                    if (!isSubscribed && watermarkVisible)
                        watermarkLayout.setVisibility(View.VISIBLE);
                    showAdThenShare();
                }
            }
        });
    }

    /**
     * The font name becomes the default first, then is applied to the first bordered text child,
     * if there is one.
     */
    private void setSelectedFont(String font)
    {
        fontName = font;
        int count = textStickerLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = textStickerLayout.getChildAt(i);
            if (child instanceof TextStickerView)
            {
                TextStickerView text = (TextStickerView) child;
                if (text.getBorderVisibility())
                {
                    text.setTextFont(font);
                    return;
                }
            }
        }
    }

    /**
     * Builds a watermark as wide as screenWidth and pins it to the bottom-right. Example:
     * screenWidth 1080, a 300×80 bitmap and a 16 px margin give x = 1080 - 300 - 16 = 764 and y =
     * 1080 - 80 - 16 = 984. If the bitmap is taller than the width, it goes to the top margin.
     */
    private void setupWatermark()
    {
        if (watermarkVisible)
        {
            watermarkBitmap = WatermarkHelper.createWatermark(this, (int) screenWidth, 1f);
            watermarkImage.setImageBitmap(watermarkBitmap);
            watermarkLayout.setVisibility(View.VISIBLE);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    watermarkBitmap.getWidth(), watermarkBitmap.getHeight());
            watermarkLayout.setLayoutParams(params);
            watermarkLayout.setX((int) screenWidth - watermarkBitmap.getWidth()
                    - getResources().getDimension(R.dimen.watermark_margin));
            // The y position uses screenWidth because the canvas height was set equal to its
            // width. That makes the width the bottom edge of the canvas.
            if ((int) screenWidth > watermarkBitmap.getHeight())
                watermarkLayout.setY((int) screenWidth - watermarkBitmap.getHeight()
                        - getResources().getDimension(R.dimen.watermark_margin));
            else
                watermarkLayout.setY(getResources().getDimension(R.dimen.watermark_margin));
            watermarkText.setText(getResources().getString(R.string.tap_to_remove));
            // The two animators swap targets on every toggle. When the in-animation ends, the next
            // toggle is posted 1000 ms later, so the image and the text keep alternating for as
            // long as the watermark is shown and the activity lives.
            outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
            inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
            inAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The loop ends once the watermark is removed or the screen is gone.
                            if (watermarkVisible && !isDestroyed()) toggleWatermarkAnimation();
                        }
                    }, 1000);
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            toggleWatermarkAnimation();
            // Tapping the watermark opens PremiumActivity with its rewarded-video dialog. The
            // answer returns as REQUEST_WATERMARK_REWARDED and can turn the watermark off.
            watermarkLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent in = new Intent(ShapeActivity.this, PremiumActivity.class);
                    in.putExtra("showRewardVideoDialog", true);
                    in.putExtra("rewardVideoDialogType",
                            PremiumActivity.RewardDialogType.WATERMARK);
                    startActivityForResult(in, REQUEST_WATERMARK_REWARDED);
                }
            });
        }
        else
        {
            // With no watermark due, any running animation is cleared and the overlay is hidden.
            // The toggle loop is never started.
            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expands the sticker seek bars. Mirrors collapseStickerPanel.
     */
    private void expandStickerPanel()
    {
        upDownButton.animate().setDuration(500).start();
        upDownButton.setBackgroundResource(R.drawable.textlib_down);
        seekbarContainer.setVisibility(View.VISIBLE);
        stickerMainLayout.startAnimation(slideUpAnim);
        stickerMainLayout.requestLayout();
        stickerMainLayout.postInvalidate();
    }

    /**
     * Expands the text controls. Mirrors collapseTextPanel.
     */
    private void expandTextPanel()
    {
        upDownTextButton.animate().setDuration(500).start();
        upDownTextButton.setBackgroundResource(R.drawable.textlib_down);
        textEditLayout.setVisibility(View.VISIBLE);
        textMainLayout.startAnimation(slideUpAnim);
        textMainLayout.requestLayout();
        textMainLayout.postInvalidate();
    }

    /**
     * The position matches the menu index: 0 layouts, 1 backgrounds, 4 frames, 5 emoji. Any other
     * value keeps the adapter already set. The list opens with any overlay selection and the seek
     * panel closed.
     */
    private void showOptionList(int position)
    {
        clearSelection();
        seekLayout.setVisibility(View.GONE);
        vaultLayout.setVisibility(View.VISIBLE);
        vaultLayout.startAnimation(slideUpAnim);
        if (position == 0) optionRecycler.setAdapter(layoutAdapter);
        else if (position == 1) optionRecycler.setAdapter(backgroundAdapter);
        else if (position == 4) optionRecycler.setAdapter(frameAdapter);
        else if (position == 5) optionRecycler.setAdapter(emojiAdapter);
        optionRecycler.setHasFixedSize(true);
        // A vertical manager is set and then replaced, so the list ends up horizontal.
        optionRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        optionRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Copies the touched view's state into the panel controls. Given "hideboder", it first removes
     * every border and hides the panels. Because setProgress on these bars fires onProgressChanged
     * when the value changes, each value is also written back to whatever child is bordered at
     * that moment.
     */
    private void syncControls(View view, String from)
    {
        if (from.equals("hideboder"))
            clearSelection();
        if (view instanceof  StickerView)
        {
            StickerView sticker = (StickerView) view;
            // For a "colored" sticker the hue bar shows its hue. For any other colour type the
            // sticker picker shows its flat colour instead.
            stickerColor = sticker.getColor();
            alphaSeekBar.setProgress(sticker.getAlphaProg());
            if (sticker.getColorType().equals("colored"))
                hueSeekBar.setProgress(sticker.getHueProg());
            else
                stickerColorPicker.setSelectedColor(stickerColor);
        }
        if (view instanceof TextStickerView)
        {
            TextStickerView text = (TextStickerView) view;
            // Every style value of the touched text becomes the default for the next new text.
            // Picking a box and then adding text therefore inherits its look.
            textColor = text.getTextColor();
            textColorPicker.setSelectedColor(textColor);
            fontName = text.getFontName();
            textColorValue = text.getTextColor();
            shadowColorValue = text.getTextShadowColor();
            shadowProgress = text.getTextShadowProg();
            textAlphaValue = text.getTextAlpha();
            bgDrawableName = text.getBgDrawable();
            bgAlphaValue = text.getBgAlpha();
            rotationValue = view.getRotation();
            bgColorValue = text.getBgColor();
            // The font grid marks position 0 unless the font name is found in fonts_array, in
            // which case the matching index is marked.
            String[] fontNames = getResources().getStringArray(R.array.fonts_array);
            fontAdapter.setSelectedPosition(0);
            for (int i = 0; i < fontNames.length; i++)
                if (fontNames[i].equals(fontName))
                    fontAdapter.setSelectedPosition(i);
            // A texture with background alpha 0 counts as no background, so the strip clears its
            // mark rather than pointing at an invisible texture.
            if (bgDrawableName.equals("0") || bgAlphaValue == 0)
                bgAdapter.selectByName("");
            else
                bgAdapter.selectByName(bgDrawableName);
            textAlphaSeekBar.setProgress(textAlphaValue);
            shadowSeekBar.setProgress(shadowProgress);
            bgAlphaSeekBar.setProgress(bgAlphaValue);
            if (text.getTextGravity().equals("L"))
                highlightTextAlign(R.id.img_txtleft);
            else if (text.getTextGravity().equals("R"))
                highlightTextAlign(R.id.img_txtright);
            else
                highlightTextAlign(R.id.img_txtcenter);
        }
        // Both panels end hidden. The matching up callback later calls showPanelsForView to reopen
        // the right one.
        stickerMainLayout.setVisibility(View.GONE);
        textMainLayout.setVisibility(View.GONE);
    }

    /**
     * Hides both the text and sticker panels while either kind of view is dragged, scaled or
     * rotated. Any other view passed in is ignored.
     */
    private void hidePanelsForView(View view)
    {
        if (view instanceof StickerView)
        {
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (view instanceof TextStickerView)
        {
            textMainLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reopens the panel for the view's type with a slide-up, but only when it is hidden, so
     * repeated up events do not replay the animation. selectMenuButton highlights the matching
     * menu entry.
     */
    private void showPanelsForView(View view)
    {
        if (view instanceof TextStickerView)
        {
            if (textMainLayout.getVisibility() == View.GONE)
            {
                selectMenuButton(R.id.btn_add_text);
                textMainLayout.setVisibility(View.VISIBLE);
                textMainLayout.startAnimation(slideUpAnim);
            }
            // A nonzero saved alpha is pushed back into the bar. Through onProgressChanged this
            // also sets that alpha on the bordered text.
            if (savedTextAlpha != 0)
                textAlphaSeekBar.setProgress(savedTextAlpha);
        }
        if (view instanceof StickerView)
        {
            if (stickerMainLayout.getVisibility() == View.GONE)
            {
                selectMenuButton(R.id.btn_add_sticker);
                stickerMainLayout.setVisibility(View.VISIBLE);
                stickerMainLayout.startAnimation(slideUpAnim);
            }
        }
    }

    /**
     * A flat colour replaces any texture, so bgDrawableName goes back to "0". The alpha comes from
     * the background alpha bar, giving a colour picked at alpha 0 no visible effect.
     */
    private void setSelectedBgColor(int color)
    {
        int count = textStickerLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = textStickerLayout.getChildAt(i);
            if (child instanceof TextStickerView)
            {
                TextStickerView text = (TextStickerView) child;
                if (text.getBorderVisibility())
                {
                    text.setBgAlpha(bgAlphaSeekBar.getProgress());
                    text.setBgColor(color);
                    bgColorValue = color;
                    bgDrawableName = "0";
                    return;
                }
            }
        }
    }

    /**
     * Colours the first bordered child in child order, whether it is text or a sticker, and
     * returns. This is why the text and sticker colour controls can share it.
     */
    private void setSelectedItemColor(int color)
    {
        int count = textStickerLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = textStickerLayout.getChildAt(i);
            if (child instanceof TextStickerView)
            {
                TextStickerView text = (TextStickerView) child;
                if (text.getBorderVisibility())
                {
                    text.setTextColor(color);
                    textColorValue = color;
                    textColor = color;
                    textColorPicker.setSelectedColor(color);
                    return;
                }
            }
            if (child instanceof StickerView)
            {
                StickerView sticker = (StickerView) child;
                if (sticker.getBorderVisbilty())
                {
                    // Resetting the hue bar fires onProgressChanged whenever the value changes.
                    // That handler marks the bordered sticker "colored" with hue 1. Setting
                    // "white" afterwards overrides that mark, so the flat colour is what remains.
                    hueSeekBar.setProgress(1);
                    sticker.setColor(color);
                    sticker.setColorType("white");
                    stickerColor = color;
                    stickerColorPicker.setSelectedColor(color);
                    return;
                }
            }
        }
    }

    /**
     * Unlike the other setters, this one does not stop at the first match: every bordered child is
     * nudged. The directions are "incrX", "decX", "incrY" and "decY", and any other string moves
     * nothing.
     */
    private void moveSelected(String moveWay)
    {
        int count = textStickerLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = textStickerLayout.getChildAt(i);
            if (child instanceof TextStickerView)
            {
                TextStickerView text = (TextStickerView) child;
                if (text.getBorderVisibility())
                {
                    if (moveWay.equals("incrX")) text.nudgeRight();
                    if (moveWay.equals("decX")) text.nudgeLeft();
                    if (moveWay.equals("incrY")) text.nudgeDown();
                    if (moveWay.equals("decY")) text.nudgeUp();
                }
            }
            if (child instanceof StickerView)
            {
                StickerView sticker = (StickerView) child;
                if (sticker.getBorderVisbilty())
                {
                    if (moveWay.equals("incrX")) sticker.nudgeRight();
                    if (moveWay.equals("decX")) sticker.nudgeLeft();
                    if (moveWay.equals("incrY")) sticker.nudgeDown();
                    if (moveWay.equals("decY")) sticker.nudgeUp();
                }
            }
        }
    }

    /**
     * Sets the shadow colour of the first bordered text child and stores it as the default.
     * Stickers are skipped.
     */
    private void setSelectedShadowColor(int color)
    {
        int count = textStickerLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = textStickerLayout.getChildAt(i);
            if (child instanceof TextStickerView)
            {
                TextStickerView text = (TextStickerView) child;
                if (text.getBorderVisibility())
                {
                    text.setTextShadowColor(color);
                    shadowColorValue = color;
                    return;
                }
            }
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. If creation or drawing
     * throws, for example at zero width, the error is printed and the result is null or a partly
     * drawn bitmap. The drawing cache is destroyed in every case.
     */
    private Bitmap captureView(View v)
    {
        Bitmap screenShot = null;
        try
        {
            screenShot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenShot);
            v.draw(canvas);
        }
        catch (Exception | Error e) { e.printStackTrace(); }
        finally { v.destroyDrawingCache(); }
        return screenShot;
    }

    /**
     * Swaps which view fades out and which fades in, then flips the flag. The two animators must
     * already be loaded by setupWatermark.
     */
    public void toggleWatermarkAnimation()
    {
        if (!animationToggled)
        {
            outAnimator.setTarget(watermarkImage);
            inAnimator.setTarget(watermarkText);
            outAnimator.start();
            inAnimator.start();
            animationToggled = true;
        }
        else
        {
            outAnimator.setTarget(watermarkText);
            inAnimator.setTarget(watermarkImage);
            outAnimator.start();
            inAnimator.start();
            animationToggled = false;
        }
    }

    /**
     * Returns the index of the last bordered child, or 0 when none is bordered. A caller cannot
     * tell "nothing selected" from "first child selected".
     */
    public int findSelectedIndex()
    {
        int selectedPosition = 0;
        int count = textStickerLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = textStickerLayout.getChildAt(i);
            if (child instanceof TextStickerView)
            {
                TextStickerView text = (TextStickerView) child;
                if (text.getBorderVisibility()) selectedPosition = i;
            }
            if (child instanceof StickerView)
            {
                StickerView sticker = (StickerView) child;
                if (sticker.getBorderVisbilty()) selectedPosition = i;
            }
        }
        return selectedPosition;
    }

    /**
     * Closes whichever panels are open, with a slide-down, then removes the border from every text
     * and sticker child. After this nothing counts as selected.
     */
    public void clearSelection()
    {
        if (textMainLayout.getVisibility() == View.VISIBLE)
        {
            textMainLayout.startAnimation(slideDownAnim);
            textMainLayout.setVisibility(View.GONE);
        }
        if (stickerMainLayout.getVisibility() == View.VISIBLE)
        {
            stickerMainLayout.startAnimation(slideDownAnim);
            stickerMainLayout.setVisibility(View.GONE);
        }
        int count = textStickerLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = textStickerLayout.getChildAt(i);
            if (child instanceof TextStickerView)
            {
                TextStickerView text = (TextStickerView) child;
                text.setBorderVisibility(false);
            }
            if (child instanceof StickerView)
            {
                StickerView sticker = (StickerView) child;
                sticker.setBorderVisibility(false);
            }
        }
    }

    /**
     * Removes every border but leaves the panels as they are. The duplicate actions use it so the
     * open panel stays while the copy becomes the selection.
     */
    public void clearBorders()
    {
        int count = textStickerLayout.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = textStickerLayout.getChildAt(i);
            if (child instanceof TextStickerView)
            {
                TextStickerView text = (TextStickerView) child;
                text.setBorderVisibility(false);
            }
            if (child instanceof StickerView)
            {
                StickerView sticker = (StickerView) child;
                sticker.setBorderVisibility(false);
            }
        }
    }

    /**
     * Colours the label paired with the matching panel id with the accent colour, and every other
     * label with the light colour.
     */
    public void highlightTab(int resId)
    {
        for (int i = 0; i < tabPanels.length; i++)
        {
            if (tabPanels[i].getId() == resId)
                tabLabels[i].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            else
                tabLabels[i].setTextColor(ContextCompat.getColor(this, R.color.color_light));
        }
    }

    /**
     * Hides the edit strip and clears the selection before highlighting. Passing 0 matches no
     * button, so it simply turns every highlight off.
     */
    public void highlightMenu(int resId)
    {
        editDeleteLayout.setVisibility(View.GONE);
        clearSelection();
        for (int i = 0; i < menuButtons.length; i++)
        {
            if (menuButtons[i].getId() == resId)
                menuButtons[i].setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                menuButtons[i].setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Closes only the first visible of the option list, seek panel and edit strip, in that order.
     * Unlike highlightMenu it leaves the selection and the text and sticker panels alone.
     */
    public void selectMenuButton(int resId)
    {
        if (vaultLayout.getVisibility() == View.VISIBLE) vaultLayout.setVisibility(View.GONE);
        else if (seekLayout.getVisibility() == View.VISIBLE) seekLayout.setVisibility(View.GONE);
        else if (editDeleteLayout.getVisibility() == View.VISIBLE) editDeleteLayout.setVisibility(View.GONE);
        for (int i = 0; i < menuButtons.length; i++)
        {
            if (menuButtons[i].getId() == resId)
                menuButtons[i].setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                menuButtons[i].setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Tints the matching alignment icon with the accent colour and the other two with transparent.
     */
    public void highlightTextAlign(int resId)
    {
        for (int i = 0; i < alignIcons.length; i++)
        {
            if (alignIcons[i].getId() == resId)
                alignIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            else
                alignIcons[i].setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        }
    }

    /**
     * Handles results from the text editor, the colour picker, the photo editor and the premium
     * screen. Results other than RESULT_OK are ignored, except that a cancelled text edit clears
     * the edit flag.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            if (data != null || requestCode == TEXT_REQUEST || requestCode == COLOR_PICKED)
            {
                if (requestCode == TEXT_REQUEST)
                {
                    try
                    {
                        // Defaults apply to any key TextActivity leaves out. For example, a
                        // missing "gravity" becomes "C" and a missing "bgAlpha" becomes 255.
                        Bundle extra = data.getExtras();
                        TextInfo model = new TextInfo();
                        model.setX(extra.getFloat("X", 0f));
                        model.setY(extra.getFloat("Y", 0f));
                        model.setWidth(extra.getInt("wi", (int) getResources().getDimension(R.dimen.sticker_size)));
                        model.setHeight(extra.getInt("he", (int) getResources().getDimension(R.dimen.sticker_size)));
                        model.setText(extra.getString("text", ""));
                        model.setFontName(extra.getString("fontName", ""));
                        model.setTextColor(extra.getInt("tColor", Color.parseColor("#4149b6")));
                        model.setTextAlpha(extra.getInt("tAlpha", 100));
                        model.setShadowColor(extra.getInt("shadowColor", Color.parseColor("#7641b6")));
                        model.setShadowProg(extra.getInt("shadowProg", 5));
                        model.setBgColor(extra.getInt("bgColor", 0));
                        model.setBgDrawable(extra.getString("bgDrawable", "0"));
                        model.setBgAlpha(extra.getInt("bgAlpha", 255));
                        model.setRotation(extra.getFloat("rotation", 0f));
                        model.setFieldTwo(extra.getString("field_two", ""));
                        model.setGravity(extra.getString("gravity", "C"));
                        // The returned style also becomes the default for the next new text.
                        fontName = extra.getString("fontName", "");
                        textColorValue = extra.getInt("tColor", Color.parseColor("#4149b6"));
                        shadowColorValue = extra.getInt("shadowColor", Color.parseColor("#7641b6"));
                        shadowProgress = extra.getInt("shadowProg", 0);
                        textAlphaValue = extra.getInt("tAlpha", 100);
                        bgDrawableName = extra.getString("bgDrawable", "0");
                        bgAlphaValue = extra.getInt("bgAlpha", 255);
                        rotationValue = extra.getFloat("rotation", 0f);
                        bgColorValue = extra.getInt("bgColor", 0);

                        // In the edit path the topmost child is cast and given only the new text,
                        // then bordered. If that child is a sticker, the ClassCastException below
                        // is printed and nothing changes.
                        if (this.editingExistingText)
                        {
                            TextStickerView textStickerView = (TextStickerView)
                                    this.textStickerLayout.getChildAt(this.textStickerLayout.getChildCount() - 1);
                            textStickerView.setText(extra.getString("text", ""));
                            textStickerView.setBorderVisibility(true);
                            this.editingExistingText = false;
                        }
                        else
                        {
                            // The new view is added before its model is set. The canvas size is
                            // applied afterwards, and syncControls with showPanelsForView then
                            // load its style into the controls and open the text panel.
                            TextStickerView textStickerView = new TextStickerView(this);
                            this.textStickerLayout.addView(textStickerView);
                            textStickerView.setTextInfo(model);
                            textStickerView.setId(View.generateViewId());
                            textStickerView.setListener(this);
                            textStickerView.setBorderVisibility(true);
                            textStickerView.setMainSize(this.canvasFrame.getWidth(), this.canvasFrame.getHeight());
                            syncControls(textStickerView, "visible");
                            showPanelsForView(textStickerView);
                        }

                        // Makes sure the text panel is open after either path, highlighting the
                        // text menu entry and thereby clearing any other selection.
                        if (this.textMainLayout.getVisibility() == View.GONE) {
                            highlightMenu(R.id.btn_add_text);
                            this.textMainLayout.setVisibility(View.VISIBLE);
                            this.textMainLayout.startAnimation(slideUpAnim);
                        }
                    }
                    catch (ClassCastException e)
                    {
                        e.printStackTrace();
                    }
                }

                // from picker color activity
                if (requestCode == COLOR_PICKED)
                {
                    // "way" names the property to change and "visiPosition" the child that was
                    // bordered when the picker opened. A returned colour of 0 counts as no pick
                    // and closes the panels.
                    Bundle extra = data.getExtras();
                    String way = extra.getString("way");
                    int visiPosition = extra.getInt("visiPosition");
                    int selectedColor = extra.getInt("color");
                    if (selectedColor != 0)
                    {
                        int count = textStickerLayout.getChildCount();
                        // For each text child, the child at visiPosition is bordered again and
                        // then any bordered text is given the colour. If visiPosition points at a
                        // sticker, the cast here throws.
                        if (way.equals("txtShadow"))
                        {
                            for (int i = 0; i < count; i++)
                            {
                                View child = textStickerLayout.getChildAt(i);
                                if (child instanceof TextStickerView)
                                {
                                    TextStickerView t = (TextStickerView) textStickerLayout.getChildAt(visiPosition);
                                    t.setBorderVisibility(true);
                                    TextStickerView text = (TextStickerView) child;
                                    if (text.getBorderVisibility())
                                    {
                                        shadowColorValue = selectedColor;
                                        text.setTextShadowColor(selectedColor);
                                    }
                                }
                            }
                            if (textMainLayout.getVisibility() == View.GONE)
                            {
                                textMainLayout.setVisibility(View.VISIBLE);
                                textMainLayout.startAnimation(slideUpAnim);
                            }
                        }
                        else if (way.equals("txtBg"))
                        {
                            // As with textures, the colour picker's mark is cleared so the picked
                            // background colour is the only one shown as chosen.
                            bgColorPicker.setColorSelected(false);
                            for (int i = 0; i < count; i++)
                            {
                                View child = textStickerLayout.getChildAt(i);
                                if (child instanceof TextStickerView)
                                {
                                    TextStickerView t = (TextStickerView) textStickerLayout.getChildAt(visiPosition);
                                    t.setBorderVisibility(true);
                                    TextStickerView text = (TextStickerView) child;
                                    if (text.getBorderVisibility())
                                    {
                                        bgColorValue = selectedColor;
                                        bgDrawableName = "0";
                                        text.setBgColor(selectedColor);
                                        text.setBgAlpha(bgAlphaSeekBar.getProgress());
                                    }
                                }
                            }
                            if (textMainLayout.getVisibility() == View.GONE)
                            {
                                textMainLayout.setVisibility(View.VISIBLE);
                                textMainLayout.startAnimation(slideUpAnim);
                            }
                        }
                        else
                        {
                            // For "txtColor" and "stkr", only the child at visiPosition is
                            // changed. Its type decides which colour field, picker and panel are
                            // used.
                            View child = textStickerLayout.getChildAt(visiPosition);
                            if (child instanceof TextStickerView)
                            {
                                TextStickerView t = (TextStickerView) textStickerLayout.getChildAt(visiPosition);
                                t.setBorderVisibility(true);
                                TextStickerView text = (TextStickerView) child;
                                if (text.getBorderVisibility())
                                {
                                    textColorValue = selectedColor;
                                    textColor = selectedColor;
                                    text.setTextColor(selectedColor);
                                }
                                textColorPicker.setColorSelected(false);
                                if (textMainLayout.getVisibility() == View.GONE)
                                {
                                    textMainLayout.setVisibility(View.VISIBLE);
                                    textMainLayout.startAnimation(slideUpAnim);
                                }
                            }
                            if (child instanceof StickerView)
                            {
                                StickerView t = (StickerView) textStickerLayout.getChildAt(visiPosition);
                                t.setBorderVisibility(true);
                                StickerView sticker = (StickerView) child;
                                if (sticker.getBorderVisbilty())
                                {
                                    stickerColor = selectedColor;
                                    // The hue reset comes before setColorType("white") for the
                                    // same reason as in setSelectedItemColor.
                                    hueSeekBar.setProgress(1);
                                    sticker.setColorType("white");
                                    sticker.setColor(selectedColor);
                                }
                                stickerColorPicker.setColorSelected(false);
                                if (stickerMainLayout.getVisibility() == View.GONE)
                                {
                                    stickerMainLayout.setVisibility(View.VISIBLE);
                                    stickerMainLayout.startAnimation(slideUpAnim);
                                }
                            }
                        }
                    }
                    else
                    {
                        if (textMainLayout.getVisibility() == View.VISIBLE)
                        {
                            textMainLayout.startAnimation(slideDownAnim);
                            textMainLayout.setVisibility(View.GONE);
                        }
                        if (stickerMainLayout.getVisibility() == View.VISIBLE)
                        {
                            stickerMainLayout.startAnimation(slideDownAnim);
                            stickerMainLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // from image editor activity
            if (requestCode == REQUEST_IMAGE_EDITOR && PhotoEditor.resultBitmap != null)
            {
                // Takes a mutable copy of the editor's result, so later flips and edits here do
                // not touch the editor's bitmap.
                currentBitmap = PhotoEditor.resultBitmap.copy(PhotoEditor.resultBitmap.getConfig(), true);
                topImage.setImageBitmap(currentBitmap);
            }

            // from premium / rewarded watermark removal
            if (requestCode == REQUEST_WATERMARK_REWARDED)
            {
                // Subscription wins first. Otherwise an "isGetRewarded" flag of true in the extras
                // also removes the watermark. Either way watermarkVisible becomes false, so later
                // saves skip the stamp.
                Bundle bd = data.getExtras();
                boolean isGetRewarded = false;
                if (app != null && app.isSubscribed()) isGetRewarded = true;
                if (isGetRewarded)
                {
                    watermarkVisible = false;
                    watermarkLayout.clearAnimation();
                    watermarkLayout.setVisibility(View.GONE);
                }
                else if (bd != null)
                {
                    isGetRewarded = bd.getBoolean("isGetRewarded", false);
                    if (isGetRewarded)
                    {
                        watermarkVisible = false;
                        watermarkLayout.clearAnimation();
                        watermarkLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (requestCode == TEXT_REQUEST)
        {
            // A cancelled edit must not leave the flag set. Otherwise the next new-text result
            // would overwrite the topmost child instead of adding one.
            editingExistingText = false;
        }
    }

    /**
     * Back closes one layer at a time: option list, seek panel, edit strip, text panel, sticker
     * panel, then an open media picker. Only when nothing is open does it ask to exit.
     */
    @Override
    public void onBackPressed()
    {
        if (vaultLayout.getVisibility() == View.VISIBLE)
        {
            vaultLayout.setVisibility(View.GONE);
            highlightMenu(0);
        }
        else if (seekLayout.getVisibility() == View.VISIBLE)
        {
            seekLayout.setVisibility(View.GONE);
            highlightMenu(0);
        }
        else if (editDeleteLayout.getVisibility() == View.VISIBLE)
        {
            editDeleteLayout.setVisibility(View.GONE);
            editDeleteLayout.startAnimation(slideDownAnim);
            highlightMenu(0);
        }
        else if (textMainLayout.getVisibility() == View.VISIBLE)
        {
            textMainLayout.startAnimation(slideDownAnim);
            textMainLayout.setVisibility(View.GONE);
            highlightMenu(0);
        }
        else if (stickerMainLayout.getVisibility() == View.VISIBLE)
        {
            stickerMainLayout.startAnimation(slideDownAnim);
            stickerMainLayout.setVisibility(View.GONE);
            highlightMenu(0);
        }
        else
        {
            if (mediaPicker != null)
                mediaPicker.cancel();
            else
                showExitDialog();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // onClick
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void onClick(View v)
    {
        // Dispatches every click the activity registered for. Some cases end with return, which
        // leaves the method directly instead of leaving the switch.
        switch (v.getId())
        {
            // Each colour dialog starts at the current field value, and OK routes through the same
            // setters the line pickers use.
            case R.id.btn_txtColor:
                new AmbilWarnaDialog(this, textColor,
                        new AmbilWarnaDialog.OnAmbilWarnaListener()
                {
                    public void onCancel(
                            AmbilWarnaDialog dialog) {}
                    public void onOk(
                            AmbilWarnaDialog dialog, int color)
                    {
                        setSelectedItemColor(color);
                    }
                }).show(); break;

            case R.id.btn_txtColor1:
                // Sticker colours go through setSelectedItemColor too, which colours whichever
                // child is bordered.
                new AmbilWarnaDialog(this, stickerColor,
                        new AmbilWarnaDialog.OnAmbilWarnaListener()
                        {
                            public void onCancel(
                                    AmbilWarnaDialog dialog) {}
                            public void onOk(
                                    AmbilWarnaDialog dialog, int color)
                            {
                                setSelectedItemColor(color);
                            }
                        }).show(); break;

            case R.id.btn_txtColor2:
                new AmbilWarnaDialog(this, shadowColorValue,
                        new AmbilWarnaDialog.OnAmbilWarnaListener()
                        {
                            public void onCancel(
                                    AmbilWarnaDialog dialog) {}
                            public void onOk(
                                    AmbilWarnaDialog dialog, int color)
                            {
                                setSelectedShadowColor(color);
                            }
                        }).show(); break;

            case R.id.btn_txtColor3:
                new AmbilWarnaDialog(this, bgColorValue,
                        new AmbilWarnaDialog.OnAmbilWarnaListener()
                        {
                            public void onCancel(
                                    AmbilWarnaDialog dialog) {}
                            public void onOk(
                                    AmbilWarnaDialog dialog, int color)
                            {
                                setSelectedBgColor(color);
                            }
                        }).show(); break;

            // This dialog starts from 0x000000 and goes through setSelectedItemColor, so it
            // colours the bordered text or sticker.
            case R.id.btnColor:
                new AmbilWarnaDialog(this,
                        0x000000,
                        new AmbilWarnaDialog.OnAmbilWarnaListener()
                        {
                            public void onCancel(
                                    AmbilWarnaDialog dialog) {}
                            public void onOk(
                                    AmbilWarnaDialog dialog, int color)
                            {
                                setSelectedItemColor(color);
                            }
                        }).show(); break;

            // highlightMenu(0) clears any selection before the editor opens, so the new text
            // result is the only bordered child.
            case R.id.btn_add_text:
                seekLayout.setVisibility(View.GONE);
                highlightMenu(0);
                openTextEditor(); break;

            // The visibility of the seek bar container is the collapse state. A visible container
            // collapses, a hidden one expands.
            case R.id.btn_up_down:
                stickerMainLayout.requestLayout();
                stickerMainLayout.postInvalidate();
                if (seekbarContainer.getVisibility() == View.VISIBLE) collapseStickerPanel();
                else expandStickerPanel();
                break;

            case R.id.btn_up_down1:
                textMainLayout.requestLayout();
                textMainLayout.postInvalidate();
                if (textEditLayout.getVisibility() == View.VISIBLE) collapseTextPanel();
                else expandTextPanel();
                break;

            case R.id.btn_layout: highlightMenu(R.id.btn_layout); showOptionList(0); break;
            case R.id.btn_change_bg: highlightMenu(R.id.btn_change_bg); showOptionList(1); break;
            case R.id.btn_change_frame: highlightMenu(R.id.btn_change_frame); showOptionList(4); break;
            case R.id.btn_add_sticker: highlightMenu(R.id.btn_add_sticker); showOptionList(5); break;

            // Replaces the top photo with currentBitmap turned 180 degrees by
            // BitmapCombiner.rotate.
            case R.id.btn_change_flipVirti:
                currentBitmap = BitmapCombiner.rotate(currentBitmap, 180);
                topImage.setImageBitmap(currentBitmap); break;

            case R.id.btn_change_flipHori:
                currentBitmap = flipBitmap(currentBitmap, FlipDirection.HORIZONTAL);
                topImage.setImageBitmap(currentBitmap); break;

            // The bitmap goes to the editor through a static field, and the edited image comes
            // back through PhotoEditor.resultBitmap under REQUEST_IMAGE_EDITOR.
            case R.id.btn_change_filter: {
                PhotoEditor.inputBitmap = currentBitmap;
                Intent in = new Intent(this, PhotoEditor.class);
                in.putExtra("fromActivity", "Shape");
                startActivityForResult(in, REQUEST_IMAGE_EDITOR);
                break; }

            // Clears the texture mark and sets colour 0 on the first bordered text, then leaves
            // onClick through return.
            case R.id.txt_bg_none: {
                bgAdapter.selectByName("");
                int count = textStickerLayout.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    View child = textStickerLayout.getChildAt(i);
                    if (child instanceof TextStickerView)
                    {
                        TextStickerView text = (TextStickerView) child;
                        if (text.getBorderVisibility())
                        {
                            text.setBgColor(0);
                            bgDrawableName = "0";
                            bgColorValue = 0;
                            return;
                        }
                    }
                }
                break; }

            // Opens the in-screen picker for one image. pendingRequest tells the shared listener
            // to treat the pick as a new photo. onDone removes the picker view and nulls
            // mediaPicker.
            case R.id.btn_change_pic: {
                clearSelection();
                pendingRequest = REQUEST_PICK_PHOTO;
                mediaPicker = new ImagePicker(this, 1, mediaPickerListener);
                ViewGroup mediaPickerContainer =
                        findViewById(R.id.mediaPickerContainer);
                mediaPickerContainer.addView(mediaPicker.getView());
                break; }

            // Space and blur share seekLayout, and each case shows only its own bar. The blur bar
            // takes effect when released, the space bar on every change.
            case R.id.btn_space: highlightMenu(R.id.btn_space); clearSelection();
                vaultLayout.setVisibility(View.GONE); blurSeekBar.setVisibility(View.GONE);
                seekLayout.setVisibility(View.VISIBLE); spaceSeekBar.setVisibility(View.VISIBLE);
                seekLayout.startAnimation(slideUpAnim); break;

            case R.id.btn_blur: highlightMenu(R.id.btn_blur); clearSelection();
                vaultLayout.setVisibility(View.GONE); spaceSeekBar.setVisibility(View.GONE);
                seekLayout.setVisibility(View.VISIBLE); blurSeekBar.setVisibility(View.VISIBLE);
                seekLayout.startAnimation(slideUpAnim); break;

            case R.id.img_back: onBackPressed(); break;

            // Borders are cleared before saving so selection frames do not end up in the captured
            // image.
            case R.id.btn_save: clearSelection(); saveImage(); break;

            // The five text tabs each show one container, hide the other four, and move the
            // highlight to their label.
            case R.id.lay_fonts: fontsContainer.setVisibility(View.VISIBLE);
                colorsContainer.setVisibility(View.GONE); shadowContainer.setVisibility(View.GONE);
                bgContainer.setVisibility(View.GONE); controlsContainer.setVisibility(View.GONE);
                highlightTab(R.id.lay_fonts); break;

            case R.id.lay_edit: editSelectedText(); break;

            case R.id.lay_colors: fontsContainer.setVisibility(View.GONE);
                colorsContainer.setVisibility(View.VISIBLE); shadowContainer.setVisibility(View.GONE);
                bgContainer.setVisibility(View.GONE); controlsContainer.setVisibility(View.GONE);
                highlightTab(R.id.lay_colors); break;

            case R.id.lay_shadow: fontsContainer.setVisibility(View.GONE);
                colorsContainer.setVisibility(View.GONE); shadowContainer.setVisibility(View.VISIBLE);
                bgContainer.setVisibility(View.GONE); controlsContainer.setVisibility(View.GONE);
                highlightTab(R.id.lay_shadow); break;

            case R.id.lay_backgnd: fontsContainer.setVisibility(View.GONE);
                colorsContainer.setVisibility(View.GONE); shadowContainer.setVisibility(View.GONE);
                bgContainer.setVisibility(View.VISIBLE); controlsContainer.setVisibility(View.GONE);
                highlightTab(R.id.lay_backgnd); break;

            case R.id.lay_controls: fontsContainer.setVisibility(View.GONE);
                colorsContainer.setVisibility(View.GONE); shadowContainer.setVisibility(View.GONE);
                bgContainer.setVisibility(View.GONE); controlsContainer.setVisibility(View.VISIBLE);
                highlightTab(R.id.lay_controls); break;

            // All four pick-colour buttons follow the same steps. They record the selected index,
            // clear borders and hide the watermark so the snapshot is clean, then start the
            // picker. Afterwards they show the watermark again when one is due. A failed capture
            // shows an error toast instead.
            case R.id.btn_piclColor: {
                    watermarkLayout.setVisibility(View.GONE);
                    int visiPosition = findSelectedIndex();
                    clearSelection();
                    pickerBitmap = captureView(canvasFrame);
                    if (pickerBitmap != null) {
                        Intent intent1 = new Intent(this, PickColorImageActivity.class);
                        intent1.putExtra("from", "shape");
                        intent1.putExtra("way", "txtColor");
                        intent1.putExtra("visiPosition", visiPosition);
                        intent1.putExtra("color", textColor);
                        startActivityForResult(intent1, COLOR_PICKED);
                    } else
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    if ((app == null || !app.isSubscribed()) && watermarkVisible)
                        watermarkLayout.setVisibility(View.VISIBLE); break; }

            case R.id.btn_piclColor2: {
                    watermarkLayout.setVisibility(View.GONE);
                    int visiPosition = findSelectedIndex();
                    clearSelection();
                    pickerBitmap = captureView(canvasFrame);
                    if (pickerBitmap != null) {
                        Intent intent1 = new Intent(this, PickColorImageActivity.class);
                        intent1.putExtra("from", "shape");
                        intent1.putExtra("way", "txtShadow");
                        intent1.putExtra("visiPosition", visiPosition);
                        intent1.putExtra("color", shadowColorValue);
                        startActivityForResult(intent1, COLOR_PICKED);
                    } else
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    if ((app == null || !app.isSubscribed()) && watermarkVisible)
                        watermarkLayout.setVisibility(View.VISIBLE); break; }

            case R.id.btn_piclColor3: {
                    watermarkLayout.setVisibility(View.GONE);
                    int visiPosition = findSelectedIndex();
                    clearSelection();
                    pickerBitmap = captureView(canvasFrame);
                    if (pickerBitmap != null) {
                        Intent intent1 = new Intent(this, PickColorImageActivity.class);
                        intent1.putExtra("from", "shape");
                        intent1.putExtra("way", "txtBg");
                        intent1.putExtra("visiPosition", visiPosition);
                        intent1.putExtra("color", bgColorValue);
                        startActivityForResult(intent1, COLOR_PICKED);
                    } else
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    if ((app == null || !app.isSubscribed()) && watermarkVisible)
                        watermarkLayout.setVisibility(View.VISIBLE); break; }

            case R.id.btn_piclColorS: {
                    watermarkLayout.setVisibility(View.GONE);
                    int visiPosition = findSelectedIndex();
                    clearSelection();
                    pickerBitmap = captureView(canvasFrame);
                    if (pickerBitmap != null) {
                        Intent intent1 = new Intent(this, PickColorImageActivity.class);
                        intent1.putExtra("from", "shape");
                        intent1.putExtra("way", "stkr");
                        intent1.putExtra("visiPosition", visiPosition);
                        intent1.putExtra("color", stickerColor);
                        startActivityForResult(intent1, COLOR_PICKED);
                    } else
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                    if ((app == null || !app.isSubscribed()) && watermarkVisible)
                        watermarkLayout.setVisibility(View.VISIBLE); break; }

            // Copies the first bordered text. clearBorders also unborders the new view, so it is
            // bordered again after its model is set. The inner break stops the scan, because the
            // new child is appended to the same list being scanned.
            case R.id.lay_dupliText: {
                    int count1 = textStickerLayout.getChildCount();
                    for (int i = 0; i < count1; i++) {
                        View child1 = textStickerLayout.getChildAt(i);
                        if (child1 instanceof TextStickerView) {
                            TextStickerView text = (TextStickerView) child1;
                            if (text.getBorderVisibility()) {
                                TextStickerView textStickerView = new TextStickerView(this);
                                textStickerLayout.addView(textStickerView);
                                clearBorders();
                                textStickerView.setTextInfo(text.getTextInfo());
                                textStickerView.setId(View.generateViewId());
                                textStickerView.setListener(this);
                                textStickerView.setBorderVisibility(true);
                                textStickerView.setMainSize(
                                        canvasFrame.getWidth(), canvasFrame.getHeight());
                                if (textMainLayout.getVisibility() == View.GONE) {
                                    highlightMenu(R.id.btn_add_text);
                                    textMainLayout.setVisibility(View.VISIBLE);
                                    textMainLayout.startAnimation(slideUpAnim);
                                }
                                break;
                            }
                        }
                    } break; }

            // Same as the text copy but for stickers. The component info is set before the view is
            // added, and only the copy ends up bordered.
            case R.id.lay_dupliStkr: {
                    int count1 = textStickerLayout.getChildCount();
                    for (int i = 0; i < count1; i++) {
                        View child1 = textStickerLayout.getChildAt(i);
                        if (child1 instanceof StickerView) {
                            StickerView selected = (StickerView) child1;
                            if (selected.getBorderVisbilty()) {
                                StickerView sticker = new StickerView(this);
                                sticker.setListener(this);
                                sticker.setId(View.generateViewId());
                                sticker.setMainSize(canvasFrame.getWidth(), canvasFrame.getHeight());
                                sticker.setComponentInfo(selected.getComponentInfo());
                                textStickerLayout.addView(sticker);
                                clearBorders(); sticker.setBorderVisibility(true);
                                if (stickerMainLayout.getVisibility() == View.GONE) {
                                    highlightMenu(R.id.btn_add_sticker);
                                    stickerMainLayout.setVisibility(View.VISIBLE);
                                    stickerMainLayout.startAnimation(slideUpAnim);
                                }
                                break;
                            }
                        }
                    } break; }

            case R.id.img_txtleft:
                setSelectedGravity("L"); highlightTextAlign(R.id.img_txtleft); break;
            case R.id.img_txtcenter:
                setSelectedGravity("C"); highlightTextAlign(R.id.img_txtcenter); break;
            case R.id.img_txtright:
                setSelectedGravity("R"); highlightTextAlign(R.id.img_txtright); break;

            case R.id.lay_colorOpacity:
                colorOpacityContainer.setVisibility(View.VISIBLE);
                stickerControlsContainer.setVisibility(View.GONE);
                stickerColorsLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                stickerControlsLabel.setTextColor(ContextCompat.getColor(this, R.color.color_light));
                break;

            // The shadow bar moves by 2 per tap. The bar clamps to its own range, and the change
            // reaches the bordered text through onProgressChanged.
            case R.id.img_inc: shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 2); break;
            case R.id.img_dec: shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 2); break;

            case R.id.lay_controlStkr:
                colorOpacityContainer.setVisibility(View.GONE);
                stickerControlsContainer.setVisibility(View.VISIBLE);
                stickerControlsLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                stickerColorsLabel.setTextColor(ContextCompat.getColor(this, R.color.color_light));
                break;
        }
    }

    /**
     * Without a data Uri, or with one that cannot be decoded, the activity finishes at once.
     * initMainViews runs before refreshBackground because loading reads the blur bar and fills
     * views found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView, so the first layout already uses the whole
        // screen height that canvasHeight is based on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shape);

        if (getApplication() instanceof MirrorApplication)
            app = (MirrorApplication) getApplication();

        if (getIntent().getData() != null)
            imageUri = getIntent().getData();
        if (imageUri == null)
        {
            finish();
            return;
        }

        if (app != null && app.isSubscribed())
            watermarkVisible = false;
        else
            watermarkVisible = true;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        canvasHeight = displayMetrics.heightPixels
                - (getResources().getDimension(R.dimen.header_height)
                + getResources().getDimension(R.dimen.footer_height1));
        initMainViews();
        refreshBackground(true);
        // A Uri that cannot be read leaves nothing to show either.
        if (originalBitmap == null)
        {
            finish();
            return;
        }
        optionRecycler = findViewById(R.id.res_recyclerview_);
        layoutAdapter = new LayoutAdapter(this, "2");
        backgroundAdapter = new PhotoBackgroundAdapter(this, "2", imageUri);
        frameAdapter = new BorderAdapter(this);
        emojiAdapter = new EmojiAdapter(this, "2");
        // The picker listener first removes the picker view through onDone, then handles the pick
        // according to pendingRequest.
        mediaPickerListener = new PickerListener()
        {
            @Override
            public void onMediaSelected(ArrayList<Uri> uri)
            {
                onDone();
                switch (pendingRequest)
                {
                    case REQUEST_PICK_BACKGROUND:
                        try
                        {
                            // The picked background is blurred from its own Uri; imageUri stays
                            // the user's photo for the own-photo item.
                            Uri photoUri = imageUri;
                            // imageUri is swapped only for the reload, then restored. The
                            // background uses the picked image while the own-photo item and later
                            // reloads still use the user's photo.
                            imageUri = uri.get(0);
                            refreshBackground(false);
                            imageUri = photoUri;
                            if (backgroundAdapter != null)
                                backgroundAdapter.setImageUri(imageUri);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case REQUEST_PICK_PHOTO:
                        try
                        {
                            // A new photo replaces both images and becomes the Uri behind the
                            // own-photo background item.
                            imageUri = uri.get(0);
                            refreshBackground(true);
                            if (backgroundAdapter != null)
                                backgroundAdapter.setImageUri(imageUri);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onDone()
            {
                ViewGroup mediaPickerContainer =
                        findViewById(R.id.mediaPickerContainer);
                mediaPickerContainer.removeAllViews();
                mediaPicker = null;
            }
        };
        backgroundAdapter.setOnItemClickListener(new PhotoBackgroundAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Position 0 opens the picker, position 1 reloads the user's photo, and later
                // positions map to back_(position-1). For example, position 3 loads back_2.
                // originalBitmap is replaced each time, so later blurs start from the chosen
                // background.
                backgroundAdapter.setSelectedIndex(position);
                if (position == 0)
                {
                    pendingRequest = REQUEST_PICK_BACKGROUND;
                    mediaPicker = new ImagePicker(ShapeActivity.this, 1, mediaPickerListener);
                    ViewGroup mediaPickerContainer =
                            findViewById(R.id.mediaPickerContainer);
                    mediaPickerContainer.addView(mediaPicker.getView());
                }
                else
                {
                    if (position == 1)
                    {
                        try
                        {
                            originalBitmap = BitmapLoader.loadBitmap(ShapeActivity.this, imageUri, (int) screenWidth, null);
                            blurredBitmap = BlurHelper.blur(ShapeActivity.this, originalBitmap, blurSeekBar.getProgress());
                        }
                        catch (Exception | Error e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            final String drawableName = "back_" + String.valueOf(position - 1);
                            final int resID = getResources().getIdentifier(drawableName, "drawable", getPackageName());
                            originalBitmap = BitmapFactory.decodeResource(getResources(), resID);
                            blurredBitmap = BlurHelper.blur(ShapeActivity.this, originalBitmap, blurSeekBar.getProgress());
                        }
                        catch (Exception | Error e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (blurredBitmap != null) backgroundImage.setImageBitmap(blurredBitmap);
                }
            }
        });
        frameAdapter.setOnItemClickListener(new BorderAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Position 0 clears the frame with the transparent drawable. Position n loads
                // border_(n-1), for example position 2 loads border_1. An OutOfMemoryError while
                // decoding is printed and the frame stays as it was.
                if (position != 0)
                {
                    final String drawableName = "border_" + String.valueOf(position - 1);
                    final int id = getResources().getIdentifier(drawableName, "drawable", getPackageName());
                    try
                    {
                        frameImage.setImageResource(id);
                    }
                    catch (OutOfMemoryError e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                    frameImage.setImageResource(R.drawable.transparent);
                frameAdapter.setSelectedIndex(position);
            }
        });
        emojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Emoji names are 1-based, so list position 0 adds emoji_1.
                final String drawableName = "emoji_" + String.valueOf(position + 1);
                addSticker(drawableName);
            }
        });
        layoutAdapter.setOnItemClickListener(new LayoutAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Position 0 uses the trans_crop mask and position n uses layout_n. A failure is
                // printed and the mask stays as it was.
                layoutAdapter.setSelectedIndex(position);
                try
                {
                    String drawableName = "trans_crop";
                    if (position != 0)
                        drawableName = "layout_" + String.valueOf(position);
                    int id = getResources().getIdentifier(drawableName, "drawable", getPackageName());
                    maskLayout.setMask(id);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // These replace the animations loaded in initTextControls. Listeners created earlier still
        // read the fields when they run, so they pick up these instances.
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        // The screen opens with the layout list showing, matching the layout button highlighted in
        // initMainViews.
        showOptionList(0);
        if (!watermarkVisible)
        {
            try
            {
                watermarkLayout.clearAnimation();
                watermarkLayout.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when a text or sticker is deleted. It closes whichever panel is open and clears the
     * menu highlight, which also clears any remaining selection.
     */
    @Override
    public void onDelete()
    {
        if (stickerMainLayout.getVisibility() == View.VISIBLE)
        {
            stickerMainLayout.startAnimation(slideDownAnim);
            stickerMainLayout.setVisibility(View.GONE);
        }
        if (textMainLayout.getVisibility() == View.VISIBLE)
        {
            textMainLayout.startAnimation(slideDownAnim);
            textMainLayout.setVisibility(View.GONE);
        }
        highlightMenu(0);
    }

    @Override
    protected void onDestroy()
    {
        // Glide's disk cache is cleared on a separate thread, while its memory cache is cleared
        // here on the main thread. Fields are nulled and the static snapshot is recycled, because
        // it would otherwise outlive this activity.
        super.onDestroy();
        try
        {
            new Thread(new Runnable()
            {
                @Override
                public void run() { Glide.get(ShapeActivity.this).clearDiskCache(); }
            }).start();
            Glide.get(ShapeActivity.this).clearMemory();
            textStickerLayout = null; textMainLayout = null; stickerMainLayout = null;
            slideUpAnim = null; slideDownAnim = null; alphaSeekBar = null;
            hueSeekBar = null; bgAlphaSeekBar = null; shadowSeekBar = null;
            bgTextureKeys = null; fontsContainer = null; colorsContainer = null;
            shadowContainer = null; bgContainer = null; controlsContainer = null;
            colorOpacityContainer = null; stickerControlsContainer = null;
            colorOpacityLayout = null; stickerControlLayout = null;
            duplicateTextButton = null; editTextButton = null; duplicateStickerButton = null;
            bgAdapter = null; fontAdapter = null; textEditLayout = null; seekbarContainer = null;
            if (pickerBitmap != null) { pickerBitmap.recycle(); pickerBitmap = null; }
            System.runFinalization(); Runtime.getRuntime().gc(); System.gc();
        } catch (OutOfMemoryError e) { e.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only a nonzero progress is stored. Example: the space bar moved to 40 sets margins of
        // 120. Moving it to 0 afterwards keeps 40, so the margins stay 120.
        if (progress != 0) { lastSeekValue = progress; }
        // The blur bar has no case here. Its value is applied in onStopTrackingTouch.
        switch (seekBar.getId())
        {
            case R.id.seek_space:
                final FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParam.setMargins(lastSeekValue * 3, lastSeekValue * 3,
                        lastSeekValue * 3, lastSeekValue * 3);
                maskLayout.setLayoutParams(layoutParam);
                break;
            case R.id.alpha_seekBar:
                // Opacity applies to the first bordered sticker only. Text alpha has its own bar.
                int count = textStickerLayout.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    View child = textStickerLayout.getChildAt(i);
                    if (child instanceof StickerView)
                    {
                        StickerView sticker = (StickerView) child;
                        if (sticker.getBorderVisbilty()) { sticker.setAlphaProg(progress); return; }
                    }
                } break;
            case R.id.hue_seekBar:
                count = textStickerLayout.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    View child = textStickerLayout.getChildAt(i);
                    if (child instanceof StickerView)
                    {
                        StickerView sticker = (StickerView) child;
                        if (sticker.getBorderVisbilty())
                        {
                            // Moving the hue bar switches the sticker back to "colored", undoing a
                            // flat colour set through the picker.
                            sticker.setColorType("colored");
                            sticker.setHueProg(progress);
                            return;
                        }
                    }
                } break;
            case R.id.seekBar2:
                // The text alpha is remembered as the default even when no text is bordered, so
                // the next new text starts with it.
                savedTextAlpha = progress;
                textAlphaValue = progress;
                count = textStickerLayout.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    View child = textStickerLayout.getChildAt(i);
                    if (child instanceof TextStickerView)
                    {
                        TextStickerView text = (TextStickerView) child;
                        if (text.getBorderVisibility()) { text.setTextAlpha(progress); return; }
                    }
                } break;
            case R.id.seekBar3:
                count = textStickerLayout.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    View child = textStickerLayout.getChildAt(i);
                    if (child instanceof TextStickerView)
                    {
                        TextStickerView text = (TextStickerView) child;
                        if (text.getBorderVisibility())
                        {
                            text.setBgAlpha(progress);
                            bgAlphaValue = progress;
                            return;
                        }
                    }
                } break;
            case R.id.seekBar_shadow:
                count = textStickerLayout.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    View child = textStickerLayout.getChildAt(i);
                    if (child instanceof TextStickerView)
                    {
                        TextStickerView text = (TextStickerView) child;
                        if (text.getBorderVisibility())
                        {
                            text.setTextShadowProg(progress);
                            shadowProgress = progress;
                            return;
                        }
                    }
                } break;
        }
    }

    /**
     * Checks the subscription again each time the screen returns, so a purchase made elsewhere
     * removes the watermark here.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        boolean isGetRewarded = false;
        if (app != null && app.isSubscribed()) isGetRewarded = true;
        if (isGetRewarded)
        {
            watermarkLayout.clearAnimation();
            watermarkLayout.setVisibility(View.GONE);
            watermarkVisible = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Stops panel-closing taps until the drag ends. Starting to drag the hue bar also clears
        // the sticker picker's mark, since hue and flat colour exclude each other.
        tapHidesPanels = false;
        if (seekBar.getId() == R.id.hue_seekBar)
        {
            stickerColorPicker.setColorSelected(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The blur is recomputed once per release, from originalBitmap and the last nonzero value
        // seen, rather than on every progress step.
        tapHidesPanels = true;
        if (seekBar.getId() == R.id.seek_blur)
        {
            blurredBitmap = BlurHelper.blur(this, originalBitmap, lastSeekValue);
            backgroundImage.setImageBitmap(blurredBitmap);
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * A plain touch-down clears every other border first. Scale and rotate downs keep them, and
     * all three load the view's state into the controls.
     */
    @Override
    public void onTouchDown(View view) { syncControls(view, "hideboder"); }
    /**
     * Moves hide the panels and ups reopen the one for the view's type.
     */
    @Override
    public void onTouchMove(View view) { hidePanelsForView(view); }
    @Override
    public void onTouchUp(View view) { showPanelsForView(view); }
    @Override
    public void onScaleDown(View view) { syncControls(view, "viewboder"); }
    @Override
    public void onScaleMove(View view) { hidePanelsForView(view); }
    @Override
    public void onScaleUp(View view) { showPanelsForView(view); }
    @Override
    public void onRotateDown(View view) { syncControls(view, "viewboder"); }
    @Override
    public void onRotateMove(View view) { hidePanelsForView(view); }
    @Override
    public void onRotateUp(View view) { showPanelsForView(view); }
    /**
     * A double tap edits the topmost child, which is not always the tapped one.
     */
    @Override
    public void onDoubleTap() { editSelectedText(); }
    @Override
    public void onCenterX(View view) { }
    @Override
    public void onCenterY(View view) { }
    @Override
    public void onCenterXY(View view) { }
    @Override
    public void onOtherXY(View view) { }

    /**
     * Hands the context and configName to JniUtils.decryptResourceJNI and returns its bytes
     * unchanged.
     */
    @Override
    public byte[] loadImageBytes(Context context, String configName)
    {
        return JniUtils.decryptResourceJNI(context, configName);
    }

    /**
     * Direction argument for flipBitmap. HORIZONTAL mirrors left to right and VERTICAL mirrors top
     * to bottom.
     */
    enum FlipDirection { HORIZONTAL, VERTICAL }
}
