/*
 * Shows an upgrade offer popup that cannot be closed with the back key or by touching outside.
 * Callers create it with newInstance(arguments), then call setOffer and setListener. onCreateView
 * styles the window and calls setupCloseButton. That method parses the eligibility argument and
 * asks the activity for a banner, which arrives in onDataLoaded; onDataLoaded copies update times
 * in SecurePrefs and calls showOffer to fill the text, image and button. Pressing ok sends the
 * eligibility transid to getUpgradeRewardOffer under id 9000, and onApiResponse reports the result
 * to the listener and dismisses. Pressing cancel reports a null status event and dismisses.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.SecurePrefs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.chatstore.AnalyticsEvent;
import app.chatstore.ChatStore;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeDialog extends BaseDialog implements ResponseListener, View.OnClickListener, ActionCallback {

    private Pelnora activity;
    /**
     * Receives the outcome of the dialog; setListener must be called before the reward request is
     * answered.
     */
    private ActionListener listener;
    private TextView actionButton;
    /**
     * The banner payload from onDataLoaded; only its first element is displayed.
     */
    private JSONArray offers;
    /**
     * The "actualScheduled" object from setOffer; it drives the delayed close button.
     */
    private JSONObject scheduledOffer;
    private JSONObject offer;
    /**
     * Cached from getArguments in onCreateView and read again by the click and response handlers.
     */
    private Bundle arguments;
    public UpgradeDialog() {
    }

    /**
     * A null bundle yields "" whatever default is given.
     */
    private String getBundleString(String key, Bundle bundle, String defaultValue) {
        if (bundle == null) return "";
        return bundle.getString(key, defaultValue);
    }

    /**
     * The arguments supply "eligibleUserResponse", "enableclose" and "requestId".
     */
    public static UpgradeDialog newInstance(Bundle arguments) {
        UpgradeDialog fragment = new UpgradeDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * rootView is set in onCreateView before setupCloseButton asks for the banner, so it is
     * available when the banner data arrives.
     */
    private void showOffer() {
        try {
            actionButton = rootView.findViewById(R.id.ok);
            TextView subText = rootView.findViewById(R.id.subtext);
            if (offers != null && offers.length() > 0) {
                // Fills shorttext as HTML into the subtext view and btntext into the button. The
                // offer is stored as the button's tag.
                JSONObject bannerInfo = offers.optJSONObject(0);
                if (bannerInfo != null) {
                    subText.setText(HtmlCompat.fromHtml(bannerInfo.optString("shorttext"), 0));
                    String actionText = bannerInfo.optString("btntext").trim();
                    rootView.findViewById(R.id.cancel).setOnClickListener(this);
                    ImageView isBannerView = rootView.findViewById(R.id.banner_image);
                    actionButton.setOnClickListener(this);

                    actionButton.setText(bannerInfo.optString("btntext"));
                    actionButton.setTag(bannerInfo);
                    actionButton.bringToFront();
                    String imageUrl = bannerInfo.optString("img");
                    // Only http or https URLs are loaded; anything else leaves the banner image
                    // untouched.
                    if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                        ImageLoader.loadImageWithError(activity, imageUrl, isBannerView, R.drawable.no_image_available);
                    }
                    // When btntext is empty or the literal "null", the action button is hidden and
                    // loses its listener, and the cancel view is shown with the offer as its tag.
                    if (TextUtils.isEmpty(actionText) || "null".equalsIgnoreCase(actionText)) {
                        actionButton.setVisibility(View.GONE);
                        actionButton.setOnClickListener(null);
                        rootView.findViewById(R.id.cancel).setTag(bannerInfo);
                        rootView.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                    }
                    // The popup is reported to analytics each time an offer is shown.
                    AnalyticsEvents.getInstance().sendBannerPopup(activity, "Homepage", bannerInfo);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Besides setting up the close button, this method parses the eligibility response and
     * requests the banner.
     */
    private void setupCloseButton() {
        String data = arguments.getString("eligibleUserResponse");
        try {
            // If the argument is missing or not valid JSON, the exception is logged and
            // eligibilityResponse stays null, so ok clicks send nothing.
            eligibilityResponse = new JSONObject(data);
            String bannerId = eligibilityResponse.optString("bid");
            // A bid such as "17" calls showBanner(1, 17, ...) with this dialog as callback, so the
            // result comes back through onDataLoaded. A non-numeric bid is only logged, and
            // eligibilityResponse is still kept.
            if (bannerId.trim().length() > 0 && !"null".equalsIgnoreCase(bannerId))
                activity.showBanner(1, Integer.parseInt(bannerId), null, this, false, false, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        ImageView cancelButton = rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        // "enableclose" is compared case-insensitively. With "Y" and a scheduled offer whose
        // enabletimer is "true", showAfterDelay gets the offer's seconds (default 0). With "Y" and
        // no timer, the button is shown at once. Any other value, including a missing one, hides
        // it.
        if (getBundleString("enableclose", arguments, "").equalsIgnoreCase("Y")) {
            if (scheduledOffer != null && "true".equalsIgnoreCase(scheduledOffer.optString("enabletimer"))) {
                showAfterDelay(scheduledOffer.optInt("seconds", 0), cancelButton);
            } else
                cancelButton.setVisibility(!getBundleString("enableclose", arguments, "").equalsIgnoreCase("Y") ? View.GONE : View.VISIBLE);
        } else
            cancelButton.setVisibility(!getBundleString("enableclose", arguments, "").equalsIgnoreCase("Y") ? View.GONE : View.VISIBLE);
    }

    private JSONObject eligibilityResponse;


    @Override
    public void onApiResponse(int broadcastId, Object response, boolean isFromCache, Object apiTag) {
        // Matches the id passed to getUpgradeRewardOffer in onClick; replies with any other id are
        // ignored.
        if (broadcastId == 9000) {
            try {
                JSONObject jsonObjects = (JSONObject) response;
                if (jsonObjects.optString("status_code").equalsIgnoreCase("0")) {
                    // requestId comes from the arguments and defaults to 0. If setListener was
                    // never called, the exception is logged and the dialog stays open.
                    listener.onEvent(UpgradeDialog.this.getIntArg("requestId", arguments, 0), jsonObjects);
                    dismiss();
                } else {
                    listener.onStatusEvent(UpgradeDialog.this.getIntArg("requestId", arguments, 0), jsonObjects);
                    dismiss();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public void setOffer(JSONObject offer) {
        this.offer = offer;
        // With a null offer the key is "6"; otherwise it joins id and cid, so id "12" with cid "3"
        // gives "12#3".
        offerKey = "6";
        if (this.offer != null) {
            offerKey = this.offer.optString("id") + "#" + this.offer.optString("cid");
            scheduledOffer = offer.optJSONObject("actualScheduled");
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    private String offerKey = "";

    @Override
    public void onDataLoaded(Object data, int broadcastId, boolean isFromCache, String apiTag, Object bid, Object request) {
        offers = (JSONArray) data;
        if (offers != null && offers.length() > 0) {
            // With key "12#3", the value stored under "12#3updatetime" is copied both to
            // "12#3updatetime_local" followed by the current language and to plain
            // "12#3updatetime_local". An empty payload writes nothing and shows nothing.
            SecurePrefs.getInstance(activity).putString(offerKey + "updatetime_local" + activity.getLanguage(), SecurePrefs.getInstance(activity).getString(offerKey + "updatetime"));
            SecurePrefs.getInstance(activity).putString(offerKey + "updatetime_local", SecurePrefs.getInstance(activity).getString(offerKey + "updatetime"));
            showOffer();
        }
    }

    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both fields hold the same object; context is what the reward request receives.
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (listener != null) {
                    // The listener gets null data, and the close click is reported, only when a
                    // listener is set. The dialog is dismissed either way.
                    listener.onStatusEvent(UpgradeDialog.this.getIntArg("requestId", arguments, 0), null);
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Homepage", "Close");
                }
                dismiss();

                break;
            case R.id.ok:
                // Without eligibilityResponse the click does nothing. Otherwise the dialog stays
                // open until the reply with id 9000 arrives.
                if (eligibilityResponse != null) {
                    String param = eligibilityResponse.optString("transid");
                    ApiRequests.getInstance().getUpgradeRewardOffer(context, param, this, 9000);
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Homepage", actionButton.getText().toString());
                }

                break;

        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = getArguments();
        rootView = inflater.inflate(R.layout.dialog_upgeade, container, false);
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    // requestFeature has to run before the dialog's content is set, which
                    // DialogFragment does after onCreateView returns.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                // Consume the back key so the dialog cannot be closed with it
                getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == android.view.KeyEvent.KEYCODE_BACK);
            }
            // Needs rootView and arguments from the lines above; any exception here is logged and
            // the inflated view is still returned.
            setupCloseButton();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an offer, for example after the system recreates the dialog, no event is
        // recorded.
        if (offer == null) return;
        AnalyticsEvent event = new AnalyticsEvent();
        event.setTimestamp(AppUtils.clearMediaPickerStamp());
        // The offer comes from setOffer, called before the view is created.
        event.setId(offer.optString("id"));
        event.setCid(offer.optString("cid"));
        // The event is stored through ChatStore with status "1" and an empty extra.
        event.setStatus("1");
        event.setExtra("");
        ChatStore.getInstance(activity).recordEvent(event, null);

    }

    /**
     * Banner errors are ignored, so the popup stays open without offer content.
     */
    @Override
    public void onDataError(String noticeType, int noticeStatus, JSONObject data) {

    }

    @Override
    public void onError2(int broadcastId, String errorMsg) {

    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
