/*
 * Shows a loan suggestion dialog built from a loanInfo JSON object that must be set before the
 * view is created. onAttach casts the host to Pelnora, which the dialog uses for screen scaling
 * and top-ups. onCreateView picks the message text and reads suggestedOffers, then
 * bindOfferDetails either fills in the first offer and shows the loan button, or falls back to
 * showEmptyState. A loan button click tags the view with transaction data and the first offer and
 * passes it to the caller's click listener. The sub-account button starts a top-up chosen by
 * hasSubAccounts and accountInfo, and the close icon reports the request id to the callback.
 */
package com.pelnora.selfcare.dialogfragments;

import androidx.core.text.HtmlCompat;

import ApiCallbacks.ActionListener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the first suggested loan offer, or an empty state with a sub-account top-up button.
 * If setLoanInfo is not called before the view is created, only the empty state is shown.
 */
public class SevenStepLoanSuggestionsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set in onAttach and null until then. showEmptyState and bindOfferDetails both depend on it.
     */
    private Pelnora activity;
    private ActionListener callback;
    private View.OnClickListener clickListener;
    /**
     * Holds the array read from loanInfo in onCreateView, and stays null when that key is absent.
     */
    private JSONArray suggestedOffers;
    private LinearLayout layoutContainer;
    private TextView offerNameView;
    private TextView amountView;
    private TextView playMessageView;
    private TextView loanButton;
    private TextView subAccountButton;
    private ImageView iconView;
    private View offerContainer;

    // Data fields
    private JSONObject accountInfo;
    private JSONObject loanInfo;
    /**
     * Set to the first suggested offer in bindOfferDetails.
     */
    private JSONObject selectedOffer;
    /**
     * Chooses the top-up target in onClick. It stays false unless setHasSubAccounts is called.
     */
    private boolean hasSubAccounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View mainView = inflater.inflate(2131559095,
                container, false);
        try {
            applyWindowStyle();

            layoutContainer = mainView
                    .findViewById(R.id.layoutContainer);
            subAccountButton = mainView.findViewById(R.id.subAccBuyDataPack);
            iconView = mainView.findViewById(R.id.headerImage);
            loanButton = mainView
                    .findViewById(R.id.productBuyBtn);
            ImageView closeButton = mainView
                    .findViewById(R.id.headerCloseImage);
            TextView contentText = mainView.findViewById(R.id.tvSuccess);
            offerNameView = mainView
                    .findViewById(R.id.title);
            amountView = mainView.findViewById(R.id.loanAmount);
            playMessageView = mainView
                    .findViewById(R.id.playMessage);
            offerContainer = mainView.findViewById(R.id.offerContainer);

            loanButton.setOnClickListener(this);
            subAccountButton.setOnClickListener(this);

            if (loanInfo != null) {
                String message = loanInfo.optString("loanConfirmMessage");
                // A message that is empty or is the literal text "null" counts as missing, and
                // status_desc is shown instead.
                if (!TextUtils.isEmpty(message) && !"null".equalsIgnoreCase(message)) {
                    contentText.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    contentText.setText(HtmlCompat.fromHtml(loanInfo.optString("status_desc"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
                // optJSONArray returns null both when the key is missing and when it holds a
                // non-array value, and either case leads to the empty state.
                if (loanInfo.optJSONArray("suggestedOffers") != null) {
                    suggestedOffers = loanInfo.optJSONArray("suggestedOffers");
                } else {
                    showEmptyState();
                }
            } else {
                showEmptyState();
            }

            // This runs only when loanInfo is set. Otherwise the empty state shown above is kept.
            if (loanInfo != null) {
                bindOfferDetails();
            }

            closeButton.setOnClickListener(view -> {
                try {
                    if (callback != null) {
                        // requestId comes from the arguments and falls back to 0.
                        callback.onStatusEvent(getIntArg("requestId", args, 0), null);
                    }
                    dismiss();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return mainView;
    }

    /**
     * Binds data to the dialog UI
     */
    private void bindOfferDetails() {
        // The transaction id and direct-offer flag are stored under their own tag keys, so the
        // click listener can read them from the clicked view.
        loanButton.setTag(R.id.skip_action_btn, loanInfo.optString("transid"));
        loanButton.setTag(R.id.auto_renew, loanInfo.optString("isDirectOfferAct"));

        // An empty offers array is handled the same way as a missing one.
        if (suggestedOffers == null || suggestedOffers.length() <= 0) {
            offerContainer.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = layoutContainer.getLayoutParams();
            layoutParams.height = activity.scaleToScreen(381);
            loanButton.setTag(selectedOffer);
            showEmptyState();
        } else {
            offerContainer.setVisibility(View.VISIBLE);
            // Only the first offer is used. It becomes both selectedOffer and the button's default
            // tag, and loanInfo is attached under a separate key.
            selectedOffer = suggestedOffers.optJSONObject(0);
            loanButton.setTag(suggestedOffers.optJSONObject(0));
            loanButton.setTag(R.id.cancel_action_btn, loanInfo);

            // The name and amount come from the offer, while the play message and button label
            // come from loanInfo.
            offerNameView.setText(AppUtils.sanitizeString(selectedOffer.optString("offername")));
            amountView.setText(AppUtils.sanitizeString(selectedOffer.optString("amount")));
            playMessageView.setText(AppUtils.sanitizeString(loanInfo.optString("playmsg")));
            loanButton.setVisibility(View.VISIBLE);
            loanButton.setText(loanInfo.optString("loanbtntxt"));
        }
    }

    /**
     * Hides the loan button and the offer block, shows the sub-account button and sets the
     * container height to 381 scaled by the activity. The fragment must already be attached so
     * that activity is not null.
     */
    private void showEmptyState() {
        loanButton.setVisibility(View.GONE);
        offerContainer.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = layoutContainer.getLayoutParams();
        layoutParams.height = activity.scaleToScreen(381);
        subAccountButton.setVisibility(View.VISIBLE);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    public void setHasSubAccounts(boolean hasSubAccounts) {
        this.hasSubAccounts = hasSubAccounts;
    }

    public static SevenStepLoanSuggestionsDialog newInstance(Bundle args) {
        SevenStepLoanSuggestionsDialog dialog = new SevenStepLoanSuggestionsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setLoanInfo(JSONObject loanInfo) {
        this.loanInfo = loanInfo;
    }

    public void setAccountInfo(JSONObject accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * This throws ClassCastException unless the host activity is Pelnora.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.subAccBuyDataPack) {
                // When true, the top-up uses the mobile number and sub-accounts from accountInfo.
                // Otherwise it opens the packs top-up with no number and an empty list.
                if (hasSubAccounts) {
                    activity.launchTopUp("subaccount",
                            accountInfo.optString("mobileno"),
                            accountInfo.optJSONArray("subaccounts"));
                } else {
                    activity.launchTopUp("BuyPacks", "", new JSONArray());
                }
            } else {
                // The clicked view is re-tagged from loanInfo at click time. Its default tag is
                // set to the first offer only when one exists, and then the click is passed on.
                view.setTag(R.id.skip_action_btn, loanInfo.optString("transId"));
                view.setTag(R.id.auto_renew, loanInfo.optString("isDirectOfferAct"));
                if (suggestedOffers != null && suggestedOffers.length() > 0) {
                    view.setTag(suggestedOffers.optJSONObject(0));
                }
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
            // If anything above throws, for example when loanInfo or accountInfo is null, the
            // exception is logged and the dialog stays open.
            dismiss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The commit allows state loss, so showing the dialog after the host has saved its state
        // does not throw. Failures are logged.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
