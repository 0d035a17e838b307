/*
 * Lets the user preview a frame over the current edit and commit one. onCreate wires 30 thumbnail
 * views, each tied to a drawable of the same number. A tap on a thumbnail composites that frame
 * over originalBitmap, shows the result in the preview, and moves the highlight to that thumbnail.
 * framedBitmap always holds the latest composite; Done publishes it, and the compare button swaps
 * the preview between it and the untouched image. originalBitmap, framedBitmap and the thumbnail
 * tints are the only state the listeners share, and every listener relies on onCreate having
 * assigned the fields first.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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
 * Frame picker screen. It reads the image from PhotoEditor.resultBitmap, previews it with one
 * chosen frame overlay, and writes the result back to PhotoEditor.resultBitmap only when Done is
 * tapped.
 */
public class FramesActivity extends Activity
{
    /**
     * Latest composite, or the unframed image until a frame is picked. It starts as the same
     * reference as originalBitmap, so tapping Done before choosing any frame publishes the
     * incoming image unchanged. Each frame tap replaces this reference with a newly allocated
     * bitmap.
     */
    Bitmap framedBitmap;
    /**
     * Driven by a touch listener rather than a click listener, so the preview reacts to press and
     * release separately instead of to a completed tap.
     */
    Button compareButton;
    /**
     * Base for every composite and never reassigned after onCreate, so frames do not stack. For
     * example, tapping frame 3 and then frame 7 yields the image plus frame 7 only, not the image
     * plus both frames.
     */
    Bitmap originalBitmap;
    Animation bottomUpAnimation;
    Animation bottomDownAnimation;

    TextView headerText;

    /**
     * Holds a color resource id, not an ARGB value; every tint call resolves it through
     * ContextCompat.getColor at the moment it is applied.
     */
    int highlightColor;
    SeekBar seekBar;

    /**
     * An ImageView used as the Done control; its click listener is the only path in this class
     * that writes PhotoEditor.resultBitmap.
     */
    ImageView doneButton;
    ImageView previewImage;
    RelativeLayout headerLayout;
    RelativeLayout footerLayout;

    RelativeLayout mainLayout;

    /**
     * Thumbnail n is bound to layout id fn and shows the composite built from drawable editor_fn.
     * Adding a frame means adding a field here, a findViewById call, a listener in onCreate and a
     * line in clearFrameTints, all with the same number.
     */
    ImageView frameView1,frameView2,frameView3,frameView4,frameView5,frameView6,frameView7,frameView8,frameView9,frameView10,frameView11,frameView12
            ,frameView13,frameView14,frameView15,frameView16,frameView17,frameView18,frameView19,frameView20,frameView21,frameView22,frameView23,frameView24
            ,frameView25,frameView26,frameView27,frameView28,frameView29,
            frameView30;


    /**
     * Returns a new ARGB_8888 bitmap with frame drawn over bitmap. Neither input is
     * modified. Only the overlay's transparent pixels let the base image show through.
     */
    private Bitmap overlayBitmaps(Bitmap bitmap, Bitmap frame)
    {
        // The output takes the base image's size, so the frame is fitted to the photo and never
        // the reverse. The new bitmap is mutable, which Canvas requires.
        Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // LayerDrawable draws its layers in array order, so index 0 (the photo) goes down first
        // and the frame is painted on top.
        Drawable[] drawables = {new BitmapDrawable(bitmap), new BitmapDrawable(frame)};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);

        Canvas canvas = new Canvas(bmOverlay);
        // setBounds on a LayerDrawable applies the same rectangle to every layer, and a
        // BitmapDrawable with default gravity stretches to fill it. For example, a 1080x1080 frame
        // over a 2000x1500 photo is scaled to 2000x1500, and its aspect ratio is not preserved.
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // Drawing renders both layers into bmOverlay through the canvas. Only the returned bitmap
        // holds the result; the Drawables are discarded afterwards.
        layerDrawable.draw(canvas);
        return bmOverlay;
    }

    /**
     * Resets all 30 thumbnails by replacing whatever filter the previous selection left with the
     * _transparent color. ImageView.setColorFilter(int) uses SRC_ATOP, so the tint's alpha decides
     * how much it covers the thumbnail. Callers must run this before tinting the new selection, or
     * the new tint would be overwritten.
     */
    private void clearFrameTints() {
        frameView1.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView2.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView3.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView4.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView5.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView6.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView7.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView8.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView9.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView10.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView11.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView12.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView13.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView14.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView15.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView16.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView17.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView18.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView19.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView20.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView21.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView22.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView23.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView24.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView25.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView26.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView27.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView28.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView29.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
        frameView30.setColorFilter(ContextCompat.getColor(this, R.color._transparent));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; calling this after content is
        // added throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen hides the status bar, so the layout gets the whole screen height for the
        // preview and the thumbnail strip.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_frames);
        headerLayout=findViewById(R.id.header);
        // Only the resource id is stored here; the actual color is looked up each time a thumbnail
        // is highlighted.
        highlightColor = R.color.black;

        mainLayout=findViewById(R.id.rel);
        footerLayout=findViewById(R.id.footer);
        // The footer is hidden while the rest of onCreate runs and is made visible again just
        // before its slide-in animation starts.
        footerLayout.setVisibility(View.INVISIBLE);

        previewImage=findViewById(R.id.image);
        doneButton=findViewById(R.id.done);
        seekBar=findViewById(R.id.seek);
        headerText=findViewById(R.id.headertext);
        compareButton=findViewById(R.id.compare);

        frameView1=findViewById(R.id.f1);
        frameView2=findViewById(R.id.f2);
        frameView3=findViewById(R.id.f3);
        frameView4=findViewById(R.id.f4);
        frameView5=findViewById(R.id.f5);
        frameView6=findViewById(R.id.f6);
        frameView7=findViewById(R.id.f7);
        frameView8=findViewById(R.id.f8);
        frameView9=findViewById(R.id.f9);
        frameView10=findViewById(R.id.f10);
        frameView11=findViewById(R.id.f11);
        frameView12=findViewById(R.id.f12);
        frameView13=findViewById(R.id.f13);
        frameView14=findViewById(R.id.f14);
        frameView15=findViewById(R.id.f15);
        frameView16=findViewById(R.id.f16);
        frameView17=findViewById(R.id.f17);
        frameView18=findViewById(R.id.f18);
        frameView19=findViewById(R.id.f19);
        frameView20=findViewById(R.id.f20);
        frameView21=findViewById(R.id.f21);
        frameView22=findViewById(R.id.f22);
        frameView23=findViewById(R.id.f23);
        frameView24=findViewById(R.id.f24);
        frameView25=findViewById(R.id.f25);
        frameView26=findViewById(R.id.f26);
        frameView27=findViewById(R.id.f27);
        frameView28=findViewById(R.id.f28);
        frameView29=findViewById(R.id.f29);
        frameView30=findViewById(R.id.f30);

        // Both animations are loaded with the application context; only bottomUpAnimation is
        // started in this class.
        bottomUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_up);
        bottomDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_down);
        // Visibility is restored just before the animation starts, so the footer first appears at
        // the animation's starting position instead of at its final place.
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.startAnimation(bottomUpAnimation);

        // Both fields alias the same Bitmap object and no copy is made. PhotoEditor.resultBitmap
        // is read once here; overlayBitmaps calls getWidth on originalBitmap, so the field must
        // hold a bitmap before this activity starts.
        originalBitmap = PhotoEditor.resultBitmap;
        framedBitmap = PhotoEditor.resultBitmap;
        // The preview starts with the unframed image, and no thumbnail is highlighted until the
        // first tap.
        previewImage.setImageBitmap(PhotoEditor.resultBitmap);

        // Back finishes without setResult, so the caller gets RESULT_CANCELED.
        // PhotoEditor.resultBitmap is left untouched.
        findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All 30 thumbnail listeners follow the same four steps: decode frame n, composite it over
        // originalBitmap, show the composite, then move the highlight to thumbnail n. Only the
        // drawable id and the view that gets tinted differ between them.
        frameView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame is decoded on every tap and is not cached, so tapping the same
                // thumbnail twice decodes and composites again. decodeResource scales the drawable
                // for the screen density, but overlayBitmaps stretches it to the photo's size
                // anyway.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f1);


                // The composite is built from originalBitmap rather than framedBitmap, which is
                // why choosing another frame replaces this one instead of layering on top of it.
                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                // The composite is only previewed at this point; it reaches
                // PhotoEditor.resultBitmap only if Done is tapped later.
                previewImage.setImageBitmap(framedBitmap);


                // Tints are cleared first and the chosen view is tinted second, so exactly one
                // thumbnail is highlighted after each tap.
                clearFrameTints();
                // The highlight is resolved from highlightColor at tap time. FramesActivity.this
                // is needed because plain this refers to the anonymous listener here.
                frameView1.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        // Same steps as frame 1, using editor_f2 and highlighting frameView2.
        frameView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f2);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView2.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f3);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView3.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f4);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView4.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f5);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView5.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });


        // Same sequence with editor_f6; every listener reads originalBitmap and writes
        // framedBitmap, so the last tap before Done wins.
        frameView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f6);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView6.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });


        frameView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f7);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView7.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });


        frameView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f8);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView8.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });


        frameView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f9);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView9.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });


        frameView10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f10);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView10.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });
        // Same steps with editor_f11, highlighting frameView11.
        frameView11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f11);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView11.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });


        frameView12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f12);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView12.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });


        frameView13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f13);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView13.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });


        frameView14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f14);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView14.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });


        frameView15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f15);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView15.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        // Same steps with editor_f16; the composite always matches the photo's size, whatever the
        // frame's size.
        frameView16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f16);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView16.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f17);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView17.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f18);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView18.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f19);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView19.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f20);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView20.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        // Same steps with editor_f21, highlighting frameView21.
        frameView21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f21);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView21.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f22);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView22.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f23);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView23.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f24);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView24.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f25);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView25.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        // Same steps with editor_f26, highlighting frameView26.
        frameView26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f26);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView26.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f27);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView27.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f28);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView28.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        frameView29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f29);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                frameView29.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }
        });

        // Last of the 30 listeners, using editor_f30. Like the others, it leaves originalBitmap
        // untouched.
        frameView30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decoded fresh on each tap, exactly as in the other listeners.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editor_f30);


                framedBitmap = overlayBitmaps(originalBitmap, bitmap);


                previewImage.setImageBitmap(framedBitmap);


                clearFrameTints();
                // clearFrameTints has just run, so frameView30 is the only highlighted thumbnail
                // after this tap.
                frameView30.setColorFilter(ContextCompat.getColor(FramesActivity.this, highlightColor));

            }

        });

        // The image goes back to the caller through the static field, not through an Intent, since
        // setResult carries no data. The result code is how a caller tells Done from Back.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigned before finish so the field is already updated when the caller resumes.
                // If no frame was chosen, this is the same object that was read in onCreate.
                PhotoEditor.resultBitmap = framedBitmap;
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Pressing shows the unframed image and releasing restores the composite, so the user can
        // compare the two without changing the selection.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Actions other than ACTION_DOWN and ACTION_UP, such as ACTION_MOVE, match no case
                // and leave the preview as it is.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Show the original image when the button is pressed
                        previewImage.setImageBitmap(originalBitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Show the framed image again when the button is released
                        previewImage.setImageBitmap(framedBitmap);
                        break;
                }
                // Returning true consumes every event, so the Button's own onTouchEvent, with its
                // pressed state and click handling, never runs for these touches.
                return true;
            }
        });
    }
}
