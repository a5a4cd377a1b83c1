/*
 * Shows a non-cancelable promo dialog built from a JSON object, with a name, a points line, a long
 * discount text, an optional action button and a banner image. Callers create it through
 * newInstance with a bundle carrying "requestId", then set the promo JSON, listener and mobile
 * number through the setters before it is shown, because onCreateView reads those fields once
 * while binding. A tap on the action button sends the requestId and the promo JSON to
 * listener.onEvent. A tap on the cancel control sends onStatusEvent with null, and either tap
 * dismisses the dialog.
 */
package com.pelnora.selfcare.dialogfragments.vipnew;

import ApiCallbacks.ActionListener;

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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONObject;

public class VIPSpecialProductDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private JSONObject promoData;
    private ActionListener listener;
    private Pelnora activity;
    private String mobileNumber = "";
    private Bundle arguments;

    /**
     * Returns 0 whenever bundle is null, without looking at defaultValue. With a bundle, getInt
     * returns the stored int, or defaultValue when the key is absent.
     */
    private int getIntArgument(String key, Bundle bundle, int defaultValue) {
        return (bundle == null) ? 0 : bundle.getInt(key, defaultValue);
    }

    /**
     * Only the bundle travels as fragment arguments. The promo data, listener and mobile number
     * live in plain fields filled by the setters.
     */
    public static VIPSpecialProductDialog newInstance(Bundle bundle) {
        VIPSpecialProductDialog dialogFragment = new VIPSpecialProductDialog();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Called from onCreateView once rootView exists, and it needs activity from onAttach for the
     * image loader. Any exception is logged and ends the remaining binding, so later views stay as
     * inflated.
     */
    private void bindViews() {
        try {
            TextView tvPromoName = rootView.findViewById(R.id.tv_promo_name);
            TextView tvPointsRedeemed = rootView.findViewById(R.id.tv_points_required);
            TextView tvDescription = rootView.findViewById(R.id.tv_description);

            TextView tvActionButton = rootView.findViewById(R.id.btnCta);
            tvActionButton.setOnClickListener(this);
            tvActionButton.setEnabled(true);
            tvActionButton.setClickable(true);

            View ivCancelBtn = rootView.findViewById(R.id.cancelButt);
            ivCancelBtn.setOnClickListener(this);
            // Whether cancelButt shows depends on AppUtils.isYes applied to the value from
            // setMobileNumber. When it is hidden, the dialog can close only through the action
            // button, because onCreateView blocks back and outside taps.
            ivCancelBtn.setVisibility(AppUtils.isYes(mobileNumber) ? View.VISIBLE : View.GONE);
            if (promoData != null) {
                // The three texts come from the nested "promo_data" object, while the button text
                // and banner URL are read from the top-level object.
                JSONObject promoDataObject = promoData.optJSONObject("promo_data");
                if (promoDataObject != null) {
                    // optString gives "" for an absent key and can give the text "null" for a JSON
                    // null, so both hide the view. The text is still set afterwards, and nothing
                    // here makes a hidden view visible again.
                    if (TextUtils.isEmpty(promoDataObject.optString("promo_name")) || "null".equalsIgnoreCase(promoDataObject.optString("promo_name"))) {
                        tvPromoName.setVisibility(View.GONE);
                    }
                    tvPromoName.setText(promoDataObject.optString("promo_name"));

                    if (TextUtils.isEmpty(promoDataObject.optString("points")) || "null".equalsIgnoreCase(promoDataObject.optString("points"))) {
                        tvPointsRedeemed.setVisibility(View.GONE);
                    }
                    tvPointsRedeemed.setText(promoDataObject.optString("points"));


                    if (TextUtils.isEmpty(promoDataObject.optString("promo_long_discount_text")) || "null".equalsIgnoreCase(promoDataObject.optString("promo_long_discount_text"))) {
                        tvDescription.setVisibility(View.GONE);
                    }
                    tvDescription.setText(promoDataObject.optString("promo_long_discount_text"));
                } else {
                    tvPromoName.setVisibility(View.GONE);
                    tvPointsRedeemed.setVisibility(View.GONE);
                    tvDescription.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(promoData.optString("button_text1_eng")) || "null".equalsIgnoreCase(promoData.optString("button_text1_eng"))) {
                    tvActionButton.setVisibility(View.GONE);
                } else {
                    tvActionButton.setText(promoData.optString("button_text1_eng"));
                    tvActionButton.setVisibility(View.VISIBLE);
                }
                // The top-level promo object rides as the button's tag, and onClick hands that tag
                // to listener.onEvent.
                tvActionButton.setTag(promoData);
                tvActionButton.bringToFront();
                String imageUrl = promoData.optString("popup_image_eng");
                ImageView bannerImageView = rootView.findViewById(R.id.iv_banner);
                // The URL is passed even when it is empty. image_error_vip is the drawable handed
                // to the loader for failures.
                ImageLoader.loadImageWithError(activity, imageUrl, bannerImageView, R.drawable.image_error_vip);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setPromoData(JSONObject promoData) {
        this.promoData = promoData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Pelnora activity; any other context throws ClassCastException here.
        activity = (Pelnora) context;
    }


    @Override
    public void onClick(View view) {
        try {
            // Both branches pass the requestId from the bundle cached in onCreateView, and they
            // dismiss even when no listener is set. Taps on other views do nothing.
            if (view.getId() == R.id.btnCta) {
                if (listener != null)
                    listener.onEvent(getIntArgument("requestId", arguments, 0), view.getTag());
                dismiss();
            } else if (view.getId() == R.id.cancelButt) {
                if (listener != null)
                    listener.onStatusEvent(getIntArgument("requestId", arguments, 0), null);
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached here for onClick. Until the view is created, the field is null and getIntArgument
        // reports 0.
        arguments = getArguments();
        rootView = inflater.inflate(R.layout.dialog_vip_special_product, container, false);
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    // requestFeature must run before the dialog's content is set, which is why the
                    // window setup sits in onCreateView.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                // Swallow the back key so the dialog can only be closed through its buttons
                getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
            // Shares the try block with the window setup, so an exception there skips binding and
            // returns the unbound layout.
            bindViews();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            // Adds and commits the fragment directly. commitAllowingStateLoss avoids the
            // IllegalStateException that a plain commit throws after the host has saved its state,
            // but the transaction can then be lost on restore.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
