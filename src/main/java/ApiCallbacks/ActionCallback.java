package ApiCallbacks;

import org.json.JSONObject;

/** Receives the items a banner or section loader fetched, or the reason it has none. */
public interface ActionCallback {

    void onDataLoaded(Object data, int type, boolean fromCache, String title, Object params, Object extra);

    void onDataError(String message, int type, JSONObject params);
}
