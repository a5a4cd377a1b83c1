/*
 * Runs a settings screen with directory, language and roaming switches, and with rows whose
 * visibility follows stored "show" flags. A change handled by checkedListener sends a request, and
 * its request code tells onApiResponse which handler gets the reply: 0 and 1 for the directory
 * switch, 5 for roaming, and 6 and 7 for language. Codes 3 and 4 carry the status fetched once the
 * view exists. Handlers set status texts or flip a switch back, detaching checkedListener around
 * setChecked so that a programmatic change sends no request. A local broadcast re-reads the row
 * flags while the view is registered.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.network.ApiRequest;

import ApiCallbacks.ResponseListener;
import ApiCallbacks.BannerListener2;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.SecurePrefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppStringsManager;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

public class ManageNumbers extends Parent implements View.OnClickListener, ResponseListener, BannerListener2 {
    private View roamingRow, dndRow, languageRow;
    private Pelnora pelnora;
    private SwitchCompat roamingSwitch, languageSwitch, directorySwitch;
    private TextView roamingStatusText, directoryStatusText;
    private String sourceTab;

    public ManageNumbers() {
    }

    /**
     * One listener serves all three switches, dispatching on view id. Each change sends a request
     * at once while the switch already shows the new state; a failed reply flips it back.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
            try {
                switch (compoundButton.getId()) {
                    case R.id.toggle_directory:
                        if (on) {
                            // The directory state doubles as the request code, so turning it on
                            // sends code 1 and off sends code 0; onApiResponse routes both to
                            // handleLanguageResponse.
                            setDirectoryStatus(1);

                        } else {
                            setDirectoryStatus(0);
                        }

                        break;

                    case R.id.toggle_language:
                        if (on) {
                            // Language 1 when on, 2 when off. setLanguage sends language 2 as
                            // request code 6 and language 1 as code 7, and onApiResponse maps the
                            // codes back when storing "language".
                            setLanguage(1);
                        } else {
                            setLanguage(2);
                        }

                        break;

                    case R.id.toggle_roaming:
                        // Uses request code 5. Its reply handler reads the switch state at reply
                        // time to pick the text and dialog.
                        ApiRequests.getInstance()
                                .setRoamingStatus(pelnora, ManageNumbers.this, "settings", on ? 1 : 0, 5);

                        break;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }

        private void setDirectoryStatus(int on) {
            try {
                // The body is the activity's JSON prefix plus a "status" field holding "0" or "1"
                // as a string, closed with the brace here.
                String nickName = ManageNumbers.this.activity.getJsonParamsPrefix() + "\"status\":\"" + on + "\"}";
                new ApiRequest(ManageNumbers.this.pelnora, ManageNumbers.this).sendRequest(on, "directoryservice", nickName);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }

        private void setLanguage(int on) {
            try {
                JSONObject json = new JSONObject();
                // The stored nickname is sent alongside the new language value.
                json.put("nickname", SecurePrefs.getInstance(ManageNumbers.this.pelnora).getString("nickname"));
                json.put("lang", on + "");
                ApiRequests.getInstance()
                        .updateUserProfile(ManageNumbers.this.pelnora, ManageNumbers.this, on == 2 ? 6 : 7, "update",
                                json, true);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }
    };

    /**
     * Called from onViewCreated with request code 3. onApiResponse hands the reply to
     * handleDirectoryResponse, which reads its "directoryservice" field.
     */
    private void requestDndStatus() {
        try {
            ApiRequest request = new ApiRequest(this.pelnora, this);
            request.hideProgress();
            request.sendRequest(3, "dndstatuschk", this.activity.getBaseJsonParams());
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Callers compare the result with 1, so a status that is empty or unreadable shows the service
     * as on.
     */
    private int parseStatus(String value) {
        // defaults to 1 when the value is empty or not a number
        try {
            if (value.length() > 0) {
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return 1;
    }

    /**
     * On status_code "0" it sets the directory switch from "directoryservice" with checkedListener
     * detached, so no toggle request goes out, and it shows the matching status text. Any other
     * code shows status_desc in a failure dialog and leaves the switch as it is.
     */
    private void handleDirectoryResponse(Object result) {
        String statusCode, statusDesc, status;

        if (result != null)
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                statusCode = jsonObject.optString("status_code");
                if (statusCode.equalsIgnoreCase("0")) {
                    status = jsonObject.optString("directoryservice").trim();
                    boolean boolStatus = parseStatus(status) == 1;
                    this.directorySwitch.setOnCheckedChangeListener(null);
                    this.directorySwitch.setChecked(boolStatus);
                    if (boolStatus) {
                        this.directoryStatusText.setText(
                                AppStringsManager.getInstance().getStringOrResource(this.activity, "ydia",
                                        R.string.YDIA));
                    } else {
                        this.directoryStatusText.setText(
                                AppStringsManager.getInstance().getStringOrResource(this.activity, "ydina",
                                        R.string.YDINA));
                    }

                    this.directorySwitch.setOnCheckedChangeListener(this.checkedListener);
                    return;
                }
                statusDesc = jsonObject.optString("status_desc");
                this.pelnora.showMessageDialog(R.drawable.failure_gif, "", statusDesc, -1, this.getString(R.
                        string.btn_ok), "", null, null);
                return;
            } catch (Exception e) {
                AppLogger.logException(e);
            }

    }

    /**
     * Handles the replies to directory toggles, codes 0 and 1. On success the directory text
     * follows the switch, which already holds the new state. On failure the switch is flipped back
     * without firing the listener, and the server's message is shown.
     */
    private void handleLanguageResponse(Object result, int requestCode) {
        String desc;
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                String statusCode = jsonObject.optString("status_code");
                if (statusCode.equalsIgnoreCase("0")) {
                    if (this.directorySwitch.isChecked()) {
                        this.directoryStatusText.setText(
                                AppStringsManager.getInstance().getStringOrResource(this.activity, "ydia",
                                        R.string.YDIA));
                    } else {
                        this.directoryStatusText.setText(
                                AppStringsManager.getInstance().getStringOrResource(this.activity, "ydina",
                                        R.string.YDINA));
                    }

                    this.pelnora
                            .showMessageDialog(R.drawable.sucess_gif, "", jsonObject.optString("status_desc"),
                                    -1, this.getString(R.string.btn_ok), "", null, null);
                } else {
                    this.directorySwitch.setOnCheckedChangeListener(null);
                    this.directorySwitch.setChecked(!this.directorySwitch.isChecked());
                    this.directorySwitch.setOnCheckedChangeListener(this.checkedListener);
                    desc = jsonObject.optString("status_desc");
                    this.pelnora.showMessageDialog(R.drawable.failure_gif, "", desc, -1,
                            this.getString(R.string.btn_ok), "", null, null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Stores the profile when status_code is "0" and a "profile" key exists. If that key holds
     * anything other than an object, the stored profile data and nickname are cleared instead.
     * Other replies change nothing.
     */
    private void handleProfileResponse(Object
                                               result) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                String statusCode = jsonObject.optString("status_code");
                if (statusCode.equalsIgnoreCase("0") && jsonObject.has("profile")) {
                    JSONObject profileObject = jsonObject.optJSONObject("profile");

                    if (profileObject != null) {
                        this.saveProfile(profileObject);
                    } else {
                        SecurePrefs.getInstance(this.pelnora).putString("profileData", "");
                        SecurePrefs.getInstance(this.pelnora).putString("nickname", "");

                    }

                }
            } catch (Exception
                    e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Handles code 4, the same way handleDirectoryResponse does: the roaming switch is set from
     * "roamingStatus" without sending a toggle, and an empty or unreadable value counts as on.
     */
    private void
    handleRoamingResponse(Object result) {
        String statusCode, statusDesc, status;
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                statusCode = jsonObject.optString("status_code");
                if (statusCode.equalsIgnoreCase("0")) {
                    status = jsonObject.optString("roamingStatus").trim();
                    boolean boolStatus = parseStatus(status) == 1;
                    this.roamingSwitch.setOnCheckedChangeListener(null);
                    this.roamingSwitch.setChecked(boolStatus);
                    if (boolStatus) {
                        this.roamingStatusText.setText(
                                AppStringsManager.getInstance().getStringOrResource(this.activity, "yria",
                                        R.string.YRIA));
                    } else {
                        this.roamingStatusText.setText(
                                AppStringsManager.getInstance().getStringOrResource(this.activity, "yrina",
                                        R.string.YRINA));
                    }

                    this.roamingSwitch.setOnCheckedChangeListener(this.checkedListener);
                    return;
                }
                statusDesc = jsonObject.optString("status_desc");
                this.pelnora.showMessageDialog(R.drawable.failure_gif, "", statusDesc, -1, this.getString(R.
                        string.btn_ok), "", null, null);
                return;
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }
    }

    /**
     * roamingStatus is the switch state at reply time, which is the state the toggle asked for. On
     * success with roaming on, an info dialog opens with this fragment as its listener, so its
     * positive button reaches onPositiveAction. With roaming off, a plain success dialog appears.
     * On failure the switch is flipped back silently and the error is shown.
     */
    private void handleRoamingToggleResponse(Object result, int roamingStatus) {
        String statusCode, statusDesc;
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                statusCode = jsonObject.optString("status_code");
                if (statusCode.equalsIgnoreCase("0")) {
                    if (roamingStatus == 1) {
                        this.roamingStatusText.setText(
                                AppStringsManager.getInstance().getStringOrResource(this.activity, "yria",
                                        R.string.YRIA));
                    } else {
                        this.roamingStatusText.setText(
                                AppStringsManager.getInstance().getStringOrResource(this.activity, "yrina",
                                        R.string.YRINA));
                    }

                    if (roamingStatus == 1) {
                        this.pelnora.showRoamingInfoDialog(R.layout.popup_block_number, this.getString(R.
                                        string.title_success),
                                jsonObject.optString("status_desc"), 1,
                                AppStringsManager.getInstance().getStringOrResource(this.activity, "barp",
                                        R.string.BARP), this.getString(R.string.btn_ok), this, 0);
                    } else {
                        this.pelnora.showMessageDialog(R.drawable.sucess_gif, "",
                                jsonObject.optString("status_desc"), -1,
                                this.getString(R.string.btn_ok), "", null, null);
                    }
                } else {
                    this.roamingSwitch.setOnCheckedChangeListener(null);
                    this.roamingSwitch.setChecked(!this.roamingSwitch.isChecked());
                    this.roamingSwitch.setOnCheckedChangeListener(this.checkedListener);
                    statusDesc = jsonObject.optString("status_desc");
                    this.pelnora.showMessageDialog(R.drawable.failure_gif, "", statusDesc, -1,
                            this.getString(R.string.btn_ok), "", null, null);
                }
            } catch (Exception
                    e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Saves the profile JSON, its image path and its language. The nickname is saved only when it
     * is non-empty and not the text "null"; otherwise it is stored empty. The language switch ends
     * up checked for any language except "2", matching how onCreateView reads the stored value.
     */
    private void saveProfile(JSONObject json) {
        SecurePrefs.getInstance(this.pelnora).putString("profileData", json.toString());
        String nickname = json.optString("nickname");
        if (!TextUtils.isEmpty(nickname) && !"null".equalsIgnoreCase(nickname)) {
            SecurePrefs.getInstance(this.pelnora).putString("nickname", nickname);
        } else {
            SecurePrefs.getInstance(this.pelnora).putString("nickname", "");
        }

        SecurePrefs.getInstance(this.pelnora).putString("profilepic_path", json.optString("img"));
        SecurePrefs.getInstance(this.pelnora).putString("language", json.optString("lang"));
        if ("2".equalsIgnoreCase(json.optString("lang"))) {
            languageSwitch.setOnCheckedChangeListener(null);
            languageSwitch.setChecked(false);
            languageSwitch.setOnCheckedChangeListener(this.checkedListener);
            return;
        }
        languageSwitch.setOnCheckedChangeListener(null);
        languageSwitch.setChecked(true);
        languageSwitch.setOnCheckedChangeListener(this.checkedListener);
    }

    /**
     * Each row is shown only when its stored flag, trimmed, equals "Y" in any case; any other
     * value hides it. This runs at view creation and on each "com.pelnora.selfcare.pf" broadcast.
     */
    private void updateMenuVisibility() {
        String dndValue = SecurePrefs.getInstance(this.pelnora).getString("showdnd").trim();
        String roamingValue = SecurePrefs.getInstance(this.pelnora).getString("showroaming").trim();
        String langValue = SecurePrefs.getInstance(this.pelnora).getString("showlang").trim();

        if ("Y".equalsIgnoreCase(dndValue)) {
            this.dndRow.setVisibility(View.VISIBLE);
        } else {
            this.dndRow.setVisibility(View.GONE);
        }

        if ("Y".equalsIgnoreCase(langValue)) {
            this.languageRow.setVisibility(View.VISIBLE);
        } else {
            this.languageRow.setVisibility(View.GONE);
        }

        if ("Y".equalsIgnoreCase(roamingValue)) {
            this.roamingRow.setVisibility(View.VISIBLE);
        } else {
            this.roamingRow.setVisibility(View.GONE);
        }

    }

    /**
     * The request code picks the handler. An unknown code is ignored, and any exception in a
     * handler or in the inline language branch is logged.
     */
    @Override
    public void onApiResponse(int requestCode, Object
            result, boolean fromCache, Object extra) {
        try {
            switch (requestCode) {
                case 0:
                case 1:
                    this.handleLanguageResponse(result, requestCode);
                    return;
                case 3:
                    this.handleDirectoryResponse(result);
                    return;
                case 4:
                    this.handleRoamingResponse(result);
                    return;
                case 5:
                    // The listener sent the toggle from this switch state, so reading it now gives
                    // the roaming state that was requested.
                    this.handleRoamingToggleResponse(result, this.roamingSwitch.isChecked() ? 1 : 0);
                    return;
                case 6:
                case 7:
                    // Handles the reply to a language update. On success the profile is stored,
                    // the language is saved and restartForLanguageChange runs, told whether
                    // sourceTab is "more". On failure the language switch is flipped back silently
                    // and the error is shown.
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        String statusCode = jsonObject.optString("status_code");
                        if (statusCode.equalsIgnoreCase("0")) {
                            JSONObject profileObject = null;
                            if (jsonObject.has("profile")) {
                                profileObject = jsonObject.optJSONObject("profile");
                                if (profileObject != null) {
                                    SecurePrefs.getInstance(this.pelnora)
                                            .putString("profileData", profileObject.toString());
                                    // This line writes through the extra argument cast to Context
                                    // rather than pelnora, so extra must be a Context or the
                                    // cast throws and is only logged.
                                    SecurePrefs.getInstance((Context) extra)
                                            .putString("subaccount_btntxt",
                                                    profileObject.optString("subaccount_btntxt"));

                                }

                            }

                            // Stores "2" for code 6 and "1" for code 7, the same values
                            // setLanguage sent.
                            SecurePrefs.getInstance(this.pelnora)
                                    .putString("language", (requestCode == 6 ? 2 : 1) + "");
                            this.pelnora.restartForLanguageChange("more".equalsIgnoreCase(this.sourceTab));
                        } else {
                            this.languageSwitch.setOnCheckedChangeListener(null);
                            this.languageSwitch.setChecked(!this.languageSwitch.isChecked());
                            this.languageSwitch.setOnCheckedChangeListener(this.checkedListener);
                            this.pelnora.showMessageDialog(R.drawable.failure_gif, "",
                                    jsonObject.optString("status_desc"), -1, this.getString(R.string.btn_ok), "",
                                    null, null);
                        }
                    }
                    return;
                case 1003:
                    this.handleProfileResponse(result);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onError2(int requestCode, String error) {
        super.onError2(requestCode, error);
        this.pelnora.showSnackbar(error);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Pelnora; every request, dialog and SecurePrefs call here uses
        // pelnora.
        this.pelnora = (Pelnora) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.toggleLanguage(this.activity);
        View rootView = inflater.inflate(R.layout.cmm_account_manage_numbers, container, false);
        AnalyticsEvents.getInstance().sendPageview(this.activity, "My Account - Settings");
        this.dndRow = rootView.findViewById(R.id.bar_dnd_number);
        this.roamingRow = rootView.findViewById(R.id.bar_roaming);
        this.languageRow = rootView.findViewById(R.id.bar_language);
        this.roamingStatusText = rootView.findViewById(R.id.roaming_status);
        this.directoryStatusText = rootView.findViewById(R.id.directory_status);
        this.directorySwitch = rootView.findViewById(R.id.toggle_directory);
        this.languageSwitch = rootView.findViewById(R.id.toggle_language);
        this.roamingSwitch = rootView.findViewById(R.id.toggle_roaming);
        // Switches are reset, and the language switch is set from the stored value, before any
        // listener is attached, so none of these setChecked calls sends a request. Language starts
        // checked unless the stored value is "2".
        this.directorySwitch.setChecked(false);
        this.languageSwitch.setChecked(false);
        this.roamingSwitch.setChecked(false);
        this.directorySwitch.setButtonDrawable(R.drawable.toggle_bg);
        this.languageSwitch.setButtonDrawable(R.drawable.toggle_bg);
        this.roamingSwitch.setButtonDrawable(R.drawable.toggle_bg);
        boolean isLanguageChecked = !SecurePrefs.getInstance(pelnora).getString("language").
                equals("2");
        this.languageSwitch.setChecked(isLanguageChecked);
        this.directorySwitch.setOnCheckedChangeListener(this.checkedListener);
        this.languageSwitch.setOnCheckedChangeListener(this.checkedListener);
        this.roamingSwitch.setOnCheckedChangeListener(this.checkedListener);
        this.updateMenuVisibility();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnora.selfcare.pf");
        // Registered here and unregistered in onDestroyView, so each view has one registration.
        LocalBroadcastManager.getInstance(this.pelnora).registerReceiver(this.profileReceiver, filter);
        return rootView;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPositiveAction(int requestCode) {
        // Only request code 1 leads on to the buy-packs deep link; other codes do nothing.
        if (requestCode == 1) {

            this.pelnora.handleBuyPacksDeeplink(9);
        }

    }

    @Override
    public void onNeutralAction(int requestCode) {
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // The receiver is unregistered here as well as in onDestroyView; any exception from
            // the call is logged.
            LocalBroadcastManager.getInstance(this.pelnora).unregisterReceiver(this.profileReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onDestroyView() {
        try {
            LocalBroadcastManager.getInstance(this.pelnora).unregisterReceiver(this.profileReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both status fetches start once the view exists, because their handlers write to the
        // switches and texts found in onCreateView: code 3 for the directory state and code 4 for
        // roaming.
        this.requestDndStatus();
        ApiRequests.getInstance().getRoamingStatus(this.pelnora, this, "settings", 4);
    }

    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on a non-null context and intent whose action matches, ignoring case, and
            // then re-reads the show flags.
            if (context != null && intent != null && "com.pelnora.selfcare.pf"
                    .equalsIgnoreCase(intent.getAction())) {
                ManageNumbers.this.updateMenuVisibility();
            }

        }
    };

    @Override
    public void onNegativeAction(int requestCode) {
    }
}
