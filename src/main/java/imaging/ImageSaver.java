package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageSaver {
    private ImageSaver() {
    }

    /** Where a saved image went. */
    public static class SaveResult {
        public final Uri uri;

        SaveResult(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Writes bitmap as a PNG named fileName into the folder folderName of the public Pictures
     * directory, creating the folder. Never returns null: throws when the file cannot be written.
     * The last argument is unused.
     */
    public static SaveResult save(Context context, Bitmap bitmap, String fileName, String folderName, Object unused)
            throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = new File(folder, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return new SaveResult(Uri.fromFile(file));
    }
}
