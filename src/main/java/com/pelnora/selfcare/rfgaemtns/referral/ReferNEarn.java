/*
 * Shows a referral banner with its terms and lets the user accept those terms. onViewCreated asks
 * the host activity for banner content, which comes back through onDataLoaded with type 1.
 * showBanner then fills the header, terms text, button label and image from the first entry, and
 * stores that entry as the submit button's tag. Tapping the button submits only when the checkbox
 * is ticked and that tag is set. A status_code "0" reply records acceptance for the current number
 * in SecurePrefs and hands the stored entry back to the activity.
 */
package com.pelnora.selfcare.rfgaemtns.referral;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ResponseListener;
import app.network.ApiRequest;

import app.core.ApiUrls;
import app.core.SecurePrefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferNEarn extends Parent implements ActionCallback, View.OnClickListener {
    private View rootView;
    /**
     * Submit view; once showBanner has run, its tag holds the first banner entry, and onClick
     * treats a null tag as a banner that hasn't loaded.
     */
    private TextView shareButton;
    private CheckBox checkBox;

    /**
     * Only the first element of montageList is used; a null or empty list, or a first element that
     * is not an object, leaves every view as it is.
     */
    private void showBanner(JSONArray montageList) {
        try {
            ImageView imageView = rootView.findViewById(R.id.imgReferral);
            JSONObject montage;
            if (montageList != null && montageList.length() > 0) {
                if ((montage = montageList.optJSONObject(0)) != null) {
                    shareButton.setText(montage.optString("btntext"));
                    // The tag is both the gate checked in onClick and the payload passed to
                    // dispatchCallback after a successful submission.
                    shareButton.setTag(montage);
                    ((TextView) rootView.findViewById(R.id.txtHeaderReferral)).setText(montage.optString("header"));
                    ((TextView) rootView.findViewById(R.id.txtTcReferral)).setText(montage.optString("shorttext"));
                    String imgUrl = montage.optString("img");
                    // Only absolute http or https URLs are loaded, so an empty or relative value
                    // keeps the layout's own image; a failed load shows the banner drawable.
                    if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://"))
                        ImageLoader.loadImageWithError(activity, imgUrl, imageView, R.drawable.banner);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void submitReferral() {
        try {
            // Starts from the activity's default request parameters and adds the fields that log
            // this as an acceptance.
            JSONObject params = new JSONObject(activity.getDefaultParams());
            params.put("reqfrom", "REFERRAL");
            params.put("accepted", "y");
            params.put("type", "set");
            ApiRequest apiRequest = new ApiRequest(activity, new ResponseListener() {
                @Override
                public void onApiResponse(int TYPE, Object itemJsonStr, boolean response, Object flag) {
                    try {
                        JSONObject jsonObjectResp = new JSONObject(itemJsonStr.toString());
                        // Only status_code "0" counts as success; any other code is dropped
                        // without a message, so the user sees no change.
                        if (jsonObjectResp.optString("status_code").equalsIgnoreCase("0") && shareButton != null) {
                            // Remember that this number accepted the referral terms
                            SecurePrefs.getInstance(activity).putBoolean(activity.getMsisdn() + "rf", true);
                            // Passes the banner entry saved by showBanner back to the activity.
                            JSONObject montage = (JSONObject) shareButton.getTag();
                            activity.dispatchCallback(montage, 1, false);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onError2(int TYPE, String message) {
                    // A failed request only shows the message as a snackbar; nothing is stored.
                    activity.showSnackbar(message);
                }
            });
            apiRequest.sendRequest(1, "tnclogs", params.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDataLoaded(Object itemsJsonObj, int TYPE, boolean response, String APICODE, Object JSONTYPE, Object DATA) {
        // Only type 1 data, the banner requested in onViewCreated, is handled, and the cast
        // expects a JSONArray.
        if (TYPE == 1) {
            showBanner((JSONArray) itemsJsonObj);
        }
    }

    @Override
    public void onDataError(String message, int type, JSONObject params) {
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.txtSubmitReferral) {
                // An unticked box and a banner that hasn't loaded yet both give the same terms
                // reminder instead of a request.
                if (checkBox.isChecked() && v.getTag() != null) {
                    submitReferral();
                } else {
                    activity.showSnackbar(activity.getString(R.string.rfm_toc));
                }
            } else if (id == R.id.txtDetailsReferral) {
                String url = ApiUrls.getInstance().getUrl("referaltnc_en");
                // Language "2" switches to the _mm terms URL; any other value keeps the _en one.
                if ("2".equalsIgnoreCase(activity.getLanguage())) {
                    url = ApiUrls.getInstance().getUrl("referaltnc_mm");
                }
                activity.logBannerClick(url);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(R.layout.layout_refer_earn, container, false);
        shareButton = rootView.findViewById(R.id.txtSubmitReferral);
        shareButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Toolbar is set again each time the fragment is shown, since another screen may have
        // changed it while this one was hidden.
        if (!hidden) {
            listener.updateToolbar(R.color.offer_collapse_color, true, true, getString(R.string.rfm_refer_earn), R.drawable.ic_more);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // checkBox is assigned only here, so onClick relies on onViewCreated having run before any
        // tap.
        checkBox = view.findViewById(R.id.chkTCRefferal);
        view.findViewById(R.id.txtDetailsReferral).setOnClickListener(this);
        listener.updateToolbar(R.color.offer_collapse_color, true, true, getString(R.string.rfm_refer_earn), R.drawable.ic_more);
        // This fragment is passed as the callback, so the banner data arrives in onDataLoaded with
        // type 1.
        activity.showBanner(1, 83, null, this, true, false, false);
    }
}
