/*
 * Adjusts contrast, brightness, saturation or sharpness of PhotoEditor.resultBitmap on the GPU
 * through a GPUImageView. Touching a slider installs that slider's filter through applyFilter,
 * which also builds a FilterFactory.FilterAdjuster for it. Later progress values go through that
 * adjuster and trigger a re-render. The view carries one filter at a time, so starting on a
 * different slider replaces the previous filter. Done captures the rendered frame into
 * PhotoEditor.resultBitmap; holding compare shows the unfiltered source in a separate ImageView.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmezo.mirrorcollage.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class CBSSActivity extends Activity {

  /**
   * The filter currently set on gpuImage, with the adjuster that maps slider progress onto it;
   * both stay null until the first slider touch.
   */
  private GPUImageFilter filter;
  private FilterFactory.FilterAdjuster filterAdjuster;
  GPUImageView gpuImage;
  Bitmap sourceBitmap;
  SeekBar contrastSeek, brightnessSeek, saturationSeek, sharpenSeek;
  ImageView originalView, doneView;
  Button compareButton;
  TextView headerText, contrastText, brightnessText, saturationText, sharpenText;
  RelativeLayout headerLayout, contentLayout;
  /**
   * Each slider's start-of-touch clears its own flag, and its end-of-touch sets the other three
   * back to true.
   */
  Boolean contrastUntouched = true,
      brightnessUntouched = true,
      saturationUntouched = true,
      sharpenUntouched = true;

  /**
   * Swaps in the new filter only when none is set or when its class differs from the current one.
   * Touching the same slider again therefore keeps the existing filter and adjuster. A new
   * adjuster is made on every swap, so progress always drives the filter that is installed.
   */
  private void applyFilter(GPUImageFilter filter) {
    if (this.filter == null || (filter != null && !(this.filter.getClass().equals(filter.getClass())))) {
      this.filter = filter;
      gpuImage.setFilter(this.filter);
      filterAdjuster = new FilterFactory.FilterAdjuster(this.filter);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_cbss);

    headerLayout = findViewById(R.id.header);

    gpuImage = findViewById(R.id.gpuimage);
    contentLayout = findViewById(R.id.rel);

    contrastSeek = findViewById(R.id.coseek);
    brightnessSeek = findViewById(R.id.brseek);
    saturationSeek = findViewById(R.id.saseek);
    sharpenSeek = findViewById(R.id.shseek);
    doneView = findViewById(R.id.done);
    compareButton = findViewById(R.id.compare);
    originalView = findViewById(R.id.image1);

    // Set before any listener is attached, so no callback runs; the image starts unfiltered with
    // each thumb in the middle.
    contrastSeek.setProgress(50);
    brightnessSeek.setProgress(50);
    saturationSeek.setProgress(50);
    sharpenSeek.setProgress(50);

    headerText = findViewById(R.id.headertext);
    contrastText = findViewById(R.id.cotext);
    brightnessText = findViewById(R.id.brtext);
    saturationText = findViewById(R.id.satext);
    sharpenText = findViewById(R.id.shtext);

    sourceBitmap = PhotoEditor.resultBitmap;
    // The cast keeps the fraction: a 1200x800 bitmap gives 1.5, where integer division would give
    // 1.
    float ratio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
    gpuImage.setRatio(ratio);
    gpuImage.setImage(sourceBitmap);
    originalView.setImageBitmap(sourceBitmap);
    // Stays hidden until compare is pressed.
    originalView.setVisibility(View.INVISIBLE);

    findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });

    contrastSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // Guarded because the adjuster is null until some slider's onStartTrackingTouch has
      // installed a filter. During a drag the start callback comes first, so progress goes to this
      // slider's filter.
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (filterAdjuster != null) {
          filterAdjuster.adjust(progress);
        }
        gpuImage.requestRender();
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        if (contrastUntouched) {
          contrastUntouched = false;
        }
        // A filter object is requested on every touch; applyFilter keeps the current one when its
        // class already matches.
        applyFilter(FilterFactory.createFilterForType(CBSSActivity.this, FilterFactory.FilterType.CONTRAST));
        gpuImage.requestRender();
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        brightnessUntouched = true;
        saturationUntouched = true;
        sharpenUntouched = true;
      }
    });

    brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (filterAdjuster != null) {
          filterAdjuster.adjust(progress);
        }
        gpuImage.requestRender();
      }

      // Brightness follows the same install-then-adjust order as contrast: install on touch,
      // adjust on progress.
      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        if (brightnessUntouched) {
          brightnessUntouched = false;
        }
        applyFilter(FilterFactory.createFilterForType(CBSSActivity.this, FilterFactory.FilterType.BRIGHTNESS));
        gpuImage.requestRender();
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        contrastUntouched = true;
        saturationUntouched = true;
        sharpenUntouched = true;
      }
    });

    saturationSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (filterAdjuster != null) {
          filterAdjuster.adjust(progress);
        }
        gpuImage.requestRender();
      }

      // Touching saturation after another slider replaces that slider's filter in the view.
      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        if (saturationUntouched) {
          saturationUntouched = false;
        }
        applyFilter(FilterFactory.createFilterForType(CBSSActivity.this, FilterFactory.FilterType.SATURATION));
        gpuImage.requestRender();
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        contrastUntouched = true;
        brightnessUntouched = true;
        sharpenUntouched = true;
      }
    });

    sharpenSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (filterAdjuster != null) {
          filterAdjuster.adjust(progress);
        }
        gpuImage.requestRender();
      }

      // Sharpen uses the same single-filter swap; only the last touched slider's effect is
      // rendered.
      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        if (sharpenUntouched) {
          sharpenUntouched = false;
        }
        applyFilter(FilterFactory.createFilterForType(CBSSActivity.this, FilterFactory.FilterType.SHARPEN));
        gpuImage.requestRender();
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        contrastUntouched = true;
        brightnessUntouched = true;
        saturationUntouched = true;
      }
    });

    doneView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        try {
          // capture() reads back the rendered frame, so the saved bitmap carries the installed
          // filter at its current setting. If it throws InterruptedException, the trace is
          // printed, no result is set and the screen stays open.
          PhotoEditor.resultBitmap = gpuImage.capture();
          setResult(Activity.RESULT_OK);
          finish();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    });

    compareButton.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            originalView.setVisibility(View.VISIBLE);

            break;
          case MotionEvent.ACTION_UP:
            originalView.setVisibility(View.INVISIBLE);
            break;
        }
        // Consuming the touch keeps ACTION_UP coming here, so the original is hidden again on
        // release.
        return true;
      }
    });

  }

}
