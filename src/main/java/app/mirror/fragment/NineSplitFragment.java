/*
 * Shows one bitmap in two zoomable views, with the bottom view turned about its vertical axis so
 * it reads as a mirror image, and keeps their zoom in step. onCreateView fills both views from
 * MirrorActivity.sourceBitmap, sets the bottom view's rotation, takes the activity as a
 * CollageHost and wires each view's change listener. The listener reports to the host and then
 * copies its zoom onto the other view. onBitmapReady swaps in a new bitmap and leaves the rotation
 * alone.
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
import com.ixmezo.mirrorcollage.utility.TouchImageViewStateNine;
import callback.BitmapListener;
import callback.CollageHost;

public class NineSplitFragment extends Fragment implements BitmapListener {

    TouchImageViewStateNine topImage, bottomImage;
    CollageHost listener;

    public NineSplitFragment() {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // The bottom view keeps its rotationY, so the new bitmap still shows mirrored there; both
        // views must already be set by onCreateView.
        topImage.setImageBitmap(bitmap);
        bottomImage.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mirror_collage12, container, false);
        topImage = root.findViewById(R.id.topImage);
        bottomImage = root.findViewById(R.id.bottomImage);

        topImage.setImageBitmap(MirrorActivity.sourceBitmap);
        bottomImage.setImageBitmap(MirrorActivity.sourceBitmap);

        // toggle the horizontal flip of the bottom image
        // Runs on each newly inflated view. Starting from 0, this sets -180, so the bottom view
        // shows its bitmap mirrored. A second run would set it back to 0.
        bottomImage.setRotationY(bottomImage.getRotationY()==-180?0:-180);


        // The cast throws ClassCastException when the activity does not implement CollageHost; it
        // runs before the listeners are attached.
        listener = (CollageHost) getActivity();

        topImage.setOnTouchImageViewListener(new TouchImageViewStateNine.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                listener.onImageTouched();
                // The host hears of the change first, then the bottom view takes the top view's
                // zoom state.
                bottomImage.setZoom(topImage);
            }
        });

        bottomImage.setOnTouchImageViewListener(new TouchImageViewStateNine.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                listener.onImageTouched();
                topImage.setZoom(bottomImage);
            }
        });
        return root;
    }
}
