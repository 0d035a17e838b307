/*
 * Hub screen of the photo editor: shows an image, opens one sub-editor per toolbar button, and
 * redisplays the edited image when a sub-editor reports success. Image data moves through two
 * static fields, not through intents. A caller must set inputBitmap before starting this activity,
 * and onCreate copies that reference into resultBitmap. Sub-editors work on resultBitmap;
 * OrientationActivity, for example, reads it and writes it back on done. Every sub-editor shares
 * one request code, so onActivityResult simply redraws resultBitmap. The compare button shows
 * inputBitmap while held, and done returns RESULT_OK with the edit left in resultBitmap.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixmezo.mirrorcollage.R;

public class PhotoEditor extends Activity {
    RelativeLayout mainLayout;
    RelativeLayout header;
    RelativeLayout footer;
    LinearLayout toolbar;
    HorizontalScrollView scrollView;

    ImageView imageView;
    ImageView doneButton;
    ImageView blinkImage;
    Animation slideUpAnimation;
    Animation blinkAnimation;

    LinearLayout enhancerButton;
    LinearLayout cropButton;
    LinearLayout orientationButton;
    LinearLayout effectsButton;
    LinearLayout overlaysButton;
    LinearLayout framesButton;
    LinearLayout borderButton;
    Button compareButton;

    // Intent sources
    String fromActivity = "";

    int screenWidth;
    int contentHeight;

    /**
     * Latest edited image, shared with the sub-editors through the static field. Sub-editors
     * replace the reference instead of changing this object.
     */
    public static Bitmap resultBitmap;
    /**
     * Original image set by the caller before launch. It is never reassigned here, so compare
     * always shows the unedited picture.
     */
    public static Bitmap inputBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_editor);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // The getDimension values are float pixels that are added first and then truncated once.
        // For example, 1920 - (int)(144.0 + 189.5) = 1920 - 333 = 1587.
        contentHeight = displayMetrics.heightPixels - (int) (getResources().getDimension(R.dimen.header_height) + (getResources().getDimension(R.dimen.footer_height1)));

        header = findViewById(R.id.header);
        footer = findViewById(R.id.footer);
        footer.setVisibility(View.INVISIBLE);
        mainLayout = findViewById(R.id.main_rel);
        enhancerButton = findViewById(R.id.enhancer);
        cropButton = findViewById(R.id.crop);
        orientationButton = findViewById(R.id.orientation);
        effectsButton = findViewById(R.id.effects);
        overlaysButton = findViewById(R.id.overlays);
        framesButton = findViewById(R.id.frames);
        borderButton = findViewById(R.id.border);
        doneButton = findViewById(R.id.done);
        compareButton = findViewById(R.id.compare);
        imageView = findViewById(R.id.image);
        scrollView = findViewById(R.id.scrollview);
        toolbar = findViewById(R.id.linearlayout);

        blinkImage = findViewById(R.id.img_blink);
        // Tints the scroll hint white. Its blink animation keeps running until the scroll listener
        // below hides it.
        blinkImage.setColorFilter(Color.WHITE);

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_up);
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_blink);

        footer.setVisibility(View.VISIBLE);
        footer.startAnimation(slideUpAnimation);
        blinkImage.startAnimation(blinkAnimation);

        // With no input image there is nothing to edit. The activity finishes at once in the else
        // branch, and no listeners are attached.
        if (inputBitmap != null) {
            // Both fields point at the same bitmap until a sub-editor assigns a new resultBitmap.
            resultBitmap = inputBitmap;
            imageView.setImageBitmap(resultBitmap);
            fromActivity = getIntent().getStringExtra("fromActivity");

            // GONE removes the two buttons from the toolbar layout, so the remaining tools close
            // up the gap.
            if (fromActivity.equals("Mirror") || fromActivity.equals("Shape")) {
                borderButton.setVisibility(View.GONE);
                framesButton.setVisibility(View.GONE);

            }

            findViewById(R.id.btn_bck).setOnClickListener(view -> onBackPressed());
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // getMaxScrollAmount is the distance one arrow-key press scrolls, which is a
                    // share of the view's width, not the full scroll range. The hint therefore
                    // disappears once the user scrolls past that distance, not only at the far
                    // end. Once it is GONE, later scrolls just hide it again.
                    if (scrollView.getMaxScrollAmount() < scrollX) {
                        blinkImage.clearAnimation();
                        blinkImage.setVisibility(View.GONE);
                    }
                }
            });
            enhancerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent editorIntent = new Intent(PhotoEditor.this, CBSSActivity.class);
                    // Every tool button uses 1978, which lets onActivityResult treat all
                    // sub-editors the same way.
                    startActivityForResult(editorIntent, 1978);
                }
            });

            cropButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent editorIntent = new Intent(PhotoEditor.this, CropActivity.class);
                    startActivityForResult(editorIntent, 1978);
                }
            });

            orientationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent editorIntent = new Intent(PhotoEditor.this, OrientationActivity.class);
                    startActivityForResult(editorIntent, 1978);
                }
            });

            effectsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent editorIntent = new Intent(PhotoEditor.this, EffectsActivity.class);
                    startActivityForResult(editorIntent, 1978);
                }
            });

            overlaysButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent editorIntent = new Intent(PhotoEditor.this, OverlaysActivity.class);
                    startActivityForResult(editorIntent, 1978);
                }
            });

            framesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent frameIntent = new Intent(PhotoEditor.this, FramesActivity.class);
                    startActivityForResult(frameIntent, 1978);
                }
            });

            borderButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent editorIntent = new Intent(PhotoEditor.this, BorderActivity.class);
                    startActivityForResult(editorIntent, 1978);
                }
            });

            doneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The activity finishes only when resultBitmap is set. The transition override
                    // below still runs on every press.
                    if (PhotoEditor.resultBitmap != null) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // The result intent carries no image; the caller reads
                        // PhotoEditor.resultBitmap.
                        PhotoEditor.this.setResult(RESULT_OK, intent);
                        PhotoEditor.this.finish();
                    }
                    PhotoEditor.this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }
            });

            compareButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pressing shows the original and releasing restores the edit. Returning true
                    // consumes every touch, so the button keeps receiving the stream that ends
                    // with ACTION_UP.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imageView.setImageBitmap(inputBitmap);
                            break;

                        case MotionEvent.ACTION_UP:
                            imageView.setImageBitmap(resultBitmap);
                            break;
                    }
                    return true;
                }
            });
        } else {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from request 1978 triggers a redraw. A cancelled sub-editor
        // leaves the displayed image as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1978) {
                imageView.setImageBitmap(resultBitmap);
            }
        }
    }

    /**
     * Behaves as the default: it finishes with no result set, so the caller sees RESULT_CANCELED.
     * The back view in the header also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
