/*
 * Builds a two-view mirror collage in which both views show one combined bitmap.
 * BitmapCombiner.combine receives the unflipped source first and a horizontally flipped copy
 * second. onCreateView must run first. It reads the shared static MirrorActivity.sourceBitmap,
 * fills both views, takes the host activity as a CollageHost and links the views, so that a change
 * in either is reported to the host and passed to the other. onBitmapReady applies the same
 * combine to a new bitmap.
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

public class MirrorSwapFlipFragment extends Fragment implements BitmapListener {

    TouchImageViewState topImageView, bottomImageView;
    CollageHost activityCallback;


    enum Orientation {
        HORIZONTAL, VERTICAL
    };

    /**
     * Static, so it needs no fragment instance. HORIZONTAL scales x by -1, and VERTICAL scales y
     * by -1 instead, mapping row 0 of a 300-pixel-tall source to row 299. The result has the
     * source's size. A null source throws NullPointerException.
     */
    public static Bitmap flipBitmap(Bitmap source, Orientation orientation) {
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
        // The argument order matches onCreateView, source first and mirrored copy second, so a new
        // bitmap keeps the same arrangement. The fields must already be set by onCreateView.
        Bitmap newBitmap = BitmapCombiner.combine(bitmap, flipBitmap(bitmap, Orientation.HORIZONTAL));
        topImageView.setImageBitmap(newBitmap);
        bottomImageView.setImageBitmap(newBitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mirror_collage7, container, false);

        topImageView = view.findViewById(R.id.topImage);
        bottomImageView = view.findViewById(R.id.bottomImage);
        Bitmap customBitmap = MirrorActivity.sourceBitmap;
        Bitmap flippedBitmap = flipBitmap(customBitmap, Orientation.HORIZONTAL);
        Bitmap finalBitmap = BitmapCombiner.combine(customBitmap, flippedBitmap);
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
