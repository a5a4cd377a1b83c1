package app.network;

import android.content.Context;

import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

import callback.ResponseCallback;

/**
 * Sends the wallet's send-money requests (WalletViewModel) through a fresh ApiClient each; every
 * answer comes back as a JSONObject under the caller's request type.
 */
public final class RequestSender {

    /** The subscriber's recent transfers (statement) of the payload's date range and search key. */
    public void fetchStatement(Context context, ResponseCallback callback, int type, String payload) {
        new ApiClient(context, callback).sendRequest(type, "recenttransfers", payload, JSONObject.class);
    }

    /** Whether the number is a registered wallet user, and under which name. */
    public void checkReceipt(Context context, ResponseCallback callback, int type, String payload) {
        new ApiClient(context, callback).sendRequest(type, "checkuser", payload, JSONObject.class);
    }

    /** Starts a transfer: the answer carries its transaction id and service charge. */
    public void sendMoney(Context context, ResponseCallback callback, int type, String payload) {
        new ApiClient(context, callback).sendRequest(type, "getsendmoney", payload, JSONObject.class);
    }

    /** Confirms the started transfer with the PIN: the answer is the receipt. */
    public void confirmTransfer(Context context, ResponseCallback callback, int type, String payload) {
        new ApiClient(context, callback).sendRequest(type, "confirmsendmoney", payload, JSONObject.class);
    }

    /** The send-money settings (amount limits, reasons, notes), kept under cache type cacheType. */
    public void fetchHistory(Context context, ResponseCallback callback, int type, int cacheType, String payload) {
        ApiClient client = new ApiClient(context, callback);
        client.setCacheType(cacheType);
        client.setCacheName("sendmoneyconfig" + AppUtils.getMsisdn(context) + AppUtils.getLanguageCode(context));
        client.sendRequest(type, "getsendmoneyconfig", payload, JSONObject.class);
    }
}
