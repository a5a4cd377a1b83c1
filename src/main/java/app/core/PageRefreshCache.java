/*
 * Keeps the server's per-page and per-item refresh timestamps in one shared instance.
 * checkRefreshTime saves the incoming global refresh time and, unless it matches the last
 * successfully fetched time with both arrays loaded, calls fetchRefreshData. The response listener
 * stores the "data" and "itemsrefreshdata" arrays and copies allpagesrefreshtime into
 * allpagesrefreshtime_local, so the next matching check can skip the request. For responses that
 * are not cached, it sends a local broadcast. getPageRefreshTime and getItemRefreshTime then scan
 * those arrays, returning "" when nothing matches.
 */
package app.core;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import ApiCallbacks.ResponseListener;

public class PageRefreshCache {
    /**
     * Private variables
     */
    private JSONArray pagesRefreshData;
    private JSONArray itemsRefreshData;

    private static PageRefreshCache instance = null;

    public static PageRefreshCache getInstance() {
        if (null == instance) instance = new PageRefreshCache();
        return instance;
    }

    /**
     * Set items refresh data
     *
     * @param refreshData refresh data
     */
    private void setItemsRefreshData(JSONArray refreshData) {
        itemsRefreshData = refreshData;
    }

    /**
     * Set pages refresh data
     *
     * @param refreshData refresh data
     */
    private void setPagesRefreshData(JSONArray refreshData) {
        pagesRefreshData = refreshData;
    }

    /**
     * Check refresh time stamp
     *
     * @param context context
     */
    public void checkRefreshTime(Context context, String refreshTime) {
        if (context == null) return;
        // Cache type 7 is used unless the incoming time matches the last successfully fetched one,
        // in which case 3 is used; both values are passed as they are to getRefreshTimes.
        int cacheType = 7;
        // Stored before the compare so that a successful fetch can copy it into
        // allpagesrefreshtime_local.
        SecurePrefs.getInstance(context).putString("allpagesrefreshtime", refreshTime);
        // An empty refreshTime never matches, so it always fetches with type 7. When the time
        // matches and both arrays are already loaded, no request is made.
        if (!TextUtils.isEmpty(refreshTime) && refreshTime.equalsIgnoreCase(SecurePrefs.getInstance(context).getString("allpagesrefreshtime_local"))) {
            cacheType = 3;
            if (pagesRefreshData != null && itemsRefreshData != null) {
                return;
            }
        }
        fetchRefreshData(context, cacheType);
    }

    /**
     * Returns the refresh time for the given item id
     *
     * @param context context
     * @param itemId  item id
     * @return refresh time
     */
    public String getItemRefreshTime(Context context, String itemId) {
        // Ids match ignoring case and the first match wins; a null array, an unknown id or a
        // missing field all give "". Example: itemId "20" finds
        // {"itemid":"20","itemrefreshtime":"x"} and returns "x".
        if (context == null) return "";
        String refreshTime = "";
        if (itemsRefreshData != null) {
            for (int i = 0; i < itemsRefreshData.length(); i++) {
                JSONObject itemData = itemsRefreshData.optJSONObject(i);
                if (itemData != null && itemData.optString("itemid").equalsIgnoreCase(itemId)) {
                    refreshTime = itemData.optString("itemrefreshtime");
                    break;
                }
            }
        }
        return refreshTime;
    }

    /**
     * Returns the refresh time for the given page id
     *
     * @param context context
     * @param pageId  page id
     * @return refresh time
     */
    public String getPageRefreshTime(Context context, String pageId) {
        if (context == null) return "";
        String refreshTime = "";
        if (pagesRefreshData != null) {
            for (int i = 0; i < pagesRefreshData.length(); i++) {
                JSONObject pageData = pagesRefreshData.optJSONObject(i);
                if (pageData != null && pageData.optString("pageid").equalsIgnoreCase(pageId)) {
                    refreshTime = pageData.optString("pagerefreshtime");
                    break;
                }
            }
        }
        return refreshTime;
    }

    /**
     * Fetch refresh data
     *
     * @param context   context obj
     * @param cacheType cache type
     */
    public void fetchRefreshData(Context context, int cacheType) {
        if (context == null) return;
        ApiRequests.getInstance().getRefreshTimes(context, cacheType, new ResponseListener() {
            @Override
            public void onApiResponse(int requestId, Object data, boolean isCachedData, Object responseContext) {
                if (data != null) {
                    try {
                        JSONObject obj = (JSONObject) data;
                        if (AppUtils.isStatusSuccess(obj)) {
                            // optJSONArray gives null for a missing or non-array field, and a null
                            // array makes the next matching checkRefreshTime fetch again with type
                            // 3.
                            getInstance().setPagesRefreshData(obj.optJSONArray("data"));
                            getInstance().setItemsRefreshData(obj.optJSONArray("itemsrefreshdata"));
                            // The local time advances only after a success status, so after a
                            // failed fetch the times stay unequal and the next check refetches
                            // with type 7.
                            SecurePrefs.getInstance(context).putString("allpagesrefreshtime_local", SecurePrefs.getInstance(context).getString("allpagesrefreshtime"));
                            // These lookups only feed the log line below.
                            int sateTine = AppUtils.getDataCollectionSyncState(context, "109");
                            int val = AppUtils.getDataCollectionSyncState(context, "20");
                            String sub = getInstance().getItemRefreshTime(context, "20");
                            AppLogger.logInfo("PagesrefreshTime", "Buypacks check: PagesrefreshTime: refresh Items: sateTine: " + sateTine + ", val: " + getInstance().getItemRefreshTime(context, "109") + ", internetDataCacheType: " + val + ", sub: " + sub);
                            // Only network responses broadcast, so receivers registered for this
                            // action are not woken by cached data.
                            if (!isCachedData) {
                                Intent intent = new Intent();
                                intent.setAction("com.pelnora.selfcare.app.updated.some.info");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                AppLogger.logInfo("Some section or item refreshed: ", "Some section or item refreshed: ");
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }

            @Override
            public void onError2(int requestId, String error) {

            }
        }, 1);
    }

}
