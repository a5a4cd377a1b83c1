package com.mitanix.dimelosdk.Models;

import com.mitanix.dimelosdk.main.DataCacheManager;
import com.mitanix.dimelosdk.main.Mitanix;
import com.mitanix.dimelosdk.utilities.DMXData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unread count lives only in memory. The other user fields are written through the cache
 * manager.
 */
public class UserDatas {

    private int unreadCount;
    private final DataCacheManager cacheManager;

    public UserDatas(DataCacheManager dataCacheManager) {
        cacheManager = dataCacheManager;
        // Every new instance starts at 0. The count is never read back from the cache.
        resetUnreadCount();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void resetUnreadCount() {

        unreadCount = 0;
    }

    /**
     * The null key is the slot shared with saveString and clearUserCache.
     */
    public String getCachedUserData() {
        return cacheManager.getDraftText(null);
    }

    public String getCachedValue(String key) {

        return cacheManager.getDraftText(key);
    }

    public void clearUserCache() {

        cacheManager.removeDraftText(null);
    }

    public void removeCachedValue(String key) {

        cacheManager.removeDraftText(key);
    }

    public void saveMitanixIdentifier(Mitanix mitanix) {

        cacheManager.saveUserIdentifier(mitanix.getUserIdentifier());
    }

    public void saveDmxData(Mitanix mitanix) {

        cacheManager.handleBytes(DMXData.serialize(mitanix.getDmxData()));
    }

    public void saveUserInfo(Mitanix mitanix) {

        // A null user info skips the write, so any previously cached value stays.
        if (mitanix.getUserInfo() != null) {
            cacheManager.saveUserInfo(mitanix.getUserInfo().toString());
        }
    }

    public void saveSendingNotifications(Mitanix mitanix) {

        cacheManager.handleFlag(mitanix.isSendingNotifications());
    }

    public void saveUserName(Mitanix mitanix) {

        cacheManager.saveUserName(mitanix.getUserName());
    }

    public void saveUserEmail(Mitanix mitanix) {

        cacheManager.saveUserEmail(mitanix.getUserEmail());
    }

    public void saveUserPhone(Mitanix mitanix) {

        cacheManager.saveUserPhone(mitanix.getUserPhone());
    }

    public void saveString(String text) {

        cacheManager.saveDraftText(text, null);
    }

    public void saveKeyValue(String key, String value) {
        cacheManager.saveDraftText(key, value);
    }

    public void saveCustomInfo(Mitanix mitanix) {

        // As with user info, null leaves the cached custom info untouched.
        if (mitanix.getCustomInfo() != null) {
            cacheManager.saveCustomInfo(mitanix.getCustomInfo().toString());
        }
    }

    public void saveSource(Mitanix mitanix) {

        cacheManager.saveSource(mitanix.getSource());
    }

    public void saveContextInfo(Mitanix mitanix) {

        cacheManager.saveContextInfo(mitanix.getContextInfo());
    }


    public void updateUnreadCount(JSONObject response, Mitanix.UnreadCountChangedCallback onChange) {

        try {

            // Kept so the callback fires only on an actual change.
            int initialValue = unreadCount;

            // Payloads carry the count either as "unreadCount" or under the short key "n"
            if (response.has("unreadCount")) {
                // getInt throws before assigning, so a non-integer value leaves the count as it
                // was and no callback runs. With neither key present, nothing changes.
                unreadCount = response.getInt("unreadCount");
            }
            else if (response.has("n")) {
                unreadCount = response.getInt("n");
            }

            if (onChange != null && initialValue != unreadCount) {
                onChange.onUnreadCountChanged(unreadCount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static class JSONField {
    }
}
