/*
 * Compares the running Android API level with the KitKat and Marshmallow thresholds.
 */
package unnamed;

import android.os.Build;

public class DeviceUtils {

    public static boolean isKitKatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
