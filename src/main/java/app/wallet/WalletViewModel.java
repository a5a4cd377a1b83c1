package app.wallet;

import app.base.BaseViewModel;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;

import app.network.RequestSender;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.w_2;

import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.DateUtils2;

import fa.n_2;

import java.util.Locale;

import org.json.JSONObject;

import v4.ApiError;

import yb.l_2;

/**
 * ViewModel for the wallet screens.
 * Sends the wallet API calls through RequestSender and publishes the responses.
 */
public final class WalletViewModel extends BaseViewModel {

    private final int statementType = 1;
    private final int checkType = 2;
    private final int historyType = 4;
    private final int sendMoneyType = 5;
    private final int confirmType = 6;

    private final w_2 statementResult = new w_2();

    private final w_2 errorResult = new w_2();

    public final int getStatementType() {
        return statementType;
    }

    public final w_2 getStatementResult() {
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
        if (type == statementType) {
            if (data != null) {
                statementResult.m((JSONObject) data);
            }
        } else if (type == checkType) {
            if (data != null) {
                try {
                    checkResult.m((JSONObject) data);
                } catch (Exception e) {
                    checkResult.m(new JSONObject());
                }
            }
        } else if (type == historyType) {
            if (data != null) {
                try {
                    historyResult.m((JSONObject) data);
                } catch (Exception e) {
                    historyResult.m(new JSONObject());
                }
            }
        } else if (type == sendMoneyType) {
            if (data != null) {
                try {
                    sendMoneyResult.m((JSONObject) data);
                } catch (Exception e) {
                    sendMoneyResult.m(new JSONObject());
                }
            }
        } else if (type == confirmType) {
            if (data != null) {
                try {
                    confirmResult.m((JSONObject) data);
                } catch (Exception e) {
                    confirmResult.m(new JSONObject());
                }
            }
        }
    }

    @Override
    public void onError(ApiError aOnError) {
        n_2.g(aOnError, "aOnError");
        int code = aOnError.getCode();
        if (code == -2000 || code == -1000) {
            errorResult.o(aOnError);
        } else {
            errorResult.m(aOnError);
        }
    }

    public final w_2 getErrorResult() {
        return errorResult;
    }

    /**
     * Fetches wallet statement.
     */
    public final void fetchStatement(Context context) {
        n_2.g(context, "context");
        String language_code = AppUtils.getLanguageCode(context);

        DateUtils2.Companion dates = DateUtils2.Companion;
        String payload = "{\"lang\":\"" + language_code + "\",\"channel\":\"ODP\", \"reqtype\":\"P2P,P2PNONREG\",   \"mpin\":\"1234\",   \"search_key\":\"\",   \"date_from\":\"" + dates.getDateSixtyDaysAgo() + "\",   \"date_to\":\"" + dates.getTodayDate() + "\"";

        requestSender.fetchStatement(context, this, statementType, payload);


    }

    /**
     * Builds the codec keyed from the stored "oauth" value.
     */
    private final Rc4Codec createCipher(Context context) {
        SignatureHelper signatureHelp = new SignatureHelper();
        String value = SecurePrefs.getInstance(context).getString("oauth");
        return new Rc4Codec(signatureHelp.oddChars(value));
    }

    private final RequestSender requestSender = new RequestSender();


    private final w_2 checkResult = new w_2();

    public final w_2 getCheckResult() {
        return checkResult;
    }

    private final w_2 historyResult = new w_2();

    public final w_2 getHistoryResult() {
        return historyResult;
    }

    private final w_2 confirmResult = new w_2();

    public final w_2 getConfirmResult() {
        return confirmResult;
    }

    public final w_2 getSendMoneyResult() {
        return sendMoneyResult;
    }
    private final w_2 sendMoneyResult = new w_2();

    /**
     * Checks if a mobile number is registered for wallet services.
     */
    public final void checkReceipt(Context mActivity, String receiptNumber) {
        try {
            n_2.g(mActivity, "mActivity");
            n_2.g(receiptNumber, "receiptNumber");

            Rc4Codec codec = createCipher(mActivity);
            JSONObject payload = new JSONObject();
            payload.put("lang", AppUtils.getLanguageCode(mActivity));
            payload.put("channel", "ODP");
            payload.put("reqtype", "check");
            payload.put("msisdn", codec.encrypt(receiptNumber));

            String json = payload.toString();
            n_2.f(json, "toString(...)");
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
            n_2.g(mActivity, "mActivity");
            n_2.g(isregUser, "isregUser");

            Rc4Codec codec = createCipher(mActivity);
            String amountStr = "";
            if (amount != null) {
                String lowerCase = amount.toLowerCase(Locale.ROOT);
                n_2.f(lowerCase, "toLowerCase(...)");
                amountStr = yb.n_2.J(yb.n_2.J(new l_2(",").d(lowerCase, ""), " ", "", false, 4, null), "ks", "", false, 4, null);
            }

            String apiType = yb.n_2.B("N", isregUser, true) ? "sendmoneynewuser" : "sendmoneyconsumer";

            JSONObject payload = new JSONObject();
            payload.put("lang", AppUtils.getLanguageCode(mActivity));
            payload.put("channel", "ODP");
            payload.put("amount", codec.encrypt(amountStr));
            payload.put("gradecode", "AAH");
            payload.put("apitype", apiType);
            payload.put("receiverid", codec.encrypt(accNo));
            payload.put("partyid", "");
            payload.put("identificationno", "");
            payload.put("reqtype", "consumer");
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
            int type = this.sendMoneyType;
            String json = payload.toString();
            n_2.f(json, "toString(...)");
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
            n_2.g(mActivity, "mActivity");
            n_2.g(mpin, "mpin");
            n_2.g(transid, "transid");

            Rc4Codec codec = createCipher(mActivity);
            JSONObject payload = new JSONObject();
            payload.put("lang", AppUtils.getLanguageCode(mActivity));
            payload.put("channel", "ODP");
            payload.put("transid", transid);
            payload.put("mpin", codec.encrypt(mpin));

            RequestSender requestSender = this.requestSender;
            int type = this.confirmType;
            String json = payload.toString();
            n_2.f(json, "toString(...)");
            requestSender.confirmTransfer(mActivity, this, type, json);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void fetchHistory(Context mActivity, int nextPage) {
        try {
            n_2.g(mActivity, "mActivity");
            JSONObject payload = new JSONObject();
            payload.put("lang", AppUtils.getLanguageCode(mActivity));
            payload.put("channel", "ODP");
            String json = payload.toString();
            n_2.f(json, "toString(...)");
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
        throw (T) thrown;
    }

}
