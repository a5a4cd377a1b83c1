/*
 * Shows offers from a JSON array as cards and chooses, from flags in each offer, which action
 * buttons and which auto-renewal control appear. The one click listener is attached when a card
 * view is created, and the tags set at bind time tell it which offer or row was hit. Toggling the
 * renewal checkbox writes the new state back into the offer and rebinds every card, so the
 * visibility rules run again with the updated flag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.TypefaceCache;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows offer cards whose action buttons all share one click listener; the buy and gift buttons'
 * tags hold the offer, the other buttons' tags the adapter position.
 */
public class OfferCardAdapter extends RecyclerView.Adapter<OfferCardAdapter.OfferViewHolder> {

    /**
     * Offer objects are read at bind time and edited in place by the renewal checkbox.
     */
    private JSONArray offers;

    /**
     * Read once from resources. Each bind replaces its "(val)" marker with the offer's validity.
     */
    private final String validityTemplate;
    private final Context context;

    private View.OnClickListener clickListener;

    public OfferCardAdapter(Context context) {
        this.offers = new JSONArray();
        this.context = context;
        this.validityTemplate = context.getString(R.string.validity);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the offer: position 0 gives 1, and position 4 gives 5.
        return position + 1L;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.offer_card, parent, false);
        // The listener is copied into the view here, so setClickListener must run before the
        // RecyclerView creates its cards. Views created earlier keep the old listener.
        root.findViewById(R.id.buy).setOnClickListener(clickListener);
        root.findViewById(R.id.gift).setOnClickListener(clickListener);
        root.findViewById(R.id.click).setOnClickListener(clickListener);
        root.findViewById(R.id.knowMore).setOnClickListener(clickListener);
        root.findViewById(R.id.subscribe).setOnClickListener(clickListener);

        ((TextView) root.findViewById(R.id.offerName)).setTypeface(TypefaceCache.getInstance(context).getRegularFont());
        ((TextView) root.findViewById(R.id.validity)).setTypeface(TypefaceCache.getInstance(context).getRegularFont());
        ((TextView) root.findViewById(R.id.desc)).setTypeface(TypefaceCache.getInstance(context).getRegularFont());

        return new OfferViewHolder(root);
    }

    /**
     * Visibility is decided in stages, and later stages override earlier ones: the gift flag, then
     * the button type, then the "buy" flag, then the renewal flags, and last the saved
     * auto-renewal choice.
     */
    public void bindOffer(OfferViewHolder holder, int position) {
        try {
            JSONObject obj = offers.getJSONObject(position);
            final String title = obj.optString("offername").trim();
            holder.titleView.setText(title);
            holder.descView.setText(obj.optString("offerdesc"));
            holder.buyButton.setTag(obj);
            holder.giftButton.setTag(obj);
            holder.clickButton.setTag(position);
            holder.knowMoreButton.setTag(position);
            holder.subscribeButton.setTag(position);
            holder.validityView.setText(this.validityTemplate.replace("(val)", obj.optString("validity")));

            // Every control is hidden first because recycled cards keep the visibility of the
            // offer they showed before.
            holder.giftButton.setVisibility(View.GONE);
            holder.clickButton.setVisibility(View.GONE);
            holder.knowMoreButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.GONE);
            holder.subscribeButton.setVisibility(View.GONE);
            holder.renewalCheckBox.setVisibility(View.GONE);
            holder.altRenewalView.setVisibility(View.GONE);

            holder.renewalCheckBox.setTag(position);
            holder.renewalCheckBox.setOnCheckedChangeListener(null);
            holder.renewalCheckBox.setChecked(obj.optBoolean("isautorenewalselected", false));

            // Any previous listener is cleared before setChecked above and this one is attached
            // after it, so restoring the saved state does not fire a listener. The position is
            // read from the tag so the live row is updated.
            holder.renewalCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                try {

                    int pos = (int) compoundButton.getTag();
                    JSONObject offer = offers.getJSONObject(pos);
                    offer.put("isautorenewalselected", isChecked);
                    // Rebinding all cards reruns the visibility rules, so this card's gift button
                    // hides or reappears with the new choice.
                    notifyDataSetChanged();

                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            });

            // The gift button needs bgifting "true" and a giftpackid that is present, is not the
            // text "null" and is not blank.
            if (obj.optString("bgifting").equalsIgnoreCase("true") && obj.has("giftpackid") && !obj.optString("giftpackid").equalsIgnoreCase("null") && !obj.optString("giftpackid").trim().isEmpty()) {
                holder.giftButton.setVisibility(View.VISIBLE);
            }
            // Only the first matching button type is shown. An unknown or missing type shows none
            // of these four buttons.
            String buttonType = obj.optString("buttontype");
            if (buttonType.equalsIgnoreCase("buy")) {
                holder.buyButton.setVisibility(View.VISIBLE);
            } else if (buttonType.equalsIgnoreCase("click")) {
                holder.clickButton.setVisibility(View.VISIBLE);
            } else if (buttonType.equalsIgnoreCase("knowmore") || buttonType.equalsIgnoreCase("know more")) {
                holder.knowMoreButton.setVisibility(View.VISIBLE);
            } else if (buttonType.equalsIgnoreCase("subscribe")) {
                holder.subscribeButton.setVisibility(View.VISIBLE);
            }
            String buy = obj.optString("buy");

            // The "buy" flag overrides the button type for the buy button. "false" hides it even
            // when buttontype is "buy", and "true" shows it alongside another type.
            if (buy.equalsIgnoreCase("false")) {
                holder.buyButton.setVisibility(View.GONE);
            } else if (buy.equalsIgnoreCase("true")) {
                holder.buyButton.setVisibility(View.VISIBLE);
            }


            // renewal "true" forces the buy button visible again, even after buy "false" hid it.
            if (obj.optString("renewal").equalsIgnoreCase("true")) {
                holder.renewalCheckBox.setVisibility(View.VISIBLE);
                holder.altRenewalView.setVisibility(View.GONE);
                holder.buyButton.setVisibility(View.VISIBLE);
            }

            // With buy "false" and renewal "true", the static auto-renewal view replaces the
            // checkbox. Example: buttontype "click", buy "false" and renewal "true" show the click
            // button, the buy button and the auto-renewal view, with no checkbox.
            if (obj.optString("buy").equalsIgnoreCase("false") && obj.optString("renewal").equalsIgnoreCase("true")) {
                holder.renewalCheckBox.setVisibility(View.GONE);
                holder.altRenewalView.setVisibility(View.VISIBLE);
                holder.buyButton.setVisibility(View.VISIBLE);
            }

            // Runs last, so a selected auto-renewal hides the gift button whatever the gifting
            // flags say.
            if (obj.optBoolean("isautorenewalselected")) {
                holder.giftButton.setVisibility(View.GONE);
            }

        } catch (Exception exp) {
            AppLogger.logException(exp);
        }

    }

    public void setOffers(JSONArray offers) {
        this.offers = offers;
    }

    @Override
    public int getItemCount() {
        return offers.length();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        bindOffer(holder, position);
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected TextView descView;
        protected TextView validityView;
        protected TextView buyButton;
        protected TextView clickButton;
        protected TextView knowMoreButton;
        protected TextView subscribeButton;
        protected TextView giftButton;
        protected CheckBox renewalCheckBox;
        protected TextView altRenewalView;

        public OfferViewHolder(View tileVIew) {
            super(tileVIew);
            titleView = tileVIew.findViewById(R.id.offerName);
            descView = tileVIew.findViewById(R.id.desc);
            buyButton = tileVIew.findViewById(R.id.buy);
            giftButton = tileVIew.findViewById(R.id.gift);
            validityView = tileVIew.findViewById(R.id.validity);
            clickButton = tileVIew.findViewById(R.id.click);
            knowMoreButton = tileVIew.findViewById(R.id.knowMore);
            subscribeButton = tileVIew.findViewById(R.id.subscribe);
            renewalCheckBox = tileVIew.findViewById(R.id.cb_renewal);
            altRenewalView = tileVIew.findViewById(R.id.autorenewal);

        }
    }
}
