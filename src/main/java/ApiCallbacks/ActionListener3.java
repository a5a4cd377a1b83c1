package ApiCallbacks;

import org.json.JSONObject;

/** Told which offer of a list was picked. */
public interface ActionListener3 {

    void onOfferSelected(JSONObject offer, Object data);
}
