/*
 * Shows a bitmap taken from a static field of another activity and lets the user sample a pixel
 * color by touching it. The "from" extra picks which activity's bitmap is used, and the bitmap is
 * scaled to the screen width and to the screen height minus the header. Each touch previews the
 * sampled color in a swatch. Done returns that color together with the "way" and "visiPosition"
 * extras it was given, so the caller knows where to apply it. Back finishes without setting a
 * result.
 */
package com.ixmezo.mirrorcollage.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixmezo.mirrorcollage.R;

import imaging.BitmapLoader;

public class PickColorImageActivity extends Activity {

    int color = Color.WHITE;
    float touchX, touchY;
    Bitmap bitmap;
    String fromSource, way;
    int visiPosition = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_color);

        fromSource = getIntent().getStringExtra("from");
        way = getIntent().getStringExtra("way");
        visiPosition = getIntent().getIntExtra("visiPosition", 0);

        // The initial color comes from the "color" extra and replaces the WHITE field default. It
        // falls back to TRANSPARENT when the extra is absent.
        color = getIntent().getIntExtra("color", Color.TRANSPARENT);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        final float width = outMetrics.widthPixels;
        // The header height is subtracted so the image fits below the header. For example, a 1920
        // px tall screen with a 96 px header gives 1824. The cast truncates any fractional pixel
        // value of the dimension.
        final float height = outMetrics.heightPixels - (int)(getResources().getDimension(R.dimen.header_height));

        final ImageView imageView_base = findViewById(R.id.img_base);

        // Only "mosaic" and "scrapbook" are matched explicitly. Every other value falls through to
        // the ShapeActivity bitmap.
        if(fromSource.equals("mosaic")){
            bitmap = BitmapLoader.scaleBitmap(MirrorActivity.snapshotBitmap, (int) width, (int) height, null);
        }
        else if(fromSource.equals("scrapbook")) {
            bitmap = BitmapLoader.scaleBitmap(ScrapbookActivity.sharedBitmap,(int)width,(int)height, null);
        }
        else{
            bitmap = BitmapLoader.scaleBitmap(ShapeActivity.pickerBitmap, (int) width, (int) height, null);
        }

        if(bitmap != null){
            // The view is sized to the bitmap's own width and height so that touch coordinates in
            // the view correspond directly to bitmap pixels for the getPixel calls below.
            imageView_base.getLayoutParams().width = bitmap.getWidth();
            imageView_base.getLayoutParams().height = bitmap.getHeight();

            imageView_base.setImageBitmap(bitmap);
        }

        final ImageView imageView_putColor = findViewById(R.id.img_putcolor);
        imageView_putColor.setBackgroundColor(color);

        final ImageView imageView_done = findViewById(R.id.img_done);

        final ImageView imageView_back = findViewById(R.id.img_back);

        // Set touch listener for color picker
        imageView_base.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        // spot on image being pressed

                        touchX = event.getX();
                        touchY = event.getY();


                        try{
                            if (bitmap != null) {
                                // Bitmap.getPixel throws IllegalArgumentException when x or y
                                // falls outside the bitmap, for example when a drag passes the
                                // image edge. The exception is caught, so color keeps the last
                                // valid sample.
                                color = bitmap.getPixel((int) touchX,(int) touchY);
                                imageView_putColor.setBackgroundColor(color);
                            }
                        }catch(IllegalArgumentException e){
                            e.printStackTrace();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // touch has moved, but finger still down

                        touchX = event.getX();
                        touchY = event.getY();

                        try{
                            if (bitmap != null) {
                                color = bitmap.getPixel((int) touchX,(int) touchY);
                                imageView_putColor.setBackgroundColor(color);
                            }
                        }catch(IllegalArgumentException e){
                            e.printStackTrace();
                        }

                        break;
                    }
                }
                // Returning true consumes ACTION_DOWN, which is what keeps the ACTION_MOVE events
                // coming to this listener during a drag.
                return true;
            }
        });

        imageView_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // way and visiPosition are passed back unchanged, so the caller can match the
                // picked color to the request that opened this screen.
                Bundle bundle = new Bundle();
                bundle.putString("way", way);
                bundle.putInt("visiPosition", visiPosition);
                bundle.putInt("color", color);
                Intent resultIntent = new Intent();
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
}
