/*
 * Builds analytics log events as JSON and posts each one through a new ApiRequest to "logsapi"
 * with request id 1, with this logger as the response listener. The page, action and header
 * variants all add the language code from the context and the fixed channel "odp". They then add
 * each optional field only when it is non-empty, so absent fields are left out of the payload
 * rather than sent blank. Nudge events go to ApiRequests instead. The single instance is created
 * lazily, and both response callbacks have empty bodies, so replies and errors from the log
 * endpoint are dropped.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import ApiCallbacks.ResponseListener;
import app.network.ApiRequest;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

public class AnalyticsLogger implements ResponseListener {

    private static AnalyticsLogger instance = null;

    private AnalyticsLogger() { }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AnalyticsLogger getInstance() {
        if (instance == null)
            instance = new AnalyticsLogger();
        return instance;
    }

    public void logNudge(Context context, String page, String subId, String nudgeType, String nudgeid, String offerId, String browsingType, String amount, String link, String remarks) {
        // Forwards every argument unchanged to ApiRequests.logContextualNudge, with 2 as the
        // leading value, this logger as the listener and null in the slot after it.
        ApiRequests.getInstance().logContextualNudge(2, context, this, null, page, subId, nudgeType, nudgeid, offerId, browsingType, amount, link, remarks);
    }

    public void logPage(Context context, String page, String remarks) {
        try {
            // Sends a page view carrying only page and remarks; the empty strings make postLog
            // leave out secid, type, id, subid, offerid and offertype. Exceptions are logged and
            // never reach the caller.
            postLog(context, page, "", "", "", "", "", "", remarks);
        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    public void logPageWithType(Context context, String page, String remarks, String type) {
        try {
            // Same as logPage but fills the type slot, so the payload also gets a "type" key when
            // type is non-empty.
            postLog(context, page, "", type, "", "", "", "", remarks);
        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    public void postLog(Context context, String page, String secId, String type, String id, String subId, String offerId, String offerType, String remarks) {
        try {
            final JSONObject json = new JSONObject();
            json.put("lang", AppUtils.getLanguageCode(context));
            json.put("channel", "odp");
            // Page is put without an emptiness check, so an empty page is sent as an empty string,
            // while org.json drops the key when the value is null.
            json.put("page", page);
            // Example: postLog(ctx, "home", "", "", "7", "", "", "", "") yields only lang, channel
            // "odp", page "home" and id "7".
            if (!TextUtils.isEmpty(secId))
                json.put("secid", secId);
            if (!TextUtils.isEmpty(type))
                json.put("type", type);
            if (!TextUtils.isEmpty(id))
                json.put("id", id);
            if (!TextUtils.isEmpty(subId))
                json.put("subid", subId);
            if (!TextUtils.isEmpty(offerId))
                json.put("offerid", offerId);
            if (!TextUtils.isEmpty(offerType))
                json.put("offertype", offerType);
            if (!TextUtils.isEmpty(remarks))
                json.put("remarks", remarks);

            // Each log call builds its own ApiRequest with this logger as listener.
            final ApiRequest req = new ApiRequest(context, this);
            req.hideProgress();
            req.setUnusedOption(true);
            req.sendRequest(1, "logsapi", json.toString());
        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    public void logHeader(String xfrom, Context context, String page, String remarks) {
        try {
            AppLogger.logInfo("Header val", "Header val: " + xfrom);
            // Sends a page event shaped like logPage, but routed through logWithHeader so the
            // sender header can be overridden.
            logWithHeader(xfrom,context, page, "", "", "", "", "", "", remarks);
        }
        catch (Exception ex) { AppLogger.logException(ex); }

    }

    public void logWithHeader(String xfrom, Context context, String page, String secId, String type, String id, String subId, String offerId, String offerType, String remarks) {
        try {
            final JSONObject json = new JSONObject();
            json.put("lang", AppUtils.getLanguageCode(context));
            json.put("channel", "odp");
            json.put("page", page);
            if (!TextUtils.isEmpty(secId))
                json.put("secid", secId);
            if (!TextUtils.isEmpty(type))
                json.put("type", type);
            if (!TextUtils.isEmpty(id))
                json.put("id", id);
            if (!TextUtils.isEmpty(subId))
                json.put("subid", subId);
            if (!TextUtils.isEmpty(offerId))
                json.put("offerid", offerId);
            if (!TextUtils.isEmpty(offerType))
                json.put("offertype", offerType);
            if (!TextUtils.isEmpty(remarks))
                json.put("remarks", remarks);

            final ApiRequest req = new ApiRequest(context, this);
            // Send on a copy of the shared headers with the sender overridden
            if (TextUtils.isEmpty(xfrom) == false && "null".equalsIgnoreCase(xfrom) == false) {
                // Cloning keeps the map returned by RequestHeaders unchanged by the X-IMI-FROM put
                // below.
                HeaderMap headers = (HeaderMap) RequestHeaders.getInstance().getHeaders(context).clone();
                headers.putString("X-IMI-FROM", xfrom);
                req.setExtraHeaders(headers);
            }

            req.hideProgress();
            req.setUnusedOption(true);
            req.sendRequest(1, "logsapi", json.toString());
        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    public void logAuth(Context context, String mnum, String value, String lang, String authtype) {
        try {
            // Unlike the other methods, the body is assembled as text and lang comes from the
            // argument, not the context. JSONObject.quote wraps and escapes each value, so quotes
            // or backslashes in mnum or value still give valid JSON with keys "from", "msg" and
            // "authtype".
            final String json = "{\"lang\": " + JSONObject.quote(lang) + ",\"channel\": \"odp\",\"from\": " + JSONObject.quote(mnum) + ", \"msg\":" + JSONObject.quote(value) + ", \"authtype\":" + JSONObject.quote(authtype) + "}";

            final ApiRequest req = new ApiRequest(context, this);
            req.hideProgress();
            req.setUnusedOption(true);
            req.sendRequest(1, "logsapi", json);
        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    public void logAction(Context context, String page, String action, String secId, String type, String id, String subId, String offerId, String offerType, String remarks) {
        try {
            final JSONObject json = new JSONObject();
            json.put("lang", AppUtils.getLanguageCode(context));
            json.put("channel", "odp");
            // Page is optional here, unlike in postLog and logWithHeader, so an action event may
            // carry no page key at all.
            if (!TextUtils.isEmpty(page))
                json.put("page", page);
            if (!TextUtils.isEmpty(secId))
                json.put("secid", secId);
            if (!TextUtils.isEmpty(action))
                json.put("action", action);
            if (!TextUtils.isEmpty(type))
                json.put("type", type);
            if (!TextUtils.isEmpty(id))
                json.put("id", id);
            if (!TextUtils.isEmpty(subId))
                json.put("subid", subId);
            if (!TextUtils.isEmpty(offerId))
                json.put("offerid", offerId);
            if (!TextUtils.isEmpty(offerType))
                json.put("offertype", offerType);
            if (!TextUtils.isEmpty(remarks))
                json.put("remarks", remarks);

            final ApiRequest req = new ApiRequest(context, this);
            req.hideProgress();
            req.setUnusedOption(true);
            req.sendRequest(1, "logsapi", json.toString());
        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    /**
     * Left empty, so a reply or failure from logsapi triggers nothing here.
     */
    @Override
    public void onApiResponse(int requestId, Object tag, boolean status, Object response) {

    }

    @Override
    public void onError2(int requestId, String message) {

    }

}
