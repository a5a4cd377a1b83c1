/*
 * Keeps the app's footer configuration: refreshFooter decides from a server refresh time whether a
 * fetch is needed, and fetchFooter requests the data through ApiRequests, keeps it in memory,
 * stores the footer JSON and its refresh time in SecurePrefs and preloads its icons. A local
 * broadcast tells listeners to redraw when refreshFooter asked for an immediate refresh.
 */
package app.core;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ApiCallbacks.ResponseListener;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONObject;

public class FooterConfigHandler {

    private static FooterConfigHandler instance;
    /**
     * Set only from a successful response; while non-null it lets refreshFooter skip a fetch when
     * the refresh time is unchanged.
     */
    private JSONObject footerConfig = null;
    /**
     * Holds the last value passed to refreshFooter and is not reset after a broadcast.
     */
    private boolean refreshPending = false;

    public static FooterConfigHandler getInstance() {
        if (instance == null) {
            instance = new FooterConfigHandler();
        }
        return instance;
    }

    /**
     * Method to fetch the footer configuration and cache it.
     */
    public void fetchFooter(Context context, int dataType) {
        if (context == null) {
            return;
        }

        ApiRequests.getInstance().getFooterImages(context, dataType, new ResponseListener() {
            @Override
            public void onError2(int resultCode, String desc) {

            }

            @Override
            public void onApiResponse(int requestId, Object jsonObj, boolean aPartialResults, Object pojo) {

                if (jsonObj != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) jsonObj;
                        if (AppUtils.isStatusSuccess(jsonObject)) {

                            AppLogger.logInfo("FooterConfigHandler", "FooterConfigHandler JSONObj::" + jsonObject);
                            getInstance().setFooterConfig(jsonObject);
                            // Saving the response's refresh time as the local value lets the next
                            // refreshFooter compare it with the server time.
                            SecurePrefs.getInstance(context).putString("footerrefreshtime_local", jsonObject.optString("footerrefreshtime"));
                            JSONObject footer = jsonObject.optJSONObject("footer");
                            ImageLoader.preloadIcons(context, footer);
                            if (footer != null) {
                                SecurePrefs.getInstance(context).putString("footer", footer.toString());
                            } else {
                                SecurePrefs.getInstance(context).putString("footer", "{}");
                            }

                            // Partial results skip the broadcast; only a complete response
                            // triggers the redraw.
                            if (refreshPending && !aPartialResults) {
                                Intent lIntent = new Intent();
                                lIntent.setAction("com.pelnora.selfcare.footer.refresh");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(lIntent);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
        }, 1);
    }


    /**
     * Method to refresh the footer icons according to the refresh time.
     */
    public void refreshFooter(Context context, String servertimestamp, boolean aRefreshImagesNow) {

        if (context == null) {
            return;
        }

        refreshPending = aRefreshImagesNow;

        if (!TextUtils.isEmpty(servertimestamp))
            SecurePrefs.getInstance(context).putString("footerrefreshtime", servertimestamp);

        int dataType = 7;
        // Server time "A" matching a stored local "A" selects type 3 and returns early when a
        // config is already in memory; any other or empty time fetches with type 7.
        if (!TextUtils.isEmpty(servertimestamp) && servertimestamp.equalsIgnoreCase(SecurePrefs.getInstance(context).getString("footerrefreshtime_local"))) {
            dataType = 3;
            if (footerConfig != null) {
                return;
            }
        }


        fetchFooter(context, dataType);
    }

    public void setFooterConfig(JSONObject json) {
        footerConfig = json;
    }


}
