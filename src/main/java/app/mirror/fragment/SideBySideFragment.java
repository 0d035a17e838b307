/*
 * Shows one bitmap in two zoomable views, left and right, with the right view turned about its
 * vertical axis so it reads as a mirror, and keeps their zoom in step. onCreateView fills both
 * views from MirrorActivity.sourceBitmap, sets the right view's rotation, takes the activity as a
 * CollageHost and wires each view's listener. The listener reports to the host and then copies its
 * zoom onto the other view. onBitmapReady swaps in a new bitmap and keeps the rotation.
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

public class SideBySideFragment extends Fragment implements BitmapListener {

    TouchImageViewState leftImage, rightImage;
    CollageHost listener;

    public SideBySideFragment() {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Both views must already be set by onCreateView; the right view keeps its rotationY, so
        // the new bitmap still appears mirrored there.
        leftImage.setImageBitmap(bitmap);
        rightImage.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mirror_collage1, container, false);
        leftImage = root.findViewById(R.id.leftImage);
        rightImage = root.findViewById(R.id.rightImage);

        leftImage.setImageBitmap(MirrorActivity.sourceBitmap);
        rightImage.setImageBitmap(MirrorActivity.sourceBitmap);

        // toggle the horizontal flip of the right image
        // Runs on each newly inflated view. Starting from 0, this sets -180, so the right view
        // shows its bitmap mirrored. A second run would set it back to 0.
        rightImage.setRotationY(rightImage.getRotationY()==-180?0:-180);

        // The cast throws ClassCastException when the activity does not implement CollageHost, and
        // it is set before the listeners below.
        listener = (CollageHost) getActivity();
        leftImage.setOnTouchImageViewListener(new TouchImageViewState.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                listener.onImageTouched();
                // The host hears of the change first, then the right view takes the left view's
                // zoom state.
                rightImage.setZoom(leftImage);
            }
        });
        rightImage.setOnTouchImageViewListener(new TouchImageViewState.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                listener.onImageTouched();
                leftImage.setZoom(rightImage);
            }
        });
        return root;
    }
}
