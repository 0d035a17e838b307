/*
 * Builds a three-line plain-text summary of the device maker and model, the Android release and
 * API level, and this app's package with its version name and version code, for a report mail.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    /** Device and app lines for a report mail, one fact a line. */
    public static String describe(Context context) {
        String app;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the App line still appears, with this word where the
            // version would be.
            app = "unknown";
        }
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "App: " + context.getPackageName() + " " + app + "\n";
    }
}
