/*
 * Fetches a zipped asset bundle, unpacks it into an app-internal main directory and reports each
 * outcome to a DownloadListener. startAssetCopy first tries the bundle packaged with the app: it
 * copies the bundle into files/assets/download, extracts it into a per-name subfolder of the tmp
 * directory and moves that onto the main directory. Any failure there falls back to startDownload.
 * startDownload runs a worker thread that opens a GET connection with merged headers, streams a
 * zip response into the same download folder and extracts it the same way; in mode 1 it instead
 * records a file mapping or relocates files. Setters must be called before either start method,
 * because the workers read the shared instance fields and append to the log builder throughout.
 */
package app.network;

import ApiCallbacks.DownloadListener;

import app.core.HeaderMap;
import app.core.RequestHeaders;
import app.core.ZipExtractor;
import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.chatstore.ChatStore;
import app.chatstore.FileMapping;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.FileMover;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class AssetDownloader {

    /**
     * Shared by all instances; entries are fileName + requestId strings added and removed by
     * worker threads while holding the list's lock.
     */
    public static ArrayList runningTasks = new ArrayList();
    private final Context context;
    private final DownloadListener listener;
    /**
     * Passed in every listener event. In mode 1 with askUserToRefresh, its name and id values
     * build the file-mapping key, so it must be non-null there.
     */
    private JSONObject meta;
    /**
     * Passed through unchanged to every listener event; stays -1 until setTypeCode is called.
     */
    private int typeCode;
    private final boolean verbose = false;

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Wrapper created for each request in openConnection; cleanupConnection closes it and resets
     * it to null.
     */
    private HttpConnection connection = null;
    private HeaderMap headers = null;
    private long requestStart = 0;
    /**
     * Overwritten by isNetworkAvailable with the active network's type name and handed to the
     * connection. It stays "mobile" until an active network has been seen.
     */
    private String networkType = "mobile";
    /**
     * Only written to the log; no branch reads it.
     */
    private boolean partialDownload;
    /**
     * Chooses the step after extraction in handleResponse: 1 keeps the files for mapping or
     * relocation, and any other value, including the default -1, renames tmp onto main.
     */
    private int mode;
    private String fileName;
    /**
     * Both directory names are resolved relative to context.getFilesDir(); the lower-cased
     * fileName is appended for the per-bundle subfolder.
     */
    private String mainDirName;
    private String tmpDirName;
    /**
     * With mode 1, makes handleResponse store a mapping instead of moving files, and makes
     * reportSuccess send event code 5 instead of 0.
     */
    private boolean askUserToRefresh;
    /**
     * Joined with fileName to form the runningTasks key, for example "pack" and 7 give "pack7".
     */
    private int requestId;
    private Thread worker;
    /**
     * Set just before handleResponse so that writeToFile measures elapsed time from the start of
     * the response body.
     */
    private long downloadStart = 0;

    public AssetDownloader(Context context, DownloadListener listener) {
        mode = -1;
        typeCode = -1;
        fileName = "";
        mainDirName = "";
        tmpDirName = "";
        requestId = -1;
        this.context = context;
        this.listener = listener;
    }
    String pathSeparator = "/";

    /**
     * Supplied by the caller and never created here, so setLog must run before startAssetCopy or
     * startDownload. Each worker sends its contents to AnalyticsLogger when it finishes.
     */
    private StringBuilder log;
    private String logTag = "DADwnldr";

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, and reports progress only when
     * csize is positive. Example: csize 8192 with 4096 bytes written after 2 s gives 50 percent,
     * 2048 bytes/s and (8192-4096)/2048 = 2 s remaining, passed as 2000 ms.
     */
    private  void writeToFile(File file, InputStream is, long csize) {
        long bytesWritten = 0;
        try (FileOutputStream fos = new FileOutputStream(file);) {
            byte[] buffer = new byte[4096];

            int resLength;

            while ((resLength = is.read(buffer, 0, buffer.length)) >= 0) {
                fos.write(buffer, 0, resLength);
                bytesWritten = bytesWritten + resLength;

                if (csize > 0) {
                    Long percentage = (long) ((((double) bytesWritten / (double) csize)) * 100);
                    double timesec = ((System.currentTimeMillis() - downloadStart) / 1000D);
                    double speedkbps = (bytesWritten / timesec);
                    double remainingSec = speedkbps > 0 ? (csize - bytesWritten) / speedkbps : -1;
                    reportProgress(percentage, bytesWritten, csize, (long) (timesec * 1000), (long) (remainingSec * 1000));
                }
            }
            log.append(", dlength : " + bytesWritten);
        } catch (Exception e) {
            AppLogger.logExceptionWithContext(context, e);
            log.append(", Error msg while writing: " + " d.length: " + bytesWritten + ", exception: " + e.getMessage() + ", local msg: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network. As a side effect it
     * records the active network's type name for openConnection.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (cm == null)
            return false;

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            networkType = activeNetwork.getTypeName();
            return activeNetwork.isConnected();
        } else {

            return false;
        }
    }

    /**
     * Null-safe for both objects; any exception from disconnecting or closing is swallowed, so the
     * finally block in startDownload cannot fail here.
     */
    private void cleanupConnection(HttpURLConnection conn) {
        try {
            if (conn != null)
                conn.disconnect();
            if (connection != null)
                connection.close();
            connection = null;
        } catch (Exception e) {

        }
    }

    /**
     * Removes the <fileName>.zip file in files/assets/download and the tmp/<lower-cased fileName>
     * extraction folder after a failed download, creating the download folder first if it is
     * missing.
     */
    private void cleanupDownloads() {
        try {

            File appSpecificExternalDir = new File(context.getFilesDir(), "/assets/" + "download" + "/");
            if (!appSpecificExternalDir.exists()) {
                boolean value = appSpecificExternalDir.mkdirs();
                AppLogger.logInfo(logTag, "" + value);
            }

            //zip path to be deleted
            File zipFilePath4del = new File(appSpecificExternalDir.getAbsolutePath(), fileName + ".zip");
            deleteRecursively(zipFilePath4del);

            //unzip path to be deleted
            File tmpPathtoDel = new File(context.getFilesDir(), tmpDirName + pathSeparator + fileName.toLowerCase());
            deleteRecursively(tmpPathtoDel);

        } catch (Exception e) {
            AppLogger.logExceptionWithContext( context,e);
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. Results of delete are ignored, and a missing path is harmless.
     */
    private void deleteRecursively(File unzipPath4del) {
        try {
            if (unzipPath4del.isDirectory()) {
                File[] files = unzipPath4del.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteRecursively(file);
                    }
                }
            }
            unzipPath4del.delete();
        } catch (Exception e) {

            AppLogger.logExceptionWithContext( context,e);
        }
    }

    /**
     * getContentLength gives -1 when the header is absent or too large for an int. The header is
     * then parsed as a long, for example 3000000000. Only when the header is absent is
     * is.available() used, which counts bytes readable without blocking and may be 0, leaving
     * writeToFile without progress.
     */
    private long resolveContentLength(HttpURLConnection conn, InputStream is) throws IOException {
        long csize = conn.getContentLength();
        if (csize == -1) {
            String cls = conn.getHeaderField("content-length");
            if (cls != null)
                csize = Long.parseLong(cls);
            else
                csize = is.available();
        }

        return csize;
    }

    /**
     * Example: 'attachment; filename="dir/pack.zip"' splits to '"dir/pack.zip"', loses its quotes,
     * and getName reduces it to "pack.zip". A header without "filename=" throws on index 1, which
     * is caught, so the result falls back to fileName + ".zip".
     */
    private String resolveFileName(HttpURLConnection conn) {
        try {
            String disposition = conn.getHeaderField("Content-Disposition");
            if (disposition != null) {
                String fname = disposition.split("filename=")[1].replace("filename=", "").replace("\"", "").trim();
                String baseName = new File(fname).getName();
                // An empty name, "." or ".." would not name a file inside the download folder, so
                // these also take the fallback.
                if (!baseName.isEmpty() && !".".equals(baseName) && !"..".equals(baseName)) {
                    return baseName;
                }
            }
        } catch (Exception e) {

            AppLogger.logExceptionWithContext(context, e);
        }
        return fileName + ".zip";
    }

    /**
     * Entries from this instance's map are put into a clone of the shared headers, leaving the
     * shared map itself untouched. The merged map then replaces headers, so later calls merge onto
     * it again.
     */
    private HeaderMap buildHeaders() throws CloneNotSupportedException {
        if (headers == null)
            headers = new HeaderMap();


        HeaderMap merged = RequestHeaders.getInstance().getHeaders(context);
        merged = (HeaderMap) merged.clone();

        merged.putAll(headers);
        headers = merged;
        return headers;
    }

    /**
     * Records requestStart before connecting so the duration logged in startDownload covers setup
     * too. The wrapper's connect may return null, which the caller checks.
     */
    private HttpURLConnection openConnection(String url)
            throws CloneNotSupportedException {
        requestStart = System.currentTimeMillis();
        connection = new HttpConnection();
        connection.setMethod("GET");
        connection.setHeaders(buildHeaders());
        connection.setNetworkType(networkType);
        connection.setRequestStart(requestStart);
        return connection.connect(url, url.startsWith("https"));
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLog(StringBuilder log) {
        this.log = log;
    }

    public void setPartialDownload(boolean isPartialDownload) {
        this.partialDownload = isPartialDownload;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMeta(JSONObject meta) {
        this.meta = meta;
    }

    public void setAskUserToRefresh(boolean askUserToRefresh) {
        this.askUserToRefresh = askUserToRefresh;
    }

    public void setDirNames(String mainDirPath, String tmpDirPath) {
        this.mainDirName = mainDirPath;
        this.tmpDirName = tmpDirPath;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Runs on the startAssetCopy worker. Any exception, including a missing context or name, leads
     * to zip removal and then a network download of url after the finally block.
     */
    private void copyAssetToDownloads(String url) {
        boolean fallbackToDownload = false;
        try {
            // Validate required parameters
            if (context == null) {
                throw new Exception("Context is null");
            }
            if (fileName == null || fileName.trim().isEmpty()) {
                throw new Exception("File name is null or empty");
            }

            // The packaged asset name is lower-cased but the destination zip keeps fileName's
            // case; for example, fileName "Pack" reads asset "pack.zip" and writes "Pack.zip".
            String assetFileName = fileName.toLowerCase() + ".zip";
            String androidVersion = com.pelnora.selfcare.utils.RobustAssetCopier.getAndroidVersion();

            AppLogger.logInfo(logTag, "Starting asset copy for: " + assetFileName + " on " + androidVersion);

            File appSpecificExternalDir = new File(context.getFilesDir(), "/assets/download/");

            if (!appSpecificExternalDir.exists()) {
                boolean value = appSpecificExternalDir.mkdirs();
               AppLogger.logInfo(logTag, "mkdirs value: " + value);

                if (!value) {
                    throw new Exception("Failed to create app directory: " + appSpecificExternalDir.getAbsolutePath());
                }
            }

            //zip path to be deleted
            File zipFilePath4del = new File(appSpecificExternalDir.getAbsolutePath(), fileName + ".zip");

            String zipPath = zipFilePath4del.getAbsolutePath();
            String assetFilePath = assetFileName;

            AppLogger.logInfo(logTag, logTag+" In initAssetsCopyRequest() \n ZIP File path: " + zipPath + "\n Asset path: " + assetFilePath);
            log.append("AssetsToDownloadsInitiate, ");
            boolean success = false;
            success = com.pelnora.selfcare.utils.RobustAssetCopier.copyAsset(context, assetFilePath, zipFilePath4del);
            AppLogger.logInfo(logTag, logTag + " Copy asset file using RobustAssetCopier: " + success+ ", mFileName: "+fileName);

            if (success) {
                log.append("copyZipToDownloads: Y, ");
                //unzipping extracted zip
                File unzipPath4del = new File(context.getFilesDir(), tmpDirName + pathSeparator + fileName.toLowerCase());

                // Clears any earlier extraction first so leftover files from a previous run are
                // not mixed into the new content.
                deleteRecursively(unzipPath4del);
                log.append("unzippingToTmp , ");

                try {
                    ZipExtractor zipExtractor = new ZipExtractor(zipFilePath4del, unzipPath4del.getAbsolutePath());
                    Thread.sleep(100);
                    String dpath = zipExtractor.unzip();
                    AppLogger.logInfo(logTag, "Successfully unzipped to: " + dpath);
                    log.append("unzip: Y, ");
                } catch (Exception e) {
                    AppLogger.logInfo(logTag, "Failed to unzip file: " + zipFilePath4del.getName() + " - " + e.getMessage());
                    log.append("unzip: N (error: " + e.getMessage() + "), ");
                    throw new Exception("Failed to unzip file: " + e.getMessage(), e);
                }

                deleteRecursively(zipFilePath4del);

                // The existing copy of this bundle under main is removed so the moved tmp content
                // replaces it.
                File mainFolder = new File(context.getFilesDir(), mainDirName + pathSeparator + fileName.toLowerCase());
                if (mainFolder.exists())
                    deleteRecursively(mainFolder);

                File mMainDirPath = new File(context.getFilesDir(), mainDirName);
                File tmpPathtoDown = new File(context.getFilesDir(), tmpDirName);

                log.append("unzippedTmp: Y , ");
                // Renames the whole tmp directory onto the main directory. If that fails,
                // copyDirectory plus deletion of tmp achieves the same result.
                boolean resRename = tmpPathtoDown.renameTo(mMainDirPath);
                log.append("renameToMain: " + (resRename ? "Y" : "N") + " ");

                boolean requestSuccess = false;
                
                if (resRename) {
                    requestSuccess = true;
                } else {
                    // If rename fails, try using RobustAssetCopier for directory copy
                    AppLogger.logInfo(logTag, "Rename failed, attempting file copy with RobustAssetCopier");

                    try {
                        boolean copyResult = com.pelnora.selfcare.utils.RobustAssetCopier.copyDirectory(tmpPathtoDown, mMainDirPath);

                        if (copyResult) {
                            deleteRecursively(tmpPathtoDown);
                            log.append("copyToMain: Y, ");
                            requestSuccess = true;
                        } else {
                            AppLogger.logInfo(logTag, "RobustAssetCopier.copyDirectory failed");
                            throw new Exception("RobustAssetCopier.copyDirectory failed");
                        }
                    } catch (Exception copyException) {
                        AppLogger.logInfo(logTag, "File copy fallback also failed: " + copyException.getMessage());
                        throw new Exception("Failed to move unzipped content to main folder: " + copyException.getMessage(), copyException);
                    }
                }

                AppLogger.logInfo(logTag, "-=-=-=-=-=-=-=success-=-=-=-=-=-=" + requestSuccess + ", mainFolder: " + mMainDirPath);
                reportSuccess(mMainDirPath);
            } else {
                throw new Exception("Failed to copy asset file using RobustAssetCopier");
            }

        } catch (Exception e) {
            String errorMsg = e.getMessage();
            log.append("Error msg: " + errorMsg + ", copy asset failed so, downloading");
            AppLogger.logInfo(logTag, "-=-=-=-=-=-=-=fail-=-=-=-=-=-=" + errorMsg + ", downloading");

            // Clean up any partial files
            try {
                File appSpecificExternalDir = new File(context.getFilesDir(), "/assets/" + "download" + "/");
                File zipFilePath4del = new File(appSpecificExternalDir.getAbsolutePath(), fileName + ".zip");
                if (zipFilePath4del.exists()) {
                    zipFilePath4del.delete();
                }
            } catch (Exception cleanupError) {
                AppLogger.logInfo(logTag, "Error during cleanup: " + cleanupError.getMessage());
            }

            fallbackToDownload = true;
            AppLogger.logExceptionWithContext(context, e);

        } finally {
            // Runs before the fallback below, so the download worker later logs the same builder
            // again with its own steps appended.
            AnalyticsLogger.getInstance().logPageWithType(context, "Asset download", log.toString(), fileName);
        }
        // The fallback is started from this worker thread; startDownload then spawns its own
        // thread.
        if (fallbackToDownload) {
            startDownload(url);
        }
    }



    /**
     * Validates status and content type, writes the body to files/assets/download under the
     * resolved name, and extracts it to tmp/<lower-cased fileName>. Every failure propagates to
     * startDownload, which reports a generic error and runs cleanupDownloads.
     */
    private void handleResponse(HttpURLConnection conn) throws Exception {
        InputStream is = null;
        int serverResponseCode = conn.getResponseCode();
        log.append(" serverCode: " + serverResponseCode + ", partialDownload: " + (partialDownload ? "Y" : "N") + ", ");
        AppLogger.logInfo(logTag, (" serverResCode: " + serverResponseCode + ", partialDownload: " + (partialDownload ? "Y" : "N")));

        // Any status other than 200 or 201 throws without writing or unzipping, so the caller
        // reports an error and removes partial files.
        if (serverResponseCode == 200 || serverResponseCode == 201) {
            log.append("ContentType: " + conn.getContentType() + ", ");
            AppLogger.logInfo(logTag, (" ContentType: " + conn.getContentType()));

            // Compared as a whole, ignoring case, so values such as "application/zip" or one with
            // a charset parameter are rejected. The message of the thrown exception is not
            // forwarded, because startDownload reports its own text.
            if (!"application/x-zip-compressed".equalsIgnoreCase(conn.getContentType())) {
                log.append(", mimetype exception: " + conn.getContentType());
                throw new ContentTypeException(AppStringsManager.getInstance()
                        .getStringOrResource(context, "ftns" ,R.string.failed_to_download_file));
            }

            try (InputStream is1 = conn.getInputStream();) {
                is = is1;
                long csize = resolveContentLength(conn, is);
                String fname = resolveFileName(conn);
                log.append("flength: " + csize + ", name: " + fname);
                AppLogger.logInfo(logTag, (" flength: " + csize + ", name: " + fname));

                File appSpecificExternalDir = new File(context.getFilesDir(), "/assets/" + "download" + "/");
                if (!appSpecificExternalDir.exists()) {
                    appSpecificExternalDir.mkdirs();
                }
                AppLogger.logInfo(logTag, ("appSpecificExternalDir.getAbsolutePath(): " + appSpecificExternalDir.getAbsolutePath() + ", FIle name: " + fname));
                //zip path to be downloaded
                File zipFilePath = new File(appSpecificExternalDir.getAbsolutePath(), fname);
                AppLogger.logInfo(logTag, ("zipFilePath: " + zipFilePath));

                writeToFile(zipFilePath, is, csize);
                log.append(", dwnldToTmp: Y ");
                //unzipping downloaded zip
                File unzipPath4del = new File(context.getFilesDir(), tmpDirName + pathSeparator + fileName.toLowerCase());
                AppLogger.logInfo(logTag, "unzipPath: " + unzipPath4del + ", formatted from: " + tmpDirName + pathSeparator + fileName.toLowerCase());
                // Clears any earlier extraction so leftover files from a previous run are not
                // mixed into the new content.
                deleteRecursively(unzipPath4del);
                log.append("unzippingToTmp , ");

                ZipExtractor zipExtractor = new ZipExtractor(zipFilePath, unzipPath4del.getAbsolutePath());
                Thread.sleep(100);
                String dpath = zipExtractor.unzip();
                AppLogger.logInfo(logTag, (", dpath: " + dpath));
                log.append(", unzip: Y ");

                log.append(", askUserToRefresh: " + (askUserToRefresh ? "Y" : "N"));

                // In mode 1 the main directory is created if missing, and the extracted folder is
                // not renamed onto it.
                if (mode == 1) {
                    File mainFolder = new File(context.getFilesDir(), mainDirName + pathSeparator + fileName.toLowerCase());
                    AppLogger.logInfo(logTag, ("partialDownload mainFolder: " + mainFolder.getAbsolutePath()));
                    File mainFolder1 = new File(context.getFilesDir(), mainDirName);
                    AppLogger.logInfo(logTag, ("partialDownload mainFolder1: " + mainFolder1.getAbsolutePath()));

                    if (!mainFolder1.exists()) {
                        mainFolder1.mkdir();
                    }
                    FileMapping fileMapping = new FileMapping();
                    fileMapping.setMainDirName(mainDirName);
                    fileMapping.setTmpDirName(tmpDirName);

                    //copy from tmp to main

                    if (askUserToRefresh) {
                        fileMapping.setMainPath(mainFolder1.getAbsolutePath());
                        fileMapping.setTmpPath(unzipPath4del.getAbsolutePath());
                        fileMapping.setKey(meta.optString("name") + meta.optString("id"));

                        ChatStore.getInstance(context).saveFileMapping(fileMapping, null);
                        reportSuccess(mainFolder1);
                    } else {
                        // Moves the extracted files into the main directory through FileMover
                        // using the mapping's directory names, then reports success with code 0.
                        FileMover.relocateFiles(context, mainFolder1, unzipPath4del, fileMapping, false);
                        log.append(", copyToMain: Y, ");
                        reportSuccess(mainFolder1);
                    }
                } else {
                    // In other modes the zip is deleted and the existing main subfolder for this
                    // fileName is removed before the whole tmp directory is renamed onto the main
                    // directory. renameTo usually fails if the main directory still exists and is
                    // not empty; a failed rename is thrown as an error instead of reporting success.
                    deleteRecursively(zipFilePath);

                    File mainFolder = new File(context.getFilesDir(), mainDirName + pathSeparator + fileName.toLowerCase());
                    if (mainFolder.exists())
                        deleteRecursively(mainFolder);

                    File mMainDirPath = new File(context.getFilesDir(), mainDirName);
                    File tmpPathtoDown = new File(context.getFilesDir(), tmpDirName);
                    boolean resRename = tmpPathtoDown.renameTo(mMainDirPath);
                    log.append(", renameToMain: " + (resRename ? "Y" : "N"));
                    AppLogger.logInfo(logTag, "renameToMain: " + (resRename ? "Y" : "N"));
                    if (!resRename) {
                        throw new IOException("Failed to move unzipped content to main folder");
                    }
                    reportSuccess(mMainDirPath);
                }

            } catch (Exception ze) {
                AppLogger.logExceptionWithContext(context, ze);
                throw ze;
            }
        } else {
            throw new IOException("Unexpected server response: " + serverResponseCode);
        }
    }

    /**
     * Called directly on the download worker thread, unlike reportError and reportSuccess, which
     * post to the main thread; sends event code 1 with an empty message.
     */
    private void reportProgress(Long... progressUpdates) {
        listener.onUploadEvent(context, 1, mode, typeCode, "", requestId, "", meta);
    }

    /**
     * Posts to the main looper so the listener receives event code -1 with the error text on the
     * UI thread.
     */
    private void reportError(String error) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUploadEvent(context, -1, mode, typeCode, error, requestId, "", meta));
    }

    /**
     * Sends code 5 only when askUserToRefresh is set and mode is 1, and 0 otherwise. dpath is
     * passed as a File, not a String.
     */
    private void reportSuccess(Object dpath) {
        AppLogger.logInfo(logTag, ("requestSuccess dpath: " + dpath));
        log.append(", dpath: " + dpath + ".");
        new Handler(Looper.getMainLooper())
                .post(() -> listener.onUploadEvent(context, askUserToRefresh && mode == 1 ? 5 : 0, mode, typeCode, dpath, requestId, "", meta));
    }

    /**
     * Each call starts a new thread and replaces worker; nothing prevents two copies for the same
     * instance from running at once.
     */
    public void startAssetCopy(String url) {
        worker = new Thread(() -> {
            copyAssetToDownloads(url);
        });
        worker.start();
    }

    /**
     * The key (fileName + requestId) is added only after the network check passes; the
     * worker's finally removes it.
     */
    public void startDownload(String url) {
        // Checked on the calling thread first, so no thread is started and no key is added when
        // offline.
        if (!isNetworkAvailable()) {
            reportError(context.getString(R.string.network_not_available));
            return;
        }
        synchronized (runningTasks) {
            runningTasks.add(fileName + requestId);
        }

        worker = new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                // Checked again inside the worker because connectivity can change before the
                // thread runs. Returning still runs the finally block, which logs and removes the
                // key.
                if (!isNetworkAvailable()) {
                    reportError(context.getString(R.string.network_not_available));
                    log.append(", Network not available: ");
                    return;
                }
                conn = openConnection(url);
                // A null connection is reported with the generic retry message and logged as an
                // API call with status -1.
                if (conn == null) {
                    AppLogger.logApiCall(new Exception("Connection Object is Null"),url,System.currentTimeMillis() - requestStart,-1);
                    reportError(AppStringsManager.getInstance().getStringOrResource(context, "oswwptaas",  R.string.something_went_wrong_please_try_again_after_some_time));
                    log.append(", Connection object is null: " + url + " ");
                    return;
                }

                downloadStart = System.currentTimeMillis();
                handleResponse(conn);
            } catch (Exception e) {
                AppLogger.logApiCall(e,url,System.currentTimeMillis() - requestStart,-1);
                reportError(AppStringsManager.getInstance().getStringOrResource(context, "oswwptaas",  R.string.something_went_wrong_please_try_again_after_some_time));
                AppLogger.logExceptionWithContext( context,e);
                cleanupDownloads();
                log.append(", Error msg: " + e.getMessage() + ", local msg: " + e.getLocalizedMessage());
            } finally {

                // Runs on every exit path, so the analytics log and key removal happen after both
                // success and error.
                AnalyticsLogger.getInstance().logPageWithType(context, "Asset download", log.toString(), fileName);

                try {
                    synchronized (runningTasks) {
                        runningTasks.remove(fileName + requestId);
                    }
                } catch (Exception e) {
                    AppLogger.logExceptionWithContext( context,e);
                }
                // Runs after key removal; conn may still be null when the connection was never
                // opened.
                cleanupConnection(conn);
            }
        });
        worker.start();
    }

    /**
     * A static nested class, so it holds no reference to the downloader; it marks a response whose
     * content type was rejected.
     */
    private static class ContentTypeException extends Exception {
        ContentTypeException(String message) {
            super(message);
        }
    }
}
