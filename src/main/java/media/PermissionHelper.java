/*
 * Works out which runtime permissions give read access to the user's pictures, and videos for
 * MEDIA, on the running Android version, then checks, requests and explains them. Every method
 * goes through permissions(type), so checking, rationale and requesting always cover the same
 * list. The class keeps no state. The request result arrives in the callback the launcher was
 * registered with, and the dialog either repeats the request or sends the user to the system
 * settings.
 */
package media;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixmezo.mirrorcollage.R;

/**
 * Read access to the device's pictures: IMAGE is READ_MEDIA_IMAGES from Android 13 (API 33),
 * READ_EXTERNAL_STORAGE below; MEDIA adds READ_MEDIA_VIDEO from API 33.
 */
public final class PermissionHelper {
    public enum PermissionType { IMAGE, MEDIA }

    private PermissionHelper() {
    }

    /**
     * Below API 33 both types map to the single storage permission, so IMAGE and MEDIA differ only
     * on newer versions.
     */
    private static String[] permissions(PermissionType type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return type == PermissionType.IMAGE
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    }

    /** True when every permission of the type is granted. */
    public static boolean hasPermission(Context context, PermissionType type) {
        // This is an all-of check: one missing permission, such as a refused READ_MEDIA_VIDEO for
        // MEDIA, makes the result false.
        for (String permission : permissions(type)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the system advises explaining any permission of the type before asking. */
    public static boolean shouldShowRationale(Activity activity, PermissionType type) {
        // This is an any-of check, the opposite of hasPermission, so one permission that needs
        // explaining is enough.
        for (String permission : permissions(type)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The launcher must be registered beforehand by its activity or fragment.
     */
    public static void requestPermission(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        launcher.launch(permissions(type));
    }

    /**
     * Explains why the app needs the permission. Its positive button asks for it again, or, when
     * askedBefore, opens the app's system settings, where a refused permission can be granted.
     */
    public static void showPermissionDialog(final Activity activity, String title, final boolean askedBefore,
                                            final PermissionType type, final ActivityResultLauncher<String[]> launcher) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(askedBefore ? R.string.permission_settings_msg : R.string.permission_msg)
                .setPositiveButton(askedBefore ? R.string.open_settings : R.string.allow, (dialog, which) -> {
                    if (askedBefore) {
                        // The settings screen opens on this app's own details page, chosen by the
                        // package URI; nothing here checks the grant again when the user comes
                        // back.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    } else {
                        requestPermission(launcher, type);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
