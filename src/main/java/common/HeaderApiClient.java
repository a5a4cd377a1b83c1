package common;

import com.pelnora.selfcare.BaseActivity;

import ApiCallbacks.ResponseListener;
import app.core.ApiUrls;
import app.network.ApiRequest;

import org.json.JSONObject;

/**
 * The music player's requests to the self-care API: the report of a track that starts playing,
 * and a song's caller tune (ringback tone): its offer, then setting it. The music platform's
 * token (the "oauthplay" setting) goes with the track's requests as "playtoken".
 */
public class HeaderApiClient {

    private static HeaderApiClient instance;

    public static HeaderApiClient getInstance() {
        if (instance == null) {
            instance = new HeaderApiClient();
        }
        return instance;
    }

    /** Sent as a track starts, without a progress dialog. */
    public void reportTrackPlay(BaseActivity activity, ResponseListener listener, int requestId, JSONObject track, String token) {
        ApiRequest request = new ApiRequest(activity, listener);
        request.hideProgress();
        request.sendRequest(requestId, url("Music/ReportTrackPlay"), trackBody(activity, track, token));
    }

    /** The caller tune offered for the track: its "GroupedItems" name the tone's "contentid" and "message". */
    public void requestRbtOffer(BaseActivity activity, ResponseListener listener, int requestId, JSONObject track, String token) {
        new ApiRequest(activity, listener).sendRequest(requestId, url("RBT/GetRbtOffer"), trackBody(activity, track, token));
    }

    /** Sets the offered tone (its contentid) as the subscriber's caller tune. */
    public void setRingBackTone(BaseActivity activity, ResponseListener listener, int requestId, String contentId) {
        new ApiRequest(activity, listener).sendRequest(requestId, url("RBT/SetRbtTone"),
                activity.getJsonParamsPrefix() + "\"contentid\":" + JSONObject.quote(contentId) + "}");
    }

    private static String url(String path) {
        return ApiUrls.getInstance().getUrl("domain") + path;
    }

    private static String trackBody(BaseActivity activity, JSONObject track, String token) {
        return activity.getJsonParamsPrefix() + "\"content\":" + track + ",\"playtoken\":" + JSONObject.quote(token) + "}";
    }
}
