/*
 * Tells whether the calling process, or this app itself, holds a permission.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {

    /**
     * 应用是否已获得该权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Any answer other than PERMISSION_GRANTED gives false.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
