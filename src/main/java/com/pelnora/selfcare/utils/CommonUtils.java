package com.pelnora.selfcare.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import app.core.PageRefreshCache;
import app.core.SecurePrefs;

import java.util.List;

/**
 * Cache decisions of the section handler. The config gives a server update time for each kind of
 * content; the time of the last successful load is kept under the same key plus "_local". While
 * the two match the cached copy is used (cache type 3), otherwise the content is fetched again (7).
 */
public class CommonUtils {

    public static int getCacheType(Context context, String key) {
        return getPageCacheType(context, key, SecurePrefs.getInstance(context).getString(key));
    }

    public static int getPageCacheType(Context context, String key, String serverTime) {
        String local = SecurePrefs.getInstance(context).getString(key + "_local");
        return !TextUtils.isEmpty(serverTime) && serverTime.equalsIgnoreCase(local) ? 3 : 7;
    }

    public static int getCollectionCacheType(Context context, String collectionId) {
        return getPageCacheType(context, "data_collections_" + collectionId,
                PageRefreshCache.getInstance().getItemRefreshTime(context, collectionId));
    }

    /** The SIM state (TelephonyManager.SIM_STATE_*), which a section's "simstatus" metadata lists. */
    public static int getSimStatus() {
        TelephonyManager manager = AppUtils.appContext == null ? null
                : (TelephonyManager) AppUtils.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? TelephonyManager.SIM_STATE_UNKNOWN : manager.getSimState();
    }

    public static void refreshLayouts(List<View> views) {
        for (View view : views) {
            view.requestLayout();
        }
    }
}
