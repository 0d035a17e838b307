/*
 * Lists, deletes and writes PNG images in a named folder under the public Pictures directory.
 * Listed images come back as file Uris, which deleteImage accepts alongside content Uris, and save
 * reports where it wrote through a SaveResult.
 */
package imaging;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import share.ShareCallback;

public final class ImageSaver {
    private ImageSaver() {
    }

    /** Orders for getImageUris. */
    public enum SortOrder {
        /** Newest first (last modified), by name when equal. */
        DATE_DESC
    }

    /**
     * The images in the public Pictures folder named folderName whose extension is one of the
     * given (any case), as file Uris in the given order; at most limit of them unless it is null.
     */
    public static ArrayList<Uri> getImageUris(Context context, String folderName, String[] extensions,
                                              SortOrder order, Integer limit) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        File[] files = folder.listFiles(file -> {
            // Extensions are given without their dot and matched in lower case on both sides.
            // Directories are excluded even when their names end that way.
            String name = file.getName().toLowerCase(Locale.ROOT);
            for (String wanted : extensions) {
                if (file.isFile() && name.endsWith("." + wanted.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        });
        ArrayList<Uri> uris = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which gives an
        // empty list.
        if (files == null) {
            return uris;
        }
        if (order == SortOrder.DATE_DESC) {
            // reversed() turns the whole chained comparator, so ties on time fall to names in
            // reverse alphabetical order.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());
        }
        for (File file : files) {
            // A limit of 0 gives an empty list; null takes every match.
            if (limit != null && uris.size() >= limit) {
                break;
            }
            uris.add(Uri.fromFile(file));
        }
        return uris;
    }

    /**
     * Deletes a listed (file) or shared (content) image. onDeleted runs once it is gone, when
     * given; a failure reaches callback.onError. The media scanner is told, so other lists drop it.
     */
    public static void deleteImage(Context context, Uri uri, ShareCallback callback, Runnable onDeleted) {
        boolean deleted;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // The scan broadcast goes out for the path whether or not the delete succeeded.
            deleted = new File(uri.getPath()).delete();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } else {
            // A content Uri counts as deleted when the resolver reports at least one removed row.
            deleted = context.getContentResolver().delete(uri, null, null) > 0;
        }
        if (!deleted) {
            // callback is used only here, so it must be non-null whenever a delete can fail.
            // onDeleted runs on the caller's thread before this method returns.
            callback.onError("Could not delete " + uri);
        } else if (onDeleted != null) {
            onDeleted.run();
        }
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
        // mkdirs is tried only when the folder does not already exist; false from it means the
        // folder could not be created.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = new File(folder, fileName);
        // FileOutputStream truncates an existing file of the same name, so a repeated fileName
        // overwrites it. Quality 100 is ignored for PNG, which is lossless.
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return new SaveResult(Uri.fromFile(file));
    }
}
