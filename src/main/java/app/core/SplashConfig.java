/*
 * Fetches the splash-screen configuration, keeps the last successful response in memory and in
 * secure preferences, and preloads its images and logos. refreshSplash stores the server's refresh
 * time and compares it with the time saved after the last response. From that it either skips the
 * request or calls fetchSplash with a matching cache type. The response handler stores the data,
 * copies the refresh time to the local key and starts preloading through ImageLoader. A
 * non-success status clears the stored images and drops the singleton through reset.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import ApiCallbacks.ResponseListener;

public class SplashConfig {
    private static SplashConfig instance;
    /**
     * Last successful response, set through setSplashData; when present and current it lets
     * refreshSplash skip the request.
     */
    private JSONObject splashData = null;

    public static SplashConfig getInstance() {
        if (instance == null) {
            instance = new SplashConfig();
        }
        return instance;
    }

    /**
     * Also clears the static instance, so the next getInstance() builds a fresh object with no
     * data, while references already held keep the old one.
     */
    public void reset() {
        splashData = null;
        instance = null;
    }

    public void setSplashData(JSONObject splashData) {
        this.splashData = splashData;
    }

    public void fetchSplash(final Context context, int cacheType) {
        if (context == null) {
            return;
        }
        // Errors are ignored; a null response, or a cast or JSON failure, leaves the stored data
        // as it was.
        ApiRequests.getInstance().getSplashScreen(context, cacheType, new ResponseListener() {
            @Override
            public void onError2(int requestId, String error) {
            }

            @Override
            public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
                if (response != null) {
                    try {
                        JSONObject splashResponse = (JSONObject) response;
                        if (AppUtils.isStatusSuccess(splashResponse)) {
                            JSONArray splashItems = splashResponse.optJSONArray("splashdata");
                            // Images are preloaded only when the array has items, but the response
                            // is stored in either case.
                            if (splashItems != null && splashItems.length() > 0) {
                                SplashConfig.this.cacheImages(splashItems, context);
                            }
                            SplashConfig.getInstance().setSplashData(splashResponse);
                            // Copying the refresh time to the local key marks that time as handled
                            // for the next refreshSplash comparison.
                            SecurePrefs.getInstance(context).putString("splashimgstime_local", SecurePrefs.getInstance(context).getString("splashrefreshtime"));
                            SecurePrefs.getInstance(context).putString("splashimages", splashResponse.toString());
                            SecurePrefs.getInstance(context).putString("appLogo", splashResponse.optString("appLogo"));
                            SecurePrefs.getInstance(context).putString("loginLogo", splashResponse.optString("loginLogo"));
                            SplashConfig.this.cacheLogos(splashResponse, context);
                        } else {
                            // The time is marked handled even on failure, so a refresh with the
                            // same time finds it up to date but, after reset, no data in memory,
                            // and fetches again with cache type 3.
                            SecurePrefs.getInstance(context).putString("splashimgstime_local", SecurePrefs.getInstance(context).getString("splashrefreshtime"));
                            SecurePrefs.getInstance(context).putString("splashimages", "");
                            SplashConfig.this.reset();
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
        }, 1);
    }

    public void refreshSplash(Context context, String refreshTime) {
        if (context != null) {
            SecurePrefs.getInstance(context).putString("splashrefreshtime", refreshTime);
            // An empty refresh time never counts as up to date; a time equal to the stored local
            // one with no data in memory fetches with 3, and a different time fetches with 7.
            boolean upToDate = !TextUtils.isEmpty(refreshTime) && refreshTime.equalsIgnoreCase(SecurePrefs.getInstance(context).getString("splashimgstime_local"));
            // nothing to fetch when the stored splash data is current and already held in memory
            if (upToDate && this.splashData != null) {
                return;
            }
            fetchSplash(context, upToDate ? 3 : 7);
        }
    }

    /**
     * For every object item, the img_en and img_mm values go to the Lottie loader when they end in
     * ".json", otherwise to the image preloader when they start with an http or https scheme;
     * other values and non-object items are skipped.
     */
    private void cacheImages(JSONArray splashItems, Context context) {
        for (int i = 0; i < splashItems.length(); i++) {
            JSONObject item = splashItems.optJSONObject(i);
            if (item != null) {
                if (!TextUtils.isEmpty(item.optString("img_en"))) {
                    String imageEn = item.optString("img_en");
                    // The ".json" test runs first, so an http URL ending in ".json" takes the
                    // Lottie path.
                    if (imageEn.endsWith(".json")) {
                        ImageLoader.playLottieFromUrl(context, imageEn);
                    } else if (imageEn.startsWith("http://") || imageEn.startsWith("https://")) {
                        ImageLoader.preloadImage(context, imageEn);
                    }
                }
                if (!TextUtils.isEmpty(item.optString("img_mm"))) {
                    String imageMm = item.optString("img_mm");
                    if (imageMm.endsWith(".json")) {
                        ImageLoader.playLottieFromUrl(context, imageMm);
                    } else if (imageMm.startsWith("http://") || imageMm.startsWith("https://")) {
                        ImageLoader.preloadImage(context, item.optString("img_mm"));
                    }
                }
            }
        }
    }

    /**
     * Applies the same suffix-then-scheme rule to appLogo and loginLogo, skipping each one
     * independently when empty.
     */
    private void cacheLogos(JSONObject splashResponse, Context context) {
        if (!TextUtils.isEmpty(splashResponse.optString("appLogo"))) {
            String appLogo = splashResponse.optString("appLogo");
            if (appLogo.endsWith(".json")) {
                ImageLoader.playLottieFromUrl(context, appLogo);
            } else if (appLogo.startsWith("http://") || appLogo.startsWith("https://")) {
                ImageLoader.preloadImage(context, appLogo);
            }
        }
        if (TextUtils.isEmpty(splashResponse.optString("loginLogo"))) {
            return;
        }
        String loginLogo = splashResponse.optString("loginLogo");
        if (loginLogo.endsWith(".json")) {
            ImageLoader.playLottieFromUrl(context, loginLogo);
        } else if (loginLogo.startsWith("http://") || loginLogo.startsWith("https://")) {
            ImageLoader.preloadImage(context, loginLogo);
        }
    }
}
