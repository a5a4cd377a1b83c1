/*
 * Holds the description of one downloadable asset: its links, file name and sub path, server
 * timestamp, the callback to notify and the request JSON handed back in results. The watcher reads
 * these values to build storage paths and preference keys and writes the status back; the class
 * does nothing beyond storing and formatting them.
 */
package app.core;

import org.json.JSONObject;

public class DynamicAssetRequest {
    /**
     * Starts at -1 and is written only through setStatus; with no getter, it shows up only in
     * toString.
     */
    private int mStatus = -1;
    private int mUniqueId;

    private String mFolderName;
    private String mDownloadLink;
    /**
     * Used instead of the full link only for update downloads (mode 1), and only when it is
     * neither empty nor the text "null".
     */
    private String mPartialDownloadLink;
    private String mFileName;
    private String mServerTimeStamp;
    /**
     * Copied onto the downloader in startDownload as its ask-user-to-refresh setting.
     */
    private boolean askUserToDownload;
    /**
     * Set by the watcher when a newer version exists and a usable partial link is present;
     * startDownload only logs it.
     */
    private boolean partialDownload;

    private String mFileSubPath;
    private DynamicAssetsWatcher.AssetCallback mCallback;
    private JSONObject mRequestJson;

    public DynamicAssetsWatcher.AssetCallback getCallback() {
        return mCallback;
    }

    public String getDownloadLink() {
        return mDownloadLink;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileSubPath() {
        return mFileSubPath;
    }

    public String getPartialDownloadLink() {
        return mPartialDownloadLink;
    }

    public JSONObject getRequestJson() {
        return mRequestJson;
    }

    public String getServerTimeStamp() {
        return mServerTimeStamp;
    }

    /**
     * Folder name followed by the unique id: folder "offers" with id 7 gives "offers7", and a null
     * folder name gives "null7" by string concatenation. The watcher uses this key for the asset
     * directory and preference entries.
     */
    public String getCacheKey() {
        return mFolderName + mUniqueId;
    }

    public int getUniqueId() {
        return mUniqueId;
    }

    public boolean isAskUserToDownload() {
        return askUserToDownload;
    }

    public boolean isPartialDownload() {
        return partialDownload;
    }

    public void setAskUserToDownload(boolean askUserToDownload) {
        this.askUserToDownload = askUserToDownload;
    }

    public void setCallback(DynamicAssetsWatcher.AssetCallback aCallback) {
        mCallback = aCallback;
    }

    public void setDownloadLink(String aDownloadLink) {
        mDownloadLink = aDownloadLink;
    }

    public void setFileName(String aFileToCheck) {
        mFileName = aFileToCheck;
    }

    public void setFileSubPath(String aFileToCheck) {
        mFileSubPath = aFileToCheck;
    }

    public void setFolderName(String aFolderName) {
        mFolderName = aFolderName;
    }

    public void setPartialDownload(boolean aPartialDownload) {
        partialDownload = aPartialDownload;
    }

    public void setPartialDownloadLink(String aPartialDownloadLink) {
        mPartialDownloadLink = aPartialDownloadLink;
    }

    public void setRequestJson(JSONObject aRequestJson) {
        mRequestJson = aRequestJson;
    }

    @Override
    public String toString() {
        return "DynamicAssetsRequest{" +
                "mStatus=" + mStatus +
                ", mUniqueId=" + mUniqueId +
                ", mFolderName='" + mFolderName + '\'' +
                ", mDownloadLink='" + mDownloadLink + '\'' +
                ", mPartialDownloadLink='" + mPartialDownloadLink + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mServerTimeStamp='" + mServerTimeStamp + '\'' +
                ", askUserToDownload=" + askUserToDownload +
                ", partialDownload=" + partialDownload +
                ", mFileSubPath='" + mFileSubPath + '\'' +
                ", mCallback=" + mCallback +
                ", mRequestJson=" + mRequestJson +
                '}';
    }

    public void setServerTimeStamp(String aServerTimeStamp) {
        mServerTimeStamp = aServerTimeStamp;
    }

    public void setStatus(int aStatus) {
        mStatus = aStatus;
    }

    public void setUniqueId(int aUniqueId) {
        mUniqueId = aUniqueId;
    }
}
