package org.jraf.android.util;

import android.os.Environment;

public class FileUtil {
    /**
     * True when the external storage (the SD card) is mounted and writable.
     */
    public static boolean isSdPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
