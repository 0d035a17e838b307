/*
 * An error arrives as a readable string rather than as an exception.
 */
package share;

/**
 * Told by the gallery's image steps: onShare opens the chosen image, onError reports a step that
 * failed (as ImageSaver.deleteImage does).
 */
public interface ShareCallback {
    void onShare();

    void onError(String error);
}
