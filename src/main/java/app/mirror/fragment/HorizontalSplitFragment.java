/*
 * Shows one bitmap, unaltered, in two zoomable views and keeps their zoom in step. onCreateView
 * inflates the layout, fills both views from MirrorActivity.sourceBitmap, takes the host activity
 * as a CollageHost and gives each view a change listener. Each listener reports to the host and
 * then copies its own zoom onto the other view. onBitmapReady later puts a new bitmap into both
 * views.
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
import com.ixmezo.mirrorcollage.utility.TouchImageViewStateHoriz;
import callback.BitmapListener;
import callback.CollageHost;

public class HorizontalSplitFragment extends Fragment implements BitmapListener {

    /**
     * Both views are null until onCreateView assigns them from the inflated layout.
     */
    TouchImageViewStateHoriz topImage, bottomImage;
    CollageHost listener;

    public HorizontalSplitFragment() {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // A call before onCreateView throws NullPointerException here, since topImage is still
        // null.
        topImage.setImageBitmap(bitmap);
        bottomImage.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mirror_collage10, container, false);
        topImage = root.findViewById(R.id.topImage);
        bottomImage = root.findViewById(R.id.bottomImage);

        topImage.setImageBitmap(MirrorActivity.sourceBitmap);
        bottomImage.setImageBitmap(MirrorActivity.sourceBitmap);

        // The cast throws ClassCastException if the activity does not implement CollageHost; it
        // runs before the listeners are attached, so the callbacks below find it set.
        listener = (CollageHost) getActivity();

        topImage.setOnTouchImageViewListener(new TouchImageViewStateHoriz.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                // The host hears of the change first, then the bottom view takes the top view's
                // zoom state through setZoom.
                listener.onImageTouched();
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
}
