/*
 * Keeps one shared list of asset requests and decides, for each request passed to initDownload2,
 * whether to report the stored copy, start a full or partial download, or copy the asset from a
 * bundled source. Each decision compares the request's server timestamp with values in SecurePrefs
 * stored under its cache key. Downloads and copies run through AssetDownloader with this object as
 * listener; results return in onUploadEvent, which finds the requests with the matching unique id
 * and calls their callbacks. Assets live under the app files directory in /assets/<cacheKey>/,
 * with a <cacheKey>temp/ sibling.
 */
package app.core;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import ApiCallbacks.DownloadListener;
import app.network.AssetDownloader;

import com.pelnora.selfcare.utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicAssetsWatcher implements DownloadListener {

    private static DynamicAssetsWatcher assetsWatcher;
    /**
     * Appended to the cache key to form the preference key holding the timestamp of the stored
     * copy.
     */
    private final String localKeySuffix = "_local";
    /**
     * Replaced in the path templates by the cache key, optionally followed by a file sub path.
     */
    private final String placeholderToken = "(DYNPATH)";
    /**
     * Requests registered by initDownload2; callbacks are looked up here by unique id, and null
     * entries are pruned by findExisting.
     */
    private final List requests;

    private DynamicAssetsWatcher() {
        requests = new ArrayList<>();
    }

    /**
     * Returns true only when no equivalent request, as findExisting defines it, is registered yet,
     * so repeated calls add no duplicates.
     */
    private boolean addObserver(DynamicAssetRequest request) {
        DynamicAssetRequest existing = findExisting(request);
        if (existing == null) {
            requests.add(request);
            return true;
        }
        return false;
    }

    private boolean assetExists(Context context, String cacheKey, String fileSubPath) {
        try {
            // Cache key "offers7" with sub path "/img" gives "/assets/offers7/img/", resolved
            // under getFilesDir(); any exception counts as missing.
            String path = "/assets/(DYNPATH)/".replace(placeholderToken, cacheKey + fileSubPath);
            return new File(context.getFilesDir(), path).exists();
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return false;
        }
    }

    /**
     * Uses the same paths as a download, but with mode 0, type code 2 and startAssetCopy, taking
     * the download link as the copy source.
     */
    private void copyFromAssets(Context context, DynamicAssetRequest request, StringBuilder log) {
        try {
            String basePath = "/assets/(DYNPATH)/".replace(placeholderToken, request.getCacheKey());
            String tempPath = "/assets/(DYNPATH)temp/".replace(placeholderToken, request.getCacheKey());

            AssetDownloader downloader = new AssetDownloader(context, this);
            downloader.setMode(0);
            downloader.setTypeCode(2);
            downloader.setRequestId(request.getUniqueId());
            downloader.setFileName(request.getFileName());
            downloader.setDirNames(basePath, tempPath);
            downloader.setLog(log);
            downloader.startAssetCopy(request.getDownloadLink());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory; listFiles returns null for a non-directory or on I/O error.
     */
    private void deleteRecursively(File file) {
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteRecursively(child);
                    }
                }
            }
            file.delete();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Created on the first call and reused afterwards; initDownload2 returns this same instance.
     */
    public static DynamicAssetsWatcher getInstance() {
        if (assetsWatcher == null) {
            assetsWatcher = new DynamicAssetsWatcher();
        }
        return assetsWatcher;
    }

    private DynamicAssetRequest findExisting(DynamicAssetRequest request) {
        // Scans backwards so removing a null entry at i does not shift entries not yet visited.
        for (int i = this.requests.size() - 1; i >= 0; i--) {
            DynamicAssetRequest candidate = (DynamicAssetRequest) requests.get(i);
            if (candidate == null) {
                requests.remove(i);
            } else if (candidate == request || (candidate.getFileName() + candidate.getUniqueId()).equalsIgnoreCase(request.getFileName() + request.getUniqueId()) && candidate.getCallback() == request.getCallback()) {
                return candidate;
            }
        }
        return null;
    }

    private void startDownload(Context context, DynamicAssetRequest request, int mode, int typeCode, StringBuilder log, boolean isPartialDownload) {
        try {
            // The key is file name followed by unique id, e.g. "menu.zip" and 7 give "menu.zip7";
            // while that key is running, no second downloader is created.
            if (AssetDownloader.runningTasks.contains(request.getFileName() + request.getUniqueId())) {
                AppLogger.logInfo("DynamicAssetsWatcher: ", "Returning, Not downloading because already added to download queue");
                return;
            }
            AppLogger.logInfo("DynamicAssetsWatcher: ", "downloading it is not available in queue");
            String basePath = "/assets/(DYNPATH)/".replace(placeholderToken, request.getCacheKey());
            String tempPath = "/assets/(DYNPATH)temp/".replace(placeholderToken, request.getCacheKey());

            AssetDownloader downloader = new AssetDownloader(context, this);
            downloader.setMode(mode);
            downloader.setTypeCode(typeCode);
            downloader.setFileName(request.getFileName());
            downloader.setRequestId(request.getUniqueId());
            downloader.setMeta(request.getRequestJson());
            downloader.setDirNames(basePath, tempPath);
            downloader.setLog(log);
            downloader.setAskUserToRefresh(request.isAskUserToDownload());

            String spath = request.getDownloadLink();
            AppLogger.logInfo("DynamicAssetsWatcher: ", "aFreshOrUpdate: " + mode + ", isPartialDownload: " + isPartialDownload);
            // Only updates (mode 1) can switch to the partial link; the isPartialDownload argument
            // is just logged, and the switch depends on the link being neither empty nor "null".
            if (mode == 1) {
                if (!TextUtils.isEmpty(request.getPartialDownloadLink()) && !"null".equalsIgnoreCase(request.getPartialDownloadLink())) {
                    spath = request.getPartialDownloadLink();
                    downloader.setPartialDownload(true);
                }
            }
            log.append("spath: " + spath + ", ");
            downloader.startDownload(spath);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * aType receives aIsCachedData from onUploadEvent; unless it is 2, the server timestamp is
     * saved as the local one. The boolean stored under the cache key makes later initDownload2
     * calls treat the asset as not first-time. The callback gets the downloader's status with the
     * request's own JSON.
     */
    private void onDownloadFinished(Context aContext, int aType, int aRequestId, int aStatus) {
        for (DynamicAssetRequest request : (List<DynamicAssetRequest>) this.requests) {
            if (request != null && request.getUniqueId() == aRequestId) {
                request.setStatus(0);
                if (aType != 2) {
                    SecurePrefs.getInstance(aContext).putString(request.getCacheKey() + "_local", request.getServerTimeStamp());
                }

                SecurePrefs.getInstance(aContext).putBoolean(request.getCacheKey(), true);
                request.getCallback().onResult(aStatus, request.getRequestJson());
            }
        }
    }

    /**
     * Updates and notifies every registered request with this id, passing the supplied meta
     * through.
     */
    private void notifyStatus(Context aContext, int aStatus, int aRequestId, JSONObject aMeta) {
        for (DynamicAssetRequest request : (List<DynamicAssetRequest>) this.requests) {
            if (request != null && request.getUniqueId() == aRequestId) {
                request.setStatus(aStatus);
                request.getCallback().onResult(aStatus, aMeta);
            }
        }
    }

    /**
     * Deletes the fixed topup directory and its temp sibling on a new thread and returns at once,
     * with no completion signal.
     */
    public void clearOldAssets(final Context context) {
        try {
            new Thread(() -> {
                try {
                    deleteRecursively(new File(context.getFilesDir(), "/assets/topup/"));
                    deleteRecursively(new File(context.getFilesDir(), "/assets/topuptemp/"));
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }).start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Once cleared, results still arriving in onUploadEvent find no registered request and call no
     * callback.
     */
    public void clearObservers() {
        try {
            this.requests.clear();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onUploadEvent(Context context, int status, int requestType, int aIsCachedData, Object data, int requestId, String reason, JSONObject aMeta) {
        // Statuses -1 and 1 are forwarded unless aIsCachedData is 1, 0 and 5 finish the request,
        // and any other status is ignored.
        switch (status) {
            case -1:
                try {
                    if (aIsCachedData == 1) {
                        return;
                    }
                    // A failed request still counts as done when an earlier copy of the asset is on disk
                    boolean servedFromDisk = false;
                    for (DynamicAssetRequest request : (List<DynamicAssetRequest>) this.requests) {
                        if (request != null && request.getUniqueId() == requestId
                                && assetExists(context, request.getCacheKey(), request.getFileSubPath())) {
                            request.setStatus(0);
                            request.getCallback().onResult(0, aMeta);
                            servedFromDisk = true;
                        }
                    }
                    if (!servedFromDisk) {
                        notifyStatus(context, status, requestId, aMeta);
                    }
                    return;
                } catch (Exception e) {
                    AppLogger.logException(e);
                    return;
                }
            case 0:
            case 5:
                try {
                    // Status 5 takes the same path as 0 and reaches the callback unchanged.
                    onDownloadFinished(context, aIsCachedData, requestId, status);
                    return;
                } catch (Exception e) {
                    AppLogger.logException(e);
                    return;
                }
            case 1:
                try {
                    if (aIsCachedData == 1) {
                        return;
                    }
                    notifyStatus(context, status, requestId, aMeta);
                    return;
                } catch (Exception e) {
                    AppLogger.logException(e);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Registers the request, then picks an action by comparing, ignoring case, the server
     * timestamp S with the stored local value L and the value V stored under the "172"-prefixed
     * key. The boolean under the cache key marks an earlier finished result; without it the call
     * counts as first-time.
     */
    public DynamicAssetsWatcher initDownload2(Context context, DynamicAssetRequest request, JSONObject meta) {
        AppLogger.logInfo("DynamicAssetsWatcher: ", "DynamicAssetsWatcher:  initDownload() requested " + request + ", jsonObject: " + meta);
        StringBuilder log = new StringBuilder();
        File dataDir = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDir.getPath());
        // Free bytes on the data partition, used only in the log.
        long availableSpace = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        log.append("availableSpace: " + availableSpace + ", ");
        AppLogger.logInfo("DynamicAssetsWatcher: ", "availableSpace: " + availableSpace);
        AppLogger.logInfo("DynamicAssetsWatcher: ", "DynamicAssetRequest: " + request);
        AppLogger.logInfo("DynamicAssetsWatcher: ", "observerAdded: " + this.addObserver(request) + ", Time stamp Key: " + request.getCacheKey());
        boolean hasLocalKey = SecurePrefs.getInstance(context).getBoolean(request.getCacheKey());
        boolean isFirstTime = !hasLocalKey;
        String serverTimeStamp = request.getServerTimeStamp();
        AppLogger.logInfo("DynamicAssetsWatcher: ", "DynamicAssetRequest : " + request.getFileName() + ",Time stamp key local key: " + request.getCacheKey() + "_local, isFirstTime: " + isFirstTime);
        String localValue = SecurePrefs.getInstance(context).getString(request.getCacheKey() + localKeySuffix);
        String localVal1 = SecurePrefs.getInstance(context).getString("172" + request.getCacheKey() + localKeySuffix);
        // True when the stored copy is outdated but V already equals S, e.g. L "T1", V "T2", S
        // "T2".
        boolean isRequiredToCopyFromAsset = !localValue.equalsIgnoreCase(serverTimeStamp) && localVal1.equalsIgnoreCase(serverTimeStamp);
        AppLogger.logInfo("DynamicAssetsWatcher: ", "DynamicAssetRequest local val: " + localValue + ", server val: " + serverTimeStamp + ", version local val: " + localVal1 + ", isFirstTime: " + isFirstTime + ", isRequiredToCopyFromAsset: " + isRequiredToCopyFromAsset);
        log.append("FirstTime: " + (!hasLocalKey ? "Y" : "N") + ", ");
        // Known asset with no bundled copy to use: if L equals S and the file exists, report
        // success and stop. If L differs but the file exists, report success at once and still
        // fetch an update, partial when a usable partial link exists. Otherwise download it
        // afresh.
        if (!isFirstTime && !isRequiredToCopyFromAsset) {
            if (localValue.equalsIgnoreCase(serverTimeStamp)) {
                if (assetExists(context, request.getCacheKey(), request.getFileSubPath())) {
                    request.setStatus(0);
                    notifyStatus(context, 0, request.getUniqueId(), request.getRequestJson());
                    return assetsWatcher;
                }
            } else {
                if (assetExists(context, request.getCacheKey(), request.getFileSubPath())) {
                    AppLogger.logInfo("DynamicAssetsWatcher: ", "Not firsttime, dateChange, file available: " + request.isPartialDownload());
                    request.setStatus(0);
                    notifyStatus(context, 0, request.getUniqueId(), request.getRequestJson());
                    if (!TextUtils.isEmpty(request.getPartialDownloadLink()) && !"null".equalsIgnoreCase(request.getPartialDownloadLink())) {
                        log.append("partialDownload Y, ");
                        request.setPartialDownload(true);
                    }
                } else {
                    AppLogger.logInfo("DynamicAssetsWatcher: ", "Not firsttime, dateChange, file not available: " + request.isPartialDownload());
                }
            }
            // Mode 1 (update) when the file exists, else 0; this path passes type code -1.
            startDownload(context, request, assetExists(context, request.getCacheKey(), request.getFileSubPath()) ? 1 : 0, -1, log, request.isPartialDownload());
            return assetsWatcher;
        }
        // First-time or bundled-copy case: a full download unless L or V already equals S.
        if (!localValue.equalsIgnoreCase(serverTimeStamp) && !localVal1.equalsIgnoreCase(serverTimeStamp)) {
            log.append("dateChange: Y, ");
            AppLogger.logInfo("DynamicAssetsWatcher: ", "DynamicAssetRequest dateChange: Y");
            startDownload(context, request, 0, -1, log, false);
            return assetsWatcher;
        }
        log.append("spath: FromAssets, ");
        log.append("dateChange: N, ");
        AppLogger.logInfo("DynamicAssetsWatcher: ", "DynamicAssetRequest dateChange: N");
        copyFromAssets(context, request, log);
        // Written right after copyFromAssets returns, without waiting for the copy result.
        SecurePrefs.getInstance(context).putString(request.getCacheKey() + localKeySuffix, serverTimeStamp);
        return assetsWatcher;
    }

    /**
     * Removes the registered entry that findExisting matches, which may be an equivalent but
     * different object.
     */
    public void removeObserver(DynamicAssetRequest request) {
        try {
            DynamicAssetRequest existing = findExisting(request);
            if (existing != null) {
                requests.remove(existing);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Receives a status code and the JSON attached to that result.
     */
    public interface AssetCallback {
        void onResult(int aStatus, JSONObject aMeta);
    }
}
