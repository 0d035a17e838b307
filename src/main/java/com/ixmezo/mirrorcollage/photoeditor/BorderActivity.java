/*
 * Adds a solid-colour frame around the image in PhotoEditor.resultBitmap. The unframed original is
 * kept, and every width or colour change rebuilds the framed copy from it through
 * createBorderedBitmap, so frames never stack on each other. The seek bar sets the frame width in
 * pixels and the colour dialog sets its colour. Holding compare shows the original. Done writes
 * the framed copy back to PhotoEditor.resultBitmap with RESULT_OK.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.ixmezo.mirrorcollage.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class BorderActivity extends Activity {
  ImageView imageView, doneView;
  SeekBar borderSeekBar;
  /**
   * originalBitmap stays the unframed source for every rebuild; borderedBitmap is the latest
   * framed result, the one shown on screen and returned.
   */
  Bitmap originalBitmap, borderedBitmap;
  int borderWidth;
  TextView headerText;
  Button compareButton;
  RelativeLayout headerLayout, contentLayout, footerLayout;
  int borderColor;
  Button colorButton;
  Animation showAnimation, hideAnimation;

  public BorderActivity() {
    // Packed ARGB colour int handed to Canvas.drawColor; the 5 px width matches the seek bar's
    // starting progress.
    borderColor = -4738125;
    borderWidth = 5;
  }

  /**
   * Grows the canvas by width on every side, fills all of it with color, then draws the input at
   * (width, width), so only the outer ring keeps the fill. A 400x300 input with width 5 gives
   * 410x310; width 0 gives a plain copy of the same size. The output uses the input's pixel
   * config.
   */
  private Bitmap createBorderedBitmap(Bitmap inputBitmap, int width, int color) {
    Bitmap outputBitmap = Bitmap.createBitmap(width * 2 + inputBitmap.getWidth(),
        width * 2 + inputBitmap.getHeight(), inputBitmap.getConfig());
    Canvas canvas = new Canvas(outputBitmap);
    canvas.drawColor(color); // border color
    float left = width,
        top = width;
    canvas.drawBitmap(inputBitmap, left, top, null);
    return outputBitmap;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_border);


    headerLayout = findViewById(R.id.header);
    contentLayout = findViewById(R.id.rel);
    footerLayout = findViewById(R.id.footer);
    footerLayout.setVisibility(View.INVISIBLE);
    imageView = findViewById(R.id.image);
    doneView = findViewById(R.id.done);
    colorButton = findViewById(R.id.color_button);
    borderSeekBar = findViewById(R.id.seek);
    headerText = findViewById(R.id.headertext);
    compareButton = findViewById(R.id.compare);
    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_up);
    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_down);
    footerLayout.setVisibility(View.VISIBLE);
    footerLayout.startAnimation(showAnimation);
    originalBitmap = PhotoEditor.resultBitmap;
    borderedBitmap = PhotoEditor.resultBitmap;
    // Built directly here because setProgress below runs before the listener is attached, so it
    // fires no rebuild.
    borderedBitmap = createBorderedBitmap(originalBitmap, borderWidth, borderColor);
    imageView.setImageBitmap(borderedBitmap);
    // The frame width runs from 0 to 100 pixels on each side.
    borderSeekBar.setMax(100);
    borderSeekBar.setProgress(borderWidth);

    findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });

    colorButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        AmbilWarnaDialog dialog =
            new AmbilWarnaDialog(BorderActivity.this, borderColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
              @Override public void onOk(AmbilWarnaDialog dialog, int color) {
                borderColor = color;
                // Rebuilt from the original with the current width, so only the colour changes.
                borderedBitmap = createBorderedBitmap(originalBitmap, borderWidth, color);
                imageView.setImageBitmap(borderedBitmap);
              }

              @Override public void onCancel(AmbilWarnaDialog dialog) {
              }
            });
        dialog.show();
      }
    });

    borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        borderWidth = progress;
        // Runs on each drag step and allocates a new full-size bitmap each time; progress 20 on a
        // 400x300 image gives 440x340.
        borderedBitmap = createBorderedBitmap(originalBitmap, progress, borderColor);
        imageView.setImageBitmap(borderedBitmap);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    doneView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The shared static hands the result to the caller. Back finishes without writing it,
        // which leaves the caller's bitmap unchanged and the default cancelled result.
        PhotoEditor.resultBitmap = borderedBitmap;
        setResult(RESULT_OK);
        finish();
      }
    });

    compareButton.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            imageView.setImageBitmap(originalBitmap);
            break;
          case MotionEvent.ACTION_UP:
            imageView.setImageBitmap(borderedBitmap);
            break;
        }
        // Returning true consumes the gesture, so the ACTION_UP that restores the framed image
        // reaches this listener.
        return true;
      }
    });

  }
}
