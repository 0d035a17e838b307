/*
 * Lets the user pick one of 25 GPU filters for the bitmap held in PhotoEditor.resultBitmap,
 * preview it live, tune its strength and write the filtered result back to that same static field.
 * onCreate binds the views and shows the source in two places: in a GPUImageView and in a hidden
 * plain ImageView used for comparing. It then starts PreviewTask, which renders a 200x200
 * thumbnail for each filter in the background. Each thumbnail tap builds a filter through
 * FilterFactory and passes it to applyFilter. applyFilter installs the filter, wraps it in a
 * FilterAdjuster that the seek bar drives, and resets the strength to 50. The done button captures
 * the rendered view into PhotoEditor.resultBitmap and finishes with RESULT_OK, while the back
 * button finishes without touching it.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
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

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * State lives in fields shared by the anonymous listeners built in onCreate, the inner PreviewTask
 * and applyFilter. All of these run on the main thread except PreviewTask.doInBackground, which
 * touches only renderer and the task's own preview fields.
 */
public class EffectsActivity extends Activity {
    /**
     * Live preview surface. applyFilter replaces its filter, and its rendered output is what the
     * done button captures.
     */
    GPUImageView gpuImageView;
    RelativeLayout footerLayout, headerLayout, contentLayout;

    /**
     * Thumbnail buttons, one per filter. Thumbnail N and PreviewTask's previewBitmapN must use the
     * same FilterFactory.FilterType, so that the picture shown matches the filter a tap applies.
     */
    ImageView effectThumb1, effectThumb2, effectThumb3, effectThumb4, effectThumb5, effectThumb6, effectThumb7, effectThumb8, effectThumb9, effectThumb10, effectThumb11, effectThumb12, effectThumb13, effectThumb14, effectThumb15, effectThumb16, effectThumb17, effectThumb18, effectThumb19, effectThumb20, effectThumb21, effectThumb22, effectThumb23, effectThumb24, effectThumb25;
    /**
     * Unfiltered input taken from PhotoEditor.resultBitmap in onCreate. It also feeds the compare
     * view and the thumbnails, so it must be set before PreviewTask starts.
     */
    Bitmap sourceBitmap;
    /**
     * Offscreen GPUImage used only by PreviewTask. It stays null until PreviewTask.onPreExecute
     * creates it.
     */
    GPUImage renderer;

    ImageView doneButton, originalImage;
    SeekBar intensitySeekBar;

    TextView headerText;
    Button compareButton;
    Animation footerAnimation, secondaryAnimation;
    /**
     * A color resource id, not a color value. Each tap resolves it with ContextCompat.getColor to
     * paint the chosen thumbnail's background.
     */
    int selectedColor;

    /**
     * Drives the current filter's strength from the seek bar. It is null until the first filter is
     * applied, which is why the seek bar listener checks it.
     */
    private FilterFactory.FilterAdjuster filterAdjuster;
    /**
     * Filter now shown in gpuImageView. applyFilter compares its class with each new filter to
     * decide whether to install the new one.
     */
    private GPUImageFilter currentFilter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_effects);

        headerLayout = findViewById(R.id.header);
        selectedColor = R.color.black;

        contentLayout = findViewById(R.id.rel);

        footerLayout = findViewById(R.id.footer);
        // Hidden here and made visible again only as its slide-up animation starts further down,
        // so it never appears in place before animating.
        footerLayout.setVisibility(View.INVISIBLE);

        gpuImageView = findViewById(R.id.gpuimage);

        doneButton = findViewById(R.id.done);
        intensitySeekBar = findViewById(R.id.seek);
        // The same start value that applyFilter restores for every new filter.
        intensitySeekBar.setProgress(50);

        headerText = findViewById(R.id.headertext);
        compareButton = findViewById(R.id.compare);
        originalImage = findViewById(R.id.image1);

        effectThumb1 = findViewById(R.id.e1);
        effectThumb2 = findViewById(R.id.e2);
        effectThumb3 = findViewById(R.id.e3);
        effectThumb4 = findViewById(R.id.e4);
        effectThumb5 = findViewById(R.id.e5);
        effectThumb6 = findViewById(R.id.e6);
        effectThumb7 = findViewById(R.id.e7);
        effectThumb8 = findViewById(R.id.e8);
        effectThumb9 = findViewById(R.id.e9);
        effectThumb10 = findViewById(R.id.e10);
        effectThumb11 = findViewById(R.id.e11);
        effectThumb12 = findViewById(R.id.e12);
        effectThumb13 = findViewById(R.id.e13);
        effectThumb14 = findViewById(R.id.e14);
        effectThumb15 = findViewById(R.id.e15);
        effectThumb16 = findViewById(R.id.e16);
        effectThumb17 = findViewById(R.id.e17);
        effectThumb18 = findViewById(R.id.e18);
        effectThumb19 = findViewById(R.id.e19);
        effectThumb20 = findViewById(R.id.e20);
        effectThumb21 = findViewById(R.id.e21);
        effectThumb22 = findViewById(R.id.e22);
        effectThumb23 = findViewById(R.id.e23);
        effectThumb24 = findViewById(R.id.e24);
        effectThumb25 = findViewById(R.id.e25);

        footerAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.editor_bottom_up);
        secondaryAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.editor_bottom_up);


        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.startAnimation(footerAnimation);
        // The bitmap is taken by reference from PhotoEditor's static field and must be non-null
        // here, since the next line reads its size. The GPU view, the compare view and the
        // thumbnails all start from this one object.
        sourceBitmap = PhotoEditor.resultBitmap;

        // The float cast keeps the fraction: a 1080x1920 image gives 1080f / 1920 = 0.5625,
        // whereas integer division would give 0.
        gpuImageView.setRatio((float) sourceBitmap.getWidth() / sourceBitmap.getHeight());
        // The GPU view shows the image unchanged until applyFilter installs a filter on it.
        gpuImageView.setImage(sourceBitmap);
        // The plain ImageView keeps an unfiltered copy for comparing. It stays hidden until the
        // compare button is pressed.
        originalImage.setImageBitmap(sourceBitmap);
        originalImage.setVisibility(View.INVISIBLE);

        // Started only after sourceBitmap is set, because PreviewTask.onPreExecute scales it at
        // once on the main thread during execute().
        new PreviewTask().execute();

        findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without calling setResult, so the caller receives the default
                // RESULT_CANCELED and PhotoEditor.resultBitmap still holds the unfiltered image.
                finish();
            }
        });


        // Every thumbnail handler follows the same steps: build a fresh filter of its type, hand
        // it to applyFilter, request a render, then clear all highlights before highlighting
        // itself. Clearing must come first, since clearing afterwards would also remove the new
        // highlight. The highlight moves even when applyFilter skips a filter of the same class as
        // the current one.
        effectThumb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new filter object is created on each tap, but applyFilter compares classes
                // rather than instances. A second tap on the same thumbnail therefore leaves the
                // filter and the slider's strength as they were.
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.SEPIA));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb1.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.HUE));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb2.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.PIXELATION));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb3.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.GRAYSCALE));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb4.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.GAMMA));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb5.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.POSTERIZE));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb6.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.EMBOSS));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb7.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.HIGHLIGHT_SHADOW));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb8.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.RGB));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb9.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.MONOCHROME));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb10.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.WHITE_BALANCE));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb11.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.VIGNETTE));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb12.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.TONE_CURVE));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb13.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.LOOKUP_AMATORKA));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb14.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.GAUSSIAN_BLUR));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb15.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.DILATION));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb16.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.KUWAHARA));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb17.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.RGB_DILATION));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb18.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.TOON));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb19.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.BULGE_DISTORTION));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb20.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.EXPOSURE));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb21.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.SWIRL));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb22.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.FALSE_COLOR));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb23.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.COLOR_BALANCE));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb24.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });

        effectThumb25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Last of the 25 thumbnails. Adding a filter needs a new thumbnail field, a
                // handler like this one, a line in resetThumbnailBackgrounds, and a preview field
                // plus render step in PreviewTask using the same FilterType.
                applyFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.LEVELS_FILTER_MIN));
                gpuImageView.requestRender();
                resetThumbnailBackgrounds();
                effectThumb25.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, selectedColor));
            }
        });


        // Android calls this for user drags and also for programmatic setProgress calls that
        // change the value, such as applyFilter's reset to 50. Because fromUser is not checked,
        // both kinds of change reach the filter.
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before any filter is chosen there is nothing to adjust, but the render request
                // below still runs.
                if (filterAdjuster != null) {
                    // The raw progress value is passed on unchanged; turning it into filter
                    // parameters is left to FilterAdjuster.
                    filterAdjuster.adjust(progress);
                }
                // Redraws the view so the changed parameter shows at once.
                gpuImageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // capture() renders the view's current filtered frame into a bitmap and can
                    // block waiting on the GL thread, hence the InterruptedException. Its result
                    // replaces the shared bitmap so the calling screen can read it.
                    PhotoEditor.resultBitmap = gpuImageView.capture();
                    // RESULT_OK is set only after the shared bitmap has been replaced, so a caller
                    // that sees OK can rely on the new image being there.
                    setResult(RESULT_OK);
                    finish();

                } catch (InterruptedException e) {
                    // If capture is interrupted, the trace is printed and the activity stays open,
                    // with no result set and the shared bitmap unchanged.
                    e.printStackTrace();
                }
            }
        });

        // Shows the unfiltered image while the compare button is held down.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        originalImage.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing the button hides the unfiltered copy again.
                        originalImage.setVisibility(View.INVISIBLE);
                        break;
                }

                // Returning true claims the gesture from ACTION_DOWN on, which makes Android keep
                // delivering the later events, including the ACTION_UP that hides the image. It
                // also stops the Button's own touch and click handling from running.
                return true;
            }

        });
    }

    /**
     * Clears the highlight from all 25 thumbnails. Callers paint the chosen one right after, so
     * exactly one highlight remains after each tap.
     */
    private void resetThumbnailBackgrounds() {
        effectThumb1.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb2.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb3.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb4.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb5.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb6.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb7.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb8.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb9.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb10.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb11.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb12.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb13.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb14.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb15.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb16.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb17.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb18.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb19.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb20.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb21.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb22.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb23.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb24.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
        effectThumb25.setBackgroundColor(ContextCompat.getColor(EffectsActivity.this, R.color._transparent));
    }


    /**
     * Builds the 25 thumbnails in three phases. onPreExecute prepares a shared scaled copy and the
     * renderer on the main thread. doInBackground runs each filter over that copy off the main
     * thread. onPostExecute hands the results to the thumbnail views, back on the main thread.
     */
    class PreviewTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each field starts as the same 200x200 scaled bitmap and is replaced by its own filtered
         * result in doInBackground.
         */
        Bitmap previewBitmap1;
        Bitmap previewBitmap2;
        Bitmap previewBitmap3;
        Bitmap previewBitmap4;
        Bitmap previewBitmap5;
        Bitmap previewBitmap6;
        Bitmap previewBitmap7;
        Bitmap previewBitmap8;
        Bitmap previewBitmap9;
        Bitmap previewBitmap10;
        Bitmap previewBitmap11;
        Bitmap previewBitmap12;
        Bitmap previewBitmap13;
        Bitmap previewBitmap14;
        Bitmap previewBitmap15;
        Bitmap previewBitmap16;
        Bitmap previewBitmap17;
        Bitmap previewBitmap18;
        Bitmap previewBitmap19;
        Bitmap previewBitmap20;
        Bitmap previewBitmap21;
        Bitmap previewBitmap22;
        Bitmap previewBitmap23;
        Bitmap previewBitmap24;
        Bitmap previewBitmap25;

        @Override
        protected Void doInBackground(Void... voids) {

            // Each step sets one filter, then renders the field it is about to overwrite. The
            // argument is always that field's starting value, the shared scaled bitmap, and never
            // an earlier step's output. Each thumbnail therefore shows a single filter rather than
            // a chain of them.
            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.SEPIA));
            previewBitmap1 = renderer.getBitmapWithFilterApplied(previewBitmap1);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.HUE));
            previewBitmap2 = renderer.getBitmapWithFilterApplied(previewBitmap2);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.PIXELATION));
            previewBitmap3 = renderer.getBitmapWithFilterApplied(previewBitmap3);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.GRAYSCALE));
            previewBitmap4 = renderer.getBitmapWithFilterApplied(previewBitmap4);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.GAMMA));
            previewBitmap5 = renderer.getBitmapWithFilterApplied(previewBitmap5);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.POSTERIZE));
            previewBitmap6 = renderer.getBitmapWithFilterApplied(previewBitmap6);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.EMBOSS));
            previewBitmap7 = renderer.getBitmapWithFilterApplied(previewBitmap7);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.HIGHLIGHT_SHADOW));
            previewBitmap8 = renderer.getBitmapWithFilterApplied(previewBitmap8);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.RGB));
            previewBitmap9 = renderer.getBitmapWithFilterApplied(previewBitmap9);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.MONOCHROME));
            previewBitmap10 = renderer.getBitmapWithFilterApplied(previewBitmap10);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.WHITE_BALANCE));
            previewBitmap11 = renderer.getBitmapWithFilterApplied(previewBitmap11);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.VIGNETTE));
            previewBitmap12 = renderer.getBitmapWithFilterApplied(previewBitmap12);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.TONE_CURVE));
            previewBitmap13 = renderer.getBitmapWithFilterApplied(previewBitmap13);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.LOOKUP_AMATORKA));
            previewBitmap14 = renderer.getBitmapWithFilterApplied(previewBitmap14);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.GAUSSIAN_BLUR));
            previewBitmap15 = renderer.getBitmapWithFilterApplied(previewBitmap15);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.DILATION));
            previewBitmap16 = renderer.getBitmapWithFilterApplied(previewBitmap16);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.KUWAHARA));
            previewBitmap17 = renderer.getBitmapWithFilterApplied(previewBitmap17);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.RGB_DILATION));
            previewBitmap18 = renderer.getBitmapWithFilterApplied(previewBitmap18);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.TOON));
            previewBitmap19 = renderer.getBitmapWithFilterApplied(previewBitmap19);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.BULGE_DISTORTION));
            previewBitmap20 = renderer.getBitmapWithFilterApplied(previewBitmap20);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.EXPOSURE));
            previewBitmap21 = renderer.getBitmapWithFilterApplied(previewBitmap21);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.SWIRL));
            previewBitmap22 = renderer.getBitmapWithFilterApplied(previewBitmap22);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.FALSE_COLOR));
            previewBitmap23 = renderer.getBitmapWithFilterApplied(previewBitmap23);

            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.COLOR_BALANCE));
            previewBitmap24 = renderer.getBitmapWithFilterApplied(previewBitmap24);

            // The filter order here must match the thumbnail handlers in onCreate, because
            // previewBitmapN ends up on effectThumbN.
            renderer.setFilter(FilterFactory.createFilterForType(EffectsActivity.this, FilterFactory.FilterType.LEVELS_FILTER_MIN));
            previewBitmap25 = renderer.getBitmapWithFilterApplied(previewBitmap25);

            // The results travel to onPostExecute through the preview fields, not through this
            // Void return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, which is where the thumbnail views may be updated. Each
            // view gets the bitmap rendered with its matching filter.
            super.onPostExecute(aVoid);
            effectThumb1.setImageBitmap(previewBitmap1);
            effectThumb2.setImageBitmap(previewBitmap2);
            effectThumb3.setImageBitmap(previewBitmap3);
            effectThumb4.setImageBitmap(previewBitmap4);
            effectThumb5.setImageBitmap(previewBitmap5);
            effectThumb6.setImageBitmap(previewBitmap6);
            effectThumb7.setImageBitmap(previewBitmap7);
            effectThumb8.setImageBitmap(previewBitmap8);
            effectThumb9.setImageBitmap(previewBitmap9);
            effectThumb10.setImageBitmap(previewBitmap10);
            effectThumb11.setImageBitmap(previewBitmap11);
            effectThumb12.setImageBitmap(previewBitmap12);
            effectThumb13.setImageBitmap(previewBitmap13);
            effectThumb14.setImageBitmap(previewBitmap14);
            effectThumb15.setImageBitmap(previewBitmap15);
            effectThumb16.setImageBitmap(previewBitmap16);
            effectThumb17.setImageBitmap(previewBitmap17);
            effectThumb18.setImageBitmap(previewBitmap18);
            effectThumb19.setImageBitmap(previewBitmap19);
            effectThumb20.setImageBitmap(previewBitmap20);
            effectThumb21.setImageBitmap(previewBitmap21);
            effectThumb22.setImageBitmap(previewBitmap22);
            effectThumb23.setImageBitmap(previewBitmap23);
            effectThumb24.setImageBitmap(previewBitmap24);
            effectThumb25.setImageBitmap(previewBitmap25);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Scales to a fixed 200x200 without bilinear filtering and ignores the aspect ratio.
            // For example, a 1080x1920 source shrinks 5.4 times across but 9.6 times down, so its
            // thumbnails look stretched sideways.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, 200, 200, false);
            // One bitmap object serves as input for all 25 previews. Each field is reassigned only
            // after its own filter has been rendered from it.
            previewBitmap1 = previewBitmap2 = previewBitmap3 = previewBitmap4 = previewBitmap5 = previewBitmap6 = previewBitmap7 = previewBitmap8 = previewBitmap9 = previewBitmap10 = previewBitmap11 = previewBitmap12 = previewBitmap13 = previewBitmap14 = previewBitmap15 = previewBitmap16 = previewBitmap17 = previewBitmap18 = previewBitmap19 = previewBitmap20 = previewBitmap21 = previewBitmap22 = previewBitmap23 = previewBitmap24 = previewBitmap25 = scaledBitmap;

            // Created here, on the main thread before doInBackground starts, so renderer is
            // already set when the first setFilter call runs.
            renderer = new GPUImage(getApplicationContext());
        }
    }

    // A filter of the same class as the current one is not applied again.
    private void applyFilter(GPUImageFilter filter) {
        // Classes are compared at runtime, so any two filter types that produce the same filter
        // class count as the same filter. Once any filter is set, a null argument is also ignored.
        if (this.currentFilter != null && (filter == null || this.currentFilter.getClass().equals(filter.getClass()))) {
            return;
        }
        this.currentFilter = filter;
        // The new filter takes effect on the next render, which is requested at the end of this
        // method.
        this.gpuImageView.setFilter(this.currentFilter);
        // A fresh adjuster is bound to each new filter. The seek bar listener reads this field, so
        // from now on dragging tunes the new filter.
        this.filterAdjuster = new FilterFactory.FilterAdjuster(this.currentFilter);
        // Filters the adjuster cannot tune hide the seek bar; GONE also frees its space in the
        // layout.
        this.intensitySeekBar.setVisibility(this.filterAdjuster.canAdjust() ? View.VISIBLE : View.GONE);
        // Each new filter starts at 50, wherever the slider was left for the previous one.
        this.intensitySeekBar.setProgress(50);
        // The explicit adjust is needed because setProgress(50) notifies the listener only when
        // the value actually changes. If the slider already sat at 50, the new filter would
        // otherwise keep the values FilterFactory gave it.
        this.filterAdjuster.adjust(this.intensitySeekBar.getProgress());
        // Draws the new filter at its reset strength. The click handlers request one more render
        // after this returns.
        this.gpuImageView.requestRender();
    }
}
