/*
 * Lets the user rotate or mirror the editor's shared result bitmap, then hands the outcome back to
 * the caller. The bitmap is read once from the static PhotoEditor.resultBitmap into currentBitmap.
 * Each tool button replaces currentBitmap with a newly transformed copy and shows it, so
 * transforms stack in the order they are clicked. Only the done button writes currentBitmap back
 * to the shared field and reports RESULT_OK. The header back view finishes with no result set and
 * leaves the shared bitmap as it was.
 */
package com.ixmezo.mirrorcollage.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixmezo.mirrorcollage.R;

public class OrientationActivity extends Activity {
    ImageView photoView;
    ImageView doneButton;

    RelativeLayout relLayout;
    LinearLayout footer;
    RelativeLayout header;
    RelativeLayout leftRotateButton;
    RelativeLayout rightRotateButton;
    RelativeLayout verticalFlipButton;
    RelativeLayout horizontalFlipButton;
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    Bitmap currentBitmap;
    TextView headerText;
    /**
     * Holds a color resource id, not a color value, so selectOption resolves it with
     * ContextCompat.getColor just like R.color.white.
     */
    int blackColor;
    /**
     * Parallel with optionTexts: index i of both arrays belongs to the same option, in the order
     * right rotate, left rotate, vertical flip, horizontal flip.
     */
    private ImageView optionImages[] = new ImageView[4];
    private TextView optionTexts[] = new TextView[4];

    /**
     * Compares id against each icon's view id, then tints that icon and its label black and every
     * other option white. An id that matches no icon leaves all four white. Both arrays must be
     * filled before the first call, as onCreate does.
     */
    public void selectOption(int id) {
        for (int i = 0; i < optionImages.length; i++) {
            if (optionImages[i].getId() == id) {
                optionImages[i].setColorFilter(ContextCompat.getColor(this, blackColor));
                optionTexts[i].setTextColor(ContextCompat.getColor(this, blackColor));
            } else {
                optionImages[i].setColorFilter(ContextCompat.getColor(this, R.color.white));
                optionTexts[i].setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_orientation);

        // Set before any call to selectOption, which reads it.
        blackColor = R.color.black;
        header = findViewById(R.id.header);
        footer = findViewById(R.id.footer);
        footer.setVisibility(View.INVISIBLE);
        relLayout = findViewById(R.id.rel);
        photoView = findViewById(R.id.image);
        leftRotateButton = findViewById(R.id.leftrotate);
        rightRotateButton = findViewById(R.id.rightrotate);
        verticalFlipButton = findViewById(R.id.verticalflip);
        horizontalFlipButton = findViewById(R.id.horizontalflip);
        doneButton = findViewById(R.id.done);
        headerText = findViewById(R.id.headertext);

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.editor_bottom_down);

        footer.setVisibility(View.VISIBLE);
        footer.startAnimation(slideUpAnimation);

        // currentBitmap starts as the same object as the shared field. Each transform below
        // assigns a new bitmap, so the shared field keeps the unedited image until done is
        // pressed.
        currentBitmap = PhotoEditor.resultBitmap;
        photoView.setImageBitmap(currentBitmap);

        // Finishes without setResult, so the caller sees RESULT_CANCELED and keeps its own bitmap.
        findViewById(R.id.btn_bck).setOnClickListener(view -> finish());

        // The icon order here must match the label order below, because selectOption pairs icons
        // and labels by index.
        optionImages[0] = findViewById(R.id.img_rightrotate);
        optionImages[1] = findViewById(R.id.img_leftrotate);
        optionImages[2] = findViewById(R.id.img_verticalflip);
        optionImages[3] = findViewById(R.id.img_horizontalflip);

        optionTexts[0] = findViewById(R.id.txt_rightrotate);
        optionTexts[1] = findViewById(R.id.txt_leftrotate);
        optionTexts[2] = findViewById(R.id.txt_verticalflip);
        optionTexts[3] = findViewById(R.id.txt_horizontalflip);

        // No view has id 0, so every option starts unselected
        selectOption(0);

        leftRotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the icon's id, not the button's, because selectOption matches against the
                // icon views.
                selectOption(R.id.img_leftrotate);
                Matrix matrix = new Matrix();
                // Positive angles turn clockwise on screen because the y axis points down, so a
                // left turn is 270. Width and height swap, so 800x600 becomes 600x800.
                matrix.postRotate(270);
                // The source rectangle covers the whole bitmap, so the entire image is rotated
                // into a new bitmap. It is then shown at once.
                currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                photoView.setImageBitmap(currentBitmap);
            }
        });

        rightRotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectOption(R.id.img_rightrotate);
                Matrix matrix = new Matrix();
                // 90 degrees is one quarter turn clockwise. Width and height
                // swap here too.
                matrix.postRotate(90);
                currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                photoView.setImageBitmap(currentBitmap);
            }
        });


        verticalFlipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectOption(R.id.img_verticalflip);
                Matrix matrix = new Matrix();

                // A y scale of -1 mirrors top to bottom. createBitmap moves the mirrored image
                // back into positive coordinates, so the size is kept: 800x600 stays 800x600.
                matrix.preScale(1.0f, -1.0f);
                currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);

                photoView.setImageBitmap(currentBitmap);
            }
        });

        horizontalFlipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectOption(R.id.img_horizontalflip);
                Matrix matrix = new Matrix();

                // An x scale of -1 mirrors left to right. The size is unchanged, as with the
                // vertical flip.
                matrix.preScale(-1.0f, 1.0f);
                currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                photoView.setImageBitmap(currentBitmap);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The shared field is written before setResult, so PhotoEditor's onActivityResult
                // displays this bitmap when it gets RESULT_OK.
                PhotoEditor.resultBitmap = currentBitmap;
                OrientationActivity.this.setResult(RESULT_OK);
                OrientationActivity.this.finish();
            }
        });
    }
}
