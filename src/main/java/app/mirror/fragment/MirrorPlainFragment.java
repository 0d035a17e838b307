/*
 * Shows the source image unchanged in two linked views, with no flipping or combining.
 * onCreateView fills both views from the shared static MirrorActivity.sourceBitmap. It also wires
 * each view's change listener to notify the host and then pass itself to the other view's setZoom.
 * onBitmapReady later puts a new bitmap into both views and depends on onCreateView having set the
 * fields.
 */
package app.mirror.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callback.BitmapListener;
import callback.CollageHost;
import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.main.MirrorActivity;
import com.ixmezo.mirrorcollage.utility.TouchImageViewStateNine;

public class MirrorPlainFragment extends Fragment implements BitmapListener {

    TouchImageViewStateNine topImageView, bottomImageView;
    CollageHost activityCallback;


    @Override
    public void onBitmapReady(Bitmap bitmap) {
        topImageView.setImageBitmap(bitmap);
        bottomImageView.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mirror_collage9, container, false);

        topImageView = view.findViewById(R.id.topImage);
        bottomImageView = view.findViewById(R.id.bottomImage);
        topImageView.setImageBitmap(MirrorActivity.sourceBitmap);
        bottomImageView.setImageBitmap(MirrorActivity.sourceBitmap);
        // The cast throws ClassCastException if the hosting activity does not implement
        // CollageHost, so this fragment only works inside such an activity.
        activityCallback = (CollageHost) getActivity();

        // Share the zoom and pan between the two views
        topImageView.setOnTouchImageViewListener(new TouchImageViewStateNine.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                // The host is notified on every change from either view, before the other view is
                // updated.
                activityCallback.onImageTouched();
                bottomImageView.setZoom(topImageView);

            }
        });

        bottomImageView.setOnTouchImageViewListener(new TouchImageViewStateNine.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                activityCallback.onImageTouched();
                topImageView.setZoom(bottomImageView);

            }
        });

        return view;
    }

}
