/*
 * Contract for a picker that exposes its root view and can be dismissed.
 */
package imagepicker;

import android.view.View;

public interface PickerView {
    void cancel();
    View getView();
}
