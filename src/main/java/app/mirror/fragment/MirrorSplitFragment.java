/*
 * Shows the picture joined with its left-right mirror, with the original passed to
 * BitmapCombiner.combine first, in two zoomable views that keep the same zoom. onCreateView builds
 * this composite from MirrorActivity.sourceBitmap with flipBitmap and combine, fills both views
 * with it, takes the activity as a CollageHost and wires each view's listener. The listener
 * reports to the host and copies its zoom onto the other view. onBitmapReady rebuilds the
 * composite in the same order for each new bitmap.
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
import com.ixmezo.mirrorcollage.utility.TouchImageViewState;
import callback.BitmapListener;
import callback.CollageHost;
import helpers.BitmapCombiner;

public class MirrorSplitFragment extends Fragment implements BitmapListener {

    TouchImageViewState topImage, bottomImage;
    CollageHost listener;

    public MirrorSplitFragment() {
    }

    /**
     * Private here: scales by -1 on x for HORIZONTAL or on y for VERTICAL and returns a new bitmap
     * the size of source, so in a 400-pixel-wide image the pixel at x = 0 lands at x = 399.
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
        // Original first, then its mirror, matching onCreateView; topImage and bottomImage must
        // already be assigned.
        bitmap = BitmapCombiner.combine(bitmap, flipBitmap(bitmap, Orientation.HORIZONTAL));
        topImage.setImageBitmap(bitmap);
        bottomImage.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mirror_collage5, container, false);
        topImage = root.findViewById(R.id.topImage);
        bottomImage = root.findViewById(R.id.bottomImage);
        Bitmap bitmap = flipBitmap(MirrorActivity.sourceBitmap, Orientation.HORIZONTAL);
        // MirrorActivity.sourceBitmap must be set before the view is created, or flipBitmap fails
        // on it.
        bitmap = BitmapCombiner.combine(MirrorActivity.sourceBitmap, bitmap);
        topImage.setImageBitmap(bitmap);
        bottomImage.setImageBitmap(bitmap);
        // The cast throws ClassCastException when the activity does not implement CollageHost.
        listener = (CollageHost) getActivity();

        topImage.setOnTouchImageViewListener(new TouchImageViewState.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                listener.onImageTouched();
                // The host is told first, then the bottom view takes the top view's zoom state.
                bottomImage.setZoom(topImage);
            }
        });

        bottomImage.setOnTouchImageViewListener(new TouchImageViewState.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                listener.onImageTouched();
                topImage.setZoom(bottomImage);
            }
        });
        return root;
    }

    enum Orientation {
        HORIZONTAL,
        VERTICAL,
    }
}
