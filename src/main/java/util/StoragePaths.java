/*
 * Gives the absolute path of the primary shared external storage root.
 */
package util;

import android.os.Environment;

public final class StoragePaths {

    /**
     * 外部存储根目录
     */
    public static String getExternalRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
