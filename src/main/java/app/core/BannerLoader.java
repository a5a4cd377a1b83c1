/*
 * Fetches banner lists for one banner id and hands them to an ActionCallback. A caller sets the
 * id, listener and options, then calls load or loadForBid. Those build a JSON body and send it
 * through ApiRequest with a cache mode, and the reply comes back in onApiResponse. Replies are
 * parsed in one of two formats, filtered by platform marker, sorted by their order key and
 * delivered. The cache mode comes from comparing an id saved under a per-placement key with the
 * current stored id, and each non-empty delivery rewrites that saved id.
 */
package app.core;

import android.text.TextUtils;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ResponseListener;
import app.callbacks.BannerListener;
import app.network.ApiRequest;
import appsupport.AppConfig;
import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerLoader implements ResponseListener, BannerListener {
    private String bannerId;
    private final BaseActivity activity;
    private ActionCallback listener;
    private String requestBody = "";
    private String section = "";
    private int cacheMode = -1;
    private int responseType = -1;
    private String bannerPath = "";
    private String placement = "";
    private boolean silent = false;
    private boolean usePost;
    private JSONObject params;
    /**
     * Kept across responses: a later response with no simstatus object reuses the one from an
     * earlier response.
     */
    private JSONObject simstatus;
    /**
     * Only resolveCacheMode sets these two, and the response handlers write cachedBid under
     * cacheKey, so that call has to come first.
     */
    private String cacheKey = "";
    private String cachedBid = "";
    private String reqType = "";

    public BannerLoader(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Drops, in place, each entry whose trimmed lower-case url contains ## but neither android nor
     * all, and returns the same array; null yields a new empty array. For the urls x##IOS,
     * x##Android and x, only the first is removed. An exception stops the loop and returns the
     * array as filtered so far.
     */
    public JSONArray filterBanners(JSONArray bannersArray) {
        try {
            if (bannersArray == null) return new JSONArray();
            if (bannersArray.length() > 0) {
                for (int i = 0; i < bannersArray.length(); i++) {
                    String url = bannersArray.getJSONObject(i).optString("url").trim().toLowerCase();
                    if (url.contains("##")) {
                        if (!url.contains("android") && !url.contains("all")) {
                            bannersArray.remove(i);
                            // Steps back so the entry that shifted into slot i after the removal
                            // is checked too.
                            i--;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return bannersArray;
    }

    /**
     * Sends whatever requestBody currently holds; section names the cache entry.
     */
    private void loadBanners(int mode) {
        ApiRequest apiRequest = new ApiRequest(activity, BannerLoader.this);
        if (!silent) apiRequest.hideProgress();
        apiRequest.setCacheType(mode);
        apiRequest.setCacheName(section);
        apiRequest.setResponseObject(params);
        // The first argument is 2 when usePost is set and 1 otherwise. With no bannerPath the
        // relative getbanners endpoint is used; otherwise bannerPath is appended to a fixed base
        // URL.
        apiRequest.sendRequest(usePost ? 2 : 1, TextUtils.isEmpty(bannerPath) ? "getbanners" : "https://api.example/selfcareapi/api/" + bannerPath, requestBody);
    }

    /**
     * Uses the current language plus the bannerId and reqType fields, and sends with the cacheMode
     * field, so refresh repeats what load last stored.
     */
    private void requestBanners() {
        requestBody = "{" +
                "\"lang\": \"" + activity.getLanguage() + "\"," +
                "\"channel\": \"odp\",\"bid\":\"" + bannerId + "\"," +
                "\"width\":\"100\",\"height\":\"100\"," +
                "\"imsi\":\"" + "0000000000" + "\"," +
                "\"reqtype\":\"" + reqType + "\"" +
                "}";
        loadBanners(cacheMode);
    }

    /**
     * When status_code is 0 and data is a non-empty array, records the saved id, sorts by order
     * when there is more than one entry, and delivers. An empty or missing data array produces no
     * callback at all. Any other status goes to onDataError with status_desc, and parse errors are
     * only logged.
     */
    private void handleSingleResponse(Object response, int type, Object object) {
        try {
            JSONObject root = new JSONObject(response.toString());
            String statusCode = root.optString("status_code");
            if (statusCode.equalsIgnoreCase("0")) {
                if (root.has("data")) {
                    JSONArray data = root.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        SecurePrefs.getInstance(activity).putString(cacheKey, cachedBid);
                        if (data.length() > 1)
                            data = AppUtils.sortJsonArrayByKey(data, "order");
                        listener.onDataLoaded(data, type, false, "", object, null);
                    }
                }
            } else {
                listener.onDataError(root.optString("status_desc"), type, params);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Appends the simstatus array keyed by the int from AppUtils.getCachedIntValue to the filtered
     * promobanners, then records the saved id, sorts and delivers. Example: a value of 2 appends
     * simstatus["2"]; a value of -1 adds nothing. Nothing is delivered when promobanners is absent
     * or the merged list is empty.
     */
    private void handlePromoBanners(int type, Object object, JSONObject response) {
        if (response.has("simstatus"))
            simstatus = response.optJSONObject("simstatus");

        if (response.has("promobanners")) {
            JSONArray promoJsonArray = response.optJSONArray("promobanners");
            promoJsonArray = filterBanners(promoJsonArray);
            if (simstatus != null) {
                int simType = AppUtils.getCachedIntValue();
                if (simType != -1) {
                    JSONArray simBannersArray = simstatus.optJSONArray(simType + "");
                    if (simBannersArray != null) {
                        if (promoJsonArray == null) promoJsonArray = new JSONArray();
                        for (int i = 0; i < simBannersArray.length(); i++) {
                            JSONObject banner = simBannersArray.optJSONObject(i);
                            promoJsonArray.put(banner);
                        }
                    }
                }
            }

            if (promoJsonArray != null && promoJsonArray.length() > 0) {
                SecurePrefs.getInstance(activity).putString(cacheKey, cachedBid);
                if (promoJsonArray.length() > 1)
                    promoJsonArray = AppUtils.sortJsonArrayByKey(promoJsonArray, "order");
                listener.onDataLoaded(promoJsonArray, type, false, "", object, null);
            }
        }
    }

    /**
     * On success, tags each momooffers entry with ismomo=true and delivers them with the flag set,
     * the momotitle and the root object. It then handles the promo banners of the same response,
     * so one reply can reach onDataLoaded twice.
     */
    private void handleMomoResponse(Object response, int type, Object object) {
        try {
            String resultDataResponse = response.toString();
            JSONObject jObject = new JSONObject(resultDataResponse);
            boolean isSuccess = AppUtils.isStatusSuccess(jObject);
            if (isSuccess) {
                if (jObject.has("momooffers") && !jObject.optString("momooffers").equalsIgnoreCase("null")) {
                    final JSONArray momoBannersArray = jObject.getJSONArray("momooffers");
                    for (int i = 0; i < momoBannersArray.length(); i++) {
                        momoBannersArray.getJSONObject(i).put("ismomo", true);
                    }
                    listener.onDataLoaded(momoBannersArray, type, true, jObject.optString("momotitle"), object, jObject);
                }

                handlePromoBanners(type, object, jObject);
            } else {
                if (responseType == 10) {
                    listener.onDataError(jObject.optString("status_desc"), responseType, params);
                } else {
                    // Handle failure, e.g., display error message
                    listener.onDataError(jObject.optString("status_desc"), type, params);
                }
            }
        } catch (Exception jsonException) {
            AppLogger.logException(jsonException);
        }
    }

    /**
     * A type of 1 selects the offer format and any other value the plain one. The forwarded type
     * is responseType when one is set, so with responseType 5 a type-1 reply reaches
     * handleMomoResponse as 5.
     */
    @Override
    public void onApiResponse(int type, Object response, boolean isCacheAbleResponse, Object object) {
        if (type == 1)
            handleMomoResponse(response, responseType != -1 ? responseType : type, object);
        else
            handleSingleResponse(response, responseType != -1 ? responseType : type, object);
    }

    @Override
    public void onBannersLoaded(Object response) {
        // Nothing here catches exceptions, so a response that is not a JSONArray makes the cast
        // throw to the caller.
        listener.onDataLoaded(AppUtils.sortJsonArrayByKey((JSONArray) response, "order"), responseType, false, "", params, null);
    }

    @Override
    public void refresh() {
        requestBanners();
    }

    /**
     * reqType and mode serve only this call and are not stored, so a later refresh uses the fields
     * that load set instead.
     */
    public void loadForBid(int responseType, int bid, String reqType, int mode, String section) {
        this.section = section;
        this.responseType = responseType;
        this.bannerId = bid + "";
        requestBody = "{" +
                "\"lang\": \"" + activity.getLanguage() + "\"," +
                "\"channel\": \"odp\",\"bid\":\"" + bannerId + "\"," +
                "\"width\":\"100\",\"height\":\"100\"," +
                "\"imsi\":\"" + "0000000000" + "\"," +
                "\"reqtype\":\"" + reqType + "\"" +
                "}";
        loadBanners(mode);
    }

    public String buildCacheKey() {
        return "banner_" + bannerId + "_" + placement + "_" + activity.getLanguage() + "_" + SecurePrefs.getInstance(activity).getStringValue("mm");
    }

    /**
     * Returns 7 when the id saved under cacheKey is missing or differs from the value under
     * bid_<id>, and 4 otherwise. Example: bid_5 holds v2 and the placement key holds v1, giving 7.
     * A non-empty delivery then writes v2 under the placement key, and the next call gives 4.
     */
    public int resolveCacheMode() {
        String key = "bid_" + bannerId;
        cacheKey = key + "_" + placement + "_" + activity.getLanguage() + "_" + SecurePrefs.getInstance(activity).getStringValue("mm");
        cachedBid = SecurePrefs.getInstance(activity).getString(key);
        String savedID = SecurePrefs.getInstance(activity).getString(cacheKey);
        if (TextUtils.isEmpty(savedID) ||   !savedID.equalsIgnoreCase(cachedBid))
                return 7;
        else return 4;
    }

    /**
     * Without loadFromCache, the earlier section and cache mode are kept. Either forceReload or
     * forcedRefresh forces mode 7.
     */
    public void load(int responseType, String reqType, boolean loadFromCache, boolean forceReload, boolean forcedRefresh) {
        this.responseType = responseType;
        this.reqType = reqType;
        if (loadFromCache) {
            this.section = buildCacheKey();
            this.cacheMode = resolveCacheMode();
            if (forceReload) {
                this.cacheMode = 7;
            }
        }

        if (forcedRefresh) {
            this.cacheMode = 7;
            requestBanners();
        } else {
            // No request is sent on this path, and bannerId must already be set because it serves
            // as the registration key.
            RequestManager.getInstance().register(bannerId, this);
        }
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    public void setBannerPath(String bannerPath) {
        this.bannerPath = bannerPath;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setUsePost(boolean usePost) {
        this.usePost = usePost;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }


    /**
     * Ignores both arguments and reports the shared AppConfig.errorMessage under this loader's own
     * responseType.
     */
    @Override
    public void onError2(int responseType, String errorMsg) {
        listener.onDataError(AppConfig.errorMessage, this.responseType, params);
    }
}
