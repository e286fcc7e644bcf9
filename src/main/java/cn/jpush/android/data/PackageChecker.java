/*
 * Asks PackageManager for a package and compares its version code with a minimum.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Whether an app is installed on the device.
 */
public final class PackageChecker {
    /** True when the package is installed at versionCode or later. */
    @SuppressWarnings("deprecation")
    public static boolean isInstalled(String packageName, int versionCode, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Example: installed 12 with required 10 or 12 gives true; required 13 gives false.
            return info.versionCode >= versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as not installed instead of raising an error.
            return false;
        }
    }
}
