/*
 * Builds the JSON bodies for the app's server endpoints and hands each one to ApiRequest, or to
 * ApiRequester for the chat-session calls that post to a full URL. A typical public method follows
 * the same steps. It fills a JSONObject, or a hand-built JSON string, from its arguments,
 * SecurePrefs and AppUtils, usually with lang and channel. It encrypts sensitive fields with
 * Rc4Codec, keyed either from the stored oauth value or from the fixed cipherKey. It then sets
 * options on the request (hideProgress, cache type and name, response object, signature or body
 * hash) and calls sendRequest with the caller's service code and an endpoint name or URL.
 * Exceptions are caught and logged inside each method, except in checkHeader, and a failure before
 * sendRequest means nothing is sent.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.rfgaemtns.paymentpanel.PaymentPanelFragment;
import com.pelnora.selfcare.rfgaemtns.paymentpanel.model.PaymentOptionsData;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.CryptoDateUtils;

import java.util.Locale;

import ApiCallbacks.ResponseListener;
import app.chatstore.ChatMessage;
import app.chatstore.ChatStore;
import app.network.ApiRequest;
import app.network.ApiRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the app's API requests.
 */
public class ApiRequests {

    /**
     * Shared instance created by getInstance on first use; the class keeps no mutable state, so it
     * only saves repeated allocation.
     */
    private static ApiRequests instance;
    /**
     * Endpoint name read by getUserBalance; getSubAccountBalance writes "getbalance" as its own
     * literal, so changing this field does not affect that method.
     */
    public final String balanceRequestName = "getbalance";
    /**
     * Fixed Rc4Codec key used only by topUpOtherNumber and getUserStatus; the other encrypting
     * methods derive their key from the stored oauth value instead.
     */
    public final String cipherKey = "REPLACE_WITH_ENCRYPTION_KEY";

    /**
     * Returns the shared instance, creating it on the first call and returning that same object on
     * later calls.
     */
    public static ApiRequests getInstance() {
        if (instance == null)
            instance = new ApiRequests();
        return instance;
    }

    /**
     * Public, so callers may also build their own instance; since no method reads instance state,
     * a separate instance sends exactly the same requests.
     */
    public ApiRequests() {
    }

    /**
     * Builds the body shared by getDataByPayOption and getDataByPayOptionWithMobile, so both
     * endpoints receive identical payment fields. It starts from base.getDefaultParams() and then
     * adds the option's code and id, the language, product data, buyer identity and a numeric
     * amount. Any exception, including a bad amount, propagates to the caller's catch, so nothing
     * is sent.
     */
    private JSONObject buildPaymentJson(String productName, String productDesc, int action, String phoneNo, String transData, String amount, int transType, Pelnora base, PaymentOptionsData paymentOptionsData, String lowbalanceTransId) throws JSONException {
        JSONObject obj = new JSONObject(base.getDefaultParams());
        obj.put("payment_code", paymentOptionsData.getCode());
        obj.put("pay_option_id", paymentOptionsData.getId());
        obj.put("lang", getLang(base));
        obj.put("channel", "ODP");
        obj.put("product_name", productName);
        obj.put("product_description", productDesc);
        obj.put("action", action);
        // userid is always the device owner's stored msisdn after normalization, while phonenumber
        // is whatever number the caller passed, so the two can differ.
        obj.put("userid",
                AppUtils.validateAndNormalizeMsisdn(base, AppUtils.getMsisdn(base), false));
        obj.put("phonenumber", phoneNo);
        obj.put("username", SecurePrefs.getInstance(base).getString("nickname"));
        // The amount is stripped of spaces, commas and the currency suffix before parsing: "1,500
        // Ks" becomes "1,500 ks", then "1,500ks", "1500ks", "1500" and finally 1500.0. A value
        // such as "" or "abc" makes Double.parseDouble throw NumberFormatException.
        obj.put("amount", Double.parseDouble(amount.toLowerCase().replace(" ", "").toLowerCase().replace(",", "").replace("ks", "").replace("Ks", "").replace("KS", "")));
        obj.put("trans_data", transData);
        obj.put("trans_type", transType);
        // With org.json, putting a null value removes the key, so a null lowbalanceTransId leaves
        // lowbal_transid out; an empty string is sent as "". generatePaymentOrderId instead omits
        // the key for both cases.
        obj.put("lowbal_transid", lowbalanceTransId);
        return obj;
    }

    /**
     * Copies profile fields from obj into the outgoing rText body for an update request; for any
     * other request type rText keeps only the lang, channel and type set by updateUserProfile.
     */
    private void fillUserUpdateFields(Context context, final String reqType,
            final JSONObject obj, JSONObject rText) throws JSONException {
        // equalsIgnoreCase makes "UPDATE" and "update" equivalent; a null obj is treated like a
        // non-update so no field lookups run on it.
        if (!"update".equalsIgnoreCase(reqType) || obj == null) {
            return;
        }

        rText.put("nickname", obj.optString("nickname"));
        rText.put("lang", obj.optString("lang"));
        rText.put("img", obj.optString("img"));
        // Without latitude in obj, the stored location from SecurePrefs is sent so the server
        // still gets coordinates. homeaddr then comes from obj when present and from SecurePrefs
        // otherwise.
        if (!obj.has("latitude")) {
            rText.put("latitude", SecurePrefs.getInstance(context).getString("latitude"));
            rText.put("longitude", SecurePrefs.getInstance(context).getString("longitude"));
            if (obj.has("homeaddr")) {
                rText.put("homeaddr", obj.optString("homeaddr"));
            } else {
                rText.put("homeaddr", SecurePrefs.getInstance(context).getString("homeaddr"));
            }
        } else {
            // When obj has latitude, both coordinates come from obj; a missing longitude becomes
            // "" through optString. homeaddr is sent only if obj has it, with no fallback to the
            // stored address.
            rText.put("latitude", obj.optString("latitude"));
            rText.put("longitude", obj.optString("longitude"));
            if (obj.has("homeaddr"))
                rText.put("homeaddr", obj.optString("homeaddr"));
        }
        // dob and gender are sent only when obj carries them, so an update without them leaves
        // those keys out of the body entirely.
        if (obj.has("dob"))
            rText.put("dob", obj.optString("dob"));

        if (obj.has("gender"))
            rText.put("gender", obj.optString("gender"));

        // altno and email_id are always present in the body, as "" when obj lacks them, unlike
        // dob, gender and otp_trans_id, which are omitted.
        if (obj.has("altno"))
            rText.put("altno", obj.optString("altno"));
        else
            rText.put("altno", "");

        if (obj.has("email_id"))
            rText.put("email_id", obj.optString("email_id"));
        else
            rText.put("email_id", "");
        if (obj.has("otp_trans_id"))
            rText.put("otp_trans_id", obj.optString("otp_trans_id"));
    }

    /**
     * Sends the mobile argument as transid and channel as from, alongside the language and fixed
     * channel "ODP", to the reservesimtrans2c2p endpoint.
     */
    public void reserveSimTrans(Context context, ResponseListener al, int code, String mobile,
            String channel) {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("lang", getLang(context));
            requestJson.put("channel", "ODP");
            requestJson.put("transid", mobile);
            requestJson.put("from", channel);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "reservesimtrans2c2p", requestJson.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Asks for the status of a payment order with reqtype "ONLINE" and a body hash. hideProgress
     * is called only when disableProgress is true, which suits background polling.
     */
    public void getKbzPaymentStatus(Context context, String orderId, ResponseListener al,
            int code, boolean disableProgress) {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("lang", getLang(context));
            requestJson.put("orderid", orderId);
            requestJson.put("channel", "ODP");
            requestJson.put("reqtype", "ONLINE");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setUseBodyHash(true);
            if (disableProgress)
                ar.hideProgress();
            ar.sendRequest(code, "getkbzpaymentstatus", requestJson.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds an offer request from jsonRequest and headers. The caller's packtype is sent as
     * offertype, and the mpin and msisdn from headers are encrypted with a codec keyed by oddChars
     * of the stored oauth value.
     */
    public void setMptOffer(Context context, ResponseListener al, int code,
            JSONObject jsonRequest, HeaderMap headers, final String source) {
        try {
            JSONObject json = new JSONObject();
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            // Normalizes the amount as a string: "1,500 Ks" lowercases to "1,500 ks", loses spaces
            // to "1,500ks", then "ks" to "1,500" and commas to "1500". A missing amount gives "".
            json.put("amount",
                    jsonRequest.optString("amount").toLowerCase().replace(" ", "").replace("ks", "")
                            .replace(",", ""));
            json.put("offerid", jsonRequest.optString("offerid"));
            json.put("offertype", jsonRequest.optString("packtype"));
            json.put("mpin", rc4Codec.encrypt(headers.getString("mpin")));
            json.put("mpitesanno", rc4Codec.encrypt(headers.getString("msisdn")));
            json.put("campsrc", source);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "mptsetoffer", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same body shape as the status query above but with reqtype "APPCANCEL" and a different
     * endpoint name; the body hash is also enabled here.
     */
    public void cancelKbzPayment(Context context, String orderId, ResponseListener al, int code) {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("lang", getLang(context));
            requestJson.put("orderid", orderId);
            requestJson.put("channel", "ODP");
            requestJson.put("reqtype", "APPCANCEL");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setUseBodyHash(true);
            ar.sendRequest(code, "getkbzUpdatePaymentStatus", requestJson.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Keys the codec with evenChars of the oauth value rather than oddChars, so the encrypted
     * number and mpin differ from what the oddChars-keyed methods would produce for the same
     * input.
     */
    public void reserveSimMpitesen(Context context, ResponseListener al, int code,
            String mobile, String channel, String mpitesen, String mpin) {
        try {
            JSONObject jsonRequest = new JSONObject();
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.evenChars(oauth));
            jsonRequest.put("lang", getLang(context));
            jsonRequest.put("channel", "ODP");
            jsonRequest.put("transid", mobile);
            jsonRequest.put("from", channel);
            jsonRequest.put("mpitesennumber", rc4Codec.encrypt(mpitesen));
            jsonRequest.put("mpin", rc4Codec.encrypt(mpin));
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "reservesimmpitesen", jsonRequest.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Requests the loan list with only language and channel in the body.
     */
    public void getLoans(Context context, ResponseListener al, int code) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "getLoans", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Forwards transid and from unchanged together with language and the fixed channel.
     */
    public void requestBalancePayment(Context context, ResponseListener al, int code,
            String transid, String from) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("lang", getLang(context));
            jsonRequest.put("channel", "ODP");
            jsonRequest.put("transid", transid);
            jsonRequest.put("from", from);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "ooredoobalpayment", jsonRequest.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Delegates to AppUtils.getLanguageCode. Some methods here call that helper directly instead,
     * for example in payToMerchant and cache names, and get the same value.
     */
    public String getLang(Context context) {
        return AppUtils.getLanguageCode(context);
    }

    /**
     * Sends install data without lang or channel. installtime comes from
     * AppUtils.clearMediaPickerStamp() and hideProgress is always called.
     */
    public void reportAppInstall(Context context, int servicecode, String installApp,
            final String installSrc, ResponseListener al) {
        try {
            ApiRequest ar;
            JSONObject json = new JSONObject();

            json.put("appver", "12.0.2");
            json.put("installtime", AppUtils.clearMediaPickerStamp());
            json.put("installapp", installApp);
            json.put("installsrc", installSrc);
            ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.sendRequest(servicecode, "appinstalsrcdata", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Fetches the live chat configuration with hideProgress always called.
     */
    public void getLiveChatConfig(int servicecode, Context context, ResponseListener al) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            final ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.sendRequest(servicecode, "getwctlivechatconfig", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Logs a nudge event: the caller's module, item and count values go in as given, priority is
     * always "1" and channel is lowercase "odp". The caller's response object is attached with
     * setResponseObject.
     */
    public void logContextualNudge(int servicecode, Context context, ResponseListener al,
            Object response, String reqfrom, String module, String submodule, String id,
            String itemName, String days, String itemTotalCount, String itemViewCount,
            String focusOn) {
        try {
            ApiRequest ApiRequest;
            final JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "odp");
            json.put("reqfrom", reqfrom);
            json.put("module", module);
            json.put("submodule", submodule);
            json.put("itemid", id);
            json.put("itemname", itemName);
            json.put("days", days);
            json.put("totalcount", itemTotalCount);
            json.put("viewscount", itemViewCount);
            json.put("priority", "1");
            json.put("focuson", focusOn);
            ApiRequest = new ApiRequest(context, al);
            ApiRequest.setResponseObject(response);
            ApiRequest.hideProgress();
            ApiRequest.sendRequest(servicecode, "contextual_nudge_logs", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The cache name is "getloaders" plus the language code, so each language gets its own cached
     * copy under the caller-chosen cache type.
     */
    public void getLoaders(Context context, int cache, ResponseListener al, int code) {
        try {
            ApiRequest ar;
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            ar = new ApiRequest(context, al);
            ar.setCacheType(cache);
            ar.hideProgress();
            ar.setCacheName("getloaders" + getLang(context));
            ar.sendRequest(code, "getloaders", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Encrypts mobileNum, mpitesan and the biller argument; biller is sent as amount. pack,
     * packname and paytype become offerid, offername and packtype.
     */
    public void buyMptPack(Context context, String mobileNum, String mpitesan, final String biller,
            String opid, String agentName, ResponseListener al, int code, String pack,
            String packname, String paytype, String usertype) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("opid", opid);
            obj.put("agentname", agentName);
            obj.put("offerid", pack);
            obj.put("offername", packname);
            obj.put("packtype", paytype);
            obj.put("usertype", usertype);
            obj.put("mobileno", rc4Codec.encrypt(mobileNum));
            obj.put("receivermobileno", rc4Codec.encrypt(mpitesan));
            obj.put("amount", rc4Codec.encrypt(biller));
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "mptbuypackrequest", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * setNoCache(true) is applied so the denominations are never taken from a cached response by
     * this call.
     */
    public void getMptCashInDenominations(Context context, ResponseListener al, int code) {
        try {
            final JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setNoCache(true);
            ar.sendRequest(code, "mptgetcashindenominations", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * credits travels as plain text while tomsisdn and otp are encrypted with the oddChars-keyed
     * codec; usertype is always 0.
     */
    public void sendCredit(Context context, int code, ResponseListener al, String otp,
            String amount, final String msisdn) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("credits", amount);
            obj.put("tomsisdn", rc4Codec.encrypt(msisdn));
            obj.put("usertype", 0);
            obj.put("otp", rc4Codec.encrypt(otp));
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "sendcredit", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The scanned content is sent encrypted as mobileno with lowercase channel "odp".
     */
    public void checkConsumerOrAgent(Context context, int servicecode, String scannedContent,
            ResponseListener al) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("mobileno", rc4Codec.encrypt(scannedContent));
            json.put("channel", "odp");
            AppLogger.logInfo("Decrypted number",
                    "Scanned number: mptconsumeroragent: " + scannedContent);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(servicecode, "mptconsumeroragent", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a merchant payment whose amount and receiver id are encrypted. The plain receiver id
     * is also sent as biller, and a fixed code is encrypted into vouchercode. setNoCache(true)
     * keeps the result off the cache.
     */
    public void payToMerchant(String mobile, String amount, String merchantName, Context context,
            ResponseListener al, int code, boolean isLiteVersion, String qrCode, String token) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            // Example: "2,500 Ks" lowercases to "2,500 ks", then loses its commas, spaces and "ks"
            // to become "2500" before encryption.
            amount = amount.toLowerCase(Locale.US).replaceAll(",", "").replace(" ", "").replace("ks",
                    "");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));
            // Keeps the plain receiver id before the variables are reused, because biller needs it
            // unencrypted.
            String orginalReceiverId = mobile;
            // From here on, mobile holds the encrypted amount and amount the encrypted receiver id
            mobile = rc4Codec.encrypt(amount);
            amount = rc4Codec.encrypt(orginalReceiverId);
            JSONObject json = new JSONObject();
            json.put("lang", AppUtils.getLanguageCode(context));
            json.put("channel", "ODP");
            json.put("amount", mobile);
            json.put("gradecode", "AAH");
            json.put("apitype", "MERCHANTPAY");
            json.put("receiverid", amount);
            json.put("partyid", "");
            json.put("identificationno", "");
            json.put("reqtype", "consumer");
            json.put("receivername", merchantName);
            json.put("mpin", rc4Codec.encrypt(token));
            json.put("doctype", 0);
            json.put("docvalue", "");
            json.put("bankid", "");
            json.put("paytype", "");
            json.put("biller", orginalReceiverId);
            json.put("township", "");
            json.put("packid", "");
            json.put("packtype", "");
            // Only the lite flow adds packdesc and the caller's QR code; otherwise neither key is
            // sent.
            if (isLiteVersion) {
                json.put("packdesc", "MMQR");
                json.put("mmqrcode", qrCode);
            }
            json.put("vouchercode", rc4Codec.encrypt("MERCREQPAY"));
            AppLogger.logInfo("PayBtn Click",
                    "PayBtn Click DECrypt Amt::" + rc4Codec.decrypt(mobile));
            ApiRequest ar = new ApiRequest(context, al);
            ar.setNoCache(true);
            ar.sendRequest(code, "paytomerchant", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The msisdn parameter is replaced by its ciphertext, so the mobileno field carries only the
     * encrypted value.
     */
    public void getMptPushNotifications(Context context, String msisdn, ResponseListener al,
            int code) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            msisdn = new Rc4Codec(signatureHelper.oddChars(oauth)).encrypt(msisdn);
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("mobileno", msisdn);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "mptgetpushnotifications", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Unlike most senders, channel comes from the source argument and not from a constant;
     * isInstalled is sent as code with reqtype "install".
     */
    public void notifyInstall(Context context, ResponseListener al, int servicecode,
            String isInstalled, String source) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", source);
            json.put("code", isInstalled);
            json.put("reqtype", "install");
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(servicecode, "installnotify", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Encrypts both numbers and the top-up amount with the oddChars-keyed codec; opid, agentName
     * and userType are sent in plain text.
     */
    public void mptTopUpRequest(Context context, String mobileNo, String mpitesanno,
            final String topUpAmount, String opid, String agentName, ResponseListener al,
            int code, String userType) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("opid", opid);
            obj.put("agentname", agentName);
            obj.put("mobileno", rc4Codec.encrypt(mobileNo));
            obj.put("receivermobileno", rc4Codec.encrypt(mpitesanno));
            obj.put("amount", rc4Codec.encrypt(topUpAmount));
            obj.put("usertype", userType);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "mpttopuprequest", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Copies type_id, id and points from the offer JSON and adds the stored current_om_points. The
     * channel is "moa", and status, pin and the other input fields take fixed defaults.
     */
    public void purchaseOffer(Context context, ResponseListener al, int code,
            JSONObject json) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "moa");
            obj.put("type", json.optString("type_id"));
            obj.put("offer_id", json.optString("id"));
            obj.put("status", 0);
            obj.put("pin", "");
            obj.put("merchant_encrypt", "");
            obj.put("om_points", SecurePrefs.getInstance(context).getString("current_om_points"));
            obj.put("input_points", "");
            obj.put("required_points", json.optString("points"));
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "purchaseoffer", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The merchantEncryptedId argument is sent unchanged as secid.
     */
    public void getSectionData(Context context, String merchantEncryptedId, ResponseListener al,
            int code) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("secid", merchantEncryptedId);
            obj.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "getsectiondata", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Serial number, voucher code and customer msisdn are each encrypted with the evenChars-keyed
     * codec.
     */
    public void damageVoucherRecharge(Context context, String serialId, String voucherCode,
            String msisdn, ResponseListener al, int code) {
        try {
            SignatureHelper ordSignatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(ordSignatureHelper.evenChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("serialno", rc4Codec.encrypt(serialId));
            obj.put("vouchercode", rc4Codec.encrypt(voucherCode));
            obj.put("custmsisdn", rc4Codec.encrypt(msisdn));
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "damagevoucherrecharge", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the payment body with buildPaymentJson, enables the body hash and attaches
     * lowbalanceTransId as the response object. A non-numeric amount throws inside
     * buildPaymentJson and is logged here, so no request goes out.
     */
    public void getDataByPayOption(int code, String product_name, String productDesc, int action,
            final String phonenumber, String transData, String amount, int trans_type,
            Pelnora base, ResponseListener al, PaymentOptionsData payItem,
            String lowbalanceTransId) {
        try {
            JSONObject json = buildPaymentJson(product_name, productDesc, action, phonenumber,
                    transData, amount, trans_type, base, payItem, lowbalanceTransId);
            ApiRequest ar = new ApiRequest(base, al);
            ar.setUseBodyHash(true);
            ar.setResponseObject(lowbalanceTransId);
            ar.sendRequest(code, "getdatabypayoption", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * deviceCheck is sent as transid; hideProgress is called only when check is false.
     */
    public void registerUser(Context context, ResponseListener al, int servicecode, boolean check,
            String deviceCheck) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("transid", deviceCheck);
            ApiRequest ar = new ApiRequest(context, al);
            if (!check)
                ar.hideProgress();
            ar.sendRequest(servicecode, "registeruser", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Opens a chat session through ApiRequester with a full URL rather than an endpoint name.
     * custId and accNbr are both set to the stored msisdn, and createTime holds the current ISO
     * date-time.
     */
    public void startWctSession(int code, ResponseListener al, Pelnora base) {

        try {
            JSONObject obj = new JSONObject();
            obj.put("createTime", CryptoDateUtils.currentDateTimeIso());
            // A language setting of "1" maps to "en-US"; every other value, including empty, maps
            // to "my".
            obj.put("langCode", "1".equalsIgnoreCase(base.getLanguage()) ? "en-US" : "my");
            obj.put("custId", AppUtils.getMsisdn(base));
            obj.put("accNbr", AppUtils.getMsisdn(base));
            obj.put("usrAccount", AppUtils.getSysAccount(base));
            ApiRequester requester = new ApiRequester(base, al);
            // The URL is the domain from AppUtils joined with the "wctbegin" path from ApiUrls; an
            // empty domain would leave only the path.
            requester.sendRequest(code, AppUtils.getWctDomain(base) + ApiUrls.getInstance().getUrl("wctbegin"), obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Posts to a full URL built from a fixed base plus the url field of response, and also
     * attaches response to the request. A null response throws before sendRequest and only the log
     * entry remains.
     */
    public void requestSectionUrl(Context context, String secId, ResponseListener al, int code,
            JSONObject response) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("secid", secId);
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.setResponseObject(response);
            final String url = "https://selfcare.example/api/"
                    + response.optString("url");
            ar.sendRequest(code, url, obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only JSONException is caught here, so any runtime exception from ApiRequest reaches the
     * caller.
     */
    public void sendBalanceOtp(Context context, int code, ResponseListener al) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("otptype", "baltrans");
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "sendotp", obj.toString());
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * An empty or null momooffers is sent as "" and an empty or null momodef as "Y"; regstatus
     * comes from AppUtils.getCachedIntValue().
     */
    public void getNiniContent(Context context, ResponseListener al, int code, String momodef,
            String momooffers, int cacheType, String key, boolean disableProgress) {

        try {
            JSONObject obj = new JSONObject();

            obj.put("lang", getLang(context));
            obj.put("channel", "odp");
            obj.put("momooffers", TextUtils.isEmpty(momooffers) ? "" : momooffers);
            obj.put("regstatus", AppUtils.getCachedIntValue());
            obj.put("momodef", TextUtils.isEmpty(momodef) ? "Y" : momodef);
            ApiRequest ar = new ApiRequest(context, al);
            ar.setCacheType(cacheType);
            // hideProgress runs for cache type 3 or when the caller asks; with any other cache
            // type and disableProgress false it is not called.
            if (cacheType == 3 || disableProgress) {
                ar.hideProgress();
            }
            ar.setCacheName(key);
            ar.sendRequest(code, "ninicontent", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The flag picks the endpoint: true sends "userresendotp", false sends "usersendotp". Both
     * carry the same body with the encrypted altno and otptype "profile".
     */
    public void sendUserOtp(Context context, int code, boolean useResendOtp,
            ResponseListener al, String altno) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("altno", rc4Codec.encrypt(altno));
            obj.put("channel", "ODP");
            obj.put("otptype", "profile");
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, useResendOtp ? "userresendotp" : "usersendotp", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * offerid is sent as packtid; the caller's json is attached as the response object and
     * hideProgress is always called.
     */
    public void checkOfferOnLoanStatus(Context context, String offerid, JSONObject json,
            ResponseListener al, int code) {
        try {
            ApiRequest ApiRequest;
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("packtid", offerid);
            ApiRequest = new ApiRequest(context, al);
            ApiRequest.setResponseObject(json);
            ApiRequest.hideProgress();
            ApiRequest.sendRequest(code, "getofferonloanactstatus", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The mobile argument is sent as otp_trans_id and pass as otp, both unencrypted. Only
     * JSONException is caught here.
     */
    public void validateUserOtp(Context context, int code, ResponseListener al, String pass,
            String mobile) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("otp", pass);
            json.put("otp_trans_id", mobile);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "uservalidateotp", json.toString());
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Always sends lang, channel and type. Profile fields are added by fillUserUpdateFields only
     * for "update" requests with a non-null obj. hideProgress is called when updateProgress is
     * false.
     */
    public void updateUserProfile(Context context, ResponseListener al, int servicecode,
            String reqType, final JSONObject obj, boolean updateProgress) {
        try {
            JSONObject rText = new JSONObject();
            rText.put("lang", getLang(context));
            rText.put("channel", "ODP");
            rText.put("type", reqType);
            fillUserUpdateFields(context, reqType, obj, rText);
            ApiRequest ar = new ApiRequest(context, al);
            if (!updateProgress) {
                ar.hideProgress();
            }
            ar.sendRequest(servicecode, "userprofile", rText.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * mobileno and amount are encrypted; agentname goes in plain text with lowercase channel
     * "odp".
     */
    public void mptCashInRequest(Context context, int code, String mobileno, String agent,
            String cashInAmount, ResponseListener al) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("mobileno", rc4Codec.encrypt(mobileno));
            obj.put("amount", rc4Codec.encrypt(cashInAmount));
            obj.put("channel", "odp");
            obj.put("agentname", agent);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "mptcashinrequest", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Wraps the caller's sub-account data under subaccount and encrypts its mobileno when that
     * field is non-empty.
     */
    public void manageSubAccount(Context context, ResponseListener al, int code,
            JSONObject object, String reqtype, boolean disableProgress) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("reqtype", reqtype);
            // Works on a copy made by serializing and re-parsing, so the caller's object keeps its
            // plain mobileno after encryption.
            JSONObject jsonAccount = new JSONObject(object.toString());
            if (!object.optString("mobileno").isEmpty()) {
                jsonAccount.put("mobileno", rc4Codec.encrypt(object.optString("mobileno")));
            }
            obj.put("subaccount", jsonAccount);
            ApiRequest ar = new ApiRequest(context, al);
            if (disableProgress)
                ar.hideProgress();
            ar.sendRequest(code, "managesubaccount", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Posts a file message with msgType "2" and the caller's file type to the chat send URL. The
     * ChatMessage is attached with setExtraData and saved to ChatStore after the send call.
     */
    public void sendWctMessageWithFile(int code, ResponseListener al, Pelnora base,
            String message, String type, ChatMessage chatMessage) {
        try {
            JSONObject object = new JSONObject();
            object.put("createTime", CryptoDateUtils.currentDateTimeIso());
            object.put("flowNo", AppUtils.getFlowNo(base));
            object.put("msgType", "2");
            object.put("fileType", type);
            object.put("mainInfo", message);
            ApiRequester requester = new ApiRequester(base, al);
            requester.disableDialog();
            requester.setExtraData(chatMessage);
            requester.sendRequest(code, AppUtils.getWctDomain(base) + ApiUrls.getInstance().getUrl("sendMessage"), object.toString());
            // saveMessage runs only if sendRequest returns without throwing; an exception skips it
            // and goes to the log.
            ChatStore.getInstance(base).saveMessage(chatMessage, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Requests pack details for one item with hideProgress always called. The caller's obj, tagged
     * with the item id, is attached as the response object.
     */
    public void fastPackDataCollection(Context context, final String id, String itemName,
            int cacheType, ResponseListener al, int sequence, JSONObject obj) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("itemid", id);
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            // This put modifies the caller's JSONObject; a null obj throws here, after the
            // ApiRequest is built but before anything is sent.
            obj.put("itemid", id);
            ar.setResponseObject(obj);
            // Example: msisdn 959123, language "en" and item 42 give "datacollection_959123en42",
            // so each user, language and item has its own cache name.
            ar.setCacheName("datacollection_" + AppUtils.getMsisdn(context)
                            + AppUtils.getLanguageCode(context) + id);
            ar.setCacheType(cacheType);
            AppLogger.logInfo("FastPackDataCollection",
                    "API Request: ItemName: " + itemName + ", cacheType: " + cacheType + ", JSON: " + json.toString());
            ar.sendRequest(sequence, "fastpackdatacollection", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same flow as sendWctMessageWithFile but msgType "1" and no fileType; the message is saved
     * locally only when sendRequest does not throw.
     */
    public void sendWctMessage(int code, ResponseListener al, Pelnora base, String message,
            ChatMessage chatMessage) {
        try {
            JSONObject object = new JSONObject();
            object.put("createTime", CryptoDateUtils.currentDateTimeIso());
            object.put("flowNo", AppUtils.getFlowNo(base));
            object.put("msgType", "1");
            object.put("mainInfo", message);
            ApiRequester requester = new ApiRequester(base, al);
            requester.disableDialog();
            requester.setExtraData(chatMessage);
            requester.sendRequest(code, AppUtils.getWctDomain(base) + ApiUrls.getInstance().getUrl("sendMessage"), object.toString());
            ChatStore.getInstance(base).saveMessage(chatMessage, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Fetches a home page section. The caller chooses the cache type through actualCode and the
     * cache name through key, and the service code and section id decide whether hideProgress is
     * called.
     */
    public void getHomeSections(Context context, int actualCode, ResponseListener al,
            int servicecode, String key, String sectionId, boolean disableProgress) {
        try {
            JSONObject json = new JSONObject();

            // Section "8" gets an empty from key; other sections send none.
            if (sectionId.equalsIgnoreCase("8")) {
                json.put("from", "");
            }
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("pageid", sectionId);
            ApiRequest ar = new ApiRequest(context, al);
            // Service code 705 never calls hideProgress. For other codes, section "1" hides only
            // when disableProgress is true, and every other section always hides.
            if (705 != servicecode) {
                if ("1".equalsIgnoreCase(sectionId)) {
                    if (disableProgress)
                        ar.hideProgress();
                } else
                    ar.hideProgress();
            }
            ar.setCacheType(actualCode);
            ar.setCacheName(key);
            ar.sendRequest(servicecode, "gethomesections", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * mobileNum is sent as subacctype and operator, encrypted, as mobileno. The endpoint name is
     * whatever api the caller passes.
     */
    public void requestSubAccountOp(Context context, String mobileNum, String operator,
            int servicecode, String api, ResponseListener al) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("subacctype", mobileNum);
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc = new Rc4Codec(sh.oddChars(oauth));
            obj.put("mobileno", rc.encrypt(operator));
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(servicecode, api, obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cached per language under "contextual_popups_" plus the language code, with the caller's
     * cache type.
     */
    public void getPopupInfo(int servicecode, int cacheType, Context context,
            ResponseListener al) {
        try {
            ApiRequest ApiRequest;
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "odp");
            ApiRequest = new ApiRequest(context, al);
            ApiRequest.setCacheType(cacheType);
            ApiRequest.setCacheName("contextual_popups_" + getLang(context));
            ApiRequest.hideProgress();
            ApiRequest.sendRequest(servicecode, "getpopupinfo", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The mobile argument is encrypted and sent as otp, with transID as otp_trans_id.
     */
    public void validateSubAccountOtp(Context context, int code, ResponseListener al,
            String mobile, String transID) {
        try {
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));
            final JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("otp_trans_id", transID);
            obj.put("otp", rc4Codec.encrypt(mobile));
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "subaccountvalidateotp", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Requests a sub-account balance with issubacc 1 and the sub-account's mobileno encrypted as
     * subacc_mobile. The caller's responseObject is attached to the request.
     */
    public void getSubAccountBalance(JSONObject responseObject, Context context, int serviceCode,
            ResponseListener al, boolean disableProgress) {
        try {
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc = new Rc4Codec(sh.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "odp");
            obj.put("wallet", "");
            obj.put("refreshfrom", "");
            obj.put("issubacc", 1);
            obj.put("subacc_mobile", rc.encrypt(responseObject.optString("mobileno")));
            ApiRequest ar = new ApiRequest(context, al);
            // hideProgress is called when disableProgress is false, so passing true keeps it from
            // being called.
            if (!disableProgress)
                ar.hideProgress();
            ar.setResponseObject(responseObject);
            ar.sendRequest(serviceCode, "getbalance", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the body as a string: base.getJsonParamsPrefix() followed by pin, reqtype and transid
     * and a closing brace. The prefix is taken to open the object and end ready for the next key.
     */
    public void topUpMyNumber(Pelnora pelnora, String pin, String from, ResponseListener al,
            int service) {
        try {
            pin = pin.replace(" ", "");
            long transid = System.currentTimeMillis();
            // Spaces are removed from the pin first, so "1234 5678" is sent as "12345678". transid
            // is the current time in milliseconds, so two calls in the same millisecond share it.
            String request = pelnora.getJsonParamsPrefix() + "\"pin\":\""
                    + pin + "\",\"reqtype\":\"" + from
                    + "\",\"transid\":\"" + transid + "\"}";
            final ApiRequest ar = new ApiRequest(pelnora, al);
            ar.sendRequest(service, "topupmynumber", request);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Asks for 100 by 100 banners, caches them per language under "promobanners_", and attaches
     * the caller's object x.
     */
    public void getPromoBanners(Context context, ResponseListener al, int code, int cacheType,
            final JSONObject x) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("width", "100");
            json.put("height", "100");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setResponseObject(x);
            ar.setCacheType(cacheType);
            ar.hideProgress();
            ar.setCacheName("promobanners_" + getLang(context));
            ar.sendRequest(code, "getpromobanners", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same string-built body as topUpMyNumber plus an encrypted mobile field. The number is
     * encrypted with the fixed cipherKey instead of an oauth-derived key.
     */
    public void topUpOtherNumber(Pelnora pelnora, String pin, String from, String otherNo,
            ResponseListener al, int service) {
        try {
            pin = pin.replace(" ", "");
            Rc4Codec rc4Codec = new Rc4Codec(cipherKey);
            otherNo = rc4Codec.encrypt(otherNo);
            String request = pelnora.getJsonParamsPrefix() + "\"mobile\": \""
                    + otherNo + "\",\"pin\":\"" + pin
                    + "\",\"reqtype\":\""
                    + from + "\",\"transid\":\"" + System.currentTimeMillis()
                    + "\"}";
            ApiRequest ar = new ApiRequest(pelnora, al);
            ar.sendRequest(service, "topupothernumber", request);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Fetches re-registration details with a signed request, cached per stored msisdn and
     * language. The target number is encrypted with the evenChars-keyed codec.
     */
    public void getReregisterUserDetails(BaseActivity base, String otherMobileNo,
            int cacheType, int code, ResponseListener al) {
        try {
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(base).getString("oauth");
            Rc4Codec rc = new Rc4Codec(sh.evenChars(oauth));
            JSONObject obj = new JSONObject();
            // Number choice: a non-empty otherMobileNo is used first, then the stored "mm" value,
            // and if both are empty msisdn is sent as "". Non-empty values are normalized before
            // encryption.
            if (TextUtils.isEmpty(otherMobileNo)) {
                if (TextUtils.isEmpty(SecurePrefs.getInstance(base).getString("mm")))
                    obj.put("msisdn", "");
                else
                    obj.put("msisdn", rc
                            .encrypt(AppUtils.validateAndNormalizeMsisdn(base,
                                    SecurePrefs.getInstance(base).getString("mm"), false)));
            } else
                obj.put("msisdn",
                        rc.encrypt(AppUtils.validateAndNormalizeMsisdn(base, otherMobileNo, false)));
            obj.put("lang", getLang(base));
            obj.put("channel", "odp");
            obj.put("from", "RR");
            obj.put("regtype", "");
            ApiRequest ar = new ApiRequest(base, al);
            ar.setResponseObject(otherMobileNo);
            ar.setCacheName("simreregister" + AppUtils.getMsisdn(base)
                            + AppUtils.getLanguageCode(base));
            ar.setCacheType(cacheType);
            ar.hideProgress();
            // Signature is enabled here, which most senders in this class leave at the ApiRequest
            // default.
            ar.setUseSignature(true);
            ar.sendRequest(code, "getreregisteruserdetails", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Hand-built JSON: roamingType is written inside quotes, so the server receives it as a string
     * such as "1" and not as a number.
     */
    public void setRoamingStatus(Context context, ResponseListener al, String channel,
            int roamingType, int code) {
        try {
            String request = "{\"lang\":\"" + getLang(context)
                    + "\", \"channel\":\"ODP\",\"from\":\"" + channel
                    + "\", \"roaming\":\"" + roamingType + "\"}";
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "setroamingstatus", request);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cached per language as "getrefreshtimes" plus the language code, with hideProgress always
     * called.
     */
    public void getRefreshTimes(Context context, int cacheType, ResponseListener al, int code) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.setCacheName("getrefreshtimes" + getLang(context));
            ar.setCacheType(cacheType);
            ar.sendRequest(code, "getrefreshtimes", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an unlock request for a game offer with the mpin and number encrypted. The plain mpin
     * and number are also written into itemObject, which is attached as the response object.
     */
    public void setMptUnlockOffer(Context context, ResponseListener al, int code,
            JSONObject itemObject, boolean disableProgress, String mpitesanno, String mpin,
            String orderId, String source) {
        try {
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc = new Rc4Codec(sh.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("channel", "odp");
            obj.put("lang", getLang(context));
            obj.put("reqfrom", "game");
            obj.put("transid", itemObject.optString("transid"));
            obj.put("mpin", rc.encrypt(mpin));
            obj.put("mpitesanno", rc.encrypt(mpitesanno));
            obj.put("offerid", itemObject.optString("offerid"));
            obj.put("campsrc", source);
            ApiRequest ar = new ApiRequest(context, al);
            // These puts change the caller's itemObject, so the plain mpin and number remain on it
            // after the call.
            itemObject.put("usermpin", mpin);
            itemObject.put("usermobileNumber", mpitesanno);
            // orderid is added only when non-empty. It is still in time because the body string is
            // built later, at sendRequest.
            if (!TextUtils.isEmpty(orderId)) {
                obj.put("orderid", orderId);
            }
            ar.setResponseObject(itemObject);
            if (!disableProgress)
                ar.hideProgress();
            ar.setResponseObject(itemObject);
            ar.sendRequest(code, "setmptunlockoffer", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The phoneNo argument is sent as offerid and transIdForUpdate as transid.
     */
    public void activateLoan(Context context, String transIdForUpdate, String phoneNo,
            ResponseListener al, int code) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("transid", transIdForUpdate);
            obj.put("offerid", phoneNo);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "activateloan", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Uses the fixed cipherKey for the msisdn and a signed request. getString throws when mobileno
     * is missing, which skips the send.
     */
    public void getUserStatus(Context context, ResponseListener al, int code,
            JSONObject itemObject, boolean disableProgress) {
        try {
            Rc4Codec rc = new Rc4Codec(cipherKey);
            JSONObject obj = new JSONObject();
            obj.put("msisdn", rc.encrypt(itemObject.getString("mobileno")));
            obj.put("channel", "odp");
            obj.put("lang", getLang(context));
            obj.put("from", "home");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setResponseObject(itemObject);
            if (!disableProgress)
                ar.hideProgress();
            ar.setUseSignature(true);
            ar.sendRequest(code, "GetUserStatus", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same body as the method above without encrypted credentials; orderid is added only when
     * non-empty. jsonData is attached as the response object.
     */
    public void setUnlockOffer(Context context, ResponseListener al, int code,
            JSONObject jsonData, boolean disableProgress, String orderId, String source) {
        try {
            JSONObject test = new JSONObject();
            test.put("channel", "odp");
            test.put("lang", getLang(context));
            test.put("transid", jsonData.optString("transid"));
            test.put("offerid", jsonData.optString("offerid"));
            test.put("campsrc", source);
            if (!TextUtils.isEmpty(orderId)) {
                test.put("orderid", orderId);
            }
            ApiRequest ar = new ApiRequest(context, al);
            ar.setResponseObject(jsonData);
            if (!disableProgress)
                ar.hideProgress();
            ar.setResponseObject(jsonData);
            ar.sendRequest(code, "setunlockoffer", test.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the "add" sub-account body from data: otp_trans_id becomes transid and mobileno is
     * encrypted. The original data object is attached as the response object.
     */
    public void addSubAccount(Context context, ResponseListener al, JSONObject data,
            int servicecode) {
        try {
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc = new Rc4Codec(sh.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("reqtype", "add");
            JSONObject jsonAccount = new JSONObject();
            jsonAccount.put("type", data.optString("type"));
            jsonAccount.put("transid", data.optString("otp_trans_id"));
            jsonAccount.put("mobileno", rc.encrypt(data.optString("mobileno")));
            jsonAccount.put("name", data.optString("name"));
            obj.put("subaccount", jsonAccount);
            ApiRequest ar = new ApiRequest(context, al);
            ar.setResponseObject(data);
            ar.sendRequest(servicecode, "managesubaccount", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The request argument is the endpoint name; the body carries only lang and channel, and
     * signing depends on the caller's flag.
     */
    public void sendSimpleRequest(Context context, ResponseListener onResp, int servicecode,
            String request, boolean useSignature) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("lang", getLang(context));
            jsonRequest.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, onResp);
            ar.setUseSignature(useSignature);
            ar.sendRequest(servicecode, request, jsonRequest.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same body as checkOfferOnLoanStatus but sent to the activation endpoint, without calling
     * hideProgress.
     */
    public void setOfferOnLoanAct(Context context, String offerid, JSONObject json,
            ResponseListener al, int code) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("packtid", offerid);
            ApiRequest ApiRequest = new ApiRequest(context, al);
            ApiRequest.setResponseObject(json);
            ApiRequest.sendRequest(code, "setofferonloanact", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The service code is logged before the try block, so the log entry is written even when
     * building the request fails.
     */
    public void checkAppUpgradeOffer(int servicecode, Context context, ResponseListener al,
            Object object) {
        AppLogger.logInfo("AppHandler::",
                "checkAppUpgradeOfferEligibility::" + servicecode);
        try {
            ApiRequest ApiRequest;
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "odp");
            ApiRequest = new ApiRequest(context, al);
            ApiRequest.setResponseObject(object);
            ApiRequest.hideProgress();
            ApiRequest.sendRequest(servicecode, "appupgradeoffereligibiltycheck", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The caller supplies the endpoint name and signing flag. The cache name is "ocoinbalance"
     * plus the stored msisdn, so each number has its own entry.
     */
    public void getOcoinBalance(Context context, ResponseListener al, int code,
            String apiCallName, boolean useSignature, int cacheType) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setUseSignature(useSignature);
            ar.hideProgress();
            ar.setCacheName("ocoinbalance" + AppUtils.getMsisdn(context));
            ar.setCacheType(cacheType);
            ar.sendRequest(code, apiCallName, obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Body is the activity's JSON prefix plus from and msg, with status written as a quoted
     * string. The service code is always 31. A context that is not a BaseActivity throws
     * ClassCastException, which is logged and stops the send.
     */
    public void logDeviceStatus(Context context, ResponseListener al, int status) {
        try {
            String logRequest = ((BaseActivity) context).getJsonParamsPrefix() + "\"from\": \"DeviceStatus\", \"msg\":\""
                    + status + "\"}";
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.sendRequest(31, "logsapi", logRequest);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Registers a new mpin using the stored profileData JSON for gender, dob and name. The msisdn,
     * mpin and confirm_mpin are encrypted with the oddChars-keyed codec, and newMppin is attached
     * as the response object.
     */
    public void createMpin(Context context, String newMppin, ResponseListener al,
            int servicecode) {
        try {
            JSONObject obj = new JSONObject();
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            final String profile_data = SecurePrefs.getInstance(context).getString("profileData");
            AppLogger.logInfo("Creating Mpin", "Creating Mpin: " + profile_data);
            // With no stored profile, obj stays empty and "{}" is still sent to basicregwithmpin.
            if (!TextUtils.isEmpty(profile_data)) {
                JSONObject profileJson = new JSONObject(profile_data);
                obj.put("lang", getLang(context));
                obj.put("channel", "mcportal");
                obj.put("userlang", "");
                // "F" and "M" match case-insensitively to "Female" and "Male"; any other value,
                // including a missing gender, is sent as "Male".
                if ("F".equalsIgnoreCase(profileJson.optString("gender"))) {
                    obj.put("gender", "Female");
                } else if ("M".equalsIgnoreCase(profileJson.optString("gender"))) {
                    obj.put("gender", "Male");
                } else {
                    obj.put("gender", "Male");
                }
                obj.put("dob", profileJson.optString("dob"));
                obj.put("name", profileJson.optString("nickname"));
                Rc4Codec rc = new Rc4Codec(sh.oddChars(oauth));
                obj.put("usermsisdn", rc.encrypt(AppUtils.getMsisdn(context)));
                obj.put("mpin", rc.encrypt(newMppin));
                obj.put("confirm_mpin", rc.encrypt(newMppin));
            }
            ApiRequest ar = new ApiRequest(context, al);
            ar.setResponseObject(newMppin);
            ar.setNoCache(true);
            AppLogger.logInfo("CREATE MPIN", "CREATE MPIN REQ: " + obj);
            ar.sendRequest(servicecode, "basicregwithmpin", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Forwards the stored referrerUid as code and the stored fb_params unchanged, with
     * hideProgress always called.
     */
    public void checkRewardsEligibility(Context context, ResponseListener al, int servicecode) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("code", SecurePrefs.getInstance(context).getString("referrerUid"));
            obj.put("fb_params", SecurePrefs.getInstance(context).getString("fb_params"));
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.sendRequest(servicecode, "checkrewardseligibility", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends object.toString() as the body under the endpoint name chosen by the caller, with
     * caching off. A null object throws at the first log call, so nothing is sent.
     */
    public void sendMpinRequest(Context context, Object object, ResponseListener al,
            int servicecode, String apiName) {
        try {
            AppLogger.logInfo("Creating Mpin", "Creating Mpin: " + object.toString());
            ApiRequest ar = new ApiRequest(context, al);
            ar.setNoCache(true);
            AppLogger.logInfo("CREATE MPIN", "CREATE MPIN REQ: " + object);
            ar.sendRequest(servicecode, apiName, object.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Hand-built JSON body; channel is always "ODP" and the channel argument is sent as from.
     */
    public void getRoamingStatus(Context context, ResponseListener al, String channel,
            int code) {
        try {
            String request = "{\"lang\":\"" + getLang(context)
                    + "\", \"channel\":\"ODP\", \"from\":\"" + channel + "\"}";
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.sendRequest(code, "getroamingstatus", request);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Records playback progress with mode "U": id as cid, pos as offset and dur as totalduration.
     * Only JSONException is caught.
     */
    public void manageWatchHistory(Context context, int servicecode, ResponseListener al,
            String id, String pos, String dur, String catId) {
        try {
            JSONObject obj;
            obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("cid", id);
            obj.put("catid", catId);
            obj.put("mode", "U");
            obj.put("offset", pos);
            obj.put("totalduration", dur);
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.sendRequest(servicecode, "managewatchhistory", obj.toString());
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Ends the chat session only when a flow number is stored; with none, no request is made and
     * the listener is not used.
     */
    public void endWctSession(int code, ResponseListener al, Pelnora base) {
        try {
            String flowId = AppUtils.getFlowNo(base);
            if (!TextUtils.isEmpty(flowId)) {
                ApiRequester requester = new ApiRequester(base, al);
                requester.disableDialog();
                // The "!FLOW_NO!" token in the URL template is replaced by the stored flow number,
                // and the body is the empty object "{}".
                requester.sendRequest(code, AppUtils.getWctDomain(base) + ApiUrls.getInstance().getUrl("endWCTSession").replaceAll("!FLOW_NO!", flowId), "{}");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Fetches the fee for a transfer. Amount, receiver and mobile are each encrypted with the
     * evenChars-keyed codec, and reqType goes as apitype.
     */
    public void getServiceFeeOnTrans(Context context, String amount, String reqType,
            String receiver, ResponseListener al, int code, String mobile, int issubacc) {
        try {
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            // Every non-digit is removed: "1,500 Ks" becomes "1500", and "12.50" becomes "1250"
            // because the decimal point is removed too.
            amount = amount.replaceAll("[^0-9]", "");
            Rc4Codec rc = new Rc4Codec(sh.evenChars(oauth));
            final String mpitesanmob = rc.encrypt(mobile);
            String orginalAmount = rc.encrypt(amount);
            String orginalReceiverId = rc.encrypt(receiver);
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("amount", orginalAmount);
            json.put("apitype", reqType);
            json.put("receiverid", orginalReceiverId);
            json.put("mpitesanmob", mpitesanmob);
            json.put("issubacc", issubacc);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "getservicefeeontrans", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Forwards transid with lowercase channel "odp".
     */
    public void getUpgradeRewardOffer(Context context, String transid, ResponseListener al,
            int code) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "odp");
            json.put("transid", transid);
            ApiRequest ApiRequest = new ApiRequest(context, al);
            ApiRequest.sendRequest(code, "getupgraderewardoffer", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Always uses service code 1 and caches per language under "appbanners".
     */
    public void getAllPromoBanners(Context context, int cacheType, ResponseListener al) {
        ApiRequest ar;
        try {
            JSONObject json = new JSONObject();

            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("width", "100");
            json.put("height", "100");
            ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.setCacheType(cacheType);
            ar.setCacheName("appbanners" + getLang(context));
            ar.sendRequest(1, "getallpromobanners", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends the caller's postParameters as the whole body, without adding lang or channel.
     */
    public void getShortUrl(Context context, ResponseListener al, int code,
            final JSONObject postParameters, Object response) {
        try {
            ApiRequest ar = new ApiRequest(context, al);
            ar.setResponseObject(response);
            ar.sendRequest(code, "getshorturl", postParameters.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * The mobile number is encrypted as mobileno. Only JSONException is caught.
     */
    public void verifyEmail(Context context, int servicecode, ResponseListener al,
            String mobile) {
        try {
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc = new Rc4Codec(sh.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "ODP");
            obj.put("mobileno", rc.encrypt(mobile));
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(servicecode, "userverifyemail", obj.toString());
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cached under the single name "appdomains", shared by every user and language. A fresh empty
     * JSONObject is attached as the response object.
     */
    public void getIpList(Context context, int cacheType, ResponseListener al, int servicecode) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.setCacheType(cacheType);
            ar.setCacheName("appdomains");
            ar.setResponseObject(new JSONObject());
            ar.sendRequest(servicecode, "getiplist", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cached under the fixed name "splashimages", so every language shares one entry.
     */
    public void getSplashScreen(Context context, int cacheType, ResponseListener al, int code) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.setCacheType(cacheType);
            ar.setCacheName("splashimages");
            ar.sendRequest(code, "splashscreen", json.toString());
        } catch (Exception e) {

            AppLogger.logException(e);
        }
    }

    /**
     * Cached under the fixed name "appstrings" with the caller's cache type.
     */
    public void getAppKeys(Context context, int cacheType, ResponseListener al, int code) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.setCacheType(cacheType);
            ar.setCacheName("appstrings");
            ar.sendRequest(code, "getappkeys", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Argument-to-field mapping: type goes to from, form to type, formValue to sid and to to cid.
     */
    public void getAddressDetails(Context context, ResponseListener al, int code, String type,
            final String form, String formValue, String to) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("from", type);
            json.put("type", form);
            json.put("sid", formValue);
            json.put("cid", to);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "addressdet", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * A cache type is set but no cache name, unlike the other cached requests here.
     */
    public void getAvalNumber(Context context, int cacheType, ResponseListener al, int code) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.setCacheType(cacheType);
            ar.sendRequest(code, "getavalnumber", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cached per language under "buy_num_getstores"; type is sent as from.
     */
    public void getStores(Context context, ResponseListener al, int code, int cacheType, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("from", type);
            ApiRequest ar = new ApiRequest(context, al);
            ar.setCacheType(cacheType);
            ar.hideProgress();
            ar.setCacheName("buy_num_getstores" + AppUtils.getLanguageCode(context));
            ar.sendRequest(code, "getstores", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same as getDataByPayOption plus a mobileno field added after the shared body is built.
     */
    public void getDataByPayOptionWithMobile(int code, String product_name, String productDesc,
            int action, final String phonenumber, String transData, String amount, int trans_type,
            Pelnora base, ResponseListener al, PaymentOptionsData payItem,
            String lowbalanceTransId, String mobileno) {
        try {
            JSONObject json = buildPaymentJson(product_name, productDesc, action, phonenumber,
                    transData, amount, trans_type, base, payItem, lowbalanceTransId);
            json.put("mobileno", mobileno);
            ApiRequest ar = new ApiRequest(base, al);
            ar.setUseBodyHash(true);
            ar.setResponseObject(lowbalanceTransId);
            ar.sendRequest(code, "getdatabypayoption", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The name argument is sent as lat and channel as long, and typeAddress as from.
     */
    public void getNearestStores(Context context, ResponseListener al, int code,
            String typeAddress, String name, String channel) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("from", typeAddress);
            json.put("lat", name);
            json.put("long", channel);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "neareststores", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Requests the user's balance with a string-built body. refreshfrom defaults to "homepage",
     * the stored "userbalancefrom" value replaces that default, and a non-empty
     * "userbalancefromlp" value overrides both. The cache name is keyed by msisdn and language.
     */
    public void getUserBalance(Context context, ResponseListener al, int code, int cacheType) {
        try {
            String fromUser = SecurePrefs.getInstance(context).getString("userbalancefrom").trim();
            if (TextUtils.isEmpty(fromUser))
                fromUser = "homepage";
            String userBalanceFromLp = SecurePrefs.getInstance(context).getString("userbalancefromlp").trim();
            if (!TextUtils.isEmpty(userBalanceFromLp)) {
                fromUser = userBalanceFromLp;
            }
            // The context must be a BaseActivity for its JSON prefix; any other context throws
            // ClassCastException, which is logged and stops the send.
            String request = ((BaseActivity) context).getJsonParamsPrefix() + "\"wallet\": \"\", \"refreshfrom\":\""
                    + fromUser + "\"}";
            ApiRequest ar = new ApiRequest(context, al);
            ar.setCacheType(cacheType);
            ar.setCacheName("baluser" + AppUtils.getMsisdn(context) + AppUtils.getLanguageCode(context));
            ar.hideProgress();
            ar.sendRequest(code, balanceRequestName, request);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a copy of responseObject under subaccount with its mobileno encrypted; an absent
     * mobileno is encrypted as "". hideProgress is called when disableProgress is false.
     */
    public void getSuperNetBalance(Context context, JSONObject responseObject,
            ResponseListener al, int servicecode, boolean disableProgress) {
        ApiRequest ar;
        try {
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc = new Rc4Codec(sh.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "odp");
            JSONObject jsonAccount = new JSONObject(responseObject.toString());
            jsonAccount.put("mobileno", rc.encrypt(responseObject.optString("mobileno")));
            obj.put("subaccount", jsonAccount);
            ar = new ApiRequest(context, al);
            if (!disableProgress)
                ar.hideProgress();
            ar.setResponseObject(responseObject);
            ar.sendRequest(servicecode, "superNetBalance", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends only language and lowercase channel "odp".
     */
    public void getMyBenefits(int code, Context context, ResponseListener al) {
        ApiRequest ar;
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "odp");
            ar = new ApiRequest(context, al);
            ar.sendRequest(code, "getmybenifits", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Unlike the balance call above, the subaccount object is built from only four fields of
     * responseObject: encrypted mobileno, type, transid and name.
     */
    public void getSuperNetActivePacks(Context context, JSONObject responseObject,
            ResponseListener al, int servicecode, boolean disableProgress) {
        ApiRequest ar;
        try {
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc = new Rc4Codec(sh.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "odp");
            JSONObject jsonAccount = new JSONObject();
            jsonAccount.put("mobileno", rc.encrypt(responseObject.optString("mobileno")));
            jsonAccount.put("type", responseObject.optString("type"));
            jsonAccount.put("transid", responseObject.optString("transid"));
            jsonAccount.put("name", responseObject.optString("name"));
            obj.put("subaccount", jsonAccount);
            ar = new ApiRequest(context, al);
            if (!disableProgress)
                ar.hideProgress();
            ar.setResponseObject(responseObject);
            ar.sendRequest(servicecode, "superNetActivePacks", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * bankId is sent as channel and bankIdCount as req_type, so the channel here varies with the
     * caller.
     */
    public void getCbPaymentStatus(Context context, String trans_id, ResponseListener al,
            int code, String bankId, int bankIdCount) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("transid", trans_id);
            obj.put("channel", bankId);
            obj.put("req_type", bankIdCount);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "getcbpaymentstatus", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a re-parsed copy of responseObject with its mobileno encrypted, leaving the caller's
     * object unchanged.
     */
    public void getSuperNetUrl(Context context, ResponseListener al, int code,
            JSONObject responseObject) {
        try {
            SignatureHelper sh = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc = new Rc4Codec(sh.oddChars(oauth));
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "odp");
            JSONObject jsonAccount = new JSONObject(responseObject.toString());
            jsonAccount.put("mobileno", rc.encrypt(responseObject.optString("mobileno")));
            obj.put("subaccount", jsonAccount);
            ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "getsuperneturl", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cached per language under "getvipuserpreference"; the caller's response object is attached.
     */
    public void getUserPreferences(int code, Context context, ResponseListener al, int cacheType,
            JSONObject response) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "odp");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setCacheType(cacheType);
            ar.setCacheName("getvipuserpreference" + getLang(context));
            ar.setResponseObject(response);
            ar.sendRequest(code, "GetUserPreferences", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cache type is always 4, and the cache name is built from the lang value just written to the
     * body.
     */
    public void getTopUpDenominations(Context context, ResponseListener al, int code) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.setCacheType(4);
            ar.setCacheName("topupdenominations" + json.optString("lang"));
            ar.sendRequest(code, "gettopupdenominations", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cached per language with the caller's cache type; hideProgress is not called.
     */
    public void getContentBanner(Context context, ResponseListener al, int code, int cacheType) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("width", "100");
            json.put("height", "100");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setCacheType(cacheType);
            ar.setCacheName("contentpopupget2798" + getLang(context));
            ar.sendRequest(code, "getcontentbanner", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Builds a payment order body much like buildPaymentJson but without the payment option
     * fields. The amount is normalized and parsed the same way, so "1,500 Ks" becomes 1500.0.
     */
    public void generatePaymentOrderId(int code, String product_name, String productDesc,
            int action, final String phonenumber, String transData, String amount, int trans_type,
            Pelnora base, ResponseListener al, String lowbalanceTransId) {
        try {
            JSONObject json = new JSONObject(base.getDefaultParams());
            json.put("product_name", product_name);
            json.put("product_description", productDesc);
            json.put("action", action);
            final String userId = AppUtils.validateAndNormalizeMsisdn(base,
                    AppUtils.getMsisdn(base), false);
            json.put("userid", userId);
            json.put("phonenumber", phonenumber);
            json.put("username", SecurePrefs.getInstance(base).getString("nickname"));
            json.put("amount",
                    Double.parseDouble(amount.toLowerCase()
                            .replace(" ", "")
                            .toLowerCase()
                            .replace(",", "")
                            .replace("ks", "")
                            .replace("Ks", "")
                            .replace("KS", "")));
            json.put("trans_data", transData);
            json.put("trans_type", trans_type);
            // lowbal_transid is sent only when non-empty, while buildPaymentJson sends "" for an
            // empty id.
            if (!TextUtils.isEmpty(lowbalanceTransId))
                json.put("lowbal_transid", lowbalanceTransId);
            ApiRequest ar = new ApiRequest(base, al);
            ar.sendRequest(code, "generatePaymentPanelOrderId", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Signed and cached per language under "simcontextualpopup_", with the caller's object
     * attached.
     */
    public void getSimRegStatusPopup(Context context, ResponseListener al, int code,
            int cacheType, Object obj) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            ApiRequest ApiRequest = new ApiRequest(context, al);
            ApiRequest.setCacheType(cacheType);
            ApiRequest.setResponseObject(obj);
            ApiRequest.hideProgress();
            ApiRequest.setUseSignature(true);
            ApiRequest.setCacheName("simcontextualpopup_" + getLang(context));
            ApiRequest.sendRequest(code, "simregstatuspopup", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The request body itself is attached as the response object; from is added only when
     * fromSimreg is non-empty, and hideProgress is called when disableProgress is true.
     */
    public void getTransStatus(Context context, ResponseListener al, int code,
            String transactionId, String fromSimreg, boolean disableProgress) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("transid", transactionId);
            if (!TextUtils.isEmpty(fromSimreg))
                json.put("from", fromSimreg);
            ApiRequest ar = new ApiRequest(context, al);
            ar.setResponseObject(json);
            if (disableProgress)
                ar.hideProgress();
            ar.sendRequest(code, "gettransstatus", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * hideProgress is called when enableProgress is false; the caller's json is attached as the
     * response object.
     */
    public void getCouponDetails(Context context, ResponseListener al, int code,
            JSONObject json, boolean enableProgress) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lang", getLang(context));
            obj.put("channel", "odp");
            obj.put("from", "home");
            ApiRequest ar = new ApiRequest(context, al);
            if (!enableProgress)
                ar.hideProgress();
            ar.setResponseObject(json);
            ar.sendRequest(code, "getcoupondetails", obj.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends only language and lowercase channel "odp" to the guide endpoint.
     */
    public void getSubAccUnlockGuide(Context context, ResponseListener onResp, int servicecode) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("lang", getLang(context));
            jsonRequest.put("channel", "odp");
            ApiRequest ar = new ApiRequest(context, onResp);
            ar.sendRequest(servicecode, "SubAccUnlockGuide", jsonRequest.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * value is sent as uid and value1 as paytype, with hideProgress always called.
     */
    public void getDocDetails(Context context, ResponseListener al, int servicecode,
            String from, String value, String value1) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("from", from);
            json.put("uid", value);
            json.put("paytype", value1);
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.sendRequest(servicecode, "docdetails", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * offerid and camp are not sent to the server. They go only into the attached response object,
     * and the body carries an empty transid with reqfrom "APP".
     */
    public void getUserDetailsPromotion(Context context, ResponseListener al, int code,
            final String offerid, final String camp) {
        try {

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("channel", "odp");
            jsonRequest.put("lang", getLang(context));
            jsonRequest.put("reqfrom", "APP");
            jsonRequest.put("transid", "");
            ApiRequest ar = new ApiRequest(context, al);
            JSONObject obj = new JSONObject();
            obj.put("offerid", offerid);
            obj.put("campsrc", camp);
            ar.setResponseObject(obj);
            ar.sendRequest(code, "getuserdetails_promotion", jsonRequest.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cache name combines language, opid and biller code, for example "en" + "7" + "_biller_" +
     * "X1" gives "otherdatapacksen7_biller_X1".
     */
    public void getFastOtherDataPacks(Context context, int cacheType, ResponseListener al,
            int code, String opid, String billerCode) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("lang", getLang(context));
            jsonRequest.put("channel", "ODP");
            jsonRequest.put("opid", opid);
            jsonRequest.put("billercode", billerCode);
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();

            ar.setCacheName("otherdatapacks" + AppUtils.getLanguageCode(context) +opid + "_biller_" + billerCode);
            ar.setCacheType(cacheType);
            ar.sendRequest(code, "fastotherdatapacks", jsonRequest.toString());

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * gametype and from are sent; offerItem is attached as the response object.
     */
    public void checkGameEligible(Context context, ResponseListener al, int code, String type,
            String from, JSONObject offerItem) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("gametype", type);
            json.put("from", from);
            ApiRequest ar = new ApiRequest(context, al);
            ar.setResponseObject(offerItem);
            ar.sendRequest(code, "checkGameEligible", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Variant of fastPackDataCollection that adds entered_mobileno when mobileNo is non-empty. It
     * builds a fresh tag object, so the caller's JSON is never modified.
     */
    public void fastPackDataCollectionWithMobile(Context context, final String id, String itemName, int cacheType,
            ResponseListener al, int sequence, Boolean disableProgress, String mobileNo) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            json.put("itemid", id);
            if (!TextUtils.isEmpty(mobileNo)) {
                json.put("entered_mobileno", mobileNo);
            }
            ApiRequest ar = new ApiRequest(context, al);
            // disableProgress is a Boolean, so a null value throws when unboxed and the request is
            // not sent. hideProgress is called when it is false.
            if (!disableProgress)
                ar.hideProgress();
            ar.setCacheType(cacheType);
            final JSONObject obj = new JSONObject();
            obj.put("itemid", id);

            ar.setResponseObject(obj);
            // A null mobileNo is joined as the text "null", so its cache name differs from one
            // built with an empty string.
            ar.setCacheName("datacollection_" + AppUtils.getMsisdn(context) + mobileNo + AppUtils.getLanguageCode(context) + id);
            AppLogger.logInfo("FastPackDataCollection",
                    "API Request: ItemName: " + itemName + ", cacheType: " + cacheType + ", JSON: " + json.toString());

            ar.sendRequest(sequence, "fastpackdatacollection", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Requests the first page of offers for the given categories. A cache name keyed by bid,
     * language and stored number is set only when jsonRequest is non-null.
     */
    public void getVipOffers(int code, Context context, ResponseListener al, int cacheType,
            String from, String id, final JSONObject jsonRequest) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "odp");
            json.put("from", from);
            json.put("categoryids", id);
            json.put("merchant_id", "");
            json.put("search_string", "");
            json.put("subcategoryids", "");
            json.put("pageno", "1");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setCacheType(cacheType);
            ar.setResponseObject(jsonRequest);
            ar.hideProgress();
            if (jsonRequest != null) {
                ar.setCacheName("offerbanner_" + jsonRequest.optInt("bid") + getLang(context)
                        + SecurePrefs.getInstance(context).getString("mm"));
            }
            if (!TextUtils.isEmpty(json.optString("url"))) {
                final String url = "https://selfcare.example/api/"
                        + json.optString("url");
                ar.sendRequest(code, url, json.toString());

            } else {
                ar.sendRequest(code, "getvipoffers", json.toString());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Channel here is "aapp"; hideProgress is called when disableProgress is false, and results
     * are cached per language.
     */
    public void getFastTopUpDetails(Context context, int cacheType, ResponseListener al,
            int code, boolean disableProgressbar) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "aapp");
            ApiRequest ar = new ApiRequest(context, al);
            if (!disableProgressbar)
                ar.hideProgress();
            ar.setCacheName("topupdetails" + AppUtils.getLanguageCode(context));
            ar.setCacheType(cacheType);
            ar.sendRequest(code, "fasttopupdetails", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Requests one page of offer banners; pagenum is sent as a string, and the pageNo flag only
     * decides whether hideProgress is called.
     */
    public void getOfferBanners(int code, Context context, ResponseListener al, int cacheType,
            String from, String categoryIds, String subCatIds, String merchantId, String searchString,
            JSONObject jsonRequest, int pagenum, boolean pageNo) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "odp");
            json.put("from", from);
            json.put("categoryids", categoryIds);
            json.put("merchant_id", "");
            json.put("merchant_encrypt", merchantId);
            json.put("search_string", searchString);
            json.put("subcategoryids", subCatIds);
            json.put("pageno", pagenum + "");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setCacheType(cacheType);
            ar.setResponseObject(jsonRequest);
            if (!pageNo)
                ar.hideProgress();
            // With a request object the cache name is keyed by bid, language and stored number.
            // Without one it comes from the category ids, for example "1", "2" and "en" give
            // "GetPromotionalBanners_1_2en".
            if (jsonRequest != null) {
                ar.setCacheName("offerbanners_" + jsonRequest.optInt("bid") + getLang(context)
                        + SecurePrefs.getInstance(context).getString("mm"));
            } else {
                ar.setCacheName("GetPromotionalBanners_" + categoryIds + "_" + subCatIds
                        + getLang(context));
            }
            if (!TextUtils.isEmpty(json.optString("url"))) {
                final String url = ApiUrls.getInstance().getUrl("domain")
                        + json.optString("url");
                ar.sendRequest(code, url, json.toString());

            } else {
                ar.sendRequest(code, "getvipoffers", json.toString());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cached under the fixed name "footerimages", shared across languages.
     */
    public void getFooterImages(Context context, int cacheType, ResponseListener al, int code) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "ODP");
            ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.setCacheType(cacheType);
            ar.setCacheName("footerimages");
            ar.sendRequest(code, "getfooter", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends the id argument as bids; a cache name keyed by bid, language and stored number is set
     * only when jsonRequest is non-null.
     */
    public void getPromoBannersByBids(int code, Context context, ResponseListener al, int cacheType,
            String from, String id, final JSONObject jsonRequest) {
        try {
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "odp");
            json.put("from", from);
            json.put("bids", id);
            ApiRequest ar = new ApiRequest(context, al);
            ar.setCacheType(cacheType);
            ar.setResponseObject(jsonRequest);
            ar.hideProgress();
            if (jsonRequest != null) {
                ar.setCacheName("pbanner_" + jsonRequest.optInt("bid") + getLang(context)
                        + SecurePrefs.getInstance(context).getString("mm"));
            }
            if (!TextUtils.isEmpty(json.optString("url"))) {
                final String url = "https://selfcare.example/api/"
                        + json.optString("url");
                ar.sendRequest(code, url, json.toString());

            } else {
                ar.sendRequest(code, "GetPromotionalBanners", json.toString());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Calls the header check with lightweight headers and an empty response object. There is no
     * try/catch here, so a non-BaseActivity context or any failure throws to the caller.
     */
    public void checkHeader(Context context, ResponseListener al, int code, final boolean init) {
        // The boolean is written inside quotes, so the body carries "init":"true" or
        // "init":"false" as a string.
        String header = ((BaseActivity) context).getJsonParamsPrefix() + " \"init\":\"" + init + "\" }";
        ApiRequest ar = new ApiRequest(context, al);
        ar.hideProgress();
        ar.useLightweightHeaders();
        ar.setResponseObject(new JSONObject());
        ar.sendRequest(code, "chkgeader", header);
    }

    /**
     * Fetches subscriber details when AppUtils.isPelnoraOperator(context) is true, cached per
     * language. fromRegistration adds action "register" and is also attached as a Boolean response
     * object.
     */
    public void getSubscriberDetails(int code, Context context, ResponseListener al, int cacheType,
            boolean fromRegistration) {
        try {
            // For any other operator the stored customer_id is cleared and nothing is sent, so the
            // listener gets no callback from this call.
            if (!AppUtils.isPelnoraOperator(context)) {
                SecurePrefs.getInstance(context).putString("customer_id", "");
                return;
            }
            JSONObject json = new JSONObject();
            json.put("lang", getLang(context));
            json.put("channel", "odp");
            if (fromRegistration)
                json.put("action", "register");
            ApiRequest ar = new ApiRequest(context, al);
            ar.setCacheType(cacheType);
            ar.hideProgress();
            ar.setCacheName("vipSubscriberDetails" + getLang(context));
            ar.setResponseObject(fromRegistration);
            ar.sendRequest(code, "getsubscriberdetails", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * serialno is sent as from, with hideProgress always called.
     */
    public void getNrcDetails(Context context, ResponseListener al, int code, String serialno) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("lang", getLang(context));
            jsonRequest.put("channel", "ODP");
            jsonRequest.put("from", serialno);
            final ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.sendRequest(code, "getnrcdetails", jsonRequest.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Copies a fixed list of fields from jsonData; any missing field is sent as "" through
     * optString.
     */
    public void submitUserInfo(Context context, ResponseListener al, int code, int usertype,
            String from, JSONObject jsonData) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("lang", getLang(context));
            jsonRequest.put("channel", "ODP");
            jsonRequest.put("from", from);
            jsonRequest.put("usertype", usertype);
            jsonRequest.put("doctype", jsonData.optString("doctype"));
            jsonRequest.put("idno", jsonData.optString("idno"));
            jsonRequest.put("nrcfront", jsonData.optString("nrcfront"));
            jsonRequest.put("nrcback", jsonData.optString("nrcback"));
            jsonRequest.put("altnum", jsonData.optString("altnum"));
            jsonRequest.put("name", jsonData.optString("name"));
            jsonRequest.put("simcollection", jsonData.optString("simcollection"));
            jsonRequest.put("state", jsonData.optString("state"));
            jsonRequest.put("city", jsonData.optString("city"));
            jsonRequest.put("town", jsonData.optString("town"));
            jsonRequest.put("address", jsonData.optString("address"));
            jsonRequest.put("timeslot", jsonData.optString("timeslot"));
            jsonRequest.put("store", jsonData.optString("store"));
            jsonRequest.put("paytype", jsonData.optString("paytype"));
            jsonRequest.put("reserveno", jsonData.optString("reserveno"));
            final ApiRequest ar = new ApiRequest(context, al);
            ar.sendRequest(code, "userinfo", jsonRequest.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Cached under the fixed name "getinappzips" with an empty JSONObject attached as the response
     * object.
     */
    public void getInAppZipConfigs(Context context, int cacheType, ResponseListener al, int code) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("lang", getLang(context));
            jsonRequest.put("channel", "ODP");
            final ApiRequest ar = new ApiRequest(context, al);
            ar.hideProgress();
            ar.setCacheType(cacheType);
            ar.setCacheName("getinappzips");
            ar.setResponseObject(new JSONObject());
            ar.sendRequest(code, "getinappzipconfigs", jsonRequest.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The merchant argument is encrypted and sent as mpin with reqtype "balance". Caching is off
     * for this request.
     */
    public void getWalletBalance(Context context, final String merchant, ResponseListener al, int code) {
        try {
            JSONObject jsonRequest = new JSONObject();
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(context).getString("oauth");
            Rc4Codec rc4 = new Rc4Codec(signatureHelper.oddChars(oauth));
            jsonRequest.put("lang", getLang(context));
            jsonRequest.put("mpin", rc4.encrypt(merchant));
            jsonRequest.put("reqtype","balance");
            jsonRequest.put("channel", "ODP");
            final ApiRequest ar = new ApiRequest(context, al);
            ar.setNoCache(true);
            // hideProgress is called only for the payment panel's code or 5002; other codes leave
            // it uncalled.
            if (code == PaymentPanelFragment.Companion.getCode() || code == 5002)
                ar.hideProgress();
            ar.sendRequest(code, "getwalletbalance", jsonRequest.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

}
