/*
 * Shows a full-screen-style reward popup that only its own buttons can close. Touches outside the
 * dialog and the back key are both blocked. The host builds it with newInstance, passes the reward
 * JSON, reward code and callback through the setters and calls show. onCreateView styles the
 * window, then populateViews fills the heading, message, button and two images from the reward.
 * The button forwards the reward to onEvent, and the cross icon calls onStatusEvent with null;
 * both then dismiss.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONObject;

public class VIPDailyRewardsDialog extends DialogFragment
        implements View.OnClickListener {

    private ActionListener requestCallback;
    private JSONObject reward;
    private Pelnora activity;
    /**
     * Captured in onCreateView and read by onClick to fetch "requestId".
     */
    private Bundle arguments;
    /**
     * Starts empty; populateViews shows the cross icon only when AppUtils.isYes accepts this code.
     */
    private String rewardCode = "";
    private View rootView;

    /**
     * Helper to safely get integer argument
     */
    private int getIntArgument(String key, Bundle bundle, int defaultValue) {
        // A null bundle yields 0. Every call here also passes 0 as the default, so a missing
        // requestId comes out as 0 either way.
        if (bundle == null) {
            return 0;
        }
        return bundle.getInt(key, defaultValue);
    }

    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.button1) {
                if (requestCallback != null) {
                    // The button's tag is the reward object set in populateViews, so the callback
                    // gets the whole reward JSON.
                    requestCallback.onEvent(getIntArgument("requestId", arguments, 0), view.getTag());
                }
                dismiss();
            } else if (view.getId() == R.id.crossImageView) {
                if (requestCallback != null) {
                    requestCallback.onStatusEvent(getIntArgument("requestId", arguments, 0), null);
                }
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = getArguments();

        rootView = inflater.inflate(R.layout.vip_daily_reward_popup, container, false);
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    // Runs before the dialog's content is set, which requestFeature requires.
                    window.requestFeature(STYLE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                // Returning true for KEYCODE_BACK consumes it. With cancel-on-touch also off, the
                // button and cross icon are the only ways out.
                getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
            populateViews();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    private void populateViews() {
        try {
            TextView titleLabel = rootView.findViewById(R.id.headingTextView);
            TextView messageTextView = rootView.findViewById(R.id.messageTextView);
            ImageView messageImageView = rootView.findViewById(R.id.messageImageView);
            TextView okTextView = rootView.findViewById(R.id.button1);
            
            okTextView.setOnClickListener(this);
            okTextView.setEnabled(true);
            okTextView.setClickable(true);

            View closeImageView = rootView.findViewById(R.id.crossImageView);
            closeImageView.setOnClickListener(this);
            // setRewardCode must be called before the view is created for this choice to use it.
            if (AppUtils.isYes(rewardCode)) {
                closeImageView.setVisibility(View.VISIBLE);
            } else {
                closeImageView.setVisibility(View.GONE);
            }
            var iconImageView = (ImageView) rootView.findViewById(R.id.iconImageView);

            if (reward != null) {
                // Empty or "null" text hides the heading. The text is still set just after, which
                // has no visible effect once the view is gone.
                if (TextUtils.isEmpty(reward.optString("heading_eng")) || "null".equalsIgnoreCase(reward.optString("heading_eng"))) {
                    titleLabel.setVisibility(View.GONE);
                }

                titleLabel.setText(reward.optString("heading_eng"));

                if (TextUtils.isEmpty(reward.optString("points_period_message")) || "null".equalsIgnoreCase(reward.optString("points_period_message"))) {
                    messageTextView.setVisibility(View.GONE);
                }
                messageTextView.setText(reward.optString("points_period_message"));

                // Without button text the cross icon is forced visible whatever the reward code
                // says, so a way to close the dialog always remains.
                if (TextUtils.isEmpty(reward.optString("button_text1_eng")) || "null".equalsIgnoreCase(reward.optString("button_text1_eng"))) {
                    okTextView.setVisibility(View.GONE);
                    closeImageView.setVisibility(View.VISIBLE);
                } else {
                    okTextView.setText(reward.optString("button_text1_eng"));
                    okTextView.setVisibility(View.VISIBLE);
                }
                okTextView.setTag(reward);
                // Raises the button above overlapping siblings so it stays tappable over the
                // images.
                okTextView.bringToFront();

                // Each image falls back to a bundled drawable when loading its URL fails.
                ImageLoader.loadImageWithError(activity, reward.optString("icon"), iconImageView, R.drawable.ic_brand_logo_black);
                ImageLoader.loadImageWithError(activity, reward.optString("popup_image_eng"), messageImageView, R.drawable.game_reward_popup);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static VIPDailyRewardsDialog newInstance(Bundle args) {
        VIPDailyRewardsDialog fragment = new VIPDailyRewardsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses plain commit; if the manager has already saved its state, the exception is logged and
     * no dialog appears.
     */
    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Nothing is saved for this dialog
    }

    public void setRewardCode(String rewardCode) {
        this.rewardCode = rewardCode;
    }

    public void setRequestCallback(ActionListener requestCallback) {
        this.requestCallback = requestCallback;
    }

    /**
     * Read only in populateViews, so it must be set before the view is created; with null, the
     * layout keeps its defaults.
     */
    public void setReward(JSONObject reward) {
        this.reward = reward;
    }
}
