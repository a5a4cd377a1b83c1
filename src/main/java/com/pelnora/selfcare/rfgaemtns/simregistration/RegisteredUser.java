/*
 * Shows a registered subscriber's name and number by filling two templated strings. onCreateView
 * inflates the layout with the (NAME) and (MSISDN) placeholders blanked out. onViewCreated then
 * sends the selfregappuserchk request and, if the fragment was created with a data argument,
 * renders that JSON straight away. The API reply comes back through onApiResponse and takes the
 * same showUserInfo path, so whichever of the two renders last decides the text. rootView is kept
 * as a field because showUserInfo looks its text views up again.
 */
package com.pelnora.selfcare.rfgaemtns.simregistration;

import app.network.ApiRequest;

import ApiCallbacks.ResponseListener;

import app.core.HeaderMap;
import app.core.SecurePrefs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

public class RegisteredUser extends Parent implements ResponseListener {

    private String userData;
    private View rootView;
    private Pelnora pelnoraActivity;

    /**
     * Stores the JSON text under "data", where onCreate reads it back; keeping it in the arguments
     * lets it survive fragment recreation.
     */
    public static RegisteredUser newInstance(String data) {
        RegisteredUser registeredUser = new RegisteredUser();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        registeredUser.setArguments(bundle);
        return registeredUser;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Pelnora activity, or this cast throws ClassCastException.
        pelnoraActivity = (Pelnora) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userData = getArguments().getString("data");
        }
    }

    @Override
    public void onError2(int requestCode, String errorMessage) {
        super.onError2(requestCode, errorMessage);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(R.layout.simregistration_registered_user, null);
        TextView infoText = rootView.findViewById(R.id.infoText);
        // The placeholders are cleared at once so the raw (NAME) and (MSISDN) tokens never show
        // while the lookup is pending or after it fails.
        infoText.setText(getString(R.string.information).replace("(NAME)", ""));
        TextView registeredMsisdn = rootView.findViewById(R.id.registeredMsisdn);
        registeredMsisdn.setText(getString(R.string.value_of_the_registered_msisdn).replace("(MSISDN)", ""));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkSelfRegistration();
        if (userData != null) {
            showUserInfo(userData);
        }
    }

    private void checkSelfRegistration() {
        try {
            // The closing brace is appended below, so the prefix must leave the JSON object open
            // for the enableselfreg field to follow.
            StringBuilder json = new StringBuilder(activity.getJsonParamsPrefix());
            json.append("\"enableselfreg\"").append(":").append("\"T\"");
            json.append("}");
            HeaderMap extraHeaders = new HeaderMap();
            // One millisecond timestamp is both saved in SecurePrefs and sent as the X-IMICMS-TID
            // header, so the two always hold the same value for this request.
            String uniqueId = System.currentTimeMillis() + "";
            SecurePrefs.getInstance(pelnoraActivity).putString("X-IMICMS-TID", uniqueId);
            extraHeaders.putString("X-IMICMS-TID", uniqueId);
            ApiRequest apiRequest = new ApiRequest(pelnoraActivity, this);
            apiRequest.setExtraHeaders(extraHeaders);
            apiRequest.sendRequest(3, "selfregappuserchk", json.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int requestId, Object response, boolean fromCache, Object request) {
        // requestId is not checked, so any non-null reply is treated as the user record.
        if (response != null)
            showUserInfo(response.toString());
    }

    private void showUserInfo(String json) {
        try {
            JSONObject infoObject = new JSONObject(json);
            // Only status_code "0" (in any case) updates the views. Any other code leaves the
            // blanked text, and a reply that isn't JSON is logged without touching the views.
            if (infoObject.optString("status_code").equalsIgnoreCase("0")) {
                TextView infoText = rootView.findViewById(R.id.infoText);
                // For example, a template "Hello (NAME)" with fullname X becomes "Hello X". A
                // missing fullname key gives an empty replacement.
                infoText.setText(getString(R.string.information).replace("(NAME)", infoObject.optString("fullname")));
                TextView registeredMsisdn = rootView.findViewById(R.id.registeredMsisdn);
                registeredMsisdn.setText(getString(R.string.value_of_the_registered_msisdn).replace("(MSISDN)", infoObject.optString("msisdn")));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
