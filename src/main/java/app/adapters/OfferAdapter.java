/*
 * Rows are inflated from topup_offer_item and show the offer's "offername", "amount" and
 * "offerdesc". One expanded flag shows or hides every description at once. setOffers and
 * setExpanded do not notify, so the screen refreshes after calling them. When both listeners are
 * set, the ActionListener3 wins; with neither, Buy does nothing.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ApiCallbacks.ActionListener3;

import com.pelnora.selfcare.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The scanned agent's pack offers (TopUpFragmentNew's grid and each DataPacksSubListing page): name,
 * price and, when expanded, the description; "Buy" hands the offer to the listener, or to the click
 * listener (tag: the offer) when none is set.
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    private final Context context;
    /**
     * Starts empty so the count is 0 before setOffers.
     */
    private JSONArray offers = new JSONArray();
    /**
     * A single flag for the whole list, not one per row.
     */
    private boolean expanded;
    private ActionListener3 listener;
    private View.OnClickListener clickListener;

    public OfferAdapter(Context context) {
        this.context = context;
    }

    public void setOffers(JSONArray offers) {
        this.offers = offers == null ? new JSONArray() : offers;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setListener(ActionListener3 listener) {
        this.listener = listener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OfferViewHolder(LayoutInflater.from(context).inflate(R.layout.topup_offer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OfferViewHolder holder, int position) {
        JSONObject offer = offers.optJSONObject(position);
        // The opt getters give empty text for a missing key, so an offer without a description
        // shows a blank line when expanded.
        holder.name.setText(offer.optString("offername"));
        holder.price.setText(offer.optString("amount"));
        holder.description.setText(offer.optString("offerdesc"));
        holder.description.setVisibility(expanded ? View.VISIBLE : View.GONE);
        holder.buy.setTag(offer);
        // The lambda captures the offer and the position at bind time; the position reaches
        // onOfferSelected boxed as an Integer in its data argument.
        holder.buy.setOnClickListener(view -> {
            if (listener != null) {
                listener.onOfferSelected(offer, position);
            } else if (clickListener != null) {
                // The view passed is the buy button, which carries the offer as its tag, so the
                // click listener reads the offer from getTag().
                clickListener.onClick(view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers.length();
    }

    static class OfferViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final TextView description;
        final View buy;

        OfferViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.offername_textView);
            price = view.findViewById(R.id.priceText);
            description = view.findViewById(R.id.description_textView);
            buy = view.findViewById(R.id.buy);
        }
    }
}
