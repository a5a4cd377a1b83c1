/*
 * A dialog that offers a loan when a pack purchase needs one. The host sets the offer details,
 * listeners and subaccount info through setters before showing it. onCreateView reads the
 * confirmation text and the suggestedOffers array from those details, then bindOffers and
 * bindVipPoints fill the list and the points row from the first suggested offer. A click on the
 * loan button or an offer row copies the offer's transaction tags onto the clicked view, forwards
 * it to the host click listener and dismisses, while the subaccount button starts a top-up through
 * the host activity. The activation and close views report the request id to the ActionListener
 * before dismissing.
 */
package com.pelnora.selfcare.dialogfragments;

import androidx.core.text.HtmlCompat;
import app.adapters.PromoAdapter2;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class BuyPackLoanSuggestionsDialog extends BaseDialog implements View.OnClickListener {
    private Pelnora activity;
    private TextView loanButton;
    private ActionListener listener;
    private View.OnClickListener clickListener;
    /**
     * Replaced in onCreateView only when offerDetails carries a suggestedOffers array; only index
     * 0 is ever shown or tagged.
     */
    private JSONArray suggestedOffers;
    private ImageView iconView;
    private TextView subaccountButton;

    /**
     * Chooses the top-up route in onClick: true sends the subaccount's mobileno and subaccounts
     * list, false opens a plain BuyPacks top-up with an empty list.
     */
    private boolean hasSubaccounts;
    private JSONObject subaccountInfo;
    private JSONObject offerDetails;
    /**
     * Becomes the loan button's plain tag when there are no suggested offers, so whoever reads
     * that tag gets this object instead of an offer.
     */
    private JSONObject emptyOffer;

    /**
     * Returns defaultValue when the bundle is null or has no string under key; an empty string
     * stored under key is returned as it is.
     */
    private String getStringArgument(String key, String defaultValue, Bundle bundle) {
        if (bundle != null) {
            String value = bundle.getString(key);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * The arguments are read in onCreateView, for the activateBut label and the requestId reported
     * to the listener.
     */
    public static BuyPackLoanSuggestionsDialog newInstance(Bundle args) {
        BuyPackLoanSuggestionsDialog instance = new BuyPackLoanSuggestionsDialog();
        instance.setArguments(args);
        return instance;
    }

    // ── View builders ────────────────────────────────────────

    private void bindOffers(RecyclerView offerList, TextView actionButton) {
        try {
            // The keyed tags are set before the empty check, so the button carries the transaction
            // id and direct-offer flag even when no offers exist.
            actionButton.setTag(R.id.offer_details_tag, offerDetails.optString("transId"));
            actionButton.setTag(R.id.offer_details_tag_2, offerDetails.optString("isDirectOfferAct"));

            // With no offers, the list is hidden and showErrorState swaps in the error image,
            // hides the loan button and shows the subaccount button instead.
            if (suggestedOffers == null || suggestedOffers.length() <= 0) {
                offerList.setVisibility(View.GONE);
                actionButton.setTag(emptyOffer);
                showErrorState();
                return;
            }

            offerList.setVisibility(View.VISIBLE);
            offerList.setNestedScrollingEnabled(false);
            offerList.setLayoutManager(new LinearLayoutManager(activity));

            PromoAdapter2 adapter = new PromoAdapter2();
            JSONObject firstOffer = suggestedOffers.optJSONObject(0);
            JSONArray singleItem = new JSONArray();
            // put changes the first offer object in place, so the playmsg copied from offerDetails
            // also stays on suggestedOffers[0], and the adapter gets a one-element array.
            singleItem.put(firstOffer.put("playmsg", offerDetails.optString("playmsg")));
            adapter.setItems(singleItem);

            // The plain tag holds the shown offer and the keyed offer_item_tag holds the whole
            // details object; onClick rebuilds the same plain and transaction tags on any clicked
            // view.
            actionButton.setTag(suggestedOffers.optJSONObject(0));
            actionButton.setTag(R.id.offer_item_tag, offerDetails);
            // Offer row clicks come back to this dialog's onClick, where they take the same branch
            // as the loan button.
            adapter.setClickListener(this);
            offerList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(offerDetails.optString("loanbtntxt"));
            actionButton.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // A failure is logged, and the views stay as far as binding got.
            AppLogger.logException(e);
        }
    }

    private void bindVipPoints(LinearLayout vipContainer, TextView vipPoints, ImageView vipIcon) {
        // Shows the points row only when the first offer's vippoints array yields non-empty text
        // from the activity's getPointsForTier; otherwise the row keeps its layout visibility.
        if (suggestedOffers == null || suggestedOffers.length() <= 0) {
            return;
        }

        String vipPointsText = activity.getPointsForTier(
                suggestedOffers.optJSONObject(0).optJSONArray("vippoints"));

        if (vipContainer != null && !TextUtils.isEmpty(vipPointsText)) {
            vipContainer.setVisibility(View.VISIBLE);
            vipPoints.setText(TextUtils.isEmpty(vipPointsText) ? "" : getString(R.string.vippoints, vipPointsText));
            AppUtils.setTierImage(getContext(), vipIcon);
        }
    }

    private void showErrorState() {
        // Needs iconView, loanButton and subaccountButton to be found in onCreateView first; it
        // restyles the subaccount button white with black text so it becomes the remaining action.
        ImageLoader.loadResourceImage(activity, iconView, R.drawable.wrong_image);
        loanButton.setVisibility(View.GONE);
        subaccountButton.setBackgroundResource(R.drawable.fetch_rounded_white_shape);
        subaccountButton.setTextColor(ContextCompat.getColor(activity, R.color.app_r_text_black));
        subaccountButton.setVisibility(View.VISIBLE);
    }

    // ── Setters ──────────────────────────────────────────────
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setHasSubaccounts(boolean hasSubaccounts) {
        this.hasSubaccounts = hasSubaccounts;
    }

    public void setOfferDetails(JSONObject offerDetails) {
        this.offerDetails = offerDetails;
    }

    public void setEmptyOffer(JSONObject emptyOffer) {
        this.emptyOffer = emptyOffer;
    }

    public void setSubaccountInfo(JSONObject subaccountInfo) {
        this.subaccountInfo = subaccountInfo;
    }

    // ── Lifecycle ────────────────────────────────────────────
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an Pelnora activity; every handler here
        // depends on that cast.
        this.activity = (Pelnora) context;
    }

    @Override
    public void onSaveInstanceState(Bundle beta) {
    }

    // ── Click handling ───────────────────────────────────────
    @Override
    public void onClick(View view) {
        // Both branches end in dismiss, so any handled click closes the dialog; an exception
        // before that is logged and leaves it open.
        try {
            if (view.getId() == R.id.subaccttv) {
                if (hasSubaccounts) {
                    activity.launchTopUp("subaccount",
                            subaccountInfo.optString("mobileno"),
                            subaccountInfo.optJSONArray("subaccounts"));
                } else {
                    activity.launchTopUp("BuyPacks", "", new JSONArray());
                }

            } else {
                // Here the view is the loan button or an offer row. Re-tagging gives both the same
                // transaction id, direct-offer flag and first offer before the host listener sees
                // them.
                view.setTag(R.id.offer_details_tag, offerDetails.optString("transId"));
                view.setTag(R.id.offer_details_tag_2, offerDetails.optString("isDirectOfferAct"));

                if (suggestedOffers != null && suggestedOffers.length() > 0) {
                    view.setTag(suggestedOffers.optJSONObject(0));
                }

                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
            dismiss();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // ── View creation ────────────────────────────────────────
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {

        // The views are found and wired before offerDetails is read, because showErrorState uses
        // them.
        final Bundle args = getArguments();
        View root = inflater.inflate(R.layout.buypackdialogfragment, container, false);

        try {
            applyWindowStyle();

            RecyclerView offerList = root.findViewById(R.id.list);

            subaccountButton = root.findViewById(R.id.subaccttv);
            iconView = root.findViewById(R.id.background);
            loanButton = root.findViewById(R.id.postpaidbtn);
            View closeButton = root.findViewById(R.id.ivScanFaceClose);

            loanButton.setOnClickListener(this);
            subaccountButton.setOnClickListener(this);

            if (offerDetails != null) {
                // Confirmation message, falling back to the status description
                String title = offerDetails.optString("loanConfirmMessage");
                // A message that is empty or the literal text "null" falls back to status_desc;
                // either is rendered as HTML with flag 0.
                if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {
                    TextView reasonView = root.findViewById(R.id.reason);
                    reasonView.setText(HtmlCompat.fromHtml(title, 0));
                } else {
                    TextView reasonView = root.findViewById(R.id.reason);
                    reasonView.setText(HtmlCompat.fromHtml(
                            offerDetails.optString("status_desc"),
                            0));
                }

                if (offerDetails.optJSONArray("suggestedOffers") != null) {
                    suggestedOffers = offerDetails.optJSONArray("suggestedOffers");
                }
            } else {
                showErrorState();
            }

            // Offers
            bindOffers(offerList, loanButton);

            // VIP points
            LinearLayout vipPoints = root.findViewById(R.id.vippointslinear);
            TextView vipPointsText = root.findViewById(R.id.vippoints);
            ImageView vipIcon = root.findViewById(R.id.vipicon);
            bindVipPoints(vipPoints, vipPointsText, vipIcon);

            // Activate button label
            String subaccountInfo = getStringArgument("activateBut", "", args);
            // An activateBut argument replaces the layout's text on the activation view; a missing
            // or empty one leaves that text unchanged.
            if (subaccountInfo.length() > 0) {
                TextView subTitle = root.findViewById(R.id.activationtv);
                subTitle.setText(subaccountInfo);
            }

            // The activation view and the close button both pass requestId (argument default 0) to
            // the listener, through onEvent and onStatusEvent respectively, and then dismiss; with
            // no listener they only dismiss.
            root.findViewById(R.id.activationtv).setOnClickListener(activateView -> {
                if (listener != null) {
                    listener.onEvent(getIntArg("requestId", args, 0), null);
                }
                dismiss();
            });

            closeButton.setOnClickListener(closeView -> {
                try {
                    if (listener != null) {
                        listener.onStatusEvent(getIntArg("requestId", args, 0), null);
                    }
                    dismiss();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return root;
    }

    // ── Show dialog ──────────────────────────────────────────
    @Override
    public void show(@NonNull FragmentManager fm, @Nullable String tag) {
        // commitAllowingStateLoss lets the dialog be added after the host has saved its state,
        // where a plain commit would throw; no back stack entry is added.
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
