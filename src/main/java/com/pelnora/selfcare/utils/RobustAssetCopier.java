/*
 * Copies one file from the root of the app's assets, or a whole directory tree on disk, and
 * reports the outcome as a boolean instead of throwing. Each copy creates missing parent
 * directories, streams the data through a 1 KB buffer and flushes. If an exception occurs, the
 * partial target is deleted, and the streams are always closed in finally through closeQuietly.
 * copyDirectory walks the source tree recursively and stops at the first entry that fails, leaving
 * the earlier copies in place.
 */
package com.pelnora.selfcare.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asset and file copying utility with logging on every failure path
 */
public abstract class RobustAssetCopier {

    private static final String TAG = "RobustAssetCopier";
    /**
     * Chunk size for both copy loops. A 10,000-byte file needs at least 10 reads before end of
     * stream.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Copy asset file with comprehensive error handling
     * 
     * @param context          Android context
     * @param assetFileName    Name of a file in the assets root
     * @param destinationFile  Target file
     * @return true if successful, false otherwise
     */
    public static boolean copyAsset(Context context, String assetFileName, File destinationFile) {
        // Each missing argument is logged and reported as false rather than thrown.
        if (context == null || assetFileName == null || destinationFile == null) {
            AppLogger.logInfo(TAG, "Invalid parameters: context=" + (context != null) + 
                    ", assetFileName=" + assetFileName + ", destinationFile=" + destinationFile);
            return false;
        }

        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            AppLogger.logInfo(TAG, "AssetManager is null");
            return false;
        }

        // Check if asset exists
        if (!assetExists(assetManager, assetFileName)) {
            // Names inside asset subfolders also end here, because assetExists lists only the
            // assets root.
            AppLogger.logInfo(TAG, "Asset file does not exist: " + assetFileName);
            return false;
        }

        // Ensure destination directory exists
        File destinationDir = destinationFile.getParentFile();
        // getParentFile is null for a bare file name. In that case no directory is created and
        // opening the output decides the outcome.
        if (destinationDir != null && !destinationDir.exists()) {
            if (!destinationDir.mkdirs()) {
                AppLogger.logInfo(TAG, "Failed to create destination directory: " + destinationDir.getAbsolutePath());
                return false;
            }
        }

        // Delete existing file if it exists
        if (destinationFile.exists()) {
            // The old file is removed before copying. A failed delete is only logged, and the
            // FileOutputStream below still truncates and overwrites the file.
            boolean deleted = destinationFile.delete();
            AppLogger.logInfo(TAG, "Deleted existing destination file: " + deleted);
        }

        // Copy with proper resource management
        InputStream inputStream = null;
        OutputStream outputStream = null;
        
        try {
            inputStream = assetManager.open(assetFileName);
            outputStream = new FileOutputStream(destinationFile);
            
            byte[] buffer = new byte[BUFFER_SIZE];
            long totalBytes = 0;
            int bytesRead;
            
            // read returns -1 at end of stream. Each chunk is written with its actual length, so a
            // final read of 300 bytes writes only those 300.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }
            
            outputStream.flush();

            AppLogger.logInfo(TAG, "Successfully copied " + totalBytes + " bytes from asset " + 
                    assetFileName + " to " + destinationFile.getAbsolutePath());
            
            // Verify the copied file
            if (destinationFile.exists()) {
                return true;
            } else {
                AppLogger.logInfo(TAG, "Copied file verification failed: exists=" + 
                        destinationFile.exists() + ", length=" + destinationFile.length());
                return false;
            }
            
        } catch (Exception e) {
            AppLogger.logInfo(TAG, "Failed Error copying asset partial: " + assetFileName + ": " + e.getMessage());
            AppLogger.logException(e);
            
            // Clean up partial file
            if (destinationFile.exists()) {
                boolean deleted = destinationFile.delete();
                AppLogger.logInfo(TAG, "Failed ,Cleaned up partial file: " + deleted);
            }
            
            return false;
        } finally {
            // Ensure resources are closed
            closeQuietly(inputStream, "input");
            closeQuietly(outputStream, "output");
        }
    }

    /**
     * Check if asset exists by listing the assets root
     */
    private static boolean assetExists(AssetManager assetManager, String assetFileName) {
        try {
            // list("") returns only the names directly in the assets root, without path prefixes.
            // A listing error is treated as a missing asset.
            String[] assets = assetManager.list("");
            if (assets != null) {
                for (String asset : assets) {
                    if (assetFileName.equals(asset)) {
                        return true;
                    }
                }
            }
            
            return false;
            
        } catch (Exception e) {
            AppLogger.logInfo(TAG, "Error checking asset existence: " + e.getMessage());
            return false;
        }
    }

    /**
     * Safely close a closeable resource
     */
    private static void closeQuietly(Closeable closeable, String name) {
        // Streams that are null because opening failed are skipped. Close errors are logged, not
        // rethrown, so they cannot replace the method's return value.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                AppLogger.logInfo(TAG, "Error closing " + name + " stream: " + e.getMessage());
            }
        }
    }

    /**
     * Copy a directory with all subdirectories
     */
    public static boolean copyDirectory(File sourceDir, File destinationDir) {
        if (sourceDir == null || destinationDir == null) {
            AppLogger.logInfo(TAG, "Invalid directory parameters");
            return false;
        }

        if (!sourceDir.exists() || !sourceDir.isDirectory()) {
            AppLogger.logInfo(TAG, "Source directory does not exist or is not a directory: " + sourceDir.getAbsolutePath());
            return false;
        }

        try {
            // Create destination directory
            if (!destinationDir.exists() && !destinationDir.mkdirs()) {
                AppLogger.logInfo(TAG, "Failed to create target directory: " + destinationDir.getAbsolutePath());
                return false;
            }

            // listFiles returns null on an I/O error. That case is handled like an empty directory
            // and returns true.
            File[] files = sourceDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Each entry keeps its name under the destination, so source/a/b.txt is copied
                    // to destination/a/b.txt.
                    File destFile = new File(destinationDir, file.getName());
                    
                    if (file.isDirectory()) {
                        // Recursively copy subdirectory
                        if (!copyDirectory(file, destFile)) {
                            return false;
                        }
                    } else {
                        // Copy file
                        if (!copyFile(file, destFile)) {
                            return false;
                        }
                    }
                }
            }
            
            return true;
        } catch (Exception e) {
            AppLogger.logInfo(TAG, "Error copying directory: " + e.getMessage());
            AppLogger.logException(e);
            
            return false;
        }
    }

    /**
     * Copy single file with error handling
     */
    private static boolean copyFile(File sourceFile, File destinationFile) {
        if (sourceFile == null || destinationFile == null) {
            AppLogger.logInfo(TAG, "Invalid file parameters");
            return false;
        }

        if (!sourceFile.exists() || !sourceFile.isFile()) {
            AppLogger.logInfo(TAG, "Source file does not exist or is not a file: " + sourceFile.getAbsolutePath());
            return false;
        }

        // Ensure destination directory exists
        File destinationDir = destinationFile.getParentFile();
        if (destinationDir != null && !destinationDir.exists()) {
            if (!destinationDir.mkdirs()) {
                AppLogger.logInfo(TAG, "Failed to create target file directory: " + destinationDir.getAbsolutePath());
                return false;
            }
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(destinationFile);
            
            byte[] buffer = new byte[BUFFER_SIZE];
            long totalBytes = 0;
            int bytesRead;
            
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }
            
            outputStream.flush();

            AppLogger.logInfo(TAG, "Successfully copied " + totalBytes + " bytes from " + 
                    sourceFile.getName() + " to " + destinationFile.getAbsolutePath());
            return true;
            
        } catch (Exception e) {
            AppLogger.logInfo(TAG, "Error copying file " + sourceFile.getName() + ": " + e.getMessage());
            AppLogger.logException(e);
            
            // Clean up partial file
            if (destinationFile.exists()) {
                boolean deleted = destinationFile.delete();
                AppLogger.logInfo(TAG,  "Cleaned up partial target file: " + deleted);
            }
            
            return false;
        } finally {
            closeQuietly(inputStream, "input");
            closeQuietly(outputStream, "output");
        }
    }

    /**
     * Get Android version information
     */
    public static String getAndroidVersion() {
        // RELEASE is the user-visible version string and SDK_INT is the API level.
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
