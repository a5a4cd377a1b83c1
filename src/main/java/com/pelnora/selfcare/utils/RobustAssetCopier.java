package com.pelnora.selfcare.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Copies a bundled asset, or a directory tree, to app storage for AssetDownloader; false when the
 * copy fails.
 */
public class RobustAssetCopier {

    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static boolean copyAsset(Context context, String assetPath, File destination) {
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            AppLogger.logException(e);
            return false;
        }
    }

    public static boolean copyDirectory(File source, File destination) {
        try {
            if (source.isDirectory()) {
                if (!destination.exists() && !destination.mkdirs()) {
                    return false;
                }
                File[] children = source.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (!copyDirectory(child, new File(destination, child.getName()))) {
                            return false;
                        }
                    }
                }
            } else {
                Files.copy(source.toPath(), destination.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            AppLogger.logException(e);
            return false;
        }
    }
}
