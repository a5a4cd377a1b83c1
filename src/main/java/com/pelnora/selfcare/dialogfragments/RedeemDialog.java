/*
 * Asks the user to confirm redeeming a promotion passed as a JSON string under "promoDetail"; for
 * request id 114 it instead shows an app-update notice with only a cancel button. Confirming calls
 * purchaseOffer with response code 9200 and leaves the dialog open. onApiResponse then refreshes
 * the host's VIP data on success and either opens the promotion's deep link or hands the response
 * to the ActionListener, dismissing in each handled case. Cancel and close report straight to the
 * listener, and the host must be a Pelnora activity.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.AppStringsManager;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONObject;

public class RedeemDialog extends DialogFragment implements ResponseListener, View.OnClickListener {

    private View rootView;
    private Bundle arguments;
    private Context context;
    private JSONObject promoJson;
    private Pelnora activity;
    private ActionListener promoListener;

    /**
     * A null bundle returns 0 rather than defaultValue.
     */
    private int getIntArg(String key, Bundle bundle, int defaultValue) {
        if (bundle == null) {
            return 0;
        }
        return bundle.getInt(key, defaultValue);
    }

    public static RedeemDialog newInstance(Bundle params) {
        RedeemDialog dialog = new RedeemDialog();
        dialog.setArguments(params);
        return dialog;
    }

    /**
     * Needs promoJson already parsed by loadPromo; request 114 shows the update notice with a 60dp
     * icon, and any other id shows the redeem layout.
     */
    private void bindViews() {
        try {
            int requestId = getIntArg("requestId", arguments, 0);
            CustomTextView redeemBtn = rootView.findViewById(R.id.redeem_btn);
            CustomTextView cancelBtn = rootView.findViewById(R.id.cancel_btn);
            redeemBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
            redeemBtn.setTag(promoJson);
            cancelBtn.setTag(promoJson);
            ImageView closeBtn = rootView.findViewById(R.id.close);
            closeBtn.setOnClickListener(this);
            TextView message = rootView.findViewById(R.id.message);
            TextView points = rootView.findViewById(R.id.point_text);
            ImageView pointsIcon = rootView.findViewById(R.id.point_text_icon);
            LinearLayout pointsContainer = rootView.findViewById(R.id.points_contanier);
            LinearLayout omPointsContainer = rootView.findViewById(R.id.om_points_contanier);
            CustomTextView omPoints = rootView.findViewById(R.id.om_point_text);
            RelativeLayout redeemContainer = rootView.findViewById(R.id.redeem_contanier);
            ImageView iconImage = rootView.findViewById(R.id.iconImage);
            if (requestId == 114) {
                redeemBtn.setVisibility(View.GONE);
                redeemContainer.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
                // The message comes from AppStringsManager, with R.string.newappavail as the
                // fallback.
                message.setText(AppStringsManager.getInstance().getStringOrResource(context, "ydheprto", R.string.newappavail));
                iconImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dimen_60);
                iconImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dimen_60);
                iconImage.invalidate();
                int iconId = getIntArg("drawableId", arguments, R.drawable.ic_deals_update_banner);
                ImageLoader.loadResourceImage(context, iconImage, iconId);
            } else {
                redeemBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.GONE);
                redeemContainer.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) message.getLayoutParams()).topMargin = 0;
                int iconId = getIntArg("drawableId", arguments, R.drawable.redeem_vector_icon);
                ImageLoader.loadResourceImage(activity, iconImage, iconId);
                // type_id "1" shows the stored OM points balance. Otherwise the offer's points
                // show with the tier icon, unless they are "0", in which case the points row is
                // hidden.
                if (promoJson != null) {
                    message.setText(promoJson.optString("promo_confirmation_msg"));
                    if (promoJson.optString("type_id").equalsIgnoreCase("1")) {
                        omPointsContainer.setVisibility(View.VISIBLE);
                        pointsContainer.setVisibility(View.GONE);
                        omPoints.setText(SecurePrefs.getInstance(activity).getString("current_om_points"));
                    } else {
                        if (promoJson.optString("points").equalsIgnoreCase("0")) {
                            pointsContainer.setVisibility(View.GONE);
                        } else {
                            pointsContainer.setVisibility(View.VISIBLE);
                            points.setText(promoJson.optString("points"));
                            AppUtils.setTierImage(getContext(), pointsIcon);
                        }
                        omPointsContainer.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    private void loadPromo() {
        // Arguments must be non-null here. A missing or unparsable promoDetail leaves promoJson
        // null, and bindViews still runs.
        String promoJsonStr = arguments.getString("promoDetail");
        if (promoJsonStr != null) {
            try {
                promoJson = new JSONObject(promoJsonStr);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        bindViews();
    }

    @Override
    public void onApiResponse(int responseCode, Object result, boolean cached, Object error) {
        // Only the purchase sent with code 9200 is handled; onError2 is empty, so a failed call
        // leaves the dialog open.
        if (responseCode == 9200) {
            try {
                JSONObject response = (JSONObject) result;
                // status_code "0" means success; the host refreshes VIP data and rewards only when
                // the response carries a data object.
                if (response.optString("status_code").equalsIgnoreCase("0")) {
                    if (response.optJSONObject("data") != null) {
                        activity.updateVipData(response, null, true);
                        activity.refreshVipRewards();
                    }
                    // An offer with points "0" and a url that is non-empty and not the literal
                    // "null" is opened through the host's callback 12 instead of notifying the
                    // listener.
                    if (promoJson != null && "0".equalsIgnoreCase(promoJson.optString("points")) && !"null".equalsIgnoreCase(promoJson.optString("url")) && !TextUtils.isEmpty(promoJson.optString("url"))) {
                        JSONObject deeplinkData = new JSONObject();
                        deeplinkData.put("url", promoJson.optString("url"));
                        activity.dispatchCallback(deeplinkData, 12, false);
                        dismiss();
                    } else {
                        // The listener receives the whole response with the offer attached under
                        // returnObject; a listener must be set before redeeming, since both
                        // branches call it directly.
                        response.put("returnObject", promoJson);
                        promoListener.onEvent(getIntArg("requestId", arguments, 0), response);
                        dismiss();
                    }
                } else {
                    // Any other status_code is passed to onStatusEvent with the response, then the
                    // dialog closes.
                    promoListener.onStatusEvent(getIntArg("requestId", arguments, 0), response);
                    dismiss();
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    }

    public void setPromoListener(ActionListener listener) {
        promoListener = listener;
    }

    @Override
    public void onError2(int responseCode, String error) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be an Pelnora activity, or this cast throws.
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redeem_btn:
                // Redeem only starts the purchase and does not dismiss, leaving that to
                // onApiResponse; without promoJson the button does nothing.
                if (promoJson != null) {
                    ApiRequests.getInstance().purchaseOffer(context, this, 9200, promoJson);
                }
                break;
            // Cancel reports onEvent with null data, while close reports onStatusEvent with null;
            // both dismiss even without a listener.
            case R.id.cancel_btn:
                if (promoListener != null) {
                    promoListener.onEvent(getIntArg("requestId", arguments, 0), null);
                }
                dismiss();
                break;
            case R.id.close:
                if (promoListener != null) {
                    promoListener.onStatusEvent(getIntArg("requestId", arguments, 0), null);
                }
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = getArguments();
        rootView = inflater.inflate(R.layout.dialog_redeem, container, false);
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
                }
                // With cancel disabled and back consumed, the user cannot close the dialog by
                // touching outside or pressing back, only through its buttons or the purchase
                // response.
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
            loadPromo();
            // Sent after loadPromo so it receives the parsed offer, which may be null.
            AnalyticsEvents.getInstance().sendPackPurchaseConfirmation(activity, promoJson, "VIP", null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Commits with state loss allowed, so showing after the host saved its state does not
            // throw; failures are logged.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
