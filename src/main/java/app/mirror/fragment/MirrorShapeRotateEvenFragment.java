/*
 * Shows the source image in two linked views. The left one is turned 180 degrees about its
 * vertical axis, so it appears as a mirror image of the right. A shape picture lies over them,
 * chosen from the shared MirrorActivity.shapeNumber. Both the bitmap and the shape number are
 * static state on MirrorActivity, read once in onCreateView. Changes in either view are reported
 * to the host and passed to the other view through setZoom. onBitmapReady replaces the picture in
 * both views and relies on onCreateView having set them; it leaves the rotation and the shape as
 * they are.
 */
package app.mirror.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callback.BitmapListener;
import callback.CollageHost;
import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.main.MirrorActivity;
import com.ixmezo.mirrorcollage.utility.TouchImageViewState;

public class MirrorShapeRotateEvenFragment extends Fragment implements BitmapListener {

    TouchImageViewState leftImageView, rightImageView;
    ImageView shapeImageView;
    CollageHost activityCallback;


    @Override
    public void onBitmapReady(Bitmap bitmap) {
        leftImageView.setImageBitmap(bitmap);
        rightImageView.setImageBitmap(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mirror_collage2_shape, container, false);

        leftImageView = view.findViewById(R.id.leftImage);
        rightImageView = view.findViewById(R.id.rightImage);
        shapeImageView = view.findViewById(R.id.img_shape);
        leftImageView.setImageBitmap(MirrorActivity.sourceBitmap);
        rightImageView.setImageBitmap(MirrorActivity.sourceBitmap);
        // Mirror the left view horizontally
        float rotation = leftImageView.getRotationY();
        // Toggles between 0 and -180. A view still at the default rotation of 0 becomes -180, and
        // one already at -180 is set back to 0. Mirroring the view rather than the bitmap lets
        // both views share the same unflipped bitmap.
        leftImageView.setRotationY((rotation == -180) ? 0 : -180);
        // The cast throws ClassCastException if the hosting activity does not implement
        // CollageHost.
        activityCallback = (CollageHost) getActivity();

        // Share the zoom and pan between the two views
        leftImageView.setOnTouchImageViewListener(new TouchImageViewState.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                activityCallback.onImageTouched();
                rightImageView.setZoom(leftImageView);

            }
        });

        rightImageView.setOnTouchImageViewListener(new TouchImageViewState.OnTouchImageViewListener() {
            @Override
            public void onViewChanged() {
                activityCallback.onImageTouched();
                leftImageView.setZoom(rightImageView);

            }
        });

        // Only the even numbers from 2 to 20 select a drawable, number n giving mirror_3d_(n/2),
        // so "8" gives mirror_3d_4. Any other value leaves the shape view as the layout set it. A
        // null shapeNumber throws NullPointerException at equals.
        if (MirrorActivity.shapeNumber.equals("2")) {
            shapeImageView.setImageResource(R.drawable.mirror_3d_1);
        } else if (MirrorActivity.shapeNumber.equals("4")) {
            shapeImageView.setImageResource(R.drawable.mirror_3d_2);
        } else if (MirrorActivity.shapeNumber.equals("6")) {
            shapeImageView.setImageResource(R.drawable.mirror_3d_3);
        } else if (MirrorActivity.shapeNumber.equals("8")) {
            shapeImageView.setImageResource(R.drawable.mirror_3d_4);
        } else if (MirrorActivity.shapeNumber.equals("10")) {
            shapeImageView.setImageResource(R.drawable.mirror_3d_5);
        } else if (MirrorActivity.shapeNumber.equals("12")) {
            shapeImageView.setImageResource(R.drawable.mirror_3d_6);
        } else if (MirrorActivity.shapeNumber.equals("14")) {
            shapeImageView.setImageResource(R.drawable.mirror_3d_7);
        } else if (MirrorActivity.shapeNumber.equals("16")) {
            shapeImageView.setImageResource(R.drawable.mirror_3d_8);
        } else if (MirrorActivity.shapeNumber.equals("18")) {
            shapeImageView.setImageResource(R.drawable.mirror_3d_9);
        } else if (MirrorActivity.shapeNumber.equals("20")) {
            shapeImageView.setImageResource(R.drawable.mirror_3d_10);
        }

        return view;
    }

}
