package helpers;

public final class BitmapCombiner {
    private BitmapCombiner() {
    }
}
