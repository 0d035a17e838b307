/*
 * Stand-in for reward.RewardDialogContent, the in-house reward-video dialog module that no
 * registry serves: the texts of one prompt, with its own title and message until they are set.
 */
package reward;

public class RewardDialogContent {
    String title = "Watch a video";
    String message = "Watch a short video to unlock this.";
    String negativeText = "Close";
    String positiveText = "Watch";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }
}
