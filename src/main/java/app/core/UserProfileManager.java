/*
 * Fetches, caches and updates the user profile through ApiRequest calls under the "userprofile"
 * key, and tells weakly held listeners about results. fetchProfile serves the in-memory profile
 * when one is cached and requestId is not 99999; otherwise it posts a "get" request, while
 * removePic and updateProfile post "removepic" and "update" requests. All three route responses
 * into onApiResponse. On status_code "0" it merges extra sections into the profile, writes many
 * fields to SecurePrefs and calls notifyProfileLoaded; other codes and onError2 go to notifyError.
 * Each request's response object is the caller's Context, which onApiResponse casts back to reach
 * SecurePrefs.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import app.network.ApiRequest;
import ApiCallbacks.ResponseListener;

public class UserProfileManager implements ResponseListener {

    /**
     * Holds WeakReference<ProfileListener> entries, so registering does not keep a listener alive;
     * cleared entries are pruned by indexOfListener.
     */
    private final List listeners;
    public final String userProfileKey = "userprofile";
    private JSONObject profileData;
    public final String profileKey = "profile";
    private static UserProfileManager instance = null;

    private UserProfileManager() {
        listeners = new ArrayList();
    }

    /**
     * Returns the shared profile manager
     *
     * @return profile manager obj
     */
    public static UserProfileManager getInstance() {
        if (null == instance) instance = new UserProfileManager();
        return instance;
    }

    /**
     * Finds the index of a listener, dropping cleared references on the way
     *
     * @param profileListener profile listener
     * @return index of the listener, or -1 if not registered
     */
    private int indexOfListener(ProfileListener profileListener) {
        // Walking from the end lets remove(i) drop a cleared entry without skipping the next one,
        // and the returned index stays valid for the pruned list.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            @SuppressWarnings("unchecked")
            WeakReference<ProfileListener> userProfileListener = (WeakReference<ProfileListener>) listeners.get(i);
            ProfileListener listener = userProfileListener.get();
            if (null == listener) listeners.remove(i);
            else if (listener == profileListener) return i;
        }
        return -1;
    }

    @Override
    public void onApiResponse(int requestId, Object data, boolean isCachedData, Object context) {
        if (null != data) {
            try {
                JSONObject obj = (JSONObject) data;
                String status_desc = obj.optString("status_desc");
                // Written for every response that carries data, whether it succeeded or not.
                SecurePrefs.getInstance((Context) context).putString("notregbid", obj.optString("notregbid"));

                // Any status other than "0", including a missing one, goes to notifyError with
                // status_desc.
                if (obj.optString("status_code").equalsIgnoreCase("0")) {
                    if (obj.has(profileKey)) {
                        // Replaces the cached profile; if "profile" is not an object, the cache
                        // becomes null and the next fetchProfile goes to the network.
                        profileData = obj.optJSONObject("profile");

                        if (profileData != null) {
                            // JSONObject.put with a null value removes the key, so a missing
                            // mpt_profile or populate_details leaves no entry.
                            profileData.put("mpt_profile", obj.optJSONObject("mpt_profile"));

                            profileData.put("populate_details", obj.optJSONObject("populate_details"));
                            SecurePrefs.getInstance((Context) context).putString("is_moa_profile_avbl", profileData.optString("is_moa_profile_avbl"));
                            SecurePrefs.getInstance((Context) context).putString("profile_status", profileData.optString("profile_status"));
                        }
                        JSONObject mptprofile = obj.optJSONObject("mpt_profile");

                        if (mptprofile != null) {
                            SecurePrefs.getInstance((Context) context).putString("mpt_profile_status", mptprofile.optString("status_code"));
                            SecurePrefs.getInstance((Context) context).putString("mptProfile", mptprofile.toString());
                            SecurePrefs.getInstance((Context) context).putString("updgrade_txt", mptprofile.optString("updgrade_txt"));
                        }

                        // Skipped when the profile key is present but not an object, so the later
                        // steps of this response still run.
                        if (profileData != null)
                            SecurePrefs.getInstance((Context) context).putString("profileData", profileData.toString());

                        if (profileData != null) {

                            profileData.put("status_desc", status_desc);
                            // Cached with the profile, so a later fetchProfile served from memory
                            // hands listeners the requestId of the call that loaded it.
                            profileData.put("requestId", requestId);

                            SecurePrefs.getInstance((Context) context).putString("profileData", profileData.toString());

                            String nickName = profileData.optString("nickname");

                            // A literal "null" nickname is stored as "".
                            if (!TextUtils.isEmpty(nickName) && !"null".equalsIgnoreCase(nickName))
                                SecurePrefs.getInstance((Context) context).putString("nickname", nickName);
                            else
                                SecurePrefs.getInstance((Context) context).putString("nickname", "");

                            SecurePrefs.getInstance((Context) context).putString("profilepic_path", profileData.optString("img"));
                            SecurePrefs.getInstance((Context) context).putString("latitude", profileData.optString("latitude"));
                            SecurePrefs.getInstance((Context) context).putString("longitude", profileData.optString("longitude"));
                            SecurePrefs.getInstance((Context) context).putString("homeaddr", profileData.optString("homeaddr"));

                            SecurePrefs.getInstance((Context) context).putString("subaccount_btntxt", profileData.optString("subaccount_btntxt"));
                            // Listeners are notified before b2bsimregdetails is handled, so the
                            // profile_status written from profileicontext below replaces the
                            // profile's value after they have run.
                            notifyProfileLoaded(profileData);
                        }
                        if (obj.has("b2bsimregdetails")) {
                            JSONObject detail = obj.optJSONObject("b2bsimregdetails");
                            if (detail != null) {
                                SecurePrefs.getInstance((Context) context).putString("b2bsimregdetails", detail.toString());
                                SecurePrefs.getInstance((Context) context).putString("profile_status", detail.optString("profileicontext"));
                            }
                        }
                    }
                    // Runs on any success response with request id 101, whether or not a profile
                    // was present; the date is stored with the pattern yyyy-MM-dd in the English
                    // locale.
                    if (requestId == 101) {
                        SecurePrefs.getInstance((Context) context).putInt("isfirstlaunch", 1);
                        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        String format = simpleDateFormat.format(new Date());
                        SecurePrefs.getInstance((Context) context).putString("lastdate", format);
                    }
                } else {
                    notifyError(requestId, status_desc);
                }
            } catch (Exception e) {
                // Also catches a ClassCastException when data is not a JSONObject or the response
                // object is not a Context.
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Add profile listener
     *
     * @param profileListener profile listener
     * @return profile manager obj
     */
    public UserProfileManager addListener(ProfileListener profileListener) {
        // A listener already present is not added again; the shared instance is returned for
        // chaining.
        if (indexOfListener(profileListener) == -1) {
            @SuppressWarnings("unchecked")
            WeakReference<ProfileListener> userProfileListener = new WeakReference<ProfileListener>(profileListener);
            listeners.add(userProfileListener);
        }
        return instance;
    }

    /**
     * Clear profile data
     */
    public void clearProfile() {
        profileData = null;
    }

    public String getLanguage(Context context) {
        String lang = SecurePrefs.getInstance(context).getString("language");
        // A blank stored language defaults to "1".
        if (TextUtils.isEmpty(lang.trim())) lang = "1";
        return lang;
    }

    /**
     * Fetch profile details
     *
     * @param context   context object
     * @param requestId request id
     */
    public void fetchProfile(Context context, int requestId, boolean flag) {
        try {
            // An expired token drops the cached profile so that the request below is sent.
            if (AppUtils.isTokenExpired(context)) {
                clearProfile();
            }
            // Request id 99999 always goes to the network; otherwise a cached profile is pushed
            // synchronously to every listener, not just the caller, and no request is made.
            if (99999 != requestId && profileData != null) {
                notifyProfileLoaded(profileData);
            } else {
                JSONObject reqData = new JSONObject();
                reqData.put("lang", getLanguage(context));
                reqData.put("channel", "ODP");
                reqData.put("type", "get");
                ApiRequest request = new ApiRequest(context, this);

                if (flag) {
                    request.setUnusedFlag(true);
                }
                // The context becomes the response object that onApiResponse casts back to Context
                // for SecurePrefs.
                request.setResponseObject(context);
                request.sendRequest(requestId, userProfileKey, reqData.toString());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Notify profile loaded to all registered listeners
     *
     * @param userProfile user profile instance
     */
    public void notifyProfileLoaded(JSONObject userProfile) {
        // Cleared references are skipped here but stay in the list until the next indexOfListener
        // call.
        for (int i = 0; i < listeners.size(); i++) {
            @SuppressWarnings("unchecked")
            WeakReference<ProfileListener> userProfileListener = (WeakReference<ProfileListener>) listeners.get(i);
            if (null != userProfileListener.get()) userProfileListener.get().onProfileLoaded(userProfile);
        }
    }

    /**
     * Notify profile error
     */

    public void notifyError(int requestId, String error) {
        for (int i = 0; i < listeners.size(); i++) {
            @SuppressWarnings("unchecked")
            WeakReference<ProfileListener> userProfileListener = (WeakReference<ProfileListener>) listeners.get(i);
            if (null != userProfileListener.get())
                userProfileListener.get().onError(error, requestId);
        }
    }

    /**
     * Reset profile manager
     */

    public void reset() {
        // The next getInstance creates a fresh manager with no listeners, while anyone still
        // holding the old object keeps using it.
        profileData = null;
        instance = null;
    }

    /**
     * Remove listener
     *
     * @param profileListener profile listener
     */
    public void removeListener(ProfileListener profileListener) {
        try {
            int index = indexOfListener(profileListener);
            // Removes the single registration, since addListener refuses duplicates.
            if (index != -1) listeners.remove(index);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Remove profile pic
     *
     * @param context   context object
     * @param reqData   request params
     * @param requestId request id
     */
    public void removePic(Context context, JSONObject reqData, int requestId, boolean flag) {
        try {
            // Overwrites any lang already in the caller's reqData, which is edited in place.
            reqData.put("lang", getLanguage(context));
            reqData.put("channel", "ODP");
            reqData.put("type", "removepic");
            ApiRequest request = new ApiRequest(context, this);
            if (flag) {
                request.setUnusedFlag(true);
            }
            request.setResponseObject(context);
            request.sendRequest(requestId, userProfileKey, reqData.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Calls profile API to update user profile
     *
     * @param context   context object
     * @param reqData   request params
     * @param requestId request id
     */
    public void updateProfile(Context context, JSONObject reqData, int requestId, boolean flag) {
        try {
            // Keeps a lang supplied by the caller, unlike removePic.
            if (!reqData.has("lang")) reqData.put("lang", getLanguage(context));
            reqData.put("channel", "ODP");
            reqData.put("type", "update");
            String addr = reqData.optString("homeaddr");
            AppLogger.logInfo("Homeaddr", "Homeaddr: " + addr);
            if (!TextUtils.isEmpty(addr) && !"null".equalsIgnoreCase(addr)) {
                // Plus signs become spaces, for example "12+Main+St" becomes "12 Main St"; empty
                // and "null" addresses are sent unchanged.
                addr = addr.replaceAll("\\+", " ").replace("+", " ");
                reqData.put("homeaddr", addr);
            }
            ApiRequest request = new ApiRequest(context, this);
            // Unlike fetchProfile and removePic, setUnusedFlag(true) is applied here when flag is
            // false.
            if (!flag) {
                request.setUnusedFlag(true);
            }
            request.setResponseObject(context);
            request.setUnusedOption(true);
            request.sendRequest(requestId, userProfileKey, reqData.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int requestId, String error) {
        // Transport errors reach listeners the same way as a non-zero status_code.
        notifyError(requestId, error);
    }

    /**
     * notifyProfileLoaded and notifyError call these methods; onError takes the message before the
     * request id.
     */
    public interface ProfileListener {
        void onProfileLoaded(JSONObject userProfile);

        void onError(String error, int requestId);
    }
}
