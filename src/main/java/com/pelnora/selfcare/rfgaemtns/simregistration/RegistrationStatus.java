/*
 * Shows the state of a SIM registration from a statusinfo JSON object handed to newInstance.
 * Status code "4" shows a pending section; every other code shows a result section with detail
 * rows built by showStatus and addDetailRows. When statusinfo carries a bid, the message comes
 * from a banner instead. showStatus asks the activity for that banner with this fragment as the
 * ActionCallback, and onDataLoaded passes the first banner item to showStatusBanner. The action
 * button keeps the status code as its tag so onClick can choose how to reopen registration. The
 * arguments hold sourcePage and the statusinfo text so onCreate can rebuild both after recreation.
 */
package com.pelnora.selfcare.rfgaemtns.simregistration;

import ApiCallbacks.ActionCallback;

import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.DeeplinkHandler;

import androidx.core.text.HtmlCompat;

import android.content.Context;
import android.content.Intent;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationStatus extends Parent implements View.OnClickListener, ActionCallback {

    private String sourcePage;
    private TextView firstMessageText, secondMessageText, actionButton;
    private ImageView firstImage, secondImage;
    private Pelnora pelnoraActivity;
    private JSONObject statusInfo;
    private LinearLayout pendingSection, resultSection, detailRowsContainer;
    private LayoutInflater layoutInflater;
    private Parent.ResultListener parentListener;

    /**
     * statusInfo goes into the arguments as a string because a Bundle cannot hold a JSONObject; a
     * null statusInfo is simply left out.
     */
    public static RegistrationStatus newInstance(String sourcePage, JSONObject statusInfo) {
        RegistrationStatus fragment = new RegistrationStatus();
        fragment.setSourcePage(sourcePage);
        fragment.setStatusInfo(statusInfo);
        Bundle args = new Bundle();
        args.putString("sourcePage", sourcePage);
        if (statusInfo != null) args.putString("statusInfo", statusInfo.toString());
        fragment.setArguments(args);
        return fragment;
    }

    private void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    private void setStatusInfo(JSONObject statusInfo) {
        this.statusInfo = statusInfo;
    }

    /**
     * response is the object from newInstance. If it is null, the has call throws inside the try
     * and is only logged, leaving every section as the layout set it.
     */
    private void showStatus(JSONObject response) {

        try {
            if (response.has("statusinfo")) {
                JSONObject info = response.getJSONObject("statusinfo");

                // An empty or "null" title hides the button. Its text is still set below, but the
                // tag is only refreshed while the button is visible.
                if (TextUtils.isEmpty(info.optString("buttontitle")) || "null".equalsIgnoreCase(info.optString("buttontitle"))) {
                    actionButton.setVisibility(View.GONE);
                } else {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setTag(info.optString("userstatuscode"));
                }

                actionButton.setText(info.optString("buttontitle"));
                actionButton.invalidate();

                // With a bid, the message waits for the banner callback. Without one, the message
                // is shown directly in the section that matches the status code.
                if (!TextUtils.isEmpty(info.optString("bid"))) {
                    activity.showBanner(1, info.optInt("bid"), info, this, false, false, false);
                } else {
                    // For example, userstatuscode "4" writes the message into the pending
                    // section's text, and any other code writes it into the result section's text.
                    if ("4".equalsIgnoreCase(info.optString("userstatuscode"))) {
                        firstMessageText.setText(HtmlCompat.fromHtml(info.optString("message"), 0));
                        firstMessageText.setVisibility(View.VISIBLE);
                    } else {
                        secondMessageText.setText(HtmlCompat.fromHtml(info.optString("message"), 0));
                        secondMessageText.setVisibility(View.VISIBLE);
                    }
                }

                if ("4".equalsIgnoreCase(info.optString("userstatuscode"))) {
                    resultSection.setVisibility(View.GONE);
                    pendingSection.setVisibility(View.VISIBLE);
                } else {
                    resultSection.setVisibility(View.VISIBLE);
                    pendingSection.setVisibility(View.GONE);

                    // Clearing the container first keeps rows from piling up if showStatus runs
                    // again on the same view.
                    if (detailRowsContainer != null) detailRowsContainer.removeAllViews();
                    JSONArray detailRowArray = new JSONArray();

                    JSONObject nameObject = new JSONObject();
                    // With no source page, the row shows the user's own number; otherwise it shows
                    // sourcePage converted by toLocalNumber.
                    nameObject.put("name", getString(R.string.name)).put("value", TextUtils.isEmpty(sourcePage) ? pelnoraActivity.getMsisdn()
                            : pelnoraActivity.toLocalNumber(sourcePage));
                    detailRowArray.put(nameObject);

                    JSONObject clickObject = new JSONObject();
                    // click "Y" marks this row so addDetailRows renders it through setStatusText,
                    // with the status message below it.
                    clickObject.put("name", AppStringsManager.getInstance().getStringOrResource(activity,"srs", R.string.registration_status)).put("value", info.optString("title")).put("click", "Y");
                    detailRowArray.put(clickObject);

                    addDetailRows(info, detailRowArray);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * bannerInfo is the first banner item. response must carry userstatuscode so the banner lands
     * in the same section that showStatus chose.
     */
    private void showStatusBanner(JSONObject response, JSONObject bannerInfo) {

        if (bannerInfo != null) {
            String image = bannerInfo.optString("img");
            String message = bannerInfo.optString("shorttext");

            if ("4".equalsIgnoreCase(response.optString("userstatuscode"))) {
                firstMessageText.setText(HtmlCompat.fromHtml(message, 0));
                // An empty message uses INVISIBLE rather than GONE, so the message line keeps its
                // space.
                if (TextUtils.isEmpty(message)) {
                    firstMessageText.setVisibility(View.INVISIBLE);
                } else {
                    firstMessageText.setVisibility(View.VISIBLE);
                }

                // Only http or https images are loaded, with the logo drawable as the error image;
                // any other value hides the image.
                if (image.startsWith("http://") || image.startsWith("https://")) {
                    firstImage.setVisibility(View.VISIBLE);
                    firstImage.setTag(bannerInfo);
                    firstImage.setOnClickListener(this);
                    ImageLoader.loadImageWithError(activity, image, firstImage, R.drawable.pelnora_logo);
                    firstImage.invalidate();
                } else {
                    firstImage.setVisibility(View.GONE);
                }
            } else {
                secondMessageText.setText(HtmlCompat.fromHtml(message, 0));
                if (TextUtils.isEmpty(message)) {
                    secondMessageText.setVisibility(View.INVISIBLE);
                } else {
                    secondMessageText.setVisibility(View.VISIBLE);
                }

                if (image.startsWith("http://") || image.startsWith("https://")) {
                    secondImage.setVisibility(View.VISIBLE);
                    secondImage.setTag(bannerInfo);
                    secondImage.setOnClickListener(this);
                    ImageLoader.loadImageWithError(activity, image, secondImage, R.drawable.pelnora_logo);
                    secondImage.invalidate();
                } else {
                    secondImage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDataLoaded(Object response, int requestCode, boolean hasError, String errorMessage, Object extra, Object extra2) {
        // The response must be a JSONArray or null, and only its first item is used. extra is cast
        // to JSONObject and read for userstatuscode.
        JSONArray jsonArray = (JSONArray) response;
        if (jsonArray != null && jsonArray.length() > 0) {
            showStatusBanner((JSONObject) extra, jsonArray.optJSONObject(0));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        pelnoraActivity = (Pelnora) context;
        parentListener = (Parent.ResultListener) context;
    }

    @Override
    public void onClick(View view) {

        try {
            // Both banner images carry the bannerImage id, so either one lands here with its
            // banner object as the tag.
            if (view.getId() == R.id.bannerImage) {
                DeeplinkHandler.getInstance(activity).onBannerClick((JSONObject) view.getTag(), 1);
            } else if (view.getId() == R.id.actionButton) {
                // The tag is the userstatuscode set in showStatus. For example, "500" opens
                // registration with true and logs KYC_StatusDetails_Register, while "4" or any
                // other value opens it with false and logs KYC_StatusDetails_Register_Friend.
                String uiStatus = (String) view.getTag();
                // A back key press is sent first to leave this screen before registration reopens.
                pelnoraActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                if (!TextUtils.isEmpty(uiStatus) && "500".equalsIgnoreCase(uiStatus)) {
                    pelnoraActivity.openSimRegistration(true, "SIM Status Page", sourcePage, false, 0);
                    AnalyticsLogger.getInstance().logPage(pelnoraActivity,"KYC_StatusDetails_Register","New user");
                } else {
                    pelnoraActivity.openSimRegistration(false, "SIM Status Page", sourcePage, false, 0);
                    AnalyticsLogger.getInstance().logPage(pelnoraActivity,"KYC_StatusDetails_Register_Friend","New user");
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Values set by newInstance take priority. The arguments only fill fields that are
            // still null, which is the case after the system recreates the fragment.
            if (sourcePage == null) sourcePage = args.getString("sourcePage");
            if (statusInfo == null && args.getString("statusInfo") != null) {
                try {
                    // A malformed saved string is logged, and statusInfo stays null.
                    statusInfo = new JSONObject(args.getString("statusInfo"));
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            }
        }
        // onAttach has already run by this point, so pelnoraActivity is set when the row inflater
        // is created.
        layoutInflater = LayoutInflater.from(pelnoraActivity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(R.layout.simregistration_status, container, false);

        pendingSection = rootView.findViewById(R.id.pendingSection);

        // resultSection is the view with the id bannerContainer.
        resultSection = rootView.findViewById(R.id.bannerContainer);
        detailRowsContainer = rootView.findViewById(R.id.detailRowsContainer);

        actionButton = rootView.findViewById(R.id.actionButton);
        actionButton.setOnClickListener(this);

        // Retrieve banner references
        firstMessageText = pendingSection.findViewById(R.id.shortTextView);
        firstImage = pendingSection.findViewById(R.id.bannerImage);

        // Both sections contain a bannerImage and a shortTextView, so each lookup is scoped to its
        // own section to get separate views.
        secondImage = resultSection.findViewById(R.id.bannerImage);
        secondMessageText = resultSection.findViewById(R.id.shortTextView);
        secondMessageText.setVisibility(View.GONE);
        secondImage.setVisibility(View.GONE);

        // All four banner views start hidden, so only the ones that showStatus or showStatusBanner
        // turns on appear.
        firstMessageText.setVisibility(View.GONE);
        firstImage.setVisibility(View.GONE);

        // statusInfo comes from newInstance and is restored from the fragment arguments after
        // recreation.
        showStatus(statusInfo);
        return rootView;
    }

    private void addDetailRows(JSONObject response, JSONArray jsonArray) throws JSONException {

        if (jsonArray != null) {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject detailsObject = jsonArray.getJSONObject(index);

                // Inflating with attachToRoot false takes the layout params from the container;
                // the row is then added explicitly at the end of the loop.
                View rowView = layoutInflater.inflate(R.layout.layout_single_statusdetail_row, detailRowsContainer, false);
                TextView nameText = rowView.findViewById(R.id.nameText);
                TextView valueText = rowView.findViewById(R.id.valueText);
                TextView msgText = rowView.findViewById(R.id.msgText);

                // A null entry still adds a row, showing the layout's default texts.
                if (detailsObject != null) {

                    nameText.setText(detailsObject.optString("name"));

                    if ("Y".equalsIgnoreCase(detailsObject.optString("click"))) {
                        valueText.setCompoundDrawablePadding(10);
                        // setStatusText takes the numeric code and decides the status row's text
                        // and look. The padding of 10 spaces the text from any compound drawable
                        // it sets.
                        pelnoraActivity.setStatusText(response.optInt("userstatuscode"), detailsObject.optString("value"), valueText);
                        msgText.setText(response.optString("statusmsg"));
                        if (TextUtils.isEmpty(response.optString("statusmsg"))) {
                            msgText.setVisibility(View.GONE);
                        } else {
                            msgText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Rows that are not clickable show " - " when their value is empty.
                        valueText.setText(TextUtils.isEmpty(detailsObject.optString("value")) ? " - " : detailsObject.optString("value"));
                    }
                }

                detailRowsContainer.addView(rowView);
            }
        }
    }


    @Override
    public boolean isBlocked() {
        // Every call broadcasts the com.pelnora.selfcare.reset action locally before returning the
        // parent's answer.
        Intent intent = new Intent();
        intent.setAction("com.pelnora.selfcare.reset");
        LocalBroadcastManager.getInstance(pelnoraActivity).sendBroadcast(intent);
        return super.isBlocked();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title comes from the "srs" string key and falls back to the registration_status
        // resource.
        parentListener.updateToolbar(R.color.colorAccent, true, false, AppStringsManager.getInstance().getStringOrResource(activity,"srs", R.string.registration_status), R.drawable.back_icon);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not rerun onViewCreated, so the toolbar title is
        // restored here when the fragment becomes visible.
        if (!hidden) {
            parentListener.updateToolbar(R.color.colorAccent, true, false, AppStringsManager.getInstance().getStringOrResource(activity,"srs", R.string.registration_status), R.drawable.back_icon);
        }
    }

    @Override
    public void onDataError(String error, int action, JSONObject jsonObject) {
        // A banner error hides both images, whichever section is active.
        firstImage.setVisibility(View.GONE);
        secondImage.setVisibility(View.GONE);
    }
}
