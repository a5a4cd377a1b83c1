/*
 * Wraps UrlCacheDatabase as a URL-keyed response cache whose reads and writes depend on a numeric
 * cache mode. Modes 3 and 4 are both read and written. Mode 7 is written but never read, so it
 * refreshes the stored copy without serving from it. Writes and clearing run on new background
 * threads, so a getCached right after putCached may not see the new data yet.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.pelnora.selfcare.utils.AppLogger;

public class UrlCacheManager {

    private static UrlCacheManager manager;

    private UrlCacheManager() {
    }

    public static UrlCacheManager getInstance() {
        if (manager == null) {
            manager = new UrlCacheManager();
        }
        return manager;
    }


    /**
     * Splits the cachevalues preference on ### and removes each non-empty URL from the database.
     * This runs on a new thread, so the method returns before the work is done.
     */
    public void clearCache(Context context) {
        try {
            new Thread(() -> {
                try {
                    String currentValues = SecurePrefs.getInstance(context).getString("cachevalues");
                    AppLogger.logInfo("URL CACHE", "URL CACHE: Clearing: cachevalues: " + currentValues);
                    if (!TextUtils.isEmpty(currentValues)) {
                        String[] cachedValuesArray = currentValues.split("###");
                        for (String cachedValue : cachedValuesArray) {
                            cachedValue = cachedValue.trim();
                            if (!cachedValue.isEmpty()) {
                                UrlCacheDatabase.getInstance(context).remove(cachedValue);
                            }
                        }
                        // Every non-empty entry has been removed from the database, so the
                        // stored list is emptied as a whole.
                        currentValues = "";
                    }
                    SecurePrefs.getInstance(context).putString("cachevalues", currentValues);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }).start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void removeCacheEntry(String url, Context context) {
        try {
            UrlCacheDatabase.getInstance(context).remove(url);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public Object getCached(Context context, String url, int cacheMode) {
        String data = null;
        if (cacheMode == 3 || cacheMode == 4) {
            try {
                data = UrlCacheDatabase.getInstance(context).getString(url);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        // An empty stored string counts as a miss, so callers get either non-empty data or null.
        return !TextUtils.isEmpty(data != null ? data.toString() : null) ? data : null;
    }

    /**
     * Modes other than 3, 4 and 7 still start a thread that does nothing. Because data is
     * converted inside the thread, a null value throws there and is only logged.
     */
    public void putCached(Context context, String url, int cacheMode, Object data) {
        try {
            new Thread(() -> {
                if (cacheMode == 3 || cacheMode == 4 || cacheMode == 7) {
                    try {
                        UrlCacheDatabase.getInstance(context).putString(url, data.toString());
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }).start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
