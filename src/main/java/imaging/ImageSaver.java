package imaging;

public final class ImageSaver {
    private ImageSaver() {
    }
}
