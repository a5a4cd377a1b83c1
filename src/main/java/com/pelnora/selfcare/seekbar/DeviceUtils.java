package com.pelnora.selfcare.seekbar;

import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;

import com.pelnora.selfcare.utils.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

abstract class DeviceUtils {
    private static final Properties buildProps = new Properties();
    private static Boolean miuiCache;

    static int dpToPx(int dp) {
        // Uses system display metrics rather than a context's and truncates, so 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    static boolean isMiui() {

        // Cached after the first call; without synchronization, concurrent first calls may each
        // compute the value, but they get the same result.
        if (miuiCache != null)
            return miuiCache;

        // Below O the build.prop file is read directly; an IOException leaves the properties
        // empty, so the result is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                buildProps.load(fileInputStream);
            } catch (IOException e) {
                AppLogger.logException(e);
            } finally {
                if (fileInputStream != null)
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        AppLogger.logException(e);
                    }
            }
            miuiCache = buildProps.containsKey("ro.miui.ui.version.name");
        } else {
            try {
                // Hidden platform class reached through reflection; any failure counts as not
                // MIUI.
                Class clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getDeclaredMethod("get", String.class);
                String name = (String) getMethod.invoke(null, "ro.miui.ui.version.name");
                miuiCache = !TextUtils.isEmpty(name);
            } catch (Exception e) {
                miuiCache = false;
            }
        }
        return miuiCache;
    }

    static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }
}
