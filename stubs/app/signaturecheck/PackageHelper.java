package app.signaturecheck;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the outside package helper: it hands on to PackageManager.getPackageInfo and
 * spoofs nothing.
 */
public final class PackageHelper {
    public static PackageInfo getSpoofedPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, flags);
    }
}
