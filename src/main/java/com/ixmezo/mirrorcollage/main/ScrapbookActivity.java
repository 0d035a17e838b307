/*
 * Runs the scrapbook editing screen. Photos passed in the launch intent become draggable
 * CollageImageView children over a background image, and the user can add emoji StickerViews and
 * TextStickerViews, change the background, border and aspect ratio, and save the composed frame as
 * a PNG. No field records the selection: the selected sticker is whichever child of txtStkr has
 * its border visible, and the edit methods scan txtStkr and act on the first such child. Sticker
 * touch callbacks hide the edit panels on down or move and reopen the matching panel on up. Seek
 * bars and color pickers write to the selected sticker and to remembered style fields, which
 * become the defaults for the next text sticker. Text editing, picking a color from the canvas,
 * photo filters and watermark removal run in other activities, and their results come back through
 * onActivityResult by request code.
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
import android.widget.Button;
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

import com.msl.textmodule.TextActivity;
import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.photoeditor.PhotoEditor;
import com.ixmezo.mirrorcollage.utility.AutoResizeTextView;
import com.ixmezo.mirrorcollage.utility.CollageImageView;

import adapters.BorderAdapter;
import adapters.EmojiAdapter;
import adapters.FontGridAdapter;
import adapters.ImageNameAdapter;
import adapters.PhotoBackgroundAdapter;
import adapters.RatioAdapter;
import adapters.RecyclerTouchListener;

import callbacks.InterstitialCallback;

import helpers.BitmapCombiner;
import helpers.RepeatTouchListener;

import imaging.BitmapLoader;
import imaging.ImageSaver;

import colorpicker.ColorChangeListener;

import imagepicker.ImagePicker;
import imagepicker.PickerView;
import imagepicker.PickerListener;

import app.sticker.StickerInfo;
import app.sticker.StickerView;

import textsticker.TextInfo;
import textsticker.TextStickerView;

import java.util.ArrayList;

import uz.shift.colorpicker.LineColorPicker;

import yuku.ambilwarna.AmbilWarnaDialog;
import com.bumptech.glide.Glide;
import com.ixmezo.mirrorcollage.utility.WatermarkHelper;

/**
 * Implements the collage-image, sticker, text-sticker, seek bar and ad callbacks itself, so every
 * child view, bar and ad reports back to this one instance. The touch, rotate and scale callbacks
 * drive panel visibility, and the seek bar callback drives per-sticker edits.
 */
public class ScrapbookActivity extends Activity implements View.OnClickListener, CollageImageView.CollageListener, SeekBar.OnSeekBarChangeListener, StickerView.StickerListener, TextStickerView.TextStickerListener, InterstitialCallback {
    /**
     * Static, so it outlives this instance. It holds the frame capture taken just before
     * PickColorImageActivity is started, and onDestroy recycles and clears it.
     */
    public static Bitmap sharedBitmap;
    /**
     * Screen height minus the header and footer dimensions, set in onCreate. It is the height
     * bound passed when scaling the background and the offset height given to new stickers.
     */
    private float viewHeight;
    private SeekBar txtAlphaSB;
    /**
     * Last background source loaded, before cropping. It is kept so a new aspect ratio can be
     * reapplied to it without loading the image again.
     */
    Bitmap pickedBitmap;
    private SeekBar shadowSeekBar;
    /**
     * Cropped and scaled background shown on screen. Its size sets frmLay's layout size and the
     * watermark position.
     */
    Bitmap backgroundBitmap;
    private SeekBar txtBgAlphaSB;
    /**
     * Zero until the text opacity bar first reports a change.
     */
    private int lastTextAlpha;
    RelativeLayout layWatermark;
    private AnimatorSet outAnimator;
    TextView txtSt1;
    private AnimatorSet inAnimator;
    TextView txtSt2;
    LinearLayout dupliTextLay;
    /**
     * Built by WatermarkHelper at the background width. It is shown in imageLogo and is also
     * passed to applyWatermark when saving.
     */
    Bitmap watermarkBitmap;
    LinearLayout editTextLay;
    ImageView imageLogo;
    LinearLayout duplistickersLay;
    AutoResizeTextView watermarkText;
    LinearLayout seekbarContainer;
    LinearLayout textEditLayout;
    /**
     * Non-null only while an ImagePicker view is attached to mediaPickerContainer. The callback's
     * onDone sets it back to null, and onBackPressed checks it to decide whether Back cancels the
     * picker.
     */
    private PickerView mediaPicker;
    RelativeLayout textMain;
    private PickerListener mediaPickerCallback;
    RelativeLayout stkrMain;
    ImageButton btnUpDown;
    ImageButton btnUpDown1;
    private LineColorPicker picker;
    private LineColorPicker pickerStkr;
    private LineColorPicker pickerShdow;
    private LineColorPicker pickerBg;
    LinearLayout fontLayout;
    LinearLayout pickerLayout;
    private FrameLayout resourceVault;
    LinearLayout sadowLayout;
    RelativeLayout frmLay;
    LinearLayout backgdLayout;
    LinearLayout contLayout;
    LinearLayout colorOpacityLay;
    LinearLayout controlsStickerLayout;
    /**
     * URIs of the collage photos. Its size is copied into imageCount, which limits how many more
     * photos the picker may offer.
     */
    private ArrayList<Uri> pickedUris;
    LinearLayout editDeleteLay;
    FontGridAdapter fontAdapter;
    ImageView imgBackground;
    ImageNameAdapter txtBgAdapter;
    ImageView frameImage;
    RelativeLayout colorOpacityRel;
    FrameLayout mainFrameLayout;
    RelativeLayout controlStickerRel;
    private Animation slideUpAnimation;
    RelativeLayout txtStkr;
    private Animation slideDownAnimation;
    private PhotoBackgroundAdapter photoAdapter;
    private BorderAdapter frameAdapter;
    private EmojiAdapter emojiAdapter;
    private RatioAdapter ratioAdapter;
    private RecyclerView rvResources;
    /**
     * First launch URI. onCreate finishes the screen when it is absent, and the background adapter
     * receives it.
     */
    Uri firstImageUri;
    private SeekBar alphaSeekBar;
    private float screenWidth;
    private SeekBar txtStkrHue;
    /**
     * openMediaPicker offers maxImageCount minus imageCount photos. For example, with 7 photos
     * placed it allows 3, and with 10 placed it shows a toast instead.
     */
    private int imageCount = 0;
    private int maxImageCount = 10;
    /**
     * The five bottom toolbar buttons, filled in onCreate. highlightButton and highlightBottom
     * color the one whose id matches and make the rest transparent.
     */
    private View[] buttons = new View[5];
    /**
     * Tab shown in the resource drawer, -1 before any. The toolbar handlers compare it so that
     * tapping the tab already open does not reload it.
     */
    int currentResourceTab = -1;
    /**
     * Background aspect ratio as width:height, 1:1 at start. The ratio adapter changes it, and
     * every background load reuses it.
     */
    int ratioWidth = 1;
    int ratioHeight = 1;
    /**
     * Becomes false once the user subscribes or earns a reward. It controls showing the watermark,
     * stamping it on saves and continuing its animation loop.
     */
    boolean watermarkEnabled = true;
    /**
     * Records which of the logo and the caption animated out last. toggleWatermarkAnimation flips
     * it on each call.
     */
    private boolean animationToggle = false;
    ImageView[] alignments = new ImageView[3];
    int txtColor = Color.parseColor("#ffffff");
    int stkrColor = Color.parseColor("#ffffff");
    /**
     * Passed as the delay and interval arguments to every RepeatTouchListener on the nudge arrows.
     */
    int delay = 200;
    int interval = 25;
    /**
     * Text panel tab buttons and their labels, paired by index. highlightMenuTab colors label i
     * when button i has the given id.
     */
    private View[] menuButtons = new View[5];
    private TextView[] menuTabTexts = new TextView[5];
    /**
     * True while TextActivity edits an existing text sticker rather than creating one. Both share
     * request code 1929, and onActivityResult uses this flag to update the last child of txtStkr
     * instead of adding a view.
     */
    private boolean pendingTextEdit = false;
    /**
     * The fields from txtFont to rotationProg remember the style of the last selected or edited
     * text sticker. addTextSticker sends them to TextActivity as the defaults for a new sticker.
     */
    String txtFont = "defaultfont.ttf";
    /**
     * "0" means no background drawable. applyBgColor and the none button reset it to "0", and
     * updateViewsForSelectedView then clears the background list selection.
     */
    String textBgDrawable = "0";
    int textColor = Color.BLACK;
    int shadowColor = Color.BLACK;
    int shadowProg = 0;
    int txtAlphaProg = 100;
    int txtBgAlpha = 0;
    int txtBgColor = -1;
    float rotationProg = 0;
    /**
     * Drawable names for text backgrounds, indexed by position in txtBgAdapter. Its item click
     * handler passes txtBgNameList[position] to applyBgDrawable.
     */
    String[] txtBgNameList = {"btxt0", "btxt1", "btxt2", "btxt3", "btxt4", "btxt5", "btxt6", "btxt7", "btxt8", "btxt9",
            "btxt10", "btxt11", "btxt12", "btxt13", "btxt14","btxt15", "btxt16", "btxt17", "btxt18", "btxt19",
            "btxt20", "btxt21", "btxt22", "btxt23","btxt24"};
    /**
     * Stays null unless the Application object is a MirrorApplication. Every subscription check
     * treats null as not subscribed.
     */
    private MirrorApplication app = null;
    /**
     * Written on the save thread and read in onAdClosed for the URI to share.
     */
    ImageSaver.SaveResult savedResult = null;
    /**
     * Tells the shared picker callback what to do with a selection: 2 adds collage photos and 4
     * loads a background. It is set just before each picker is shown.
     */
    private int pickerTarget = -1;
    /**
     * State shared between the save thread and the progress dialog's dismiss listener. saved
     * becomes true only after ImageSaver.save returns.
     */
    Bitmap drawnBitmap = null;
    boolean saved = false;

    /**
     * Adds one CollageImageView per URI, decoded with a size argument of 80% of the screen width;
     * on a 1080 px wide screen that argument is 864. If a load throws, the exception is logged and
     * that URI is skipped. Because the URI is added to pickedUris only after setImageBitmap, the
     * recount at the end leaves it out.
     */
    private void addPickedImages(ArrayList<Uri> paths) {
        for (int i = 0; i < paths.size(); i++) {
            try {
                CollageImageView civ = new CollageImageView(this);
                civ.setImageBitmap(BitmapLoader.loadBitmap(this, paths.get(i), (int) (screenWidth * 0.8F), null));
                // The tag holds the URI so onDeleteCallback can remove it from pickedUris by
                // value.
                civ.setTag(paths.get(i));
                pickedUris.add(paths.get(i));
                civ.setCallbackListener(this);
                mainFrameLayout.addView(civ);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        imageCount = pickedUris.size();
    }

    /**
     * Creates a StickerView for the named emoji drawable, sized to fit txtStkr and centered in it,
     * then selects it and opens the sticker panel. The hue bar is reset to 1 first and its value
     * is stored in the info, so a new sticker starts at the hue the bar shows.
     */
    private void addEmojiSticker(String sticker) {
        txtStkrHue.setProgress(1);
        // Deselects every other sticker, so the new one ends up the only bordered child.
        clearSelection();
        StickerInfo info = new StickerInfo();
        int stickerSize = (int) getResources().getDimension(R.dimen.sticker_size);

        // Space left on each axis after subtracting extraMargin. The square sticker must fit
        // inside both.
        int maxW = txtStkr.getWidth() - (int) getResources().getDimension(R.dimen.extraMargin);
        int maxH = txtStkr.getHeight() - (int) getResources().getDimension(R.dimen.extraMargin);

        // When the default size exceeds a bound, it shrinks to the smaller bound. For example,
        // size 300 with maxW 500 and maxH 200 gives 200, and when both bounds are below 300 the
        // smaller of the two is used.
        if (stickerSize > maxH && stickerSize < maxW) {
            stickerSize = maxH;
        } else if (stickerSize > maxW && stickerSize < maxH) {
            stickerSize = maxW;
        } else if (stickerSize > maxW && stickerSize > maxH) {
            if (maxW <= maxH) {
                stickerSize = maxW;
            } else {
                stickerSize = maxH;
            }
        }

        // Centers the square in the whole container: half the free space plus half the margin
        // minus half the size. For example, width 540 and margin 40 give maxW 500, so a 200 px
        // sticker gets x = 250 + 20 - 100 = 170, which equals (540 - 200) / 2.
        int x = maxW / 2 + (int) getResources().getDimension(R.dimen.extraMargin) / 2 - (stickerSize / 2);
        int y = maxH / 2 + (int) getResources().getDimension(R.dimen.extraMargin) / 2 - (stickerSize / 2);
        info.setX(x);
        info.setY(y);
        info.setWidth(stickerSize);
        info.setHeight(stickerSize);
        info.setRotation(0);
        info.setBgDrawable(sticker);
        // "colored" makes the sticker follow the hue progress. applyColor switches it to "white"
        // when a solid color is picked.
        info.setColorType("colored");
        info.setType("STICKER");
        info.setAlphaProgress(100);
        info.setColor(0);
        info.setExtraData("");
        info.setHueProgress(txtStkrHue.getProgress());
        info.setMarginPosition("0,0");
        StickerView stickerView = new StickerView(this);
        stickerView.setListener(this);
        stickerView.setMainOffset(screenWidth, viewHeight);
        stickerView.setMainSize(frmLay.getWidth(), frmLay.getHeight());
        stickerView.setComponentInfo(info);
        stickerView.setId(View.generateViewId());
        txtStkr.addView(stickerView);
        stickerView.setBorderVisibility(true);
        // "visible" skips the deselect step in updateViewsForSelectedView. That method loads this
        // sticker's alpha and hue into the bars and then hides both panels, and showEditPanelFor
        // reopens the sticker panel right after.
        updateViewsForSelectedView(stickerView, "visible");
        showEditPanelFor(stickerView);
    }

    /**
     * Center-crops the source to ratioW:ratioH, passes the screen width and editing height to
     * BitmapLoader.scaleBitmap, and resizes frmLay to the result. The layout change is posted to
     * frmLay so it runs on the UI thread after the current pass, and it also rebuilds the
     * watermark for the new width. If cropping returns null, backgroundBitmap is set to null and
     * nothing is posted, so the screen is not changed.
     */
    private void applyBackgroundBitmap(Bitmap source, int ratioW, int ratioH) {
        Bitmap cropped = cropBitmap(source, ratioW, ratioH);
        backgroundBitmap = cropped;
        if (cropped != null) {
            backgroundBitmap = BitmapLoader.scaleBitmap(cropped, (int) screenWidth, (int) viewHeight, null);
            frmLay.post(new Runnable() {
                @Override
                public void run() {
                    frmLay.getLayoutParams().width = backgroundBitmap.getWidth();
                    frmLay.getLayoutParams().height = backgroundBitmap.getHeight();
                    frmLay.postInvalidate();
                    frmLay.requestLayout();
                    imgBackground.setImageBitmap(backgroundBitmap);
                    showWatermark();
                }
            });
        }
    }

    /**
     * Sends the style of the last child of txtStkr to TextActivity for editing. pendingTextEdit is
     * set first so onActivityResult updates that view rather than adding a new one. If the last
     * child is not a TextStickerView, the cast throws and the flag is cleared again.
     */
    private void openTextEditor() {
        try {
            pendingTextEdit = true;
            int count = txtStkr.getChildCount();
            TextInfo info = ((TextStickerView) txtStkr.getChildAt(count - 1)).getTextInfo();
            Intent intent = new Intent(this, TextActivity.class);
            Bundle bundle = new Bundle();
            bundle.putFloat("X", info.getX());
            bundle.putFloat("Y", info.getY());
            bundle.putInt("wi", info.getWidth());
            bundle.putInt("he", info.getHeight());
            bundle.putString("text", info.getText());
            bundle.putString("fontName", info.getFontName());
            bundle.putInt("tColor", info.getTextColor());
            bundle.putInt("tAlpha", info.getTextAlpha());
            bundle.putInt("shadowColor", info.getShadowColor());
            bundle.putInt("shadowProg", info.getShadowProg());
            bundle.putString("bgDrawable", info.getBgDrawable());
            bundle.putInt("bgColor", info.getBgColor());
            bundle.putInt("bgAlpha", info.getBgAlpha());
            bundle.putFloat("rotation", info.getRotation());
            bundle.putString("gravity", info.getGravity());
            intent.putExtras(bundle);
            // Same request code as addTextSticker. pendingTextEdit tells the two results apart.
            startActivityForResult(intent, 1929);
        } catch (Exception e) {
            pendingTextEdit = false;
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable confirmation dialog. Only the button labelled yes finishes the activity;
     * the button labelled no just dismisses the dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        TextView mHeader = dialog.findViewById(R.id.header_text);
        TextView mMsg = dialog.findViewById(R.id.msg);
        mHeader.setText(getResources().getString(R.string.alert));
        mMsg.setText(getResources().getString(R.string.exitAddquotePage));

        Button btnYes = dialog.findViewById(R.id.no);
        Button btnNo = dialog.findViewById(R.id.yes);
        btnYes.setText(getResources().getString(R.string.yes));
        btnNo.setText(getResources().getString(R.string.no));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Collapses the sticker panel to its header: the seek bar area is hidden and the toggle icon
     * becomes the up arrow. onClick chooses this or expandStickerPanel by the seek bar area's
     * visibility.
     */
    private void collapseStickerPanel() {
        btnUpDown.animate().setDuration(500L).start();
        btnUpDown.setBackgroundResource(R.drawable.textlib_up);
        stkrMain.startAnimation(slideDownAnimation);
        seekbarContainer.setVisibility(View.GONE);
        stkrMain.requestLayout();
        stkrMain.postInvalidate();
    }

    /**
     * Text panel version of collapseStickerPanel. It hides textEditLayout and shows the up arrow
     * on the text toggle.
     */
    private void collapseTextPanel() {
        btnUpDown1.animate().setDuration(500L).start();
        btnUpDown1.setBackgroundResource(R.drawable.textlib_up);
        textMain.startAnimation(slideDownAnimation);
        textEditLayout.setVisibility(View.GONE);
        textMain.requestLayout();
        textMain.postInvalidate();
    }

    /**
     * Rebuilds the collage from the first imageCount launch URIs with their controls hidden, so no
     * photo starts selected. A photo whose load throws is skipped but stays in pickedUris.
     */
    private void reloadPickedImages() {
        for (int i = 0; i < imageCount; i++) {
            try {
                CollageImageView civ = new CollageImageView(this);
                civ.setImageBitmap(BitmapLoader.loadBitmap(this, pickedUris.get(i), (int) (screenWidth * 0.8F), null));
                civ.setTag(pickedUris.get(i));
                civ.setControlItemsHidden(true);
                civ.setCallbackListener(this);
                mainFrameLayout.addView(civ);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the canvas views and puts the same handler on the background image and the outer
     * layout, so a touch on empty space deselects. The handler closes the edit/delete bar, removes
     * sticker borders, closes the resource drawer and hides photo controls. It returns true, so
     * the touch is consumed.
     */
    private void bindWatermarkViews() {
        layWatermark = findViewById(R.id.watermark_rel);
        imageLogo = findViewById(R.id.watermark_image);
        watermarkText = findViewById(R.id.watermark_text);
        imgBackground = findViewById(R.id.img_background);
        frameImage = findViewById(R.id.img_frame);
        editDeleteLay = findViewById(R.id.lay_editDelete);
        imgBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editDeleteLay.getVisibility() == View.VISIBLE) {
                    editDeleteLay.setVisibility(View.GONE);
                    editDeleteLay.startAnimation(slideDownAnimation);
                }
                clearSelection();
                if (resourceVault.getVisibility() == View.VISIBLE) {
                    resourceVault.startAnimation(slideDownAnimation);
                    resourceVault.setVisibility(View.GONE);
                    // Android resource ids are never 0, so highlightButton(0) matches no button
                    // and only clears the toolbar highlight and the selection.
                    highlightButton(0);
                }
                hideOverlays();
                return true;
            }
        });
        mainFrameLayout = findViewById(R.id.main_frame);
        txtStkr = findViewById(R.id.txt_stkr_rel);
        frmLay = findViewById(R.id.frame_layout);
        resourceVault = findViewById(R.id.res_vault);
        RelativeLayout lay_parent = findViewById(R.id.lay_parent);
        lay_parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editDeleteLay.getVisibility() == View.VISIBLE) {
                    editDeleteLay.setVisibility(View.GONE);
                    editDeleteLay.startAnimation(slideDownAnimation);
                }
                clearSelection();
                if (resourceVault.getVisibility() == View.VISIBLE) {
                    resourceVault.startAnimation(slideDownAnimation);
                    resourceVault.setVisibility(View.GONE);
                    highlightButton(0);
                }
                hideOverlays();
                return true;
            }
        });
    }

    /**
     * Binds the sticker and text edit panels and wires their controls. The text alpha bar gets its
     * listener first but no progress value here. The hue, shadow and background opacity bars get
     * their starting values before their listeners are attached, so none of these settings reach
     * onProgressChanged.
     */
    private void initControls() {
        textMain = findViewById(R.id.lay_TextMain);
        stkrMain = findViewById(R.id.lay_StkrMain);
        // These replace the two animations loaded earlier in onCreate, because onCreate calls this
        // method after loading them.
        slideUpAnimation = BitmapCombiner.slideUpAnimation(this);
        slideDownAnimation = BitmapCombiner.slideDownAnimation(this);
        alphaSeekBar = findViewById(R.id.alpha_seekBar);
        txtBgAlphaSB = findViewById(R.id.seekBar3);
        shadowSeekBar = findViewById(R.id.seekBar_shadow);
        txtStkrHue = findViewById(R.id.hue_seekBar);
        txtAlphaSB = findViewById(R.id.seekBar2);
        txtAlphaSB.setOnSeekBarChangeListener(this);
        txtStkrHue.setProgress(1);
        shadowSeekBar.setProgress(10);
        txtBgAlphaSB.setProgress(255);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        txtBgAlphaSB.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        txtStkrHue.setOnSeekBarChangeListener(this);

        picker = findViewById(R.id.picker);
        pickerStkr = findViewById(R.id.picker1);
        pickerShdow = findViewById(R.id.pickerShadow);
        pickerBg = findViewById(R.id.pickerBg);

        txtSt1 = findViewById(R.id.txt_st1);
        txtSt2 = findViewById(R.id.txt_st2);

        dupliTextLay = findViewById(R.id.lay_dupliText);
        duplistickersLay = findViewById(R.id.lay_dupliStkr);
        editTextLay = findViewById(R.id.lay_edit);
        dupliTextLay.setOnClickListener(this);
        duplistickersLay.setOnClickListener(this);
        editTextLay.setOnClickListener(this);

        findViewById(R.id.img_txtleft).setOnClickListener(this);
        findViewById(R.id.img_txtcenter).setOnClickListener(this);
        findViewById(R.id.img_txtright).setOnClickListener(this);
        alignments[0] = findViewById(R.id.img_txtleft);
        alignments[1] = findViewById(R.id.img_txtcenter);
        alignments[2] = findViewById(R.id.img_txtright);
        // Center starts highlighted, matching the "C" gravity fallback used when text info comes
        // back without one.
        highlightAlignment(R.id.img_txtcenter);

        btnUpDown = findViewById(R.id.btn_up_down);
        btnUpDown1 = findViewById(R.id.btn_up_down1);

        // The default selections below read indices 0 and 5, so colorPalette must hold at least six
        // entries.
        int[] colorP = new int[BitmapCombiner.colorPalette.length];
        for (int i = 0; i < colorP.length; i++) {
            colorP[i] = Color.parseColor(BitmapCombiner.colorPalette[i]);
        }

        picker.setColors(colorP);
        pickerStkr.setColors(colorP);
        pickerShdow.setColors(colorP);
        pickerBg.setColors(colorP);
        // The text and sticker pickers start on white, from txtColor and stkrColor. The shadow
        // picker starts on palette entry 5 and the background picker on entry 0.
        picker.setSelectedColor(txtColor);
        pickerStkr.setSelectedColor(stkrColor);
        pickerShdow.setSelectedColor(colorP[5]);
        pickerBg.setSelectedColor(colorP[0]);
        // Each apply method looks for a bordered child of txtStkr. If none is bordered, it returns
        // without changing anything.
        applyColor(picker.getColor());
        applyColor(pickerStkr.getColor());
        applyShadowColor(pickerShdow.getColor());
        applyBgColor(pickerBg.getColor());
        // One listener serves both the text picker and the sticker picker. applyColor colors
        // whichever bordered child comes first in txtStkr, whether text or sticker.
        ColorChangeListener colorChangeListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                applyColor(color);
            }
        };
        ColorChangeListener shadowColorChangeListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                applyShadowColor(color);
            }
        };
        ColorChangeListener bgColorChangeListener = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                applyBgColor(color);
            }
        };

        picker.setOnColorChangedListener(colorChangeListener);
        pickerStkr.setOnColorChangedListener(colorChangeListener);
        pickerShdow.setOnColorChangedListener(shadowColorChangeListener);
        pickerBg.setOnColorChangedListener(bgColorChangeListener);

        ImageButton btnLeft = findViewById(R.id.btnLeft);
        ImageButton btnRight = findViewById(R.id.btnRight);
        ImageButton btnUpStk = findViewById(R.id.btnUp);
        ImageButton btnDownStk = findViewById(R.id.btnDown);

        ImageButton btnLeftS = findViewById(R.id.btnLeftS);
        ImageButton btnRightS = findViewById(R.id.btnRightS);
        ImageButton btnUpS = findViewById(R.id.btnUpS);
        ImageButton btnDownS = findViewById(R.id.btnDownS);
        // While pressed, each arrow repeatedly nudges the bordered sticker through
        // RepeatTouchListener. The second set of four arrows repeats the same four directions.
        btnLeft.setOnTouchListener(new RepeatTouchListener(delay, interval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decX");
            }
        }));
        btnRight.setOnTouchListener(new RepeatTouchListener(delay, interval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrX");
            }
        }));
        btnUpStk.setOnTouchListener(new RepeatTouchListener(delay, interval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decY");
            }
        }));
        btnDownStk.setOnTouchListener(new RepeatTouchListener(delay, interval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrY");
            }
        }));
        btnLeftS.setOnTouchListener(new RepeatTouchListener(delay, interval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decX");
            }
        }));
        btnRightS.setOnTouchListener(new RepeatTouchListener(delay, interval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrX");
            }
        }));
        btnUpS.setOnTouchListener(new RepeatTouchListener(delay, interval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("decY");
            }
        }));
        btnDownS.setOnTouchListener(new RepeatTouchListener(delay, interval, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveSelectedView("incrY");
            }
        }));
        textEditLayout = findViewById(R.id.lay_textEdit);
        seekbarContainer = findViewById(R.id.seekbar_container);

        fontLayout = findViewById(R.id.fontsShow);
        pickerLayout = findViewById(R.id.colorShow);
        sadowLayout = findViewById(R.id.sadowShow);
        backgdLayout = findViewById(R.id.bgShow);
        contLayout = findViewById(R.id.controlsShow);
        menuButtons[0] = findViewById(R.id.lay_controls);
        menuButtons[1] = findViewById(R.id.lay_fonts);
        menuButtons[2] = findViewById(R.id.lay_colors);
        menuButtons[3] = findViewById(R.id.lay_shadow);
        menuButtons[4] = findViewById(R.id.lay_backgnd);
        menuTabTexts[0] = findViewById(R.id.txt_controls);
        menuTabTexts[1] = findViewById(R.id.txt_fonts);
        menuTabTexts[2] = findViewById(R.id.txt_colors);
        menuTabTexts[3] = findViewById(R.id.txt_shadow);
        menuTabTexts[4] = findViewById(R.id.txt_bg);
        // Both panels consume every touch, so touches inside them are not passed to views behind,
        // such as the canvas handlers that clear the selection.
        textEditLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekbarContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        highlightMenuTab(R.id.lay_controls);
        // Fonts come from the fonts_array resource. Position 0 stays selected until
        // updateViewsForSelectedView matches a text sticker's font.
        fontAdapter = new FontGridAdapter(this, getResources().getStringArray(R.array.fonts_array));
        fontAdapter.setSelectedPosition(0);
        GridView gridView = findViewById(R.id.font_gridview);
        gridView.setAdapter(fontAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // applyFont stores the font as the default for new text and applies it to the
                // bordered text sticker, if there is one.
                String fontName = (String) fontAdapter.getItem(position);
                applyFont(fontName);
                fontAdapter.setSelectedPosition(position);
            }
        });
        txtBgAdapter = new ImageNameAdapter(this, txtBgNameList);
        RecyclerView rcBgImage = findViewById(R.id.txtBg_recylr);
        rcBgImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rcBgImage.setHasFixedSize(true);
        rcBgImage.setAdapter(txtBgAdapter);
        rcBgImage.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Picking a drawable clears the background color picker's selection, so only one
                // background source looks active.
                pickerBg.setColorSelected(false);
                applyBgDrawable(txtBgNameList[position]);
            }
        }));

        colorOpacityRel = findViewById(R.id.lay_colorOpacity);
        controlStickerRel = findViewById(R.id.lay_controlStkr);
        colorOpacityLay = findViewById(R.id.lay_colorOacity);
        controlsStickerLayout = findViewById(R.id.controlsShowStkr);
        // These two tabs switch the sticker panel, in onClick, between its color and opacity page
        // and its controls page.
        colorOpacityRel.setOnClickListener(this);
        controlStickerRel.setOnClickListener(this);
    }

    /**
     * Opens ShareActivity for the saved image URI, with "from" set to "Image".
     */
    private void shareImage(Uri uri) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(uri);
        intent.putExtra("from", "Image");
        startActivity(intent);
    }

    /**
     * Starts TextActivity to create a new text sticker. Size and position are worked out as in
     * addEmojiSticker, and the remembered style fields are sent as defaults with empty text.
     * pendingTextEdit is not set here, so the result adds a new view.
     */
    private void addTextSticker() {
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();

        int stickerSize = (int) getResources().getDimension(R.dimen.sticker_size);
        int maxW = txtStkr.getWidth() - (int) getResources().getDimension(R.dimen.extraMargin);
        int maxH = txtStkr.getHeight() - (int) getResources().getDimension(R.dimen.extraMargin);

        if (stickerSize > maxH && stickerSize < maxW) {
            stickerSize = maxH;
        } else if (stickerSize > maxW && stickerSize < maxH) {
            stickerSize = maxW;
        } else if (stickerSize > maxW && stickerSize > maxH) {
            // Both bounds are exceeded, so the smaller one is used. The branch order differs from
            // addEmojiSticker, but the result is the same.
            if (maxW > maxH) {
                stickerSize = maxH;
            } else {
                stickerSize = maxW;
            }
        }

        // The sum uses integer arithmetic before the float conversion, so the position is a whole
        // number of pixels.
        float x = (maxW / 2 + (int) getResources().getDimension(R.dimen.extraMargin) / 2) - (stickerSize / 2);
        float y = (maxH / 2 + (int) getResources().getDimension(R.dimen.extraMargin) / 2) - (stickerSize / 2);

        bundle.putFloat("X", x);
        bundle.putFloat("Y", y);
        bundle.putInt("wi", stickerSize);
        bundle.putInt("he", stickerSize);
        bundle.putString("text", "");
        bundle.putString("fontName", txtFont);
        bundle.putInt("tColor", textColor);
        bundle.putInt("tAlpha", txtAlphaProg);
        bundle.putInt("shadowColor", shadowColor);
        bundle.putInt("shadowProg", shadowProg);
        bundle.putString("bgDrawable", textBgDrawable);
        bundle.putInt("bgColor", txtBgColor);
        bundle.putInt("bgAlpha", txtBgAlpha);
        bundle.putFloat("rotation", rotationProg);
        // Only new stickers get the "view" extra; openTextEditor does not set it.
        bundle.putString("view", "mosaic");
        intent.putExtras(bundle);
        startActivityForResult(intent, 1929);
    }

    /**
     * Shares the saved image after an interstitial, passing this activity as the callback whose
     * onAdClosed does the sharing. Without a MirrorApplication it calls onAdClosed directly.
     */
    private void showAdThenShare() {
        if (app != null) {
            app.adsManager.showInterstitial(this, this);
        } else {
            onAdClosed();
        }
    }

    /**
     * Hides the controls on every collage photo and closes the edit/delete bar. Every child of
     * mainFrameLayout is cast to CollageImageView, so only such views may be added there.
     */
    private void hideOverlays() {
        int count = mainFrameLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            CollageImageView civ = (CollageImageView) mainFrameLayout.getChildAt(i);
            civ.setControlItemsHidden(true);
        }
        if (editDeleteLay.getVisibility() == View.VISIBLE) {
            editDeleteLay.setVisibility(View.GONE);
            editDeleteLay.startAnimation(slideDownAnimation);
        }
    }

    /**
     * Sets "L", "C" or "R" gravity on the first text sticker with a visible border and stops. If
     * none is bordered nothing changes, though onClick still moves the alignment highlight.
     */
    private void applyTextGravity(String g) {
        int count = txtStkr.getChildCount();
        for (int i = 0; i < count; i++) {
            View v1 = txtStkr.getChildAt(i);
            if (v1 instanceof TextStickerView) {
                TextStickerView txtView = (TextStickerView) v1;
                if (txtView.getBorderVisibility()) {
                    txtView.setTextGravity(g);
                    return;
                }
            }
        }
    }

    /**
     * When url is null, loads the drawable named img; otherwise decodes the URI with a size
     * argument of 80% of the screen width. The result is then cropped to the ratio. A load that
     * throws is logged and pickedBitmap keeps its earlier value, so the earlier source is cropped
     * again to the requested ratio.
     */
    private void loadBackgroundImage(String img, Uri url, int ratioW, int ratioH) {
        try {
            if (url == null) {
                int resId = getResources().getIdentifier(img, "drawable", getPackageName());
                pickedBitmap = BitmapFactory.decodeResource(getResources(), resId);
            } else {
                pickedBitmap = BitmapLoader.loadBitmap(this, url, (int) (screenWidth * 0.8F), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pickedBitmap != null) {
            applyBackgroundBitmap(pickedBitmap, ratioW, ratioH);
        }
    }

    /**
     * Renders frmLay to a bitmap on a worker thread, saves it as a PNG, then shares it after an
     * ad. The on-screen watermark view is hidden first so it stays out of the capture. For
     * non-subscribers, WatermarkHelper draws the watermark onto the bitmap instead, and the view
     * is shown again once the dialog closes after a successful save.
     */
    private void saveCollage() {
        layWatermark.setVisibility(View.GONE);

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset on each run, so a failure leaves saved false and the dismiss listener
                // skips sharing.
                saved = false;
                drawnBitmap = null;
                try {
                    try {
                        frmLay.setDrawingCacheEnabled(true);
                        // Copies the drawing cache. If the cache is null or the copy fails, the
                        // error is caught, drawnBitmap stays null and the canvas fallback below
                        // draws the frame directly.
                        drawnBitmap = Bitmap.createBitmap(frmLay.getDrawingCache());
                        frmLay.setDrawingCacheEnabled(false);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                    if (drawnBitmap == null) {
                        try {
                            drawnBitmap = Bitmap.createBitmap(frmLay.getWidth(), frmLay.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(drawnBitmap);
                            frmLay.draw(canvas);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }

                    // Both capture paths failed. The dialog is dismissed without setting saved, so
                    // nothing is shared.
                    if (drawnBitmap == null) {
                        progressDialog.dismiss();
                        return;
                    }

                    // Subscribers and users who removed the watermark get the capture as it is.
                    if (app == null || !app.isSubscribed()) {
                        if (watermarkEnabled) {
                            drawnBitmap = WatermarkHelper.applyWatermark(ScrapbookActivity.this, drawnBitmap, watermarkBitmap);
                        }
                    }

                    // The name carries the current time in milliseconds, so each save gets a new
                    // file name unless two saves fall in the same millisecond.
                    String fileName = "Image_" + System.currentTimeMillis() + ".png";
                    savedResult = ImageSaver.save(
                            ScrapbookActivity.this,
                            drawnBitmap,
                            fileName,
                            getResources().getString(R.string.storage_folderName),
                            null);

                    saved = true;

                    // Asks the media scanner to index the new file so it appears in media
                    // listings.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedResult.uri));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // Runs whether or not the save succeeded; the dismiss listener decides what to do
                // from saved.
                progressDialog.dismiss();
            }
        }).start();
        // On dismissal after a successful save, restores the watermark view for non-subscribers
        // and then moves on to the ad and share step.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (saved) {
                    if (app == null || !app.isSubscribed()) {
                        if (watermarkEnabled) {
                            layWatermark.setVisibility(View.VISIBLE);
                        }
                    }
                    showAdThenShare();
                }
            }
        });
    }

    /**
     * Applies a background drawable to the first bordered text sticker at the current background
     * opacity and records it as the default for new text. txtBgColor is set to 0 because a
     * drawable and a solid color are alternatives; applyBgColor does the reverse by resetting
     * textBgDrawable to "0".
     */
    private void applyBgDrawable(String nam) {
        int count = txtStkr.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = txtStkr.getChildAt(i);
            if (v instanceof TextStickerView) {
                TextStickerView txtView = (TextStickerView) v;
                if (txtView.getBorderVisibility()) {
                    txtView.setBgDrawable(nam);
                    txtView.setBgAlpha(txtBgAlphaSB.getProgress());
                    txtBgColor = 0;
                    txtView.getTextInfo().setBgDrawable(nam);
                    // The stored default is read back from the view instead of being taken from
                    // nam.
                    textBgDrawable = txtView.getBgDrawable();
                    txtBgAlpha = txtBgAlphaSB.getProgress();
                    return;
                }
            }
        }
    }

    /**
     * Records the font for new text even when no text sticker is bordered, then sets it on the
     * first bordered one.
     */
    private void applyFont(String fontName) {
        txtFont = fontName;
        int count = txtStkr.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = txtStkr.getChildAt(i);
            if (v instanceof TextStickerView) {
                TextStickerView txtView = (TextStickerView) v;
                if (txtView.getBorderVisibility()) {
                    txtView.setTextFont(fontName);
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the watermark for the current background width and places it in the bottom-right
     * corner, inset by watermark_margin. For example, a 1080x900 background with a 300x80
     * watermark and a 16 px margin puts it at x 764, y 804. Tapping it opens PremiumActivity with
     * request code 1928. With watermarks off, the view is hidden instead.
     */
    private void showWatermark() {
        if (watermarkEnabled) {
            watermarkBitmap = WatermarkHelper.createWatermark(this, backgroundBitmap.getWidth(), 1.0f);
            imageLogo.setImageBitmap(watermarkBitmap);
            layWatermark.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(watermarkBitmap.getWidth(), watermarkBitmap.getHeight());
            layWatermark.setLayoutParams(params);
            layWatermark.setX(backgroundBitmap.getWidth() - watermarkBitmap.getWidth() - getResources().getDimension(R.dimen.watermark_margin));
            // If the background is not taller than the watermark, the watermark goes to the top
            // margin instead of the bottom.
            if (backgroundBitmap.getHeight() > watermarkBitmap.getHeight()) {
                layWatermark.setY(backgroundBitmap.getHeight() - watermarkBitmap.getHeight() - getResources().getDimension(R.dimen.watermark_margin));
            } else {
                layWatermark.setY(getResources().getDimension(R.dimen.watermark_margin));
            }
            watermarkText.setText(getResources().getString(R.string.tap_to_remove));
            // Each call loads new animator sets. The end listener on the in-set keeps the logo and
            // caption swapping by calling toggleWatermarkAnimation.
            outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
            inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
            inAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Waits one second after each swap ends before starting the next.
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
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            toggleWatermarkAnimation();

            // Request code 1928 brings the result back to onActivityResult, which turns the
            // watermark off when the user has subscribed or been rewarded.
            layWatermark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ScrapbookActivity.this, PremiumActivity.class);
                    intent.putExtra("showRewardVideoDialog", true);
                    intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.WATERMARK);
                    startActivityForResult(intent, 1928);
                }
            });
        } else {
            layWatermark.clearAnimation();
            layWatermark.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse of collapseStickerPanel: shows the seek bar area, switches the icon to the down
     * arrow and slides the panel up.
     */
    private void expandStickerPanel() {
        btnUpDown.animate().setDuration(500L).start();
        btnUpDown.setBackgroundResource(R.drawable.textlib_down);
        seekbarContainer.setVisibility(View.VISIBLE);
        stkrMain.startAnimation(slideUpAnimation);
        stkrMain.requestLayout();
        stkrMain.postInvalidate();
    }

    /**
     * Text panel version of expandStickerPanel. It shows textEditLayout and the down arrow.
     */
    private void expandTextPanel() {
        btnUpDown1.animate().setDuration(500L).start();
        btnUpDown1.setBackgroundResource(R.drawable.textlib_down);
        textEditLayout.setVisibility(View.VISIBLE);
        textMain.startAnimation(slideUpAnimation);
        textMain.requestLayout();
        textMain.postInvalidate();
    }

    // 0 = backgrounds, 1 = frames, 2 = emoji stickers, 3 = ratios
    private void showResourceTab(int tab) {
        // Stored so the toolbar handlers can tell whether the tapped tab is already showing. Any
        // other value leaves the current adapter in place.
        currentResourceTab = tab;
        if (tab == 0) {
            rvResources.setAdapter(photoAdapter);
        } else if (tab == 1) {
            rvResources.setAdapter(frameAdapter);
        } else if (tab == 2) {
            rvResources.setAdapter(emojiAdapter);
        } else if (tab == 3) {
            rvResources.setAdapter(ratioAdapter);
        }
        // The vertical manager is replaced at once by a horizontal one, so the list always scrolls
        // sideways.
        rvResources.setHasFixedSize(true);
        rvResources.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvResources.setLayoutManager(layoutManager);
    }

    /**
     * Loads the touched sticker's settings into the panel controls. A StickerView sets the alpha
     * bar and either the hue bar or the sticker picker, by color type. A TextStickerView refreshes
     * every remembered text field, the font grid, the background list, three bars and the
     * alignment highlight. Only "hideboder" deselects everything first, and both panels are hidden
     * at the end either way. Each bar change passes through onProgressChanged, which applies the
     * value to whichever sticker is bordered at that moment.
     */
    private void updateViewsForSelectedView(View v, String way) {
        if (way.equals("hideboder")) {
            clearSelection();
            hideOverlays();
        }
        if (v instanceof StickerView) {
            StickerView sticker = (StickerView) v;
            stkrColor = sticker.getColor();
            alphaSeekBar.setProgress(sticker.getAlphaProg());
            if (sticker.getColorType().equals("colored")) {
                txtStkrHue.setProgress(sticker.getHueProg());
            } else {
                pickerStkr.setSelectedColor(stkrColor);
            }
        }
        if (v instanceof TextStickerView) {
            TextStickerView txtVw = (TextStickerView) v;
            txtColor = txtVw.getTextColor();
            picker.setSelectedColor(txtColor);
            txtFont = txtVw.getFontName();
            textColor = txtVw.getTextColor();
            shadowColor = txtVw.getTextShadowColor();
            shadowProg = txtVw.getTextShadowProg();
            txtAlphaProg = txtVw.getTextAlpha();
            textBgDrawable = txtVw.getBgDrawable();
            txtBgAlpha = txtVw.getBgAlpha();
            rotationProg = v.getRotation();
            txtBgColor = txtVw.getBgColor();

            // Selects font 0, then the matching entry if there is one. An unknown font leaves the
            // first font highlighted, and if two entries match, the later one wins.
            String[] fontArray = getResources().getStringArray(R.array.fonts_array);
            fontAdapter.setSelectedPosition(0);
            for (int k = 0; k < fontArray.length; k++) {
                if (fontArray[k].equals(txtFont))
                    fontAdapter.setSelectedPosition(k);
            }

            // A "0" drawable or a background opacity of 0 means no background, so the list
            // selection is cleared.
            if (textBgDrawable.equals("0") || txtBgAlpha == 0) {
                txtBgAdapter.selectByName("");
            } else {
                txtBgAdapter.selectByName(textBgDrawable);
            }
            txtAlphaSB.setProgress(txtAlphaProg);
            shadowSeekBar.setProgress(shadowProg);
            txtBgAlphaSB.setProgress(txtBgAlpha);
            // Any gravity other than "L" or "R" is shown as centered.
            if (txtVw.getTextGravity().equals("L")) {
                highlightAlignment(R.id.img_txtleft);
            } else if (txtVw.getTextGravity().equals("R")) {
                highlightAlignment(R.id.img_txtright);
            } else {
                highlightAlignment(R.id.img_txtcenter);
            }
        }
        stkrMain.setVisibility(View.GONE);
        textMain.setVisibility(View.GONE);
    }

    /**
     * Panels are hidden while a sticker is dragged, rotated or scaled. The matching up callback
     * brings them back through showEditPanelFor.
     */
    private void hideEditPanels(View view) {
        // Views of any other type leave the panels unchanged.
        if (view instanceof StickerView) {
            textMain.setVisibility(View.GONE);
            stkrMain.setVisibility(View.GONE);
        }
        if (view instanceof TextStickerView) {
            textMain.setVisibility(View.GONE);
            stkrMain.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the resource drawer and opens the panel that matches the view type. It highlights the
     * toolbar button with highlightBottom, so the sticker stays selected. The slide-up animation
     * runs only when the panel was hidden, so repeated touch-up calls do not replay it.
     */
    private void showEditPanelFor(View view) {
        if (resourceVault.getVisibility() == View.VISIBLE) {
            resourceVault.startAnimation(slideDownAnimation);
            resourceVault.setVisibility(View.GONE);
        }
        if (view instanceof TextStickerView) {
            if (textMain.getVisibility() == View.GONE) {
                highlightBottom(R.id.btn_add_text);
                textMain.setVisibility(View.VISIBLE);
                textMain.startAnimation(slideUpAnimation);
            }
            // Restores the remembered text opacity. Setting the bar applies it to the bordered
            // text sticker through onProgressChanged.
            if (lastTextAlpha != 0) txtAlphaSB.setProgress(lastTextAlpha);
        }

        if (view instanceof StickerView && stkrMain.getVisibility() == View.GONE) {
            highlightBottom(R.id.btn_add_sticker);
            stkrMain.setVisibility(View.VISIBLE);
            stkrMain.startAnimation(slideUpAnimation);
        }
    }

    /**
     * Sets a solid background color on the first bordered text sticker at the current background
     * opacity. The color becomes the default for new text, and the default drawable is reset to
     * "0".
     */
    private void applyBgColor(int color) {
        int count = txtStkr.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = txtStkr.getChildAt(i);
            if (v instanceof TextStickerView) {
                TextStickerView txtView = (TextStickerView) v;
                if (txtView.getBorderVisibility()) {
                    txtView.setBgAlpha(txtBgAlphaSB.getProgress());
                    txtView.setBgColor(color);
                    txtBgColor = color;
                    textBgDrawable = "0";
                    return;
                }
            }
        }
    }

    /**
     * Colors the first bordered child of txtStkr, scanning in child order. A text sticker gets a
     * text color and also updates the text defaults; a StickerView gets a solid color and updates
     * the sticker picker. Stickers that are not bordered are skipped.
     */
    private void applyColor(int color) {
        int count = txtStkr.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = txtStkr.getChildAt(i);
            if (v instanceof TextStickerView) {
                TextStickerView txtView = (TextStickerView) v;
                if (txtView.getBorderVisibility()) {
                    txtView.setTextColor(color);
                    textColor = color;
                    txtColor = color;
                    picker.setSelectedColor(color);
                    return;
                }
            }
            if (v instanceof StickerView) {
                StickerView sticker = (StickerView) v;
                if (sticker.getBorderVisbilty()) {
                    // Must come before setColorType("white"), for the reason given where the
                    // color-pick result is handled.
                    txtStkrHue.setProgress(1);
                    sticker.setColor(color);
                    sticker.setColorType("white");
                    stkrColor = color;
                    pickerStkr.setSelectedColor(color);
                    return;
                }
            }
        }
    }

    /**
     * Nudges every bordered sticker one step in the given direction: incrX moves right, decX left,
     * incrY down and decY up. Unlike the apply methods it does not stop at the first match, and an
     * unknown direction does nothing.
     */
    private void moveSelectedView(String direction) {
        int count = txtStkr.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = txtStkr.getChildAt(i);
            if (v instanceof TextStickerView) {
                TextStickerView txtView = (TextStickerView) v;
                if (txtView.getBorderVisibility()) {
                    if (direction.equals("incrX")) {
                        txtView.nudgeRight();
                    }
                    if (direction.equals("decX")) {
                        txtView.nudgeLeft();
                    }
                    if (direction.equals("incrY")) {
                        txtView.nudgeDown();
                    }
                    if (direction.equals("decY")) {
                        txtView.nudgeUp();
                    }
                }
            }
            if (v instanceof StickerView) {
                StickerView sticker = (StickerView) v;
                if (sticker.getBorderVisbilty()) {
                    if (direction.equals("incrX")) {
                        sticker.nudgeRight();
                    }
                    if (direction.equals("decX")) {
                        sticker.nudgeLeft();
                    }
                    if (direction.equals("incrY")) {
                        sticker.nudgeDown();
                    }
                    if (direction.equals("decY")) {
                        sticker.nudgeUp();
                    }
                }
            }
        }
    }

    /**
     * Sets the shadow color on the first bordered text sticker and remembers it for new text.
     * StickerViews are not affected.
     */
    private void applyShadowColor(int color) {
        int count = txtStkr.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = txtStkr.getChildAt(i);
            if (v instanceof TextStickerView) {
                TextStickerView txtView = (TextStickerView) v;
                if (txtView.getBorderVisibility()) {
                    txtView.setTextShadowColor(color);
                    shadowColor = color;
                    return;
                }
            }
        }
    }

    /**
     * Returns a copy of what the view draws. It tries the drawing cache first, then falls back to
     * drawing the view onto a new ARGB_8888 canvas at its size. It returns null when both fail,
     * and the callers show an error toast in that case.
     */
    private Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = null;
        try {
            view.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                // The cache is released only on the fallback path.
                view.destroyDrawingCache();
            }
        }
        return bitmap;
    }

    // Center-crops the bitmap to the w:h ratio.
    public Bitmap cropBitmap(Bitmap bitmap, int w, int h) {
        // At most one of the two crops applies, because cropWidth below the bitmap width means
        // cropHeight is above its height, and the reverse. For example, a 1000x600 bitmap at 1:1
        // gives cropHeight 1000 and cropWidth 600, so 200 px are cut from each side for a 600x600
        // result. A 1600x900 bitmap at 16:9 matches on both sides, and the original is returned.
        // Errors are logged and null is returned.
        Bitmap croppedBitmap = null;
        try {
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            float cropHeight = computeHeightForRatio(w, h, bitmapWidth, bitmapHeight);
            float cropWidth = computeWidthForRatio(w, h, bitmapWidth, bitmapHeight);
            if (!(cropWidth > bitmapWidth) && cropWidth < bitmapWidth) {
                float left = (bitmapWidth - cropWidth) / 2;
                croppedBitmap = Bitmap.createBitmap(bitmap, (int) left, 0, (int) cropWidth, (int) bitmapHeight);
            }

            if (!(cropHeight > bitmapHeight) && cropHeight < bitmapHeight) {
                float top = (bitmapHeight - cropHeight) / 2;
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, (int) top, (int) bitmapWidth, (int) cropHeight);
            }

            if (cropWidth == bitmapWidth && cropHeight == bitmapHeight) {
                return bitmap;
            }
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
        return croppedBitmap;
    }

    /**
     * Swaps which view each animator drives: one call animates the logo out and the caption in,
     * and the next does the reverse. Both animator sets must already be loaded by showWatermark.
     */
    public void toggleWatermarkAnimation() {
        if (!animationToggle) {
            outAnimator.setTarget(imageLogo);
            inAnimator.setTarget(watermarkText);
            outAnimator.start();
            inAnimator.start();
            animationToggle = true;
        } else {
            outAnimator.setTarget(watermarkText);
            inAnimator.setTarget(imageLogo);
            outAnimator.start();
            inAnimator.start();
            animationToggle = false;
        }
    }

    /**
     * Index of the last bordered child of txtStkr, or 0 when none is bordered. The color-pick
     * buttons send it so the result can border that child again.
     */
    public int findTopSelectedIndex() {
        int count = txtStkr.getChildCount();
        int j = 0;
        for (int i = 0; i < count; i++) {
            View v = txtStkr.getChildAt(i);
            if (v instanceof TextStickerView && ((TextStickerView) v).getBorderVisibility()) {
                j = i;
            }
            if (v instanceof StickerView && ((StickerView) v).getBorderVisbilty()) {
                j = i;
            }
        }
        return j;
    }

    /**
     * Shows an ImagePicker limited to the remaining photo slots and records target for the shared
     * callback. The picker view is added to mediaPickerContainer and removed by the callback's
     * onDone.
     */
    public void openMediaPicker(int target) {
        int count = maxImageCount - imageCount;
        if (count != 0) {
            pickerTarget = target;
            mediaPicker = new ImagePicker(this, count, mediaPickerCallback);
            ViewGroup parent = findViewById(R.id.mediaPickerContainer);
            parent.addView(mediaPicker.getView());
        } else {
            Toast.makeText(this, getResources().getString(R.string.max_image_added), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes both edit panels and removes the border from every sticker. Since selection is the
     * border flag, no sticker counts as selected afterwards.
     */
    public void clearSelection() {
        if (textMain.getVisibility() == View.VISIBLE) {
            textMain.startAnimation(slideDownAnimation);
            textMain.setVisibility(View.GONE);
        }
        if (stkrMain.getVisibility() == View.VISIBLE) {
            stkrMain.startAnimation(slideDownAnimation);
            stkrMain.setVisibility(View.GONE);
        }
        int mChildCount = txtStkr.getChildCount();
        for (int j = 0; j < mChildCount; j++) {
            View v = txtStkr.getChildAt(j);
            if (v instanceof TextStickerView) {
                ((TextStickerView) v).setBorderVisibility(false);
            }
            if (v instanceof StickerView) {
                ((StickerView) v).setBorderVisibility(false);
            }
        }
    }

    /**
     * Same border reset as clearSelection, but the panels stay open. The duplicate handlers use it
     * so the copy can become the only selected sticker without closing the panel.
     */
    public void clearBorders() {
        int mChildCount = txtStkr.getChildCount();
        for (int j = 0; j < mChildCount; j++) {
            View v = txtStkr.getChildAt(j);
            if (v instanceof TextStickerView) {
                ((TextStickerView) v).setBorderVisibility(false);
            }
            if (v instanceof StickerView) {
                ((StickerView) v).setBorderVisibility(false);
            }
        }
    }

    /**
     * Gives the matching text panel tab label the accent color and all other labels the light
     * color.
     */
    public void highlightMenuTab(int id) {
        for (int i = 0; i < menuButtons.length; i++) {
            if (menuButtons[i].getId() == id) {
                menuTabTexts[i].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                menuTabTexts[i].setTextColor(ContextCompat.getColor(this, R.color.color_light));
            }
        }
    }

    /**
     * Highlights the matching toolbar button and deselects all stickers first. If a button
     * matches, the edit/delete bar is also closed. Passing 0 matches nothing, so the call only
     * clears highlights and the selection.
     */
    public void highlightButton(int id) {
        clearSelection();
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getId() == id) {
                buttons[i].setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                if (editDeleteLay.getVisibility() == View.VISIBLE) {
                    editDeleteLay.setVisibility(View.GONE);
                    editDeleteLay.startAnimation(slideDownAnimation);
                }
            } else {
                buttons[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Opens the share screen for the saved image, but only after a successful save that returned a
     * URI.
     */
    @Override
    public void onAdClosed() {
        if (saved) {
            Uri uri = savedResult.uri;
            if (uri != null) {
                shareImage(uri);
            }
        }
    }

    /**
     * Like highlightButton, but the sticker selection is kept. showEditPanelFor uses it so the
     * selected sticker stays selected.
     */
    public void highlightBottom(int id) {
        // Same loop as highlightButton without the clearSelection call.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getId() == id) {
                buttons[i].setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                if (editDeleteLay.getVisibility() == View.VISIBLE) {
                    editDeleteLay.setVisibility(View.GONE);
                    editDeleteLay.startAnimation(slideDownAnimation);
                }
            } else {
                buttons[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Tints the matching alignment icon with the accent color and gives the others the transparent
     * tint.
     */
    public void highlightAlignment(int id) {
        for (int i = 0; i < alignments.length; i++) {
            if (alignments[i].getId() == id) {
                alignments[i].setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                alignments[i].setColorFilter(ContextCompat.getColor(this, R.color._transparent));
            }
        }
    }

    /**
     * Handles results by request code: 1929 from TextActivity (new or edited text), 1922 from
     * PickColorImageActivity (color picked from the canvas), 1930 from PhotoEditor and 1928 from
     * PremiumActivity. Only RESULT_OK results are applied; a cancelled 1929 just clears
     * pendingTextEdit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null || requestCode == 1929) {
                if (requestCode == 1929) {
                    try {
                        Bundle extras = data.getExtras();
                        // Builds TextInfo from the returned extras, with fallbacks for missing
                        // keys. It is used only when a new view is created.
                        TextInfo info = new TextInfo();
                        info.setX(extras.getFloat("X", 0));
                        info.setY(extras.getFloat("Y", 0));
                        info.setWidth(extras.getInt("wi", (int) getResources().getDimension(R.dimen.sticker_size)));
                        info.setHeight(extras.getInt("he", (int) getResources().getDimension(R.dimen.sticker_size)));
                        info.setText(extras.getString("text", ""));
                        info.setFontName(extras.getString("fontName", ""));
                        info.setTextColor(extras.getInt("tColor", Color.parseColor("#4149b6")));
                        info.setTextAlpha(extras.getInt("tAlpha", 100));
                        info.setShadowColor(extras.getInt("shadowColor", Color.parseColor("#7641b6")));
                        info.setShadowProg(extras.getInt("shadowProg", 5));
                        info.setBgColor(extras.getInt("bgColor", 0));
                        info.setBgDrawable(extras.getString("bgDrawable", "0"));
                        info.setBgAlpha(extras.getInt("bgAlpha", 255));
                        info.setRotation(extras.getFloat("rotation", 0));
                        info.setFieldTwo(extras.getString("field_two", ""));
                        info.setGravity(extras.getString("gravity", "C"));

                        // The returned style also becomes the default for the next new text
                        // sticker.
                        txtFont = extras.getString("fontName", "");
                        textColor = extras.getInt("tColor", Color.parseColor("#4149b6"));
                        shadowColor = extras.getInt("shadowColor", Color.parseColor("#7641b6"));
                        shadowProg = extras.getInt("shadowProg", 0);
                        txtAlphaProg = extras.getInt("tAlpha", 100);
                        textBgDrawable = extras.getString("bgDrawable", "0");
                        txtBgAlpha = extras.getInt("bgAlpha", 255);
                        rotationProg = extras.getFloat("rotation", 0);
                        txtBgColor = extras.getInt("bgColor", 0);

                        // Editing case: the last child of txtStkr, the one openTextEditor read,
                        // gets the new text and its border back.
                        if (pendingTextEdit) {
                            int count = txtStkr.getChildCount();
                            ((TextStickerView) txtStkr.getChildAt(count - 1)).setText(extras.getString("text", ""));
                            ((TextStickerView) txtStkr.getChildAt(txtStkr.getChildCount() - 1)).setBorderVisibility(true);
                            pendingTextEdit = false;
                        } else {
                            // Creating case: the view is added before its info is set, then it is
                            // selected and its panel opened.
                            TextStickerView view = new TextStickerView(this);
                            txtStkr.addView(view);
                            view.setTextInfo(info);
                            view.setId(View.generateViewId());
                            view.setListener(this);
                            view.setBorderVisibility(true);
                            view.setMainSize(frmLay.getWidth(), frmLay.getHeight());
                            updateViewsForSelectedView(view, "visible");
                            showEditPanelFor(view);
                        }

                        if (textMain.getVisibility() == View.GONE) {
                            highlightButton(R.id.btn_add_text);
                            textMain.setVisibility(View.VISIBLE);
                            textMain.startAnimation(slideUpAnimation);
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
                // The color-pick buttons record the bordered index and then clear the selection
                // before starting the picker, so here the child at visiPosition is given its
                // border again. A returned color of 0 is taken as no choice, and both panels
                // close.
                if (requestCode == 1922) {
                    Bundle extra = data.getExtras();
                    String way = extra.getString("way");
                    int vis = extra.getInt("visiPosition");
                    int colorInt = extra.getInt("color");
                    if (colorInt != 0) {
                        int count = txtStkr.getChildCount();
                        // Shadow and background results border the child at visiPosition, then
                        // apply the color to every text sticker that now has a visible border.
                        if (way.equals("txtShadow")) {
                            for (int i = 0; i < count; i++) {
                                View v = txtStkr.getChildAt(i);
                                if (v instanceof TextStickerView) {
                                    ((TextStickerView) txtStkr.getChildAt(vis)).setBorderVisibility(true);
                                    TextStickerView txtView = (TextStickerView) v;
                                    if (txtView.getBorderVisibility()) {
                                        shadowColor = colorInt;
                                        txtView.setTextShadowColor(colorInt);
                                    }
                                }
                            }
                            if (textMain.getVisibility() == View.GONE) {
                                textMain.setVisibility(View.VISIBLE);
                                textMain.startAnimation(slideUpAnimation);
                            }
                        } else if (way.equals("txtBg")) {
                            pickerBg.setColorSelected(false);
                            for (int i = 0; i < count; i++) {
                                View v = txtStkr.getChildAt(i);
                                if (v instanceof TextStickerView) {
                                    ((TextStickerView) txtStkr.getChildAt(vis)).setBorderVisibility(true);
                                    TextStickerView txtView = (TextStickerView) v;
                                    if (txtView.getBorderVisibility()) {
                                        txtBgColor = colorInt;
                                        textBgDrawable = "0";
                                        txtView.setBgColor(colorInt);
                                        txtView.setBgAlpha(txtBgAlphaSB.getProgress());
                                    }
                                }
                            }
                            if (textMain.getVisibility() == View.GONE) {
                                textMain.setVisibility(View.VISIBLE);
                                textMain.startAnimation(slideUpAnimation);
                            }
                        } else {
                            // Text and sticker color results change only the child at
                            // visiPosition, chosen by its type.
                            View v1 = txtStkr.getChildAt(vis);
                            if (v1 instanceof TextStickerView) {
                                ((TextStickerView) txtStkr.getChildAt(vis)).setBorderVisibility(true);
                                TextStickerView txtView1 = (TextStickerView) v1;
                                if (txtView1.getBorderVisibility()) {
                                    textColor = colorInt;
                                    txtColor = colorInt;
                                    txtView1.setTextColor(colorInt);
                                }
                                // Clears the palette picker's selection, since the color came from
                                // the canvas rather than the palette.
                                picker.setColorSelected(false);
                                if (textMain.getVisibility() == View.GONE) {
                                    textMain.setVisibility(View.VISIBLE);
                                    textMain.startAnimation(slideUpAnimation);
                                }
                            }
                            if (v1 instanceof StickerView) {
                                ((StickerView) txtStkr.getChildAt(vis)).setBorderVisibility(true);
                                StickerView sticker = (StickerView) v1;
                                if (sticker.getBorderVisbilty()) {
                                    stkrColor = colorInt;
                                    // Same order as in applyColor: the hue bar is reset first,
                                    // since its listener sets the type to "colored". Setting
                                    // "white" afterwards keeps the picked solid color in force.
                                    txtStkrHue.setProgress(1);
                                    sticker.setColorType("white");
                                    sticker.setColor(colorInt);
                                }
                                pickerStkr.setColorSelected(false);
                                if (stkrMain.getVisibility() == View.GONE) {
                                    stkrMain.setVisibility(View.VISIBLE);
                                    stkrMain.startAnimation(slideUpAnimation);
                                }
                            }
                        }
                    } else {
                        if (textMain.getVisibility() == View.VISIBLE) {
                            textMain.startAnimation(slideDownAnimation);
                            textMain.setVisibility(View.GONE);
                        }
                        if (stkrMain.getVisibility() == View.VISIBLE) {
                            stkrMain.startAnimation(slideDownAnimation);
                            stkrMain.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // The edited bitmap is copied as mutable and set on the last child of mainFrameLayout.
            // PhotoEditor.resultBitmap is a static handoff, like inputBitmap on the way in.
            if (requestCode == 1930) {
                int index = mainFrameLayout.getChildCount() - 1;
                try {
                    Bitmap editedBitmap = PhotoEditor.resultBitmap;
                    if (editedBitmap != null) {
                        Bitmap bitmap = editedBitmap.copy(editedBitmap.getConfig(), true);
                        ((CollageImageView) mainFrameLayout.getChildAt(index)).setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The watermark is turned off and hidden if the user is now subscribed or the result
            // reports a reward.
            if (requestCode == 1928) {
                Bundle extras = data.getExtras();
                if (app != null && app.isSubscribed()) {
                    watermarkEnabled = false;
                    layWatermark.clearAnimation();
                    layWatermark.setVisibility(View.GONE);
                } else if (extras != null && extras.getBoolean("isGetRewarded", false)) {
                    watermarkEnabled = false;
                    layWatermark.clearAnimation();
                    layWatermark.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 1929) {
            pendingTextEdit = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes whichever is open, checking in this order: the picker, then the panels.
        // The exit dialog appears only when none is open.
        if (mediaPicker != null) {
            mediaPicker.cancel();
        } else if (resourceVault.getVisibility() == View.VISIBLE) {
            resourceVault.setVisibility(View.GONE);
        } else if (textMain.getVisibility() == View.VISIBLE) {
            textMain.startAnimation(slideDownAnimation);
            textMain.setVisibility(View.GONE);
            highlightButton(0);
        } else if (stkrMain.getVisibility() == View.VISIBLE) {
            stkrMain.startAnimation(slideDownAnimation);
            stkrMain.setVisibility(View.GONE);
            highlightButton(0);
        } else {
            showExitDialog();
        }
    }

    /**
     * Dispatches every click on the screen by view id. Toolbar buttons open a drawer tab or the
     * text editor, and panel tabs swap pages. Color buttons open an AmbilWarna dialog or the
     * canvas color picker, and the photo buttons act on the collage photo whose controls are
     * shown.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnColor:
                // This dialog starts at color 0 rather than at a remembered color.
                new AmbilWarnaDialog(this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        applyColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
                break;
            case R.id.btn_save:
                // Deselecting first keeps sticker borders and photo controls out of the captured
                // image.
                clearSelection();
                hideOverlays();
                saveCollage();
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.img_dec:
                // Steps the shadow bar by 2, and the bar's listener applies the new value. SeekBar
                // keeps the value within its range.
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 2);
                break;
            case R.id.img_inc:
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 2);
                break;
            case R.id.lay_backgnd:
                fontLayout.setVisibility(View.GONE);
                pickerLayout.setVisibility(View.GONE);
                sadowLayout.setVisibility(View.GONE);
                backgdLayout.setVisibility(View.VISIBLE);
                contLayout.setVisibility(View.GONE);
                highlightMenuTab(R.id.lay_backgnd);
                break;
            case R.id.lay_fonts:
                fontLayout.setVisibility(View.VISIBLE);
                pickerLayout.setVisibility(View.GONE);
                sadowLayout.setVisibility(View.GONE);
                backgdLayout.setVisibility(View.GONE);
                contLayout.setVisibility(View.GONE);
                highlightMenuTab(R.id.lay_fonts);
                break;
            case R.id.lay_shadow:
                fontLayout.setVisibility(View.GONE);
                pickerLayout.setVisibility(View.GONE);
                sadowLayout.setVisibility(View.VISIBLE);
                backgdLayout.setVisibility(View.GONE);
                contLayout.setVisibility(View.GONE);
                highlightMenuTab(R.id.lay_shadow);
                break;
            // Removes the background color from the first bordered text sticker, resets the
            // background defaults and clears the list selection.
            case R.id.txt_bg_none: {
                txtBgAdapter.selectByName("");
                int count = txtStkr.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v1 = txtStkr.getChildAt(i);
                    if (v1 instanceof TextStickerView) {
                        TextStickerView txtView = (TextStickerView) v1;
                        if (txtView.getBorderVisibility()) {
                            txtView.setBgColor(0);
                            textBgDrawable = "0";
                            txtBgColor = 0;
                            break;
                        }
                    }
                }
                break;
            }
            case R.id.btn_add_sticker:
                hideOverlays();
                // When that tab is already open, this click only hides photo controls.
                if (resourceVault.getVisibility() == View.VISIBLE && currentResourceTab == 2) {
                    break;
                }
                highlightButton(R.id.btn_add_sticker);
                resourceVault.setVisibility(View.VISIBLE);
                resourceVault.startAnimation(slideUpAnimation);
                showResourceTab(2);
                break;
            case R.id.btn_add_text:
                hideOverlays();
                // New text starts with no sticker selected and no toolbar highlight.
                clearSelection();
                highlightButton(0);
                addTextSticker();
                break;
            case R.id.btn_change_bg:
                hideOverlays();
                if (resourceVault.getVisibility() == View.VISIBLE && currentResourceTab == 0) {
                    break;
                }
                highlightButton(R.id.btn_change_bg);
                resourceVault.setVisibility(View.VISIBLE);
                resourceVault.startAnimation(slideUpAnimation);
                showResourceTab(0);
                break;
            case R.id.btn_change_delete: {
                // Deletes each collage photo whose controls are shown. A child whose cast or call
                // throws is skipped without logging.
                int count = mainFrameLayout.getChildCount();
                for (int j = 0; j < count; j++) {
                    try {
                        if (((CollageImageView) mainFrameLayout.getChildAt(j)).areControlsShown()) {
                            ((CollageImageView) mainFrameLayout.getChildAt(j)).delete();
                        }
                    } catch (Exception e) {
                    }
                }
                if (editDeleteLay.getVisibility() == View.VISIBLE) {
                    editDeleteLay.setVisibility(View.GONE);
                    editDeleteLay.startAnimation(slideDownAnimation);
                }
                break;
            }
            case R.id.btn_change_filter: {
                int count = mainFrameLayout.getChildCount();
                for (int j = 0; j < count; j++) {
                    try {
                        CollageImageView cimg = (CollageImageView) mainFrameLayout.getChildAt(j);
                        if (cimg.areControlsShown()) {
                            // Hands the selected photo to PhotoEditor through a static field. The
                            // edited copy comes back under request code 1930.
                            PhotoEditor.inputBitmap = cimg.getImageBitmap();
                            Intent intent = new Intent(this, PhotoEditor.class);
                            intent.putExtra("fromActivity", "ScrapBook");
                            startActivityForResult(intent, 1930);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            }
            case R.id.btn_change_flip: {
                int count = mainFrameLayout.getChildCount();
                for (int j = 0; j < count; j++) {
                    try {
                        if (((CollageImageView) mainFrameLayout.getChildAt(j)).areControlsShown()) {
                            ((CollageImageView) mainFrameLayout.getChildAt(j)).flip();
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            }
            case R.id.btn_change_frame:
                hideOverlays();
                if (resourceVault.getVisibility() == View.VISIBLE && currentResourceTab == 1) {
                    break;
                }
                highlightButton(R.id.btn_change_frame);
                resourceVault.setVisibility(View.VISIBLE);
                resourceVault.startAnimation(slideUpAnimation);
                showResourceTab(1);
                break;
            case R.id.btn_change_pic:
                clearSelection();
                hideOverlays();
                // Target 2 makes the picker callback add the chosen photos to the collage.
                openMediaPicker(2);
                break;
            case R.id.btn_change_ratio:
                hideOverlays();
                if (resourceVault.getVisibility() == View.VISIBLE && currentResourceTab == 3) {
                    break;
                }
                highlightButton(R.id.btn_change_ratio);
                resourceVault.setVisibility(View.VISIBLE);
                resourceVault.startAnimation(slideUpAnimation);
                showResourceTab(3);
                break;
            case R.id.btn_piclColor: {
                // The watermark view is hidden during the capture, so the picker screen gets the
                // frame without it, and it is shown again for non-subscribers. The selected index
                // is read before clearSelection removes the borders.
                layWatermark.setVisibility(View.GONE);
                int i = findTopSelectedIndex();
                clearSelection();
                sharedBitmap = captureViewBitmap(frmLay);
                if (sharedBitmap != null) {
                    Intent intent = new Intent(this, PickColorImageActivity.class);
                    intent.putExtra("from", "scrapbook");
                    intent.putExtra("way", "txtColor");
                    intent.putExtra("visiPosition", i);
                    intent.putExtra("color", txtColor);
                    startActivityForResult(intent, 1922);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
                if ((app == null || !app.isSubscribed()) && watermarkEnabled) {
                    layWatermark.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.btn_piclColor2: {
                // Same steps as the text color button, sending way "txtShadow" and the current
                // shadow color.
                layWatermark.setVisibility(View.GONE);
                int i = findTopSelectedIndex();
                clearSelection();
                sharedBitmap = captureViewBitmap(frmLay);
                if (sharedBitmap != null) {
                    Intent intent = new Intent(this, PickColorImageActivity.class);
                    intent.putExtra("from", "scrapbook");
                    intent.putExtra("way", "txtShadow");
                    intent.putExtra("visiPosition", i);
                    intent.putExtra("color", shadowColor);
                    startActivityForResult(intent, 1922);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
                if ((app == null || !app.isSubscribed()) && watermarkEnabled) {
                    layWatermark.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.btn_piclColor3: {
                // Same steps, with way "txtBg" and the current text background color.
                layWatermark.setVisibility(View.GONE);
                int i = findTopSelectedIndex();
                clearSelection();
                sharedBitmap = captureViewBitmap(frmLay);
                if (sharedBitmap != null) {
                    Intent intent = new Intent(this, PickColorImageActivity.class);
                    intent.putExtra("from", "scrapbook");
                    intent.putExtra("way", "txtBg");
                    intent.putExtra("visiPosition", i);
                    intent.putExtra("color", txtBgColor);
                    startActivityForResult(intent, 1922);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
                if ((app == null || !app.isSubscribed()) && watermarkEnabled) {
                    layWatermark.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.btn_piclColorS: {
                // Same steps, with way "stkr" and the current sticker color. onActivityResult
                // treats any way other than shadow or background as a color for the child at
                // visiPosition.
                layWatermark.setVisibility(View.GONE);
                int i = findTopSelectedIndex();
                clearSelection();
                sharedBitmap = captureViewBitmap(frmLay);
                if (sharedBitmap != null) {
                    Intent intent = new Intent(this, PickColorImageActivity.class);
                    intent.putExtra("from", "scrapbook");
                    intent.putExtra("way", "stkr");
                    intent.putExtra("visiPosition", i);
                    intent.putExtra("color", stkrColor);
                    startActivityForResult(intent, 1922);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
                if ((app == null || !app.isSubscribed()) && watermarkEnabled) {
                    layWatermark.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.btn_txtColor:
                // These dialogs start at the remembered color of the property they change.
                new AmbilWarnaDialog(this, txtColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        applyColor(color);
                    }
                }).show();
                break;
            case R.id.btn_txtColor1:
                new AmbilWarnaDialog(this, stkrColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        applyColor(color);
                    }
                }).show();
                break;
            case R.id.btn_txtColor2:
                new AmbilWarnaDialog(this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        applyShadowColor(color);
                    }
                }).show();
                break;
            case R.id.btn_txtColor3:
                new AmbilWarnaDialog(this, txtBgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        applyBgColor(color);
                    }
                }).show();
                break;
            case R.id.btn_up_down:
                stkrMain.requestLayout();
                stkrMain.postInvalidate();
                if (seekbarContainer.getVisibility() == View.VISIBLE) {
                    collapseStickerPanel();
                } else {
                    expandStickerPanel();
                }
                break;
            case R.id.btn_up_down1:
                textMain.requestLayout();
                textMain.postInvalidate();
                if (textEditLayout.getVisibility() == View.VISIBLE) {
                    collapseTextPanel();
                } else {
                    expandTextPanel();
                }
                break;
            case R.id.img_txtcenter:
                applyTextGravity("C");
                highlightAlignment(R.id.img_txtcenter);
                break;
            case R.id.img_txtleft:
                applyTextGravity("L");
                highlightAlignment(R.id.img_txtleft);
                break;
            case R.id.img_txtright:
                applyTextGravity("R");
                highlightAlignment(R.id.img_txtright);
                break;
            case R.id.lay_colorOpacity:
                colorOpacityLay.setVisibility(View.VISIBLE);
                controlsStickerLayout.setVisibility(View.GONE);
                txtSt2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                txtSt1.setTextColor(ContextCompat.getColor(this, R.color.color_light));
                break;
            case R.id.lay_colors:
                fontLayout.setVisibility(View.GONE);
                pickerLayout.setVisibility(View.VISIBLE);
                sadowLayout.setVisibility(View.GONE);
                backgdLayout.setVisibility(View.GONE);
                contLayout.setVisibility(View.GONE);
                highlightMenuTab(R.id.lay_colors);
                break;
            case R.id.lay_controlStkr:
                colorOpacityLay.setVisibility(View.GONE);
                controlsStickerLayout.setVisibility(View.VISIBLE);
                txtSt1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                txtSt2.setTextColor(ContextCompat.getColor(this, R.color.color_light));
                break;
            case R.id.lay_controls:
                fontLayout.setVisibility(View.GONE);
                pickerLayout.setVisibility(View.GONE);
                sadowLayout.setVisibility(View.GONE);
                backgdLayout.setVisibility(View.GONE);
                contLayout.setVisibility(View.VISIBLE);
                highlightMenuTab(R.id.lay_controls);
                break;
            // Copies the first bordered StickerView's component info into a new sticker added on
            // top, then makes the copy the only bordered sticker and opens the sticker panel if it
            // is hidden.
            case R.id.lay_dupliStkr: {
                int count = txtStkr.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v1 = txtStkr.getChildAt(i);
                    if (v1 instanceof StickerView) {
                        StickerView sticker = (StickerView) v1;
                        if (sticker.getBorderVisbilty()) {
                            StickerView view = new StickerView(this);
                            view.setListener(this);
                            view.setId(View.generateViewId());
                            view.setMainSize(frmLay.getWidth(), frmLay.getHeight());
                            view.setComponentInfo(sticker.getComponentInfo());
                            txtStkr.addView(view);
                            clearBorders();
                            view.setBorderVisibility(true);
                            if (stkrMain.getVisibility() == View.GONE) {
                                highlightButton(R.id.btn_add_sticker);
                                stkrMain.setVisibility(View.VISIBLE);
                                stkrMain.startAnimation(slideUpAnimation);
                            }
                            break;
                        }
                    }
                }
                break;
            }
            // Text version of the sticker duplicate. The view is added and borders are cleared
            // before the copied info is set, and only the first bordered text sticker is
            // duplicated.
            case R.id.lay_dupliText: {
                int count = txtStkr.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v1 = txtStkr.getChildAt(i);
                    if (v1 instanceof TextStickerView) {
                        TextStickerView txtView = (TextStickerView) v1;
                        if (txtView.getBorderVisibility()) {
                            TextStickerView view = new TextStickerView(this);
                            txtStkr.addView(view);
                            clearBorders();
                            view.setTextInfo(txtView.getTextInfo());
                            view.setId(View.generateViewId());
                            view.setListener(this);
                            view.setBorderVisibility(true);
                            view.setMainSize(frmLay.getWidth(), frmLay.getHeight());
                            if (textMain.getVisibility() == View.GONE) {
                                highlightButton(R.id.btn_add_text);
                                textMain.setVisibility(View.VISIBLE);
                                textMain.startAnimation(slideUpAnimation);
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case R.id.lay_edit:
                openTextEditor();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up in a fixed order. It reads the launch URIs and finishes if there are none, decides
     * the watermark, measures the screen and builds the picker callback. It then binds the canvas,
     * loads photos and the default background, builds the resource adapters, opens the background
     * tab and wires the edit panels last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scrapbook);

        if (getApplication() instanceof MirrorApplication) {
            app = (MirrorApplication) getApplication();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // imageUriArr holds the photos chosen before launch, and only the first one becomes
            // firstImageUri.
            pickedUris = bundle.getParcelableArrayList("imageUriArr");
            imageCount = pickedUris.size();
            firstImageUri = pickedUris.get(0);
        }
        if (firstImageUri == null) {
            finish();
            return;
        }
        // Subscribers start with the watermark off, and everyone else starts with it on.
        if (app != null && app.isSubscribed()) {
            watermarkEnabled = false;
        } else {
            watermarkEnabled = true;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // For example, a 2340 px tall display with a 150 px header and a 200 px footer leaves 1990
        // px for the canvas.
        viewHeight = displayMetrics.heightPixels - (getResources().getDimension(R.dimen.header_height) +
                getResources().getDimension(R.dimen.footer_height1));
        mediaPickerCallback = new PickerListener() {
            @Override
            public void onMediaSelected(ArrayList<Uri> selectedUris) {
                // Removes the picker view first, so mediaPicker is null again before the selection
                // is used.
                onDone();
                // 2 = add collage images, 4 = pick a background photo
                switch (pickerTarget) {
                    case 2:
                        if (selectedUris.size() != 0) {
                            addPickedImages(selectedUris);
                        }
                        break;
                    case 4:
                        try {
                            // Only the first URI is used; the background picker is opened with a
                            // limit of 1.
                            loadBackgroundImage("", selectedUris.get(0), ratioWidth, ratioHeight);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onDone() {
                ViewGroup parent = findViewById(R.id.mediaPickerContainer);
                parent.removeAllViews();
                mediaPicker = null;
            }
        };
        // This must run before loadBackgroundImage below. The runnable posted by
        // applyBackgroundBitmap uses imgBackground, imageLogo, watermarkText and layWatermark, which are
        // bound here.
        bindWatermarkViews();
        // Uses mainFrameLayout, which bindWatermarkViews binds.
        reloadPickedImages();
        // Drawable back_1 is the starting background, cropped at the starting 1:1 ratio.
        loadBackgroundImage("back_1", null, ratioWidth, ratioHeight);
        rvResources = findViewById(R.id.res_recyclerview_);
        photoAdapter = new PhotoBackgroundAdapter(this, "3", firstImageUri);
        frameAdapter = new BorderAdapter(this);
        emojiAdapter = new EmojiAdapter(this, "3");
        ratioAdapter = new RatioAdapter(this);
        photoAdapter.setOnItemClickListener(new PhotoBackgroundAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                photoAdapter.setSelectedIndex(position);
                // Position 0 opens the picker for one photo with target 4. Any other position p
                // loads drawable back_p.
                if (position == 0) {
                    pickerTarget = 4;
                    mediaPicker = new ImagePicker(ScrapbookActivity.this, 1, mediaPickerCallback);
                    ViewGroup parent = findViewById(R.id.mediaPickerContainer);
                    parent.addView(mediaPicker.getView());
                } else {
                    String backStr = "back_" + String.valueOf(position);
                    loadBackgroundImage(backStr, null, ratioWidth, ratioHeight);
                }
            }
        });

        frameAdapter.setOnItemClickListener(new BorderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                frameAdapter.setSelectedIndex(position);
                // Position 0 shows a transparent image instead of a border. Position p shows
                // drawable border_(p - 1), so position 3 shows border_2. An Error from setting the
                // image is logged.
                if (position != 0) {
                    String frameStr = "border_" + String.valueOf(position - 1);
                    int resId = getResources().getIdentifier(frameStr, "drawable", getPackageName());
                    try {
                        frameImage.setImageResource(resId);
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                } else {
                    frameImage.setImageResource(R.drawable.transparent);
                }
            }
        });

        emojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions start at 0 but the emoji names start at 1, so position 0 adds emoji_1.
                String emojiName = "emoji_" + String.valueOf(position + 1);
                addEmojiSticker(emojiName);
            }
        });
        ratioAdapter.setOnItemClickListener(new RatioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Labels have the form "w:h". For example, "4:3" sets ratioWidth 4 and ratioHeight
                // 3 and crops the current background source again.
                String txt[] = BitmapCombiner.ratioLabels[position].split(":");
                ratioWidth = Integer.parseInt(txt[0]);
                ratioHeight = Integer.parseInt(txt[1]);
                if (pickedBitmap != null) {
                    applyBackgroundBitmap(pickedBitmap, ratioWidth, ratioHeight);
                }
                ratioAdapter.setSelectedIndex(position);
            }
        });
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        buttons[0] = findViewById(R.id.btn_change_bg);
        buttons[1] = findViewById(R.id.btn_change_frame);
        buttons[2] = findViewById(R.id.btn_change_ratio);
        buttons[3] = findViewById(R.id.btn_add_sticker);
        buttons[4] = findViewById(R.id.btn_add_text);
        // currentResourceTab is still -1 here, so this block always runs and opens the background
        // tab with its button highlighted.
        if (resourceVault.getVisibility() != View.VISIBLE || currentResourceTab != 0) {
            buttons[0].setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            resourceVault.setVisibility(View.VISIBLE);
            resourceVault.startAnimation(slideUpAnimation);
            showResourceTab(0);
        }
        findViewById(R.id.btn_change_bg).setOnClickListener(this);
        findViewById(R.id.btn_change_frame).setOnClickListener(this);
        findViewById(R.id.btn_change_ratio).setOnClickListener(this);
        findViewById(R.id.btn_add_sticker).setOnClickListener(this);
        findViewById(R.id.btn_add_text).setOnClickListener(this);
        // Also replaces the two slide animations loaded above with the ones from BitmapCombiner.
        initControls();
        // Hides the watermark view for subscribers. showWatermark, which runs later from the
        // posted background runnable, also checks watermarkEnabled.
        if (!watermarkEnabled) {
            try {
                layWatermark.clearAnimation();
                layWatermark.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when a sticker is deleted. It closes both edit panels and clears the toolbar
     * highlight and the selection.
     */
    @Override
    public void onDelete() {
        if (stkrMain.getVisibility() == View.VISIBLE) {
            stkrMain.startAnimation(slideDownAnimation);
            stkrMain.setVisibility(View.GONE);
        }
        if (textMain.getVisibility() == View.VISIBLE) {
            textMain.startAnimation(slideDownAnimation);
            textMain.setVisibility(View.GONE);
        }
        highlightButton(0);
    }

    /**
     * Finds the deleted photo's URI through its tag, removes it when the view's index is below
     * imageCount - 1, and recounts imageCount so openMediaPicker can offer the slot again.
     */
    @Override
    public void onDeleteCallback(View v) {
        if (mainFrameLayout.indexOfChild(v) < imageCount - 1) {
            pickedUris.remove(v.getTag());
            imageCount = pickedUris.size();
        }
    }

    /**
     * Clears Glide's disk cache on a new thread, since Glide requires that off the main thread,
     * and clears its memory cache on the main thread. It then drops view references, recycles the
     * static capture and requests garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(ScrapbookActivity.this).clearDiskCache();
                }
            }).start();
            Glide.get(this).clearMemory();
            txtStkr = null;
            textMain = null;
            stkrMain = null;
            slideUpAnimation = null;
            slideDownAnimation = null;
            alphaSeekBar = null;
            txtStkrHue = null;
            txtBgAlphaSB = null;
            shadowSeekBar = null;
            txtBgNameList = null;
            fontLayout = null;
            pickerLayout = null;
            sadowLayout = null;
            backgdLayout = null;
            contLayout = null;
            colorOpacityLay = null;
            controlsStickerLayout = null;
            colorOpacityRel = null;
            controlStickerRel = null;
            dupliTextLay = null;
            editTextLay = null;
            duplistickersLay = null;
            txtBgAdapter = null;
            fontAdapter = null;
            textEditLayout = null;
            seekbarContainer = null;

            // The static capture would otherwise outlive the activity.
            if (sharedBitmap != null) {
                sharedBitmap.recycle();
                sharedBitmap = null;
            }

            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each seek bar to the first bordered sticker of the matching type. The alpha and hue
     * bars go to StickerViews; the text opacity, background opacity and shadow bars go to
     * TextStickerViews. It also runs for setProgress calls made in code, such as those in
     * updateViewsForSelectedView.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.alpha_seekBar: {
                int count = txtStkr.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = txtStkr.getChildAt(i);
                    if (v instanceof StickerView) {
                        StickerView sticker = (StickerView) v;
                        if (sticker.getBorderVisbilty()) {
                            sticker.setAlphaProg(progress);
                            return;
                        }
                    }
                }
                break;
            }
            case R.id.hue_seekBar: {
                int count = txtStkr.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = txtStkr.getChildAt(i);
                    if (v instanceof StickerView) {
                        StickerView sticker = (StickerView) v;
                        if (sticker.getBorderVisbilty()) {
                            // Moving the hue bar puts the sticker back into hue mode.
                            sticker.setColorType("colored");
                            sticker.setHueProg(progress);
                            return;
                        }
                    }
                }
                break;
            }
            case R.id.seekBar2: {
                // The last text opacity is remembered, and showEditPanelFor restores it when the
                // text panel opens. A value of 0 is read as unset and is not restored.
                lastTextAlpha = progress;
                txtAlphaProg = progress;
                int count = txtStkr.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = txtStkr.getChildAt(i);
                    if (v instanceof TextStickerView) {
                        TextStickerView txtView = (TextStickerView) v;
                        if (txtView.getBorderVisibility()) {
                            txtView.setTextAlpha(progress);
                            break;
                        }
                    }
                }
                break;
            }
            case R.id.seekBar3: {
                int count = txtStkr.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = txtStkr.getChildAt(i);
                    if (v instanceof TextStickerView) {
                        TextStickerView txtView = (TextStickerView) v;
                        if (txtView.getBorderVisibility()) {
                            txtView.setBgAlpha(progress);
                            txtBgAlpha = progress;
                            break;
                        }
                    }
                }
                break;
            }
            case R.id.seekBar_shadow: {
                int count = txtStkr.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = txtStkr.getChildAt(i);
                    if (v instanceof TextStickerView) {
                        TextStickerView txtView = (TextStickerView) v;
                        if (txtView.getBorderVisibility()) {
                            txtView.setTextShadowProg(progress);
                            shadowProg = progress;
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Picks up a subscription bought on another screen: the watermark is hidden and disabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app != null && app.isSubscribed()) {
            layWatermark.clearAnimation();
            layWatermark.setVisibility(View.GONE);
            watermarkEnabled = false;
        }
    }

    /**
     * Dragging the hue bar clears the sticker color picker's selection, since hue and solid color
     * are alternatives.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.hue_seekBar) {
            pickerStkr.setColorSelected(false);
        }
    }

    /**
     * Called when a collage photo is touched. Only that photo shows its controls, stickers are
     * deselected, the drawer closes and the edit/delete bar slides up.
     */
    @Override
    public void onTouchCallback(View v) {
        clearSelection();
        int count = mainFrameLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View rowView = mainFrameLayout.getChildAt(i);
            if (v.equals(rowView)) {
                ((CollageImageView) rowView).setControlItemsHidden(false);
            } else {
                ((CollageImageView) rowView).setControlItemsHidden(true);
            }
        }
        if (resourceVault.getVisibility() == View.VISIBLE) {
            resourceVault.startAnimation(slideDownAnimation);
            resourceVault.setVisibility(View.GONE);
        }
        highlightButton(0);
        if (editDeleteLay.getVisibility() != View.VISIBLE) {
            editDeleteLay.setVisibility(View.VISIBLE);
            editDeleteLay.startAnimation(slideUpAnimation);
        }
    }

    /**
     * Height that matches ratio w:h at width vw. For example, 3:4 at width 900 gives 4 * 900 / 3 =
     * 1200.
     */
    private float computeHeightForRatio(int w, int h, float vw, float vh) {
        return h * vw / w;
    }

    /**
     * Width that matches ratio w:h at height vh. For example, 16:9 at height 900 gives 16 * 900 /
     * 9 = 1600.
     */
    private float computeWidthForRatio(int w, int h, float vw, float vh) {
        return w * vh / h;
    }

    /**
     * Returns the bytes that JniUtils.decryptResourceJNI gives for the named resource.
     */
    @Override
    public byte[] loadImageBytes(Context context, String name) {
        return JniUtils.decryptResourceJNI(context, name);
    }

    /**
     * The alignment callbacks take no action on this screen.
     */
    @Override
    public void onCenterX(View v) {
    }

    @Override
    public void onCenterXY(View v) {
    }

    @Override
    public void onCenterY(View v) {
    }

    /**
     * A double tap opens TextActivity on the last child of txtStkr.
     */
    @Override
    public void onDoubleTap() {
        openTextEditor();
    }

    @Override
    public void onOtherXY(View v) {
    }

    /**
     * "viewboder" loads the view's settings without deselecting, so rotating or scaling keeps the
     * current selection.
     */
    @Override
    public void onRotateDown(View v) {
        updateViewsForSelectedView(v, "viewboder");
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
        updateViewsForSelectedView(v, "viewboder");
    }

    @Override
    public void onScaleMove(View v) {
        hideEditPanels(v);
    }

    @Override
    public void onScaleUp(View v) {
        showEditPanelFor(v);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Touch-down uses "hideboder", which deselects everything first. The panels then stay hidden
     * during the move and reopen on touch up.
     */
    @Override
    public void onTouchDown(View v) {
        updateViewsForSelectedView(v, "hideboder");
    }

    @Override
    public void onTouchMove(View v) {
        hideEditPanels(v);
    }

    @Override
    public void onTouchUp(View v) {
        showEditPanelFor(v);
    }
}
