/*
 * Decides how to fetch in-app zip configurations from the server and saves the result.
 * checkZipUpdate compares the server timestamp with the local one and calls fetchInAppZips with
 * cache mode 3 when they match, or 7 otherwise. The listener passes each response to
 * handleZipResponse. For a successful, non-cached response it tags the response with the request's
 * X-IMI-UID, records the local update time and hands the response to AppConfigParser to save.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import ApiCallbacks.ResponseListener;

import org.json.JSONObject;

public class InAppZipManager {

    private static InAppZipManager instance = null;

    public static InAppZipManager getInstance() {
        if (instance == null) {
            instance = new InAppZipManager();
        }
        return instance;
    }

    private void handleZipResponse(Object result, Object originalRequest, Context context, boolean isCached) {
        try {
            if (result != null) {
                JSONObject jsonReturn = (JSONObject) result;
                if (com.pelnora.selfcare.utils.AppUtils.isStatusSuccess(jsonReturn)) {

                    // The original request is cast to JSONObject; any other type throws, and the
                    // catch below logs it.
                    JSONObject originalReq = (JSONObject) originalRequest;
                    com.pelnora.selfcare.utils.AppLogger.logInfo("jsonReturn", "jsonReturn:X-IMI-UID: " + originalReq + ", isCached: " + isCached);

                    // Cached responses are not saved again and leave the local timestamp
                    // unchanged.
                    if (!isCached) {
                        jsonReturn.put("X-IMI-UID", originalReq.optString("X-IMI-UID"));
                        // Copies the stored "inappziptime" value into the local key that
                        // checkZipUpdate compares against.
                        SecurePrefs.getInstance(context).putString("inappzips_updated_time_local", SecurePrefs.getInstance(context).getString("inappziptime"));
                        new AppConfigParser().saveZipFiles(context, jsonReturn, true);
                    }

                }
            }
        } catch (Exception e) {
            com.pelnora.selfcare.utils.AppLogger.logException(e);
        }
    }

    // ────────────────────────────────────────────────
    // Fetch in-app zip configurations from API
    // ────────────────────────────────────────────────
    public void fetchInAppZips(Context context, int cacheMode) {
        // Errors are ignored, so a failed fetch leaves the local timestamp as it was.
        ApiRequests.getInstance().getInAppZipConfigs(context, cacheMode, new ResponseListener() {
                    @Override
                    public void onApiResponse(int statusCode, Object result, boolean isCached, Object originalRequest) {
                        handleZipResponse(result, originalRequest, context, isCached);
                    }

                    @Override
                    public void onError2(int statusCode, String errorMessage) {
                    }
                },
                1);
    }

    // ────────────────────────────────────────────────
    // Check if update is needed based on timestamp
    // ────────────────────────────────────────────────
    public void checkZipUpdate(Context context, String serverTimestamp) {
        String localTimestmp = SecurePrefs.getInstance(context).getString("inappzips_updated_time_local");

        com.pelnora.selfcare.utils.AppLogger.logInfo("INAPP ZIP TIME", "INAPP ZIP TIME: " + serverTimestamp + ", local: " + localTimestmp);

        int cachemode = 7;

        // Example: server "X" against local "x" uses mode 3, since case is ignored; an empty
        // server timestamp or a mismatch uses mode 7. Unlike AppStringsManager, a fetch happens in
        // both cases.
        if (!TextUtils.isEmpty(serverTimestamp) && serverTimestamp.equalsIgnoreCase(localTimestmp)) {
            cachemode = 3;
        }

        fetchInAppZips(context, cachemode);
    }

}
