/*
 * Crops PhotoEditor.resultBitmap with a CropImageView, either freely or locked to one of sixteen
 * fixed width-to-height ratios. Images smaller than the space between header and footer are first
 * scaled to that space with BitmapLoader.scaleBitmap. Each button sets its crop mode, then
 * resetTextColors turns every label white and the button colours its own label, so at most one
 * label stands out. Done stores the cropped bitmap in PhotoEditor.resultBitmap and returns
 * RESULT_OK; back finishes with no result.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixmezo.mirrorcollage.R;
import com.edmodo.cropper.CropImageView;

import imaging.BitmapLoader;

public class CropActivity extends Activity {
  CropImageView cropImage;
  /**
   * One button per crop mode: custom for free cropping, plus square and ratio1 to ratio15 for the
   * fixed ratios set in onCreate.
   */
  Button customButton, ratio1Button, ratio2Button, ratio3Button, ratio4Button, ratio5Button;
  ImageView doneView;
  Button ratio6Button,
      ratio7Button,
      ratio8Button,
      ratio9Button,
      ratio10Button,
      ratio11Button;
  Button ratio12Button, ratio13Button, ratio14Button, ratio15Button, squareButton;
  /**
   * Starts as the incoming image, then becomes the display copy (scaled if small), and finally the
   * cropped result.
   */
  Bitmap croppedBitmap;
  RelativeLayout headerLayout, footerLayout, contentLayout;
  /**
   * A colour resource id, not a colour value; it is resolved through ContextCompat each time a
   * button is highlighted.
   */
  int selectedColorRes;
  Animation showAnimation, hideAnimation;
  TextView headerText;

  public CropActivity() {
  }

  /**
   * Sets all seventeen mode buttons back to white before a click handler colours its own label
   * with selectedColorRes. A new mode button must be added here too, or it stays highlighted after
   * another mode is picked.
   */
  private void resetTextColors() {
    customButton.setTextColor(ContextCompat.getColor(this, R.color.white));

    squareButton.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio1Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio2Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio3Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio4Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio5Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio6Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio7Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio8Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio9Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio10Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio11Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio12Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio13Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio14Button.setTextColor(ContextCompat.getColor(this, R.color.white));
    ratio15Button.setTextColor(ContextCompat.getColor(this, R.color.white));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before setContentView; requesting a window feature after the content is set throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_crop1);

    headerLayout = findViewById(R.id.header);

    // Black marks the chosen mode against the white used for every other label.
    selectedColorRes = R.color.black;

    contentLayout = findViewById(R.id.rel);
    footerLayout = findViewById(R.id.footer);
    footerLayout.setVisibility(View.INVISIBLE);

    cropImage = findViewById(R.id.cropimage);

    doneView = findViewById(R.id.done);

    customButton = findViewById(R.id.cutom);
    squareButton = findViewById(R.id.square);
    ratio1Button = findViewById(R.id.ratio1);
    ratio2Button = findViewById(R.id.ratio2);
    ratio3Button = findViewById(R.id.ratio3);
    ratio4Button = findViewById(R.id.ratio4);
    ratio5Button = findViewById(R.id.ratio5);
    ratio6Button = findViewById(R.id.ratio6);
    ratio7Button = findViewById(R.id.ratio7);
    ratio8Button = findViewById(R.id.ratio8);
    ratio9Button = findViewById(R.id.ratio9);
    ratio10Button = findViewById(R.id.ratio10);
    ratio11Button = findViewById(R.id.ratio11);
    ratio12Button = findViewById(R.id.ratio12);
    ratio13Button = findViewById(R.id.ratio13);
    ratio14Button = findViewById(R.id.ratio14);
    ratio15Button = findViewById(R.id.ratio15);

    headerText = findViewById(R.id.headertext);
    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_up);
    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_down);
    footerLayout.setVisibility(View.VISIBLE);
    // The footer slides in with the show animation when the screen opens.
    footerLayout.startAnimation(showAnimation);

    croppedBitmap = PhotoEditor.resultBitmap;

    DisplayMetrics metrics = new DisplayMetrics();
    // The screen's pixel size is read to work out how much room the image has.
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int screenWidth = metrics.widthPixels;
    int screenHeight = metrics.heightPixels;
    // getDimension returns pixels as floats, and the sum is truncated once. Bars of 150.5 and
    // 149.5 px give 300, so a 1080x1920 screen leaves a 1080x1620 image area.
    int barsHeight = (int) (getResources().getDimension(R.dimen.header_height) + getResources()
        .getDimension(R.dimen.footer_height1));

    // Small images are scaled up to the space left between header and footer
    if (croppedBitmap.getWidth() < screenWidth && croppedBitmap.getHeight() < screenHeight - (barsHeight)) {
      // Both sides must fit. On a 1080x1620 area an 800x600 image is scaled, while a 1200x600 or
      // 800x1700 image goes to the crop view unchanged.
      croppedBitmap = BitmapLoader.scaleBitmap(
          croppedBitmap,
          screenWidth, screenHeight - (barsHeight), null);
    }
    // The crop view works on this bitmap, so crops are measured in its pixel space, including
    // after the scaling above.
    cropImage.setImageBitmap(croppedBitmap);

    findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });

    doneView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The region comes from the bitmap set above, so for a scaled image its size follows the
        // scaled copy rather than the incoming image.
        croppedBitmap = cropImage.getCroppedImage();
        PhotoEditor.resultBitmap = croppedBitmap;
        setResult(Activity.RESULT_OK);
        finish();
      }
    });

    customButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Turning off the fixed ratio lets the crop frame's width and height change independently.
        cropImage.setFixedAspectRatio(false);
        resetTextColors();
        // Custom has no ratio of its own but still joins the single-highlight scheme.
        customButton.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    squareButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Locks the ratio first and then sets it; every fixed-ratio button repeats this pair
        // before updating the highlight.
        cropImage.setFixedAspectRatio(true);
        // Arguments are width then height, so 1,1 keeps the crop frame square.
        cropImage.setAspectRatio(1, 1);
        resetTextColors();
        squareButton.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio1Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        cropImage.setFixedAspectRatio(true);
        // 1 wide by 2 high gives a frame twice as tall as it is wide; ratio2 below is the same
        // pair swapped.
        cropImage.setAspectRatio(1, 2);
        resetTextColors();
        // Only this label stays black until another mode is picked, because resetTextColors
        // cleared the rest just before.
        ratio1Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio2Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        cropImage.setAspectRatio(2, 1);
        resetTextColors();
        ratio2Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio3Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        cropImage.setAspectRatio(2, 3);
        resetTextColors();
        ratio3Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio4Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        // 3:2 is ratio3's 2:3 turned on its side. Most ratios come in swapped pairs (1:2/2:1,
        // 2:3/3:2, 3:4/4:3, 3:5/5:3, 4:5/5:4, 9:16/16:9), while 4:7, 5:6 and 5:7 have no landscape
        // partner.
        cropImage.setAspectRatio(3, 2);
        resetTextColors();
        ratio4Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio5Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        cropImage.setAspectRatio(3, 4);
        resetTextColors();
        ratio5Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio6Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        cropImage.setAspectRatio(3, 5);
        resetTextColors();
        ratio6Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio7Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        cropImage.setAspectRatio(4, 3);
        resetTextColors();
        ratio7Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio8Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        cropImage.setAspectRatio(4, 5);
        resetTextColors();
        ratio8Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio9Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        // 4:7 is a portrait frame about 0.57 wide per unit of height: a 400 px wide frame is 700
        // px tall.
        cropImage.setAspectRatio(4, 7);
        resetTextColors();
        ratio9Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio10Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        cropImage.setAspectRatio(5, 3);
        resetTextColors();
        ratio10Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio11Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        cropImage.setAspectRatio(5, 4);
        resetTextColors();
        ratio11Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio12Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        // 5:6 is close to square: a 500 px wide frame is 600 px tall.
        cropImage.setAspectRatio(5, 6);
        resetTextColors();
        ratio12Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio13Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        cropImage.setAspectRatio(5, 7);
        resetTextColors();
        ratio13Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio14Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        // 9:16 portrait frame: a 1080 px wide crop is 1920 px tall.
        cropImage.setAspectRatio(9, 16);
        resetTextColors();
        ratio14Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

    ratio15Button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cropImage.setFixedAspectRatio(true);
        // 16:9 landscape frame: a 1600 px wide crop is 900 px high.
        cropImage.setAspectRatio(16, 9);
        resetTextColors();
        ratio15Button.setTextColor(ContextCompat.getColor(CropActivity.this, selectedColorRes));
      }
    });

  }
}
