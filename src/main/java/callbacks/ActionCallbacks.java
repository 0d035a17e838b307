/*
 * Four callbacks: one receives a chosen image path, and three signal confirm, reset and cancel.
 */
package callbacks;

public interface ActionCallbacks {
    void onPathChosen(String imagePath);

    void onConfirm();

    void onReset();

    void onCancel();
}
