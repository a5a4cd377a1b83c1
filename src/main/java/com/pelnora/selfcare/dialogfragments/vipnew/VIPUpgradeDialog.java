/*
 * Shows a non-cancelable upgrade dialog filled from a JSON object, with a heading, a points-period
 * message, an optional action button and an icon image. newInstance attaches a bundle carrying
 * "requestId". The promo JSON, listener and mobile number must be set through the setters before
 * the view is created, since onCreateView binds them once through bindViews and bindContent. The
 * action button reports the requestId and the promo JSON to listener.onEvent, the cancel control
 * reports onStatusEvent with null, and both then dismiss.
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

public class VIPUpgradeDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private JSONObject promoData;
    private ActionListener listener;
    private Pelnora activity;
    private String mobileNumber = "";
    private Bundle arguments;

    /**
     * Returns 0 whenever bundle is null, ignoring defaultValue. Otherwise getInt returns the
     * stored int, or defaultValue when the key is absent.
     */
    private int getIntArgument(String key, Bundle bundle, int defaultValue) {
        return (bundle == null) ? 0 : bundle.getInt(key, defaultValue);
    }

    public static VIPUpgradeDialog newInstance(Bundle bundle) {
        VIPUpgradeDialog dialogFragment = new VIPUpgradeDialog();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Wires both buttons before bindContent fills the texts, so they still respond to taps when
     * promoData is null. Any exception, including one thrown from bindContent, is logged and ends
     * binding.
     */
    private void bindViews() {
        try {
            TextView tvHeading = rootView.findViewById(R.id.tv_promo_name);
            // The view with id tv_points_required serves here as the description line that holds
            // "points_period_message".
            TextView tvDescription = rootView.findViewById(R.id.tv_points_required);
            TextView tvActionButton = rootView.findViewById(R.id.btnCta);
            tvActionButton.setOnClickListener(this);
            tvActionButton.setEnabled(true);
            tvActionButton.setClickable(true);
            View ivCancelBtn = rootView.findViewById(R.id.cancelBtn);
            ivCancelBtn.setOnClickListener(this);
            // The cancel control shows only when AppUtils.isYes accepts the value from
            // setMobileNumber. Otherwise only the action button can close the dialog.
            ivCancelBtn.setVisibility(AppUtils.isYes(mobileNumber) ? View.VISIBLE : View.GONE);
            bindContent(tvHeading, tvDescription, tvActionButton);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Reads every field from the top-level object. With promoData null, nothing is touched and the
     * views keep their inflated state.
     */
    private void bindContent(TextView tvHeading, TextView tvDescription, TextView tvActionButton) {
        if (promoData != null) {
            // optString yields "" for a missing key and can yield "null" for a JSON null, and
            // either one hides the view. The text is still set, and no branch here makes the view
            // visible again.
            if (TextUtils.isEmpty(promoData.optString("heading_eng")) || "null".equalsIgnoreCase(promoData.optString("heading_eng"))) {
                tvHeading.setVisibility(View.GONE);
            }
            tvHeading.setText(promoData.optString("heading_eng"));
            if (TextUtils.isEmpty(promoData.optString("points_period_message")) || "null".equalsIgnoreCase(promoData.optString("points_period_message"))) {
                tvDescription.setVisibility(View.GONE);
            }
            tvDescription.setText(promoData.optString("points_period_message"));

            if (TextUtils.isEmpty(promoData.optString("button_text1_eng")) || "null".equalsIgnoreCase(promoData.optString("button_text1_eng"))) {
                tvActionButton.setVisibility(View.GONE);
            } else {
                tvActionButton.setText(promoData.optString("button_text1_eng"));
                tvActionButton.setVisibility(View.VISIBLE);
            }
            // The whole promo object travels as the tag that onClick passes to listener.onEvent.
            tvActionButton.setTag(promoData);
            tvActionButton.bringToFront();
            String proImageUrl = promoData.optString("icon");
            // Unlike the texts, an empty "icon" skips loading and leaves the banner as inflated.
            // iv_lock_grey is the drawable given to the loader for failures.
            if (!TextUtils.isEmpty(proImageUrl)) {
                ImageView bannerImageView = rootView.findViewById(R.id.iv_banner);
                ImageLoader.loadImageWithError(activity, proImageUrl, bannerImageView, R.drawable.iv_lock_grey);
            }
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
        // Requires an Pelnora host activity or a ClassCastException is thrown.
        activity = (Pelnora) context;
    }


    @Override
    public void onClick(View view) {
        try {
            // Both branches use the requestId from the bundle cached in onCreateView and dismiss
            // even without a listener.
            if (view.getId() == R.id.btnCta) {
                if (listener != null)
                    listener.onEvent(getIntArgument("requestId", arguments, 0), view.getTag());
                dismiss();
            } else if (view.getId() == R.id.cancelBtn) {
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
        // Cached for onClick. It stays null until the view is created, so getIntArgument then
        // reports 0.
        arguments = getArguments();
        rootView = inflater.inflate(R.layout.dialog_vip_upgrade, container, false);
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    // requestFeature has to run before the dialog's content is set, which is why
                    // the window setup happens here.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                // Swallow the back key so the dialog can only be closed through its buttons
                getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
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
            // Commits directly with commitAllowingStateLoss, so showing the dialog after the host
            // saved its state does not throw IllegalStateException. The transaction may then be
            // lost on restore.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
