/*
 * Moves a file or directory tree to a new location by rewriting its absolute path with a
 * FileMapping's from-path and to-path. relocateFiles computes each target and recurses so that
 * children move before their directory, then hands every entry to moveFile, which copies the bytes
 * and deletes the source. Each method catches and logs its own exceptions, so a failed entry stays
 * where it was.
 */
package com.pelnora.selfcare.utils;

import android.content.Context;
import android.text.TextUtils;

import app.chatstore.ChatStore;
import app.chatstore.FileMapping;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to relocate Data
 */
public abstract class FileMover {
    /*
     * Relocates files from the mapping's source path to its target path
     */
    public static void relocateFiles(Context context, File parent, File sourceFile, FileMapping fileMapping, boolean fileFound) {
        try {
            // Only the first occurrence of the from-path in the absolute path is replaced.
            String targetNewPath = sourceFile.getAbsolutePath().replaceFirst(Pattern.quote(fileMapping.getFromPath()), Matcher.quoteReplacement(fileMapping.getToPath()));
            File targetFile = new File(targetNewPath);
            if (sourceFile.isDirectory()) {
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }
                File[] directoryFiles = sourceFile.listFiles();
                if (directoryFiles != null) {
                    for (File file : directoryFiles) {
                        // Recursive calls pass true, so the ChatStore update below runs only for
                        // the top-level call.
                        relocateFiles(context, targetFile, file, fileMapping, true);
                    }
                }
            }
            if (targetFile.exists())
            {

                moveFile(sourceFile, targetFile);
            } else {
                if (targetFile.getParentFile() != null)
                    targetFile.getParentFile().mkdirs();
                // An empty target file is created first so that moveFile always receives an
                // existing target.
                AppLogger.logInfo("FileUtils", "New file created: " + String.valueOf(targetFile.createNewFile()));
                moveFile(sourceFile, targetFile);
            }
            // The mapping is applied only when a remote path is set, after the local move has been
            // attempted.
            if (!fileFound && !TextUtils.isEmpty(fileMapping.getRemotePath())) {
                ChatStore chatStore = ChatStore.getInstance(context);
                chatStore.applyFileMapping(fileMapping);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    /*
    Move files (Cut and Paste the File to desired location)
     * */
    public static void moveFile(File file, File targetFile) {
        try {
            File parentCheckFile = new File(targetFile.getParent());
            if (!parentCheckFile.exists())
                parentCheckFile.mkdirs();
            if(targetFile.exists())
            {
                if(!targetFile.isDirectory())
                {
                    targetFile.delete();
                    targetFile.createNewFile();
                }
            }
            // When both are directories nothing is copied: deleting the source directory succeeds
            // only once it is empty, which relocateFiles arranges by moving its children first.
            if(file.isDirectory() && targetFile.isDirectory())
            {
                targetFile.mkdirs();
                file.delete();
                return;
            }
            InputStream in = new FileInputStream(file);
            OutputStream out = null;
            try {
                out = new FileOutputStream(targetFile);

                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // write the output file
                out.flush();
            } finally {
                // Both streams are closed even if the copy throws; the exception then skips the
                // deletion below, so the source is kept.
                in.close();
                if (out != null)
                    out.close();
            }

            File fileToDelete = new File(file.getAbsolutePath());
            fileToDelete.delete();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

}
