package imaging;

public final class BitmapLoader {
    private BitmapLoader() {
    }
}
