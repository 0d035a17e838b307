// Stand-in for the in-house media picker module's selection.AspectRatio: the width to height of a
// picker grid cell.
package selection;

public class AspectRatio {
    public final float width, height;

    public AspectRatio(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
