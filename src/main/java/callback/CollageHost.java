/*
 * A single callback from a mirror layout to its host screen.
 */
package callback;

/**
 * The screen hosting a mirror layout, told when the user pans or zooms one of its images.
 */
public interface CollageHost {
    void onImageTouched();
}
