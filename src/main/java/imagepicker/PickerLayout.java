/*
 * Container view for the picker. It inflates the picker layout into itself and places content
 * views inside the media_picker_container group.
 */
package imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixmezo.mirrorcollage.R;

public class PickerLayout extends RelativeLayout implements PickerContainer {

    public PickerLayout(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children are added directly to this layout and
        // findViewById below can reach the container.
        mInflater.inflate(R.layout.layout_image_picker, this,true);
        View view = findViewById(R.id.media_picker_container);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks so they don't reach the views underneath.
            }
        });
    }

    @Override
    public void attachContent(View view) {
        ViewGroup viewGroup = findViewById(R.id.media_picker_container);
        // Each call adds after any views already present and removes none, so repeated calls stack
        // views.
        viewGroup.addView(view);
    }


}
