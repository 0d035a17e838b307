/*
 * Lets the user pick one of thirty bundled overlay images, blend it over the editor's current
 * picture at an adjustable alpha, and write the blend back to the shared editor bitmap. On start
 * the activity reads PhotoEditor.resultBitmap as the base and shows it. It then launches a
 * background task that renders a 200x200 preview of every overlay over a shrunken copy of the base
 * into the thirty thumbnail views. Tapping a thumbnail decodes that overlay at full size, blends
 * it with blendOverlay at the current opacity and shows the result; moving the seek bar re-blends
 * the same pair at the new alpha. The compare button shows the base while held, and done stores
 * the latest blend in PhotoEditor.resultBitmap before closing, while back closes without storing.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixmezo.mirrorcollage.R;

/**
 * All state lives on the UI thread except what the preload task computes. originalBitmap stays
 * fixed after onCreate, overlayBitmap tracks the last tapped overlay, and resultBitmap is what the
 * preview shows and what done hands back.
 */
public class OverlaysActivity extends Activity {


    /**
     * Thumbnail buttons, one per overlay. The number in each field name matches view id oN and
     * drawable editor_oN in its click listener, in resetOverlayBackgrounds and in the preload
     * task, so adding or removing an overlay means changing all four places consistently.
     */
    ImageView overlayView1;
    ImageView overlayView2;
    ImageView overlayView3;
    ImageView overlayView4;
    ImageView overlayView5;
    ImageView overlayView6;
    ImageView overlayView7;
    ImageView overlayView8;
    ImageView overlayView9;
    ImageView overlayView10;
    ImageView overlayView11;
    ImageView overlayView12;
    ImageView overlayView13;
    ImageView overlayView14;
    ImageView overlayView15;
    ImageView overlayView16;
    ImageView overlayView17;
    ImageView overlayView18;
    ImageView overlayView19;
    ImageView overlayView20;
    ImageView overlayView21;
    ImageView overlayView22;
    ImageView overlayView23;
    ImageView overlayView24;
    ImageView overlayView25;
    ImageView overlayView26;
    ImageView overlayView27;
    ImageView overlayView28;
    ImageView overlayView29;
    ImageView overlayView30;

    /**
     * originalBitmap is read from PhotoEditor in onCreate and never reassigned afterwards.
     * overlayBitmap is the full-size overlay last tapped and is null until the first tap.
     * resultBitmap starts as the very same object as originalBitmap and is replaced by a new blend
     * on every tap or seek change.
     */
    Bitmap originalBitmap, overlayBitmap, resultBitmap;
    /**
     * previewImage shows either the base or the current blend; doneButton is an ImageView acting
     * as a button.
     */
    ImageView previewImage, doneButton;
    /**
     * Its range is set to 0 to 255 in onCreate, so progress maps one to one onto the alpha passed
     * to blendOverlay.
     */
    SeekBar opacitySeekBar;
    /**
     * The starting value of 80 matches the seek bar's initial progress; at 80 of 255 the overlay
     * is drawn at about 31 percent strength.
     */
    int opacity = 80; // Overlay alpha, 0-255
    /**
     * Held down to show the base and released to show the blend; it is driven by a touch listener
     * rather than a click listener.
     */
    Button compareButton;
    /**
     * Inflated from editor_bottom_up and editor_bottom_down in onCreate; the slide-up one brings
     * the footer into view.
     */
    Animation slideUpAnimation, slideDownAnimation;
    /**
     * Layout containers; of these, onCreate only hides, shows and animates the footer.
     */
    RelativeLayout headerLayout, contentLayout, footerLayout;
    TextView headerText;
    /**
     * Holds the color resource id R.color.black, not a color value; each tap resolves it through
     * ContextCompat.getColor before using it as the highlight.
     */
    int blackColor;

    // Draws the overlay over the base bitmap with the given alpha
    private Bitmap blendOverlay(Bitmap base, Bitmap overlay, int alpha) {
        // The output takes the base's width, height and ARGB_8888 format, so each call yields a
        // fresh bitmap and the inputs are only read from.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);

        // LayerDrawable paints its array in index order, so the base at index 0 is drawn first and
        // the overlay at index 1 lands on top of it.
        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(base);

        BitmapDrawable overlayDrawable = new BitmapDrawable(overlay);
        // Alpha is applied to the overlay drawable only, so the base stays fully opaque. At 0 the
        // result looks like the base, at 255 the overlay covers it wherever its own pixels are
        // opaque, and at 80 each overlay pixel contributes roughly 80/255 of its color.
        overlayDrawable.setAlpha(alpha);
        layers[1] = overlayDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        Canvas canvas = new Canvas(result);
        // Both layers share bounds equal to the result canvas, so an overlay of another size is
        // stretched to fit. For a 1080x1080 base and a 200x200 overlay, both are drawn across 0,0
        // to 1080,1080 and the overlay is scaled up more than fivefold.
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // Drawing is done right here on the calling thread, which lets the method run both from
        // UI-thread listeners and from the preload task's worker thread.
        layerDrawable.draw(canvas);

        return result;
    }

    /**
     * Builds the screen, loads the base image, starts thumbnail preloading and wires every
     * listener; none of the listeners can fire until this method has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why the title and
        // fullscreen setup come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_overlays);
        headerLayout = findViewById(R.id.header);
        blackColor = R.color.black;
        contentLayout = findViewById(R.id.rel);
        footerLayout = findViewById(R.id.footer);
        // The footer is hidden here and made visible again just before its slide-up animation
        // starts below.
        footerLayout.setVisibility(View.INVISIBLE);
        previewImage = findViewById(R.id.image);
        doneButton = findViewById(R.id.done);
        opacitySeekBar = findViewById(R.id.seek);
        headerText = findViewById(R.id.headertext);
        compareButton = findViewById(R.id.compare);

        // Every thumbnail must be bound here before its listener is attached, before
        // resetOverlayBackgrounds runs and before the preload task's onPostExecute assigns images
        // to it.
        overlayView1 = findViewById(R.id.o1);
        overlayView2 = findViewById(R.id.o2);
        overlayView3 = findViewById(R.id.o3);
        overlayView4 = findViewById(R.id.o4);
        overlayView5 = findViewById(R.id.o5);
        overlayView6 = findViewById(R.id.o6);
        overlayView7 = findViewById(R.id.o7);
        overlayView8 = findViewById(R.id.o8);
        overlayView9 = findViewById(R.id.o9);
        overlayView10 = findViewById(R.id.o10);
        overlayView11 = findViewById(R.id.o11);
        overlayView12 = findViewById(R.id.o12);
        overlayView13 = findViewById(R.id.o13);
        overlayView14 = findViewById(R.id.o14);
        overlayView15 = findViewById(R.id.o15);
        overlayView16 = findViewById(R.id.o16);
        overlayView17 = findViewById(R.id.o17);
        overlayView18 = findViewById(R.id.o18);
        overlayView19 = findViewById(R.id.o19);
        overlayView20 = findViewById(R.id.o20);
        overlayView21 = findViewById(R.id.o21);
        overlayView22 = findViewById(R.id.o22);
        overlayView23 = findViewById(R.id.o23);
        overlayView24 = findViewById(R.id.o24);
        overlayView25 = findViewById(R.id.o25);
        overlayView26 = findViewById(R.id.o26);
        overlayView27 = findViewById(R.id.o27);
        overlayView28 = findViewById(R.id.o28);
        overlayView29 = findViewById(R.id.o29);
        overlayView30 = findViewById(R.id.o30);

        // Both animations are inflated once here and kept in fields for reuse.
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.editor_bottom_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.editor_bottom_down);

        // Set up footer animation
        footerLayout.setVisibility(View.VISIBLE);
        // Starting the animation right after making the footer visible makes it slide into place
        // instead of appearing at once.
        footerLayout.startAnimation(slideUpAnimation);

        // Load the base image
        originalBitmap = PhotoEditor.resultBitmap;
        // Until an overlay is tapped, resultBitmap and originalBitmap are the same object, so
        // pressing done at that point stores the unchanged base back into PhotoEditor.
        resultBitmap = originalBitmap;
        previewImage.setImageBitmap(originalBitmap);

        // Initialize opacity seekbar
        opacitySeekBar.setMax(255);
        // This runs before the seek bar listener is attached further down, so the initial value
        // triggers no blend; it mirrors the opacity field's starting value.
        opacitySeekBar.setProgress(80);

        // Start preloading all overlay previews in background
        new OverlayPreloadTask().execute();

        // Back button and overlay buttons
        findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
            // Closing without setResult leaves the default RESULT_CANCELED and leaves
            // PhotoEditor.resultBitmap as it was, so the caller sees no change.
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every thumbnail listener repeats the same steps with its own drawable: decode at full
        // resolution, blend onto the full-size base at the current opacity, show the result, then
        // move the highlight to itself. The decoded overlay is kept in overlayBitmap so later seek
        // bar moves can re-blend without decoding.
        overlayView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decoding runs on the UI thread on each tap with no caching between taps, so
                // tapping the same thumbnail twice decodes it twice.
                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o1);
                // The blend always starts from originalBitmap, never from the previous
                // resultBitmap, so choosing another overlay replaces the earlier one instead of
                // stacking on top of it.
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                // Makes the opacity control available once there is an overlay to adjust.
                opacitySeekBar.setVisibility(View.VISIBLE);
                // Clearing every highlight first and then painting this one keeps exactly one
                // thumbnail marked; swapping the two calls would leave none highlighted.
                resetOverlayBackgrounds();
                overlayView1.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        // Same sequence as the first listener, for editor_o2 and its thumbnail.
        overlayView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o2);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);

                resetOverlayBackgrounds();
                overlayView2.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });


        overlayView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o3);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);

                resetOverlayBackgrounds();
                overlayView3.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));


            }
        });

        overlayView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Decodes editor_o4; as in every listener, opacity is read at tap time, so a value
                // set earlier with the seek bar carries over to the new overlay.
                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o4);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);

                resetOverlayBackgrounds();
                overlayView4.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));


            }
        });

        overlayView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o5);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);

                resetOverlayBackgrounds();
                overlayView5.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o6);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);

                resetOverlayBackgrounds();
                overlayView6.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o7);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView7.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o8);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView8.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o9);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView9.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        // Same decode, blend, show and highlight steps for editor_o10.
        overlayView10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o10);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView10.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o11);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView11.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o12);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView12.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o13);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView13.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o14);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView14.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o15);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView15.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o16);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView16.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o17);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView17.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o18);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView18.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o19);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView19.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        // Same steps for editor_o20; only the drawable id and the highlighted field differ from
        // the other listeners.
        overlayView20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o20);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView20.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o21);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView21.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o22);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView22.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o23);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView23.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o24);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView24.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o25);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView25.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o26);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView26.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o27);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView27.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o28);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView28.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        overlayView29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o29);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView29.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });

        // Last of the thirty listeners. Its drawable and view must match overlayView30 in
        // resetOverlayBackgrounds and the o30 entries in the preload task, so that thumbnail,
        // highlight and full-size overlay show the same image.
        overlayView30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_o30);
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);

                opacitySeekBar.setVisibility(View.VISIBLE);
                resetOverlayBackgrounds();
                overlayView30.setBackgroundColor(ContextCompat.getColor(OverlaysActivity.this, blackColor));

            }
        });


        // Set up opacity seekbar
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires on every progress change, whether from a drag or from code, because fromUser
            // is not checked. Each call re-blends the full-size base with the last tapped overlay,
            // so a drag from 80 to 200 sets opacity to 200 and produces one full-resolution blend
            // per step.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacity = progress;
                // Starting again from originalBitmap means alpha changes never accumulate: moving
                // from 200 back to 80 gives exactly the same image as the first blend at 80.
                resultBitmap = blendOverlay(originalBitmap, overlayBitmap, opacity);
                previewImage.setImageBitmap(resultBitmap);
            }

            // Start and end of a drag need no handling because the preview is already updated on
            // every progress change.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Done button click listener
        doneButton.setOnClickListener(new View.OnClickListener() {
            // Hands the blend back through the shared static field before finishing, so after
            // RESULT_OK the caller reads the outcome from PhotoEditor.resultBitmap rather than
            // from an intent.
            @Override
            public void onClick(View v) {
                PhotoEditor.resultBitmap = resultBitmap;
                setResult(RESULT_OK);
                finish();
            }
        });

        // Compare button listener - shows original image when pressed
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            // ACTION_DOWN shows the base and ACTION_UP restores whatever resultBitmap currently
            // is; any other action, such as a move, leaves the preview as it is.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        previewImage.setImageBitmap(originalBitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        previewImage.setImageBitmap(resultBitmap);
                        break;
                }
                // Returning true consumes every event of the gesture, so this listener handles the
                // whole press and the button's own touch handling is skipped.
                return true;
            }
        });
    }

    /**
     * Sets every thumbnail's background to the _transparent color resource, clearing whichever one
     * a tap highlighted. It has to list all thirty views, because any view left out would keep its
     * highlight after another overlay is chosen.
     */
    private void resetOverlayBackgrounds() {

        overlayView1.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView2.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView3.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView4.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView5.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView6.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView7.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView8.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView9.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView10.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView11.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView12.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView13.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView14.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView15.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView16.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView17.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView18.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView19.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView20.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView21.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView22.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView23.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView24.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView25.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView26.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView27.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView28.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView29.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));
        overlayView30.setBackgroundColor(ContextCompat.getColor(this, R.color._transparent));

    }

    /**
     * Builds the thirty thumbnail previews away from the UI thread. AsyncTask calls onPreExecute
     * on the UI thread, then doInBackground on a worker thread, then onPostExecute back on the UI
     * thread. As an inner class it reads originalBitmap, opacity, getResources and the thumbnail
     * views of its activity directly.
     */
    class OverlayPreloadTask extends AsyncTask<Void, Void, Void> {

        /**
         * A 200x200 copy of the base, made once and shared by all thirty blends.
         */
        Bitmap scaledOriginal;
        /**
         * These fields carry the blends from doInBackground to onPostExecute, since the Void
         * result type passes nothing between the two.
         */
        Bitmap blendedResult1, blendedResult2, blendedResult3, blendedResult4, blendedResult5;
        Bitmap blendedResult6, blendedResult7, blendedResult8, blendedResult9, blendedResult10;
        Bitmap blendedResult11, blendedResult12, blendedResult13, blendedResult14, blendedResult15;
        Bitmap blendedResult16, blendedResult17, blendedResult18, blendedResult19, blendedResult20;
        Bitmap blendedResult21, blendedResult22, blendedResult23, blendedResult24, blendedResult25;
        Bitmap blendedResult26, blendedResult27, blendedResult28, blendedResult29, blendedResult30;

        @Override
        protected void onPreExecute() {
            // Scaling happens on the UI thread before the background work starts, so
            // scaledOriginal is ready when doInBackground reads it. The fixed 200x200 size ignores
            // aspect ratio: a 1600x1200 base is shrunk 8 times horizontally and 6 times
            // vertically, and filter false picks nearest pixels without smoothing.
            super.onPreExecute();

            // Thumbnail-sized copy of the base image
            scaledOriginal = Bitmap.createScaledBitmap(originalBitmap, 200, 200, false);
        }

        /**
         * Runs on a worker thread and touches no views; it only decodes, scales and blends into
         * the task's fields.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            // Load overlays, each scaled to thumbnail size right after decoding
            Bitmap o1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o1), 200, 200, false);
            // Each overlay is decoded at its full resource size and then shrunk to 200x200,
            // matching scaledOriginal, so blendOverlay has nothing left to stretch; the full-size
            // decodes serve only as input to the scaling.
            Bitmap o2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o2), 200, 200, false);
            Bitmap o3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o3), 200, 200, false);
            Bitmap o4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o4), 200, 200, false);
            Bitmap o5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o5), 200, 200, false);
            Bitmap o6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o6), 200, 200, false);
            Bitmap o7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o7), 200, 200, false);
            Bitmap o8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o8), 200, 200, false);
            Bitmap o9 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o9), 200, 200, false);
            Bitmap o10 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o10), 200, 200, false);
            Bitmap o11 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o11), 200, 200, false);
            Bitmap o12 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o12), 200, 200, false);
            Bitmap o13 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o13), 200, 200, false);
            Bitmap o14 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o14), 200, 200, false);
            Bitmap o15 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o15), 200, 200, false);
            Bitmap o16 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o16), 200, 200, false);
            Bitmap o17 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o17), 200, 200, false);
            Bitmap o18 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o18), 200, 200, false);
            Bitmap o19 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o19), 200, 200, false);
            Bitmap o20 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o20), 200, 200, false);
            Bitmap o21 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o21), 200, 200, false);
            Bitmap o22 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o22), 200, 200, false);
            Bitmap o23 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o23), 200, 200, false);
            Bitmap o24 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o24), 200, 200, false);
            Bitmap o25 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o25), 200, 200, false);
            Bitmap o26 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o26), 200, 200, false);
            Bitmap o27 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o27), 200, 200, false);
            Bitmap o28 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o28), 200, 200, false);
            Bitmap o29 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o29), 200, 200, false);
            Bitmap o30 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.editor_o30), 200, 200, false);

            // Blend each overlay over the thumbnail at the current opacity
            blendedResult1 = blendOverlay(scaledOriginal, o1, opacity);
            // Opacity is read as it stands when this runs, normally the starting 80, so thumbnails
            // show every overlay at that alpha and do not follow later seek bar moves.
            blendedResult2 = blendOverlay(scaledOriginal, o2, opacity);
            blendedResult3 = blendOverlay(scaledOriginal, o3, opacity);
            blendedResult4 = blendOverlay(scaledOriginal, o4, opacity);
            blendedResult5 = blendOverlay(scaledOriginal, o5, opacity);
            blendedResult6 = blendOverlay(scaledOriginal, o6, opacity);
            blendedResult7 = blendOverlay(scaledOriginal, o7, opacity);
            blendedResult8 = blendOverlay(scaledOriginal, o8, opacity);
            blendedResult9 = blendOverlay(scaledOriginal, o9, opacity);
            blendedResult10 = blendOverlay(scaledOriginal, o10, opacity);
            blendedResult11 = blendOverlay(scaledOriginal, o11, opacity);
            blendedResult12 = blendOverlay(scaledOriginal, o12, opacity);
            blendedResult13 = blendOverlay(scaledOriginal, o13, opacity);
            blendedResult14 = blendOverlay(scaledOriginal, o14, opacity);
            blendedResult15 = blendOverlay(scaledOriginal, o15, opacity);
            blendedResult16 = blendOverlay(scaledOriginal, o16, opacity);
            blendedResult17 = blendOverlay(scaledOriginal, o17, opacity);
            blendedResult18 = blendOverlay(scaledOriginal, o18, opacity);
            blendedResult19 = blendOverlay(scaledOriginal, o19, opacity);
            blendedResult20 = blendOverlay(scaledOriginal, o20, opacity);
            blendedResult21 = blendOverlay(scaledOriginal, o21, opacity);
            blendedResult22 = blendOverlay(scaledOriginal, o22, opacity);
            blendedResult23 = blendOverlay(scaledOriginal, o23, opacity);
            blendedResult24 = blendOverlay(scaledOriginal, o24, opacity);
            blendedResult25 = blendOverlay(scaledOriginal, o25, opacity);
            blendedResult26 = blendOverlay(scaledOriginal, o26, opacity);
            blendedResult27 = blendOverlay(scaledOriginal, o27, opacity);
            blendedResult28 = blendOverlay(scaledOriginal, o28, opacity);
            blendedResult29 = blendOverlay(scaledOriginal, o29, opacity);
            blendedResult30 = blendOverlay(scaledOriginal, o30, opacity);

            // Returns null because the results travel through the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread once doInBackground has finished, which is why the views are
            // updated here rather than in the background method; until then each thumbnail shows
            // what the layout gives it.
            super.onPostExecute(aVoid);

            // Set all the thumbnails
            overlayView1.setImageBitmap(blendedResult1);
            // Blend N goes to overlayViewN, pairing each thumbnail with the drawable its click
            // listener decodes.
            overlayView2.setImageBitmap(blendedResult2);
            overlayView3.setImageBitmap(blendedResult3);
            overlayView4.setImageBitmap(blendedResult4);
            overlayView5.setImageBitmap(blendedResult5);
            overlayView6.setImageBitmap(blendedResult6);
            overlayView7.setImageBitmap(blendedResult7);
            overlayView8.setImageBitmap(blendedResult8);
            overlayView9.setImageBitmap(blendedResult9);
            overlayView10.setImageBitmap(blendedResult10);
            overlayView11.setImageBitmap(blendedResult11);
            overlayView12.setImageBitmap(blendedResult12);
            overlayView13.setImageBitmap(blendedResult13);
            overlayView14.setImageBitmap(blendedResult14);
            overlayView15.setImageBitmap(blendedResult15);
            overlayView16.setImageBitmap(blendedResult16);
            overlayView17.setImageBitmap(blendedResult17);
            overlayView18.setImageBitmap(blendedResult18);
            overlayView19.setImageBitmap(blendedResult19);
            overlayView20.setImageBitmap(blendedResult20);
            overlayView21.setImageBitmap(blendedResult21);
            overlayView22.setImageBitmap(blendedResult22);
            overlayView23.setImageBitmap(blendedResult23);
            overlayView24.setImageBitmap(blendedResult24);
            overlayView25.setImageBitmap(blendedResult25);
            overlayView26.setImageBitmap(blendedResult26);
            overlayView27.setImageBitmap(blendedResult27);
            overlayView28.setImageBitmap(blendedResult28);
            overlayView29.setImageBitmap(blendedResult29);
            // Taps made before this point still work, since each click listener decodes its own
            // full-size overlay rather than using these previews.
            overlayView30.setImageBitmap(blendedResult30);
        }
    }
}
