/*
 * Lets the picker hand its content view to any host view.
 */
package imagepicker;

import android.view.View;

/**
 * A view that hosts the picker's content (PickerLayout).
 */
public interface PickerContainer {
    void attachContent(View view);
}
