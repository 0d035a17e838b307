/*
 * Callbacks the image picker uses to return the chosen image URIs and to report completion.
 */
package imagepicker;

import android.net.Uri;

import java.util.ArrayList;

public interface PickerListener {
    void onMediaSelected(ArrayList<Uri> uris);
    void onDone();
}
