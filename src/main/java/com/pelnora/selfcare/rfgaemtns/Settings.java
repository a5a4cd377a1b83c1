/*
 * A settings screen with three switches, for the directory (DND) service, the language and
 * roaming. Each switch sends a request when toggled and is updated from the reply. Row visibility
 * comes from the stored "showdnd", "showlang" and "showroaming" flags and is refreshed when a
 * local broadcast arrives. Once the view exists, the DND and roaming status are fetched, and every
 * reply comes back through onApiResponse, which routes on the integer action id given with the
 * request. When the code sets a switch itself, it removes checkedListener first and re-attaches it
 * afterwards, so the change sends no new request.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.network.ApiRequest;

import ApiCallbacks.ResponseListener;

import ApiCallbacks.BannerListener2;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.SecurePrefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

public class Settings extends Parent implements View.OnClickListener, ResponseListener, BannerListener2 {
    /**
     * The hosting activity, set in onAttach and used for requests, dialogs and stored preferences.
     */
    private Pelnora pelnora;
    private View dndRow;
    private View roamingRow;
    private View languageRow;
    private SwitchCompat dndSwitch;
    private SwitchCompat languageSwitch;
    private SwitchCompat roamingSwitch;
    private TextView roamingText;
    private TextView dndText;
    private String source;


    /**
     * Shared by all three switches. It dispatches on the switch's view id and turns each toggle
     * into one request, whose action id later selects the reply handler.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        private void sendDirectoryStatus(int status) {
            try {
                // The prefix is an open JSON object; the status field closes it
                String prefix = activity.getJsonParamsPrefix();
                // For status 1 the body is the prefix, then "status":"1" and a closing brace. The
                // status is also passed as the action id, so the reply arrives as action 0 or 1.
                String jsonParams = prefix +
                        "\"status\":\"" +
                        status + "\""
                        +
                        "}";
                ApiRequest request = new ApiRequest(pelnora, Settings.this);
                request.sendRequest(status, "directoryservice", jsonParams);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        // Sends the stored nickname along with the new language. Language 2 is sent with action 6
        // and language 1 with action 7, and onApiResponse maps 6 back to stored language "2" and 7
        // to "1".
        private void sendLanguage(int lang) {
            try {
                JSONObject json = new JSONObject();
                json.put("nickname", SecurePrefs.getInstance(pelnora).getString("nickname"));
                json.put("lang", "" + lang);
                ApiRequests.getInstance().updateUserProfile(pelnora, Settings.this, lang == 2 ? 6 : 7, "update", json, true);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        @Override
        public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
            try {
                // Checked sends directory status 1 or language 1, and unchecked sends 0 or 2.
                // Roaming sends 1 or 0 with action 5.
                switch (switchView.getId()) {
                    case R.id.set_int_dir_switch:
                        if (isChecked) {
                            sendDirectoryStatus(1);
                        } else {
                            sendDirectoryStatus(0);
                        }
                        break;
                    case R.id.set_lang_switch:
                        if (isChecked) {
                            sendLanguage(1);
                        } else {
                            sendLanguage(2);
                        }
                        break;
                    case R.id.set_roaming_switch:
                        ApiRequests.getInstance().setRoamingStatus(pelnora, Settings.this, "settings", isChecked ? 1 : 0, 5);
                        break;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * The request's progress display is hidden before sending, and the reply arrives as action 3.
     */
    private void loadDndStatus() {
        try {
            ApiRequest request = new ApiRequest(pelnora, this);
            request.hideProgress();
            request.sendRequest(3, "dndstatuschk", activity.getDefaultParams());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Falls back to 1 when the string is empty or not a number. So "0" gives 0, "2" gives 2 (shown
     * as off), and "" or "abc" give 1, which shows the feature as on.
     */
    private int parseStatus(String value) {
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
     * A status_code of "0" means success: the switch is set from the returned status without
     * triggering checkedListener, and the matching text is shown. Any other code shows status_desc
     * in an error dialog and leaves the switch unchanged.
     */
    private void handleDirectoryResponse(Object response) {
        try {
            if (response != null) {
                JSONObject object = new JSONObject(response.toString());
                if (object.optString("status_code").equalsIgnoreCase("0")) {
                    int status = parseStatus(object.optString("directoryservice").trim());
                    dndSwitch.setOnCheckedChangeListener(null);
                    dndSwitch.setChecked(status == 1);
                    if (status == 1) {
                        dndText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "ydia", R.string.ydia));
                    } else {
                        dndText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "ydina", R.string.ydina));
                    }
                    dndSwitch.setOnCheckedChangeListener(checkedListener);
                } else {
                    pelnora.showMessageDialog(R.drawable.ic_error, "", object.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles replies to the directory toggle, which arrive as action 0 or 1. On success the DND
     * text is refreshed from the switch's current state. On failure the switch, already changed by
     * the user's tap, is flipped back and the error is shown.
     */
    private void handleLanguageResponse(Object response, int action) {
        try {
            if (response != null) {
                JSONObject object = new JSONObject(response.toString());
                if (object.optString("status_code").equalsIgnoreCase("0")) {
                    if (dndSwitch.isChecked()) {
                        dndText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "ydia", R.string.ydia));
                    } else {
                        dndText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "ydina", R.string.ydina));
                    }
                    pelnora.showMessageDialog(R.drawable.ic_success, "", object.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                } else {
                    dndSwitch.setOnCheckedChangeListener(null);
                    dndSwitch.setChecked(!dndSwitch.isChecked());
                    dndSwitch.setOnCheckedChangeListener(checkedListener);
                    pelnora.showMessageDialog(R.drawable.ic_error, "", object.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The profile is stored only on success with an object under "profile". A "profile" key
     * holding a non-object clears the stored profile data and nickname, and a reply without the
     * key changes nothing.
     */
    private void handleProfileResponse(Object response) {
        try {
            if (response != null) {
                JSONObject object = new JSONObject(response.toString());
                if (object.optString("status_code").equalsIgnoreCase("0")) {
                    if (object.has("profile")) {
                        JSONObject jSONObject = object.optJSONObject("profile");
                        if (jSONObject != null) {
                            saveProfile(jSONObject);
                        } else {
                            SecurePrefs.getInstance(pelnora).putString("profileData", "");
                            SecurePrefs.getInstance(pelnora).putString("nickname", "");
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Works like handleDirectoryResponse, but reads "roamingStatus" and updates the roaming switch
     * and text.
     */
    private void handleRoamingResponse(Object response) {
        try {
            if (response != null) {
                JSONObject object = new JSONObject(response.toString());
                if (object.optString("status_code").equalsIgnoreCase("0")) {
                    int status = parseStatus(object.optString("roamingStatus").trim());
                    roamingSwitch.setOnCheckedChangeListener(null);
                    roamingSwitch.setChecked(status == 1);
                    if (status == 1) {
                        roamingText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "yria", R.string.yria));
                    } else {
                        roamingText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "yrina", R.string.yrina));
                    }
                    roamingSwitch.setOnCheckedChangeListener(checkedListener);
                } else {
                    pelnora.showMessageDialog(R.drawable.ic_error, "", object.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * status is the switch state when the reply arrives, which already includes the user's toggle.
     * Turning roaming on shows an info dialog with this fragment as its listener, and turning it
     * off shows a plain success message. On failure the switch is flipped back and the error is
     * shown.
     */
    private void handleRoamingToggleResponse(Object response, int status) {
        try {
            if (response != null) {
                JSONObject object = new JSONObject(response.toString());
                if (object.optString("status_code").equalsIgnoreCase("0")) {
                    if (status == 1) {
                        roamingText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "yria", R.string.yria));
                    } else {
                        roamingText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "yrina", R.string.yrina));
                    }
                    if (status == 1) {
                        pelnora.showRoamingInfoDialog(R.layout.roamingactivatedinfo, getString(R.string.roamingactivated), object.optString("status_desc"), 1, AppStringsManager.getInstance().getStringOrResource(activity, "barp", R.string.barp), getString(R.string.ok), this, 0);
                    } else {
                        pelnora.showMessageDialog(R.drawable.ic_success, "", object.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                    }
                } else {
                    roamingSwitch.setOnCheckedChangeListener(null);
                    roamingSwitch.setChecked(!roamingSwitch.isChecked());
                    roamingSwitch.setOnCheckedChangeListener(checkedListener);
                    pelnora.showMessageDialog(R.drawable.ic_error, "", object.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Only flag 1 does anything, calling handleBuyPacksDeeplink with 9; other flags are ignored.
     */
    @Override
    public void onPositiveAction(int flag) {
        if (flag == 1) {
            pelnora.handleBuyPacksDeeplink(9);
        }
    }

    @Override
    public void onApiResponse(int action, Object response, boolean fromCache, Object extra) {
        try {
            // Action ids: 0 and 1 come from the directory toggle, 3 from the DND status, 4 from
            // the roaming status, 5 from the roaming toggle, and 6 and 7 from the language update.
            // 1003 is handled as a profile reply.
            switch (action) {
                case 0:
                case 1:
                    handleLanguageResponse(response, action);
                    break;
                case 3:
                    handleDirectoryResponse(response);
                    break;
                case 4:
                    handleRoamingResponse(response);
                    break;
                case 5:
                    handleRoamingToggleResponse(response, roamingSwitch.isChecked() ? 1 : 0);
                    break;
                case 6:
                case 7:
                    // On success the profile JSON is saved, the sub-account button text is saved
                    // through the Context passed as extra, the new language is stored and the
                    // activity restarts. On failure the language switch is flipped back without
                    // sending another request.
                    if (response != null) {
                        JSONObject object = new JSONObject(response.toString());
                        if (object.optString("status_code").equalsIgnoreCase("0")) {
                            if (object.has("profile")) {
                                JSONObject profileObj = object.optJSONObject("profile");
                                if (profileObj != null) {
                                    SecurePrefs.getInstance(pelnora).putString("profileData", profileObj.toString());
                                    SecurePrefs.getInstance((Context) extra).putString("subaccount_btntxt", profileObj.optString("subaccount_btntxt"));
                                }
                            }
                            // Action 6 was sent for language 2 and action 7 for language 1, so
                            // this stores the language that was requested.
                            SecurePrefs.getInstance(pelnora).putString("language", action == 6 ? "2" : "1");
                            pelnora.restartForLanguageChange("more".equalsIgnoreCase(source));
                        } else {
                            languageSwitch.setOnCheckedChangeListener(null);
                            languageSwitch.setChecked(!languageSwitch.isChecked());
                            languageSwitch.setOnCheckedChangeListener(checkedListener);
                            pelnora.showMessageDialog(R.drawable.ic_error, "", object.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                        }
                    }
                    break;
                case 1003:
                    handleProfileResponse(response);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a Pelnora throws ClassCastException here.
        pelnora = (Pelnora) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.settings, container, false);
        AnalyticsEvents.getInstance().sendPageview(activity, "My Account - Settings");
        dndRow = view.findViewById(R.id.dnd_row);
        roamingRow = view.findViewById(R.id.roaming_row);
        languageRow = view.findViewById(R.id.lang_row);
        roamingText = view.findViewById(R.id.set_roaming);
        dndText = view.findViewById(R.id.set_int_dir);
        dndSwitch = view.findViewById(R.id.set_int_dir_switch);
        languageSwitch = view.findViewById(R.id.set_lang_switch);
        roamingSwitch = view.findViewById(R.id.set_roaming_switch);
        // The switches get their starting state before any listener is attached, so these
        // setChecked calls send no request.
        dndSwitch.setChecked(false);
        languageSwitch.setChecked(false);
        roamingSwitch.setChecked(false);
        dndSwitch.setButtonDrawable(R.drawable.toggle);
        languageSwitch.setButtonDrawable(R.drawable.toggle);
        roamingSwitch.setButtonDrawable(R.drawable.toggle);
        // The language switch is on unless the stored language is "2".
        languageSwitch.setChecked(!SecurePrefs.getInstance(pelnora).getString("language").equals("2"));
        dndSwitch.setOnCheckedChangeListener(checkedListener);
        languageSwitch.setOnCheckedChangeListener(checkedListener);
        roamingSwitch.setOnCheckedChangeListener(checkedListener);
        updateVisibility();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnora.selfcare.pf");
        // The receiver registered here is removed in onDestroyView.
        LocalBroadcastManager.getInstance(pelnora).registerReceiver(profileReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Removes the receiver registered in onCreateView, so broadcasts stop reaching
            // updateVisibility once this layout's views are gone.
            LocalBroadcastManager.getInstance(pelnora).unregisterReceiver(profileReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            LocalBroadcastManager.getInstance(pelnora).unregisterReceiver(profileReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Saves profile fields to SecurePrefs, storing an empty nickname when it is blank or the
     * literal text "null". The language switch is turned off for "2" and on for any other value,
     * including a missing "lang", with the listener detached so no language request goes out.
     */
    private void saveProfile(JSONObject obj) {
        SecurePrefs.getInstance(pelnora).putString("profileData", obj.toString());
        String name = obj.optString("nickname");
        if (!TextUtils.isEmpty(name) && !"null".equalsIgnoreCase(name)) {
            SecurePrefs.getInstance(pelnora).putString("nickname", name);
        } else {
            SecurePrefs.getInstance(pelnora).putString("nickname", "");
        }
        SecurePrefs.getInstance(pelnora).putString("profilepic_path", obj.optString("img"));
        SecurePrefs.getInstance(pelnora).putString("language", obj.optString("lang"));
        if ("2".equalsIgnoreCase(obj.optString("lang"))) {
            languageSwitch.setOnCheckedChangeListener(null);
            languageSwitch.setChecked(false);
            languageSwitch.setOnCheckedChangeListener(checkedListener);
            return;
        }
        languageSwitch.setOnCheckedChangeListener(null);
        languageSwitch.setChecked(true);
        languageSwitch.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * A row is shown only when its flag equals "Y", ignoring case; an empty or missing flag hides
     * it.
     */
    private void updateVisibility() {
        String showDnd = SecurePrefs.getInstance(pelnora).getString("showdnd").trim();
        String showRoaming = SecurePrefs.getInstance(pelnora).getString("showroaming").trim();
        String showLang = SecurePrefs.getInstance(pelnora).getString("showlang").trim();
        if ("Y".equalsIgnoreCase(showDnd)) {
            dndRow.setVisibility(View.VISIBLE);
        } else {
            dndRow.setVisibility(View.GONE);
        }
        if ("Y".equalsIgnoreCase(showLang)) {
            languageRow.setVisibility(View.VISIBLE);
        } else {
            languageRow.setVisibility(View.GONE);
        }
        if ("Y".equalsIgnoreCase(showRoaming)) {
            roamingRow.setVisibility(View.VISIBLE);
        } else {
            roamingRow.setVisibility(View.GONE);
        }
    }

    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the broadcast action this receiver was registered for triggers a refresh.
            if (context != null && intent != null && "com.pelnora.selfcare.pf".equalsIgnoreCase(intent.getAction())) {
                updateVisibility();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status requests are sent only after the view exists, because their handlers set the
        // switches and texts; roaming status comes back as action 4.
        loadDndStatus();
        ApiRequests.getInstance().getRoamingStatus(pelnora, this, "settings", 4);
    }



    @Override
    public void onClick(View v) {

    }

    @Override
    public void onNegativeAction(int pop) {

    }

    @Override
    public void onError2(int pop, String errorDesc) {
        // After the parent's handling, the error text is also shown in a snackbar.
        super.onError2(pop, errorDesc);
        pelnora.showSnackbar(errorDesc);
    }

    @Override
    public void onNeutralAction(int pop) {

    }
}
