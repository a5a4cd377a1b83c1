/*
 * Extracts a zip archive into a target directory, which is created at construction time. unzip
 * walks the entries in archive order and hands each one to extractEntry. extractEntry checks that
 * the resolved path stays inside the target before it creates folders or streams file bytes. The
 * first entry's leading path segment is treated as the archive's root folder: any existing copy is
 * deleted and recreated, and its name is what unzip returns. topFolder and mTargetName are
 * instance state, so a second unzip on the same instance skips the root cleanup and returns the
 * earlier name.
 */
package app.core

import com.pelnora.selfcare.utils.AppLogger
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class ZipExtractor(zipArchive: File, directory: String) {

    private var zip: File = zipArchive
    private var directory: String = directory
    private var mTargetName = ""
    private var topFolder = ""

    /**
     * A failing mkdirs here is only logged, not thrown.
     */
    init {
        val file = File(directory)
        if (!file.isDirectory) {
            AppLogger.logInfo("val-=-=-=-=-=-", file.mkdirs().toString())
        }
    }

    /**
     * Throws when mkdirs reports false, so extraction stops rather than writing into a missing
     * folder. An existing path is left alone even if it is a plain file.
     */
    private fun ensureDirectory(dir: File) {
        if (!dir.exists()) {
            val created = dir.mkdirs()
            AppLogger.logInfo("DirDebug", "mkdirs result: $created, exists after mkdirs: ${dir.exists()}")
            if (!created) {
                AppLogger.logInfo("NOT CREATED DIR", "NOT CREATED DIR: $created, DIR NAME: $dir")
                throw RuntimeException("Cannot create dir: $dir")
            }
        }
    }

    // Rejects entries that would be written outside the target directory
    @Throws(Exception::class)
    private fun checkPathTraversal(toFile: File, intendedDir: String) {
        // Canonical paths resolve ".." segments and symlinks before the comparison. Appending the
        // separator stops a sibling that shares the prefix: with target /data/out, /data/outside/x
        // fails while /data/out/x passes.
        val intendedPath = File(intendedDir).canonicalPath
        val fileCanonicalPath = toFile.canonicalPath
        if (fileCanonicalPath != intendedPath && !fileCanonicalPath.startsWith(intendedPath + File.separator)) {
            throw Exception(
                java.lang.String.format("Found Zip Path Traversal Vulnerability with %s", fileCanonicalPath)
            )
        }
    }

    /**
     * Any exception from any step is logged and rethrown, and entries already written stay on
     * disk.
     */
    @Throws(Exception::class)
    fun unzip(): String {
        var returnZipRoot = ""
        try {
            ZipFile(zip).use { zipFile ->
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()

                    // The first entry decides the archive's top folder, which is recreated empty
                    if (topFolder.isEmpty()) {
                        // For a first entry "site/css/a.css", topFolder becomes "site",
                        // directory/site is wiped and recreated, and unzip returns "site". For a
                        // first entry "readme.txt", there is no cleanup and unzip returns an empty
                        // string. In both cases topFolder is now non-empty, so later entries never
                        // reach this block.
                        topFolder = entry.toString()
                        if (topFolder.contains("/")) {
                            topFolder = topFolder.substring(
                                0,
                                topFolder.indexOf("/")
                            )
                            // The root is validated before deletion, so a leading segment such as
                            // ".." cannot make deleteRecursively remove anything outside
                            // directory.
                            checkPathTraversal(File(directory, topFolder), directory)
                            deleteRecursively(File(directory, topFolder))
                            ensureDirectory(File(directory, topFolder))
                            mTargetName = topFolder
                        }
                    }
                    // Every entry is resolved against directory itself using its full name, so the
                    // root folder's contents land beneath it.
                    val sanitizedDestination =
                        directory
                    extractEntry(zipFile, entry, sanitizedDestination)
                }
                returnZipRoot = mTargetName
            }
        } catch (ex: Exception) {
            AppLogger.logException(ex)
            throw ex
        }
        return returnZipRoot
    }

    @Throws(Exception::class)
    private fun extractEntry(
        zipFile: ZipFile,
        entry: ZipEntry,
        sanitizedDestination: String
    ) {
        if (entry.isDirectory) {
            val dir =
                File(sanitizedDestination, entry.name)
            checkPathTraversal(dir, sanitizedDestination)
            ensureDirectory(dir)
        } else {
            val outFile = File(sanitizedDestination, entry.name)

            checkPathTraversal(outFile, sanitizedDestination)

            val parentDir =
                outFile.parentFile
            if (parentDir != null && !parentDir.exists()) {
                ensureDirectory(parentDir)
            }

            // Copies in 2048-byte chunks until read returns -1, and use closes both streams even
            // when the copy fails.
            BufferedInputStream(zipFile.getInputStream(entry)).use { bis ->
                BufferedOutputStream(FileOutputStream(outFile)).use { bos ->
                    try {
                        val buffer =
                            ByteArray(2048)
                        var read: Int
                        while (bis.read(buffer).also {
                                read = it
                            } > 0) {
                            bos.write(buffer, 0, read)
                        }
                    } catch (ex: Exception) {
                        AppLogger.logInfo(
                            "UNZIP_ENTRY_ERROR",
                            "Failed to extract ${entry.name}: ${ex.message}"
                        )
                        // Drop the partly written file
                        if (outFile.exists()) outFile.delete()
                        // Wraps the failure with the entry name and keeps the cause; unzip then
                        // logs it and rethrows.
                        throw Exception("Failed to extract entry: ${entry.name}", ex)
                    }
                }
            }
        }
    }

    /**
     * Deletes children before their parent because File.delete removes only empty directories.
     * listFiles returns null on an I/O error, and then the children are skipped and the parent's
     * delete fails. Failures are only logged, and a path that doesn't exist just logs false.
     */
    private fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            val children = file.listFiles()
            if (children != null) {
                for (child in children) {
                    deleteRecursively(child)
                }
            }
        }

        val result = file.delete()
        AppLogger.logInfo("deleteVal", result.toString())
    }
}
