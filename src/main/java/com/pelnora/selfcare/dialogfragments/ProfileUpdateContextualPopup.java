/*
 * Shows a promotional popup that the user can close only through its own controls, and fills it
 * with the first banner of a JSON array. The layout is built in onCreateView, and then init runs
 * against an empty array, which only wires clicks and the close icon. When banner data arrives in
 * onDataLoaded (callback 1) or onApiResponse (callback 1008), mainArray is replaced and init runs
 * again to fill the text. Both data paths also copy a stored update time to "local" keys built
 * from chatStoreKey, which setScheduleData should set before the data comes in. Button clicks
 * report the requestId argument to the action listener and dismiss.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.SecurePrefs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import app.chatstore.AnalyticsEvent;
import app.chatstore.ChatStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileUpdateContextualPopup extends BaseDialog implements View.OnClickListener, ResponseListener, ActionCallback {

    private Pelnora activity;

    private ActionListener actionListener;

    private Bundle bundle;

    private JSONArray mainArray;

    private View rootView, view;

    private JSONObject dataJsonObject;

    /**
     * This is the prefix for the stored keys. For data with id "12" and cid "7" it becomes "12#7",
     * so the time is read from "12#7updatetime".
     */
    private String chatStoreKey = "";

    private JSONObject adDataJson;

    /**
     * With no bundle this returns "" whatever default is passed, so the equalsIgnoreCase calls
     * below never meet a null.
     */
    private String getData(String key, Bundle bundle, String defaultValue) {
        if (bundle == null)
            return "";
        return bundle.getString(key, defaultValue);

    }

    public static ProfileUpdateContextualPopup newInstance(Bundle bundle) {
        ProfileUpdateContextualPopup popup = new ProfileUpdateContextualPopup();
        popup.setArguments(bundle);
        return popup;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void init() {
        try {
            TextView bannerMessage = rootView.findViewById(R.id.txtBannerMeessage);

            TextView txtCTAButton = rootView.findViewById(R.id.txtCTAButton);

            TextView txtCTAMessage = rootView.findViewById(R.id.txtCTAMessage);

            txtCTAMessage.setOnClickListener(this);
            txtCTAButton.setOnClickListener(this);

            ImageView imgClose = rootView.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(this);

            // The close icon goes to showAfterDelay only when "enableclose" is "Y" (case ignored)
            // and the schedule's "enabletimer" is "true". A missing "seconds" passes 0. Otherwise
            // "Y" shows the icon at once and any other value hides it.
            if (getData("enableclose", bundle, "").equalsIgnoreCase("Y") && dataJsonObject != null && "true".equalsIgnoreCase(dataJsonObject.optString("enabletimer"))) {
                showAfterDelay(dataJsonObject.optInt("seconds", 0), imgClose);
            } else
                imgClose.setVisibility(getData("enableclose", bundle, "").equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

            // At the first call from onCreateView no data has arrived yet, so init stops here
            // after wiring the controls, and the promotional view stays as the layout set it.
            if (mainArray == null || mainArray.length() <= 0)
                return;

            JSONObject jsonObject = mainArray.optJSONObject(0);

            if (jsonObject != null) {
                view.setVisibility(View.VISIBLE);
                bannerMessage.setText(androidx.core.text.HtmlCompat.fromHtml(jsonObject.optString("longtext"), 0));
                txtCTAButton.setText(jsonObject.optString("btntext"));
                // The whole banner object rides on the button, and onClick passes it to the
                // listener through v.getTag().
                txtCTAButton.setTag(jsonObject);

                // A blank value or the literal text "null" hides the secondary link. A value of
                // "Learn more" shows as "Learn more >".
                if (TextUtils.isEmpty(jsonObject.optString("shorttext")) || "null".equalsIgnoreCase(jsonObject.optString("shorttext"))) {
                    txtCTAMessage.setVisibility(View.GONE);
                } else {
                    txtCTAMessage.setText(jsonObject.optString("shorttext") + " >");
                    txtCTAMessage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int callbackId, Object response, boolean isSuccess, Object requestObj) {
        // Only a response whose status_code is "0" and that has a non-empty "promobanners" array
        // replaces the banners. Any other response leaves the current content as it is.
        if (callbackId == 1008) {
            try {
                JSONObject responseObj = new JSONObject(response.toString());

                if (responseObj.optString("status_code").equalsIgnoreCase("0")) {
                    JSONArray promoBanners = responseObj.optJSONArray("promobanners");

                    if (promoBanners == null || promoBanners.length() <= 0)
                        return;

                    mainArray = promoBanners;
                    // The stored update time is copied twice, once under a key with the user key
                    // appended and once without it. The user key only adds a suffix to the key
                    // name.
                    SecurePrefs.getInstance(activity).putString(chatStoreKey + "updatetime_local" + activity.getUserKey(), SecurePrefs.getInstance(activity).getString(chatStoreKey + "updatetime"));
                    SecurePrefs.getInstance(activity).putString(chatStoreKey + "updatetime_local", SecurePrefs.getInstance(activity).getString(chatStoreKey + "updatetime"));
                    init();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * With null data the key stays "5" and no schedule is kept. onViewCreated logs its event only
     * when adDataJson is set before the view is created.
     */
    public void setScheduleData(JSONObject data) {
        adDataJson = data;
        chatStoreKey = "5";
        if (data != null) {
            chatStoreKey = adDataJson.optString("id") + "#" + adDataJson.optString("cid");
            dataJsonObject = adDataJson.optJSONObject("actualScheduled");
        }

    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onDataLoaded(Object response, int callbackId, boolean isSuccess, String failureMessage, Object reqObj1, Object reqObj2) {
        if (callbackId == 1) {
            // The response is assumed to be a JSONArray. Any other type makes this cast throw, and
            // this method has no catch around it.
            mainArray = (JSONArray) response;
            init();
            SecurePrefs.getInstance(activity).putString(chatStoreKey + "updatetime_local" + activity.getUserKey(), SecurePrefs.getInstance(activity).getString(chatStoreKey + "updatetime"));
            SecurePrefs.getInstance(activity).putString(chatStoreKey + "updatetime_local", SecurePrefs.getInstance(activity).getString(chatStoreKey + "updatetime"));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Pelnora activity, otherwise the cast throws.
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.txtCTAButton) {
                if (actionListener != null)
                    actionListener.onEvent(getIntArg("requestId", bundle, 0), v.getTag());
                dismiss();
            } else if (v.getId() == R.id.imgClose || v.getId() == R.id.txtCTAMessage) {
                if (actionListener != null)
                    actionListener.onStatusEvent(getIntArg("requestId", bundle, 0), null);
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are cached before init runs, because init and onClick read "enableclose"
        // and "requestId" from this field.
        bundle = getArguments();
        rootView = inflater.inflate(R.layout.dialog_update_profile_popup, container, false);
        try {
            view = rootView.findViewById(R.id.cvPromotional);
            if (getDialog() != null) {
                final Window window = getDialog().getWindow();
                if (window != null) {
                    // Dropping the title and making the background transparent leaves only the
                    // layout visible, and the given style supplies the window animations.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.ContextualPopupWindowStyle;
                }
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                // Swallow the back key so the popup can only be closed through its own controls
                getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
            init();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view creation sends this request and, when schedule data is set, logs an event of
        // type "1" carrying the schedule's id and cid.
        activity.showBanner(1, 86, null, this,
                false, false, false);

        if (adDataJson != null) {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.setTimestamp(AppUtils.clearMediaPickerStamp());
            analyticsEvent.setId(adDataJson.optString("id"));
            analyticsEvent.setCid(adDataJson.optString("cid"));
            analyticsEvent.setEventType("1");
            analyticsEvent.setExtra("");
            ChatStore.getInstance(activity).recordEvent(analyticsEvent, null);
        }
    }

    @Override
    public void onDataError(String s, int i, JSONObject jsonObject) {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The fragment is added in a transaction committed with commitAllowingStateLoss. A
            // plain commit would throw IllegalStateException after the host has saved its state,
            // and any other failure is only logged.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int responseCode, String responseMessage) {
    }
}
