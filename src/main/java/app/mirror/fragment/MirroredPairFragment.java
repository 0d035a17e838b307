/*
 * Fills two zoomable views with opposite mirror composites and keeps their zoom in step: the top
 * view gets the picture joined with its left-right flip, and the bottom view gets the same pair in
 * reverse order. flipBitmap makes the mirrored copy, and BitmapCombiner.combine joins bitmaps in
 * argument order. onCreateView builds the pair from MirrorActivity.sourceBitmap, and onBitmapReady
 * builds it the same way from each delivered bitmap. A change in either view is reported to the
 * CollageHost activity before the other view copies its zoom.
 */
package app.mirror.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.main.MirrorActivity;
import com.ixmezo.mirrorcollage.utility.TouchImageViewStateHoriz;
import callback.BitmapListener;
import callback.CollageHost;
import helpers.BitmapCombiner;

public class MirroredPairFragment extends Fragment implements BitmapListener {

    TouchImageViewStateHoriz topImage, bottomImage;
    CollageHost listener;

    public MirroredPairFragment() {
    }

    /**
     * Static: draws source through a matrix scaled by -1 on x for HORIZONTAL or on y for VERTICAL
     * into a new bitmap of the same size; a null orientation keeps the identity matrix.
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
        // A single flipped copy serves both composites, so only one flip is done for each
        // delivered bitmap; topImage and bottomImage must already be set by onCreateView.
        Bitmap flipped = flipBitmap(bitmap, Orientation.HORIZONTAL);
        topImage.setImageBitmap(BitmapCombiner.combine(bitmap, flipped));
        bottomImage.setImageBitmap(BitmapCombiner.combine(flipped, bitmap));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mirror_collage14, container, false);
        topImage = root.findViewById(R.id.topImage);
        bottomImage = root.findViewById(R.id.bottomImage);
        // At start, as after an edit, the top view gets original then mirror and the bottom view
        // mirror then original. MirrorActivity.sourceBitmap must be set before the view is created.
        Bitmap bitmap = flipBitmap(MirrorActivity.sourceBitmap, Orientation.HORIZONTAL);
        topImage.setImageBitmap(BitmapCombiner.combine(MirrorActivity.sourceBitmap, bitmap));
        bottomImage.setImageBitmap(BitmapCombiner.combine(bitmap, MirrorActivity.sourceBitmap));
        // The cast throws ClassCastException when the activity is not a CollageHost; it is set
        // before either listener can fire.
        listener = (CollageHost) getActivity();

        topImage.setOnTouchImageViewListener(new TouchImageViewStateHoriz.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                listener.onImageTouched();
                // The host is told first, then the bottom view copies the top view's zoom state.
                bottomImage.setZoom(topImage);
            }
        });

        bottomImage.setOnTouchImageViewListener(new TouchImageViewStateHoriz.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                listener.onImageTouched();
                topImage.setZoom(bottomImage);
            }
        });
        return root;
    }

    /**
     * Only HORIZONTAL is used here; VERTICAL would flip rows instead of columns.
     */
    enum Orientation {
        HORIZONTAL,
        VERTICAL,
    }

}
