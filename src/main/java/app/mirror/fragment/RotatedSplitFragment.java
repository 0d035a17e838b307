/*
 * Shows a picture in one zoomable view and a copy rotated by BitmapCombiner.rotate with 180f in
 * the other, and keeps their zoom in step. onCreateView fills the views from
 * MirrorActivity.sourceBitmap, takes the activity as a CollageHost and gives each view a change
 * listener. Each listener reports to the host and then copies its zoom onto the other view.
 * onBitmapReady repeats the same split for each new bitmap.
 */
package app.mirror.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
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

public class RotatedSplitFragment extends Fragment implements BitmapListener {

    TouchImageViewState topImage, bottomImage;
    CollageHost listener;

    public RotatedSplitFragment() {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Valid only after onCreateView has assigned both views. As at start, the bottom view
        // gets the bitmap turned 180 degrees.
        topImage.setImageBitmap(bitmap);
        bottomImage.setImageBitmap(BitmapCombiner.rotate(bitmap, 180f));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mirror_collage11, container, false);
        topImage = root.findViewById(R.id.topImage);
        bottomImage = root.findViewById(R.id.bottomImage);

        topImage.setImageBitmap(MirrorActivity.sourceBitmap);
        // The top view holds the source itself, and the bottom view holds the result of rotate, so
        // only one new bitmap is made here.
        bottomImage.setImageBitmap(BitmapCombiner.rotate(MirrorActivity.sourceBitmap, 180f));

        // The cast throws ClassCastException when the activity does not implement CollageHost; it
        // is set before either listener is attached.
        listener = (CollageHost) getActivity();

        topImage.setOnTouchImageViewListener(new TouchImageViewState.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                listener.onImageTouched();
                // The host is told first, then the bottom view copies the top view's zoom state
                // through setZoom.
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
}
