/*
 * Builds JSON request payloads for wallet operations and hands each to a shared RequestSender,
 * together with an integer request type and this view model as the callback. Sensitive fields are
 * encrypted with a codec built fresh on each call from the stored "oauth" value. Replies come back
 * through onResponse, which routes them by that same type into one LiveData per operation. Errors
 * go to errorResult instead. Callers observe the getters' LiveData rather than return values.
 */
package app.wallet;

import viewmodel.BaseViewModel;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;

import app.network.RequestSender;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.DateUtils2;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import org.json.JSONObject;

import v4.ApiError;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * ViewModel for the wallet screens.
 * Sends the wallet API calls through RequestSender and publishes the responses.
 */
public final class WalletViewModel extends BaseViewModel {

    /**
     * Request type ids are passed to RequestSender and matched again in onResponse, so they must
     * stay distinct from one another.
     */
    private final int statementType = 1;
    private final int checkType = 2;
    private final int historyType = 4;
    private final int sendMoneyType = 5;
    private final int confirmType = 6;

    /**
     * Written only by onResponse, from statement replies.
     */
    private final MutableLiveData<JSONObject> statementResult = new MutableLiveData<>();

    private final MutableLiveData<ApiError> errorResult = new MutableLiveData<>();

    public final int getStatementType() {
        return statementType;
    }

    public final MutableLiveData<JSONObject> getStatementResult() {
        return statementResult;
    }


    public WalletViewModel(Application application) {
        super(application);
    }


    /**
     * Handles all wallet-related API responses based on request type.
     */
    @Override
    public void onResponse(int type, Object data, boolean success, Object errorInfo) {
        // A reply with null data posts nothing, so observers keep their previous value. Unlike the
        // other branches, the statement cast has no catch around it.
        if (type == statementType) {
            if (data != null) {
                statementResult.postValue((JSONObject) data);
            }
        } else if (type == checkType) {
            if (data != null) {
                try {
                    // If data is not a JSONObject, the cast throws ClassCastException, and the
                    // catch posts an empty JSONObject instead.
                    checkResult.postValue((JSONObject) data);
                } catch (Exception e) {
                    checkResult.postValue(new JSONObject());
                }
            }
        } else if (type == historyType) {
            if (data != null) {
                try {
                    historyResult.postValue((JSONObject) data);
                } catch (Exception e) {
                    historyResult.postValue(new JSONObject());
                }
            }
        } else if (type == sendMoneyType) {
            if (data != null) {
                try {
                    sendMoneyResult.postValue((JSONObject) data);
                } catch (Exception e) {
                    sendMoneyResult.postValue(new JSONObject());
                }
            }
        } else if (type == confirmType) {
            if (data != null) {
                try {
                    confirmResult.postValue((JSONObject) data);
                } catch (Exception e) {
                    confirmResult.postValue(new JSONObject());
                }
            }
        }
    }

    @Override
    public void onError(ApiError aOnError) {
        Intrinsics.checkNotNullParameter(aOnError, "aOnError");
        int code = aOnError.getCode();
        // For these two codes setValue delivers the error synchronously, which LiveData allows
        // only on the main thread. Every other code goes through postValue, which is safe from any
        // thread.
        if (code == -2000 || code == -1000) {
            errorResult.setValue(aOnError);
        } else {
            errorResult.postValue(aOnError);
        }
    }

    public final MutableLiveData<ApiError> getErrorResult() {
        return errorResult;
    }

    /**
     * Fetches wallet statement.
     */
    public final void fetchStatement(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Builds the payload by string concatenation, so the values are inserted without JSON
        // escaping.
        String language_code = AppUtils.getLanguageCode(context);

        // The date window runs from sixty days ago up to today, as DateUtils2 formats them.
        DateUtils2.Companion dates = DateUtils2.Companion;
        String payload = "{\"lang\":\"" + language_code + "\",\"channel\":\"ODP\", \"reqtype\":\"P2P,P2PNONREG\",   \"mpin\":\"1234\",   \"search_key\":\"\",   \"date_from\":\"" + dates.getDateSixtyDaysAgo() + "\",   \"date_to\":\"" + dates.getTodayDate() + "\"";

        requestSender.fetchStatement(context, this, statementType, payload);


    }

    /**
     * Builds the codec keyed from the stored "oauth" value.
     */
    private final Rc4Codec createCipher(Context context) {
        // Each call reads the preference and builds a new codec. The encrypt calls below therefore
        // always use the key currently stored under "oauth".
        SignatureHelper signatureHelp = new SignatureHelper();
        String value = SecurePrefs.getInstance(context).getString("oauth");
        return new Rc4Codec(signatureHelp.oddChars(value));
    }

    /**
     * Shared by every request method. Its callbacks come back to this instance through onResponse
     * and onError.
     */
    private final RequestSender requestSender = new RequestSender();


    private final MutableLiveData<JSONObject> checkResult = new MutableLiveData<>();

    public final MutableLiveData<JSONObject> getCheckResult() {
        return checkResult;
    }

    private final MutableLiveData<JSONObject> historyResult = new MutableLiveData<>();

    public final MutableLiveData<JSONObject> getHistoryResult() {
        return historyResult;
    }

    private final MutableLiveData<JSONObject> confirmResult = new MutableLiveData<>();

    public final MutableLiveData<JSONObject> getConfirmResult() {
        return confirmResult;
    }

    public final MutableLiveData<JSONObject> getSendMoneyResult() {
        return sendMoneyResult;
    }
    private final MutableLiveData<JSONObject> sendMoneyResult = new MutableLiveData<>();

    /**
     * Checks if a mobile number is registered for wallet services.
     */
    public final void checkReceipt(Context mActivity, String receiptNumber) {
        // The catch wraps the whole body, so checked exceptions from JSONObject.put are rethrown
        // unchanged rather than wrapped.
        try {
            Intrinsics.checkNotNullParameter(mActivity, "mActivity");
            Intrinsics.checkNotNullParameter(receiptNumber, "receiptNumber");

            Rc4Codec codec = createCipher(mActivity);
            JSONObject payload = new JSONObject();
            payload.put("lang", AppUtils.getLanguageCode(mActivity));
            payload.put("channel", "ODP");
            payload.put("reqtype", "check");
            // Only the number is encrypted. lang, channel and reqtype go out as plain text.
            payload.put("msisdn", codec.encrypt(receiptNumber));

            String json = payload.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            requestSender.checkReceipt(mActivity, this, checkType, json);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends money to another wallet account.
     */
    public final void sendMoney(Context mActivity, String amount, String accNo, String recieverName, String isregUser) {
        try {
            Intrinsics.checkNotNullParameter(mActivity, "mActivity");
            Intrinsics.checkNotNullParameter(isregUser, "isregUser");

            Rc4Codec codec = createCipher(mActivity);
            // A null amount is sent as an encrypted empty string.
            String amountStr = "";
            if (amount != null) {
                // Lower-casing happens first so that "Ks", "KS" and "ks" are all stripped. For
                // example, "1,000 Ks" becomes "1,000 ks", then "1000 ks" once commas are removed,
                // then "1000ks" once spaces are removed, and finally "1000".
                String lowerCase = amount.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                amountStr = StringsKt.replace(StringsKt.replace(new Regex(",").replace(lowerCase, ""), " ", "", false), "ks", "", false);
            }

            // The comparison ignores case, so "n" also selects the new-user call. Any other value,
            // including an empty string, selects the consumer call.
            String apiType = StringsKt.equals("N", isregUser, true) ? "sendmoneynewuser" : "sendmoneyconsumer";

            JSONObject payload = new JSONObject();
            payload.put("lang", AppUtils.getLanguageCode(mActivity));
            payload.put("channel", "ODP");
            payload.put("amount", codec.encrypt(amountStr));
            payload.put("gradecode", "AAH");
            payload.put("apitype", apiType);
            // accNo is not null-checked, unlike mActivity and isregUser, so it reaches the codec
            // as given.
            payload.put("receiverid", codec.encrypt(accNo));
            payload.put("partyid", "");
            payload.put("identificationno", "");
            payload.put("reqtype", "consumer");
            // The receiver name is sent unencrypted, alongside several fixed or empty fields.
            payload.put("receivername", recieverName);
            payload.put("doctype", 0);
            payload.put("docvalue", "");
            payload.put("bankid", "");
            payload.put("paytype", "");
            payload.put("biller", "");
            payload.put("township", "");
            payload.put("packid", "");
            payload.put("packtype", "");

            RequestSender requestSender = this.requestSender;
            // The type and payload are copied into locals before the call. The reply is routed to
            // sendMoneyResult by this type.
            int type = this.sendMoneyType;
            String json = payload.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            requestSender.sendMoney(mActivity, this, type, json);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Confirms a transfer with the user's mpin.
     */

    public final void confirmTransfer(Context mActivity, String mpin, String transid) {
        try {
            Intrinsics.checkNotNullParameter(mActivity, "mActivity");
            Intrinsics.checkNotNullParameter(mpin, "mpin");
            Intrinsics.checkNotNullParameter(transid, "transid");

            Rc4Codec codec = createCipher(mActivity);
            JSONObject payload = new JSONObject();
            payload.put("lang", AppUtils.getLanguageCode(mActivity));
            payload.put("channel", "ODP");
            // transid is sent as given, while the mpin is encrypted with the same codec as the
            // other requests.
            payload.put("transid", transid);
            payload.put("mpin", codec.encrypt(mpin));

            RequestSender requestSender = this.requestSender;
            int type = this.confirmType;
            String json = payload.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            requestSender.confirmTransfer(mActivity, this, type, json);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Requests one page of history. nextPage goes to RequestSender as its own argument, not inside
     * the JSON payload, which carries only lang and channel.
     */
    public final void fetchHistory(Context mActivity, int nextPage) {
        try {
            Intrinsics.checkNotNullParameter(mActivity, "mActivity");
            JSONObject payload = new JSONObject();
            payload.put("lang", AppUtils.getLanguageCode(mActivity));
            payload.put("channel", "ODP");
            String json = payload.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            requestSender.fetchHistory(mActivity, this, historyType, nextPage, json);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows checked exceptions (such as JSONException) without declaring them.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler requires no throws
        // clause. At run time the cast is erased and the original throwable propagates as is. The
        // declared return value lets callers write "throw sneakyThrow(...)", but it is never
        // actually returned.
        throw (T) thrown;
    }

}
