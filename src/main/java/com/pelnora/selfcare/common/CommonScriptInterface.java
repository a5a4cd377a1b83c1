/*
 * Bridges calls from web page script to native actions. Both exec entry points move onto the main
 * thread and pass an action name plus a JSON payload to handleAction. handleAction matches the
 * action case-insensitively against a fixed chain and then does one of four things: calls the
 * activity, writes flags into SecurePrefs, routes deep links through DeeplinkHandler, or forwards
 * the action and payload to Parent. Parent also receives any action that is not matched. The
 * sub-account number is the only mutable state, and it only alters redirect URLs.
 */
package com.pelnora.selfcare.common;

import app.core.DeeplinkHandler;
import app.core.Rc4Codec;
import app.core.SecurePrefs;
import app.core.SignatureHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.VideoPlayerActivity;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonScriptInterface {
    /**
     * Key is read from the content object and written back to it in playVideo, so the player
     * receives the token-bearing URL.
     */
    public static final String STREAMURL = "streamurl";
    private final Pelnora acivity;
    private final Parent parent;
    /**
     * While empty, redirect URLs are left unchanged.
     */
    private String subAccountNumber = "";

    public CommonScriptInterface(Pelnora activity, Parent parent) {
        this.acivity = activity;
        this.parent = parent;

    }

    /**
     * Throws JSONException when a branch needs a nested object that is absent, as share and video
     * do; both exec methods catch and log it.
     */
    private void handleAction(String action, JSONObject data) throws JSONException {
        if (action.equalsIgnoreCase("livechat")) {
            acivity.startMitanixSession("");
        } else if (action.equalsIgnoreCase("writeus")) {
            acivity.openSupport(false);
        } else if (action.equalsIgnoreCase("redirect")) {
            if (acivity != null) {
                // Appends the sub-account number after a ## separator, but only to URLs that
                // contain TOPUPVOUCHERCODE or MULTISCAN. For example, url x/TOPUPVOUCHERCODE with
                // sub-account 123 becomes x/TOPUPVOUCHERCODE##123. A missing url gives an empty
                // string from optString, and the literal text null is also skipped.
                if (!TextUtils.isEmpty(subAccountNumber) && !TextUtils.isEmpty(data.optString("url")) &&
                        !"null".equalsIgnoreCase(data.optString("url")) && (
                        data.optString("url").contains("TOPUPVOUCHERCODE") ||
                                data.optString("url").contains("MULTISCAN")))
                    data.put("url", data.optString("url") + "##" + subAccountNumber);
                // Set whether or not the URL was rewritten, so DeeplinkHandler always sees
                // script-originated redirects flagged.
                data.put("fromScript", true);
                DeeplinkHandler.getInstance(acivity).redirect(data, true);
            }
        } else if (action.equalsIgnoreCase("redirectvip")) {
            // The whole payload is serialized into the url field rather than passed as an object.
            JSONObject object = new JSONObject();
            object.put("url", data.toString());
            acivity.deliverToVipRewards(object);
        } else if (action.equalsIgnoreCase("call")) {
            String number = data.optString("number");
            // ACTION_DIAL only pre-fills the dialer and does not place a call; a missing number
            // yields tel: with nothing after it.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            acivity.startActivity(intent);
        } else if (action.equalsIgnoreCase("opback")) {
            // Parent handles these actions and receives the original name and payload unchanged.
            parent.onPayload(action,data);
        } else if (action.equalsIgnoreCase("back")) {
            parent.onPayload(action,data);
        } else if (action.equalsIgnoreCase("scanner")) {
            parent.onPayload(action,data);
        } else if (action.equalsIgnoreCase("pickcontact")) {
            parent.onPayload(action,data);
        } else if (action.equalsIgnoreCase("movies")) {
            parent.onPayload(action,data);
        } else if (action.equalsIgnoreCase("refreshnini")) {
            // Stores a Y flag under refreshNini without an immediate refresh, unlike the balance
            // actions below.
            SecurePrefs.getInstance(acivity).putString("refreshNini", "Y");
        } else if (action.equalsIgnoreCase("refreshnudge")) {
            acivity.markNudgeRefreshed();
        } else if (action.equalsIgnoreCase("refreshsimstatus")) {
            acivity.refreshBalanceState();
        } else if (action.equalsIgnoreCase("video")) {
            playVideo(data);
        } else if (action.equalsIgnoreCase("topuphistory")) {
            acivity.openTopUpHistory();
        } else if (action.equalsIgnoreCase("backtoLivetv")) {
            parent.onPayload(action,data);
        } else if (action.equalsIgnoreCase("damagevoucher")) {
            acivity.openSupport(true);
        } else if (action.equalsIgnoreCase("refreshdata") || action.equalsIgnoreCase("refresh")) {
            // Records that a balance refresh was requested and where it came from, writing the
            // same from value under two keys, before the activity refreshes.
            SecurePrefs.getInstance(acivity).putInt("userbalance", 1);
            SecurePrefs.getInstance(acivity).putString("userbalancefromlp", data.optString("from"));
            SecurePrefs.getInstance(acivity).putString("userbalancefrom", data.optString("from"));
            acivity.refreshBalanceState();
        } else if (action.equalsIgnoreCase("deeplink")) {
            data.put("fromScript", true);
            DeeplinkHandler.getInstance(acivity).redirect(data, true);
        } else if (action.equalsIgnoreCase("sessionexpire")) {
            // The expiry message is shown before initScreen is called.
            acivity.showSnackbarResource(R.string.tranid_222_msg);
            acivity.initScreen();
        } else if (action.equalsIgnoreCase("transactionSuccess")) {
            acivity.refreshBalanceState();
        }else if (action.equalsIgnoreCase("pointsupdate")) {
            acivity.refreshBalanceState();
        }else if (action.equalsIgnoreCase("share")) {
            // Requires a nested data object; without one, getJSONObject throws and nothing is
            // shared.
            openShare(data.getJSONObject("data"));
        }else {
            // Any action not matched above also reaches Parent, so new page actions need no change
            // here.
            parent.onPayload(action,data);
        }
    }

    private void playVideo(JSONObject data) throws JSONException {
        JSONObject content = data.getJSONObject("content");
        if (content.has("tokenurl")) {
            String oauth = SecurePrefs.getInstance(acivity).getString("oauth");
            SignatureHelper mSignatureHelper = new SignatureHelper();

            // Decrypt the token query string with a key derived from the stored oauth value
            Rc4Codec dec = new Rc4Codec(mSignatureHelper.oddChars(oauth));
            String qs = dec.decrypt(content.optString("tokenurl"));
            String url = content.optString("streamurl");
            if (url.contains("?")) {
                url += "&" + qs;
            } else {
                url += "?" + qs;
            }
            content.put(STREAMURL, url);
        }

        // Passes the full content JSON, the final stream URL and the logo to the player; without
        // tokenurl, streamurl is passed as received.
        acivity.launchActivity(VideoPlayerActivity.class, content.toString(), content.optString(STREAMURL), content.optString("logo"));
    }

    /**
     * Handles calls without a payload: the action runs with an empty JSON object, so actions that
     * need nested objects fail and are logged. The service name is only logged. Posting to the
     * main looper with zero delay moves the work off the thread that invoked the interface.
     */
    @JavascriptInterface
    public void exec(final String service, final String action) {
        AppLogger.logInfo("Script CommonScriptInterfaceNew", "Script CommonScriptInterfaceNew: service: " + service + ", action: " + action);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                handleAction(action, new JSONObject());
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }, 0);
    }

    /**
     * Builds a plain-text send intent from title and desc, which are empty when absent, wrapped in
     * a chooser. If nothing resolves the chooser, a snackbar message is shown instead.
     */
    public void openShare(JSONObject data) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, data.optString("title"));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, data.optString("desc"));
        Intent intentuild = Intent.createChooser(shareIntent, "Share with");
        if (intentuild.resolveActivity(acivity.getPackageManager()) != null)
            acivity.startActivity(intentuild);
        else
            acivity.showSnackbarWithTitle("", acivity.getString(R.string.tranid_191_msg));
    }

    /**
     * Affects only the redirect branch of handleAction.
     */
    public void setSubAccountNumber(String subAccountNumber) {
        this.subAccountNumber = subAccountNumber;
    }

    /**
     * Unlike the two-argument exec, the service name gates dispatch here. Only the listed services
     * with non-null data are handled; any other call is logged and dropped. Invalid JSON in data
     * throws inside the runnable and is caught and logged.
     */
    @JavascriptInterface
    public void exec(final String service, final String action,final String data) {
        AppLogger.logInfo("Script CommonScriptInterfaceNew", "Script CommonScriptInterfaceNew: service: " + service + ", action: " + action + ", arg: " + data);

        acivity.runOnUiThread(() -> {
            try {
                // Only known web services with a payload are dispatched
                if ((service.equalsIgnoreCase("moa") || service.equalsIgnoreCase("myooredoolp") ||
                        service.equalsIgnoreCase("CBPayAPPRedirect") ||
                        service.equalsIgnoreCase("ooredooplay") ||
                        service.equalsIgnoreCase("myooredootopup") ||
                        service.equalsIgnoreCase("myooredoosessionexpire") ||
                        service.equalsIgnoreCase("myooredoo") ||
                        service.equalsIgnoreCase("myooredooconfirmationpopup") ||
                        service.equalsIgnoreCase("myooredoosimsales") ||
                        service.equalsIgnoreCase("myooredoompitesan")) && data != null) {
                    handleAction(action, new JSONObject(data));
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        });
    }

}
