package ApiCallbacks;

import android.content.Intent;

import org.json.JSONObject;

/** Result of an offer or pack action, carrying a text (a message or a title) or an intent. */
public interface ItemListener {

    void onItemResult(int requestId, JSONObject response, String mobile, Object extra);

    void onItemSuccess(int requestId, JSONObject response, Intent intent, Object extra);
}
