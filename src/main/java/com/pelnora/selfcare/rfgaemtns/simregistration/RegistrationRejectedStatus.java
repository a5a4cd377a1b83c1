/*
 * Shows why a SIM registration was rejected and offers to retry or find a store. onCreateView
 * binds the views, registers with ObserverRegistry and asks the host to fetch "settings" user
 * details. The resulting event reaches onEvent, which fills the remarks, button title and images
 * from its statusinfo object. Banner data arriving through the ActionCallback goes to
 * onDataLoaded, and onClick routes banner, button and store clicks. The observer added in
 * onCreateView is removed in onDetach, and the toolbar is set on first view and again whenever the
 * fragment is shown.
 */
package com.pelnora.selfcare.rfgaemtns.simregistration;

import ApiCallbacks.ActionCallback;

import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.DeeplinkHandler;
import app.core.ObserverRegistry;

import androidx.core.text.HtmlCompat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationRejectedStatus extends Parent implements View.OnClickListener, ObserverRegistry.Observer,
        ActionCallback {

    private String sourcePage;
    private ImageView topImage, bottomImage;
    private View bottomImageContainer;
    private TextView remarksText, buttonText;
    private Pelnora pelnoraActivity;
    private Parent.ResultListener parentListener;
    private ImageView bannerImage;
    private TextView shortTextView;

    /**
     * sourcePage is also kept as an argument, so it survives if the system recreates the
     * fragment; without it the button falls back to the user's own number.
     */
    public static RegistrationRejectedStatus newInstance(String sourcePage) {
        RegistrationRejectedStatus fragment = new RegistrationRejectedStatus();
        Bundle args = new Bundle();
        args.putString("sourcePage", sourcePage);
        fragment.setArguments(args);
        fragment.setSourcePage(sourcePage);
        return fragment;
    }

    private void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    @Override
    public void onEvent(JSONObject response, String event) {

        try {
            if (response.has("statusinfo")) {
                JSONObject info = response.getJSONObject("statusinfo");

                // org.json turns a JSON null into the text "null", and only that text hides the
                // remarks. An absent key gives an empty string and leaves the view visible but
                // blank.
                if (!"null".equalsIgnoreCase(info.optString("remarks"))) {
                    remarksText.setVisibility(View.VISIBLE);
                    remarksText.setText(HtmlCompat.fromHtml(info.optString("remarks"), 0));
                } else {
                    remarksText.setVisibility(View.GONE);
                }

                buttonText.setText(info.optString("buttontitle"));
                // The short text is hidden here and only reappears if onDataLoaded runs after this
                // event with a non-empty shorttext.
                shortTextView.setVisibility(View.GONE);

                String image_1 = info.optString("image_1");
                String image_2 = info.optString("image_2");

                // Only http or https values are loaded. A non-URL image_1 leaves the top image as
                // the layout shows it, while a non-URL image_2 hides its whole container.
                if (image_1.startsWith("http://") || image_1.startsWith("https://")) {
                    ImageLoader.loadImageWithError(activity, image_1, topImage, R.drawable.barcode_placeholder);
                }
                if (image_2.startsWith("http://") || image_2.startsWith("https://")) {
                    ImageLoader.loadImageWithError(activity, image_2, bottomImage, R.drawable.barcode_placeholder);
                } else {
                    bottomImageContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDataLoaded(Object response, int requestCode, boolean errorMessage, String errorCode, Object extra, Object extra2) {

        // The response must be a JSONArray or null, and only its first element is used as the
        // banner.
        JSONArray jsonArray = (JSONArray) response;

        if (jsonArray == null || jsonArray.length() <= 0) return;

        JSONObject bannerObject = jsonArray.optJSONObject(0);
        if (bannerObject == null) return;

        String image = bannerObject.optString("img");
        String shortTxt = bannerObject.optString("shorttext");

        shortTextView.setText(HtmlCompat.fromHtml(shortTxt, 0));

        // An empty shorttext uses INVISIBLE rather than GONE, so the banner area keeps its height.
        if (TextUtils.isEmpty(shortTxt)) {
            shortTextView.setVisibility(View.INVISIBLE);
        } else {
            shortTextView.setVisibility(View.VISIBLE);
        }

        if (image.startsWith("http://") || image.startsWith("https://")) {

            bannerImage.setVisibility(View.VISIBLE);
            // The banner object rides on the view tag so that onClick can hand it to
            // DeeplinkHandler.
            bannerImage.setTag(bannerObject);
            bannerImage.setOnClickListener(this);
            ImageLoader.loadImageWithError(activity, image, bannerImage, R.drawable.pelnora_logo);
            bannerImage.invalidate();
        } else {
            bannerImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a Pelnora that also implements Parent.ResultListener, or these casts
        // throw ClassCastException.
        pelnoraActivity = (Pelnora) context;
        parentListener = (Parent.ResultListener) context;
    }

    @Override
    public void onClick(View view) {

        try {
            if (view.getId() == R.id.bannerImage) {
                DeeplinkHandler.getInstance(activity).onBannerClick((JSONObject) view.getTag(), 1);
            } else if (view.getId() == R.id.buttonText) {
                // A back key press is sent first to leave this screen before the registration flow
                // opens.
                pelnoraActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

                // With no source page, the flow opens for the user's own number from getMsisdn.
                if (TextUtils.isEmpty(sourcePage)) {
                    pelnoraActivity.openSimRegistration(true, "Rejected Page", pelnoraActivity.getMsisdn(), true, 0);
                } else {
                    pelnoraActivity.openSimRegistration(true, "Rejected Page", sourcePage, true, 0);
                }

                AnalyticsLogger.getInstance().logPage(pelnoraActivity, "SIM-Rejected-Find-a-store-click", "");

            } else if (view.getId() == R.id.findNearestStoreButton) {
                AnalyticsLogger.getInstance().logPage(pelnoraActivity,"KYC_Rejected_Status","New user");
                pelnoraActivity.openNearestStore();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        // sourcePage is reloaded from the arguments because a recreated fragment loses the field
        // that newInstance set.
        if (getArguments() != null && getArguments().containsKey("sourcePage")) {
            sourcePage = getArguments().getString("sourcePage");
        }
        View rootView = inflater.inflate(R.layout.simregistration_rejected_status, container, false);
        LinearLayout bannerContainer = rootView.findViewById(R.id.bannerContainer);
        bannerImage = bannerContainer.findViewById(R.id.bannerImage);
        shortTextView = bannerContainer.findViewById(R.id.shortTextView);
        shortTextView.setOnClickListener(this);
        bottomImageContainer = rootView.findViewById(R.id.bottomImageContainer);
        topImage = rootView.findViewById(R.id.topImage);
        bottomImage = rootView.findViewById(R.id.bottomImage);
        remarksText = rootView.findViewById(R.id.remarksText);
        TextView findNearestStoreButton = rootView.findViewById(R.id.findNearestStoreButton);
        buttonText = rootView.findViewById(R.id.buttonText);
        buttonText.setOnClickListener(this);
        findNearestStoreButton.setOnClickListener(this);
        // Registering before fetchUserDetails lets an event raised by that fetch reach onEvent.
        ObserverRegistry.getInstance().addObserver(this);
        pelnoraActivity.fetchUserDetails("settings", "");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title comes from the "srr" string key and falls back to the status_of_registration
        // resource.
        parentListener.updateToolbar(R.color.colorAccent, true, true, AppStringsManager.getInstance().getStringOrResource(activity,"srr", R.string.status_of_registration), R.drawable.back_icon);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            parentListener.updateToolbar(R.color.colorAccent, true, true, AppStringsManager.getInstance().getStringOrResource(activity,"srr", R.string.status_of_registration), R.drawable.back_icon);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the addObserver call in onCreateView so that a detached fragment receives no
        // more events.
        ObserverRegistry.getInstance().removeObserver(this);
    }

    @Override
    public void onDataError(String error, int action, JSONObject jsonObject) {
        // A banner error hides only the banner image; the short text keeps whatever state it had.
        bannerImage.setVisibility(View.GONE);
    }
}
