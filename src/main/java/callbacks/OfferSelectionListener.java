package callbacks;

import org.json.JSONObject;

/** Told which offer was picked. */
public interface OfferSelectionListener {

    void onOfferSelected(JSONObject offer, Object data);
}
