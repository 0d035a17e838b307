/*
 * Builds a two-view mirror collage in which both views show one combined bitmap.
 * BitmapCombiner.combine receives a horizontally flipped copy of the source first and the
 * unflipped source second. onCreateView must run first. It reads the shared static
 * MirrorActivity.sourceBitmap, fills both views, takes the host activity as a CollageHost and
 * links the views, so that a change in either one is reported to the host and passed to the other.
 * onBitmapReady later repeats the same flip-and-combine on a new bitmap.
 */
package app.mirror.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callback.BitmapListener;
import callback.CollageHost;
import helpers.BitmapCombiner;
import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.main.MirrorActivity;
import com.ixmezo.mirrorcollage.utility.TouchImageViewState;

public class MirrorFlipFragment extends Fragment implements BitmapListener {

    TouchImageViewState topImageView, bottomImageView;
    CollageHost activityCallback;


    enum Orientation {
        HORIZONTAL, VERTICAL
    };

    /**
     * Returns a new bitmap of the same size, mirrored along one axis. A scale of -1 on x maps the
     * pixel at x=0 of a 400-pixel-wide source to x=399. The filter flag smooths the resampling. A
     * null source throws NullPointerException at getWidth.
     */
    private Bitmap flipBitmap(Bitmap source, Orientation orientation) {
        Matrix matrix = new Matrix();
        if (orientation == Orientation.HORIZONTAL) {
            matrix.preScale(-1, 1);
        } else if (orientation == Orientation.VERTICAL) {
            matrix.preScale(1, -1);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Needs onCreateView to have run first, or both view fields are still null.
        Bitmap newBitmap = BitmapCombiner.combine(flipBitmap(bitmap, Orientation.HORIZONTAL), bitmap);
        topImageView.setImageBitmap(newBitmap);
        bottomImageView.setImageBitmap(newBitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mirror_collage8, container, false);

        topImageView = view.findViewById(R.id.topImage);
        bottomImageView = view.findViewById(R.id.bottomImage);
        Bitmap customBitmap = MirrorActivity.sourceBitmap;
        Bitmap flippedBitmap = flipBitmap(customBitmap, Orientation.HORIZONTAL);
        Bitmap finalBitmap = BitmapCombiner.combine(flippedBitmap, customBitmap);
        topImageView.setImageBitmap(finalBitmap);
        bottomImageView.setImageBitmap(finalBitmap);
        // The cast throws ClassCastException if the hosting activity does not implement
        // CollageHost.
        activityCallback = (CollageHost) getActivity();

        // Share the zoom and pan between the two views
        topImageView.setOnTouchImageViewListener(new TouchImageViewState.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                activityCallback.onImageTouched();
                bottomImageView.setZoom(topImageView);

            }
        });

        bottomImageView.setOnTouchImageViewListener(new TouchImageViewState.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                activityCallback.onImageTouched();
                topImageView.setZoom(bottomImageView);

            }
        });

        return view;
    }

}
