package app.core;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Whether the device looks rooted, for the X-IMI-DEVICESTATUS request header.
 */
public class DeviceStatusChecker {

    public static boolean isFlagged(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
