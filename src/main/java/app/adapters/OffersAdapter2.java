/*
 * Binds a JSON array of offers into list rows that show the offer's name and, when present, its
 * description. Each row's details button carries its offer object as a tag, so one click listener
 * set before the rows are created can tell which offer was tapped. setOffers only swaps the array
 * reference.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersAdapter2 extends RecyclerView.Adapter {

    private JSONArray offers;
    private View.OnClickListener clickListener;

    public OffersAdapter2() {
        // Starts empty, so the list shows no rows until setOffers is called.
        offers = new JSONArray();
    }

    @Override
    public int getItemCount() {
        return offers.length();
    }

    @Override
    public long getItemId(int position) {
        return position + 1L;
    }

    /**
     * A failure while reading the offer at position is logged, and the row keeps whatever it
     * showed before.
     */
    public void bindOffer(OfferViewHolder holder, int position) {
        try {
            JSONObject offer = offers.getJSONObject(position);
            // A missing "offername" gives an empty string, and leading and trailing spaces are
            // trimmed.
            holder.titleText.setText(offer.optString("offername").trim());
            // The description is hidden when "offerdesc" is missing or empty, so recycled rows do
            // not show an earlier offer's text.
            if (!TextUtils.isEmpty(offer.optString("offerdesc"))) {
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionText.setText(offer.optString("offerdesc"));
            } else {
                holder.descriptionText.setVisibility(View.GONE);
            }
            // The click listener reads the offer from this tag, and each bind refreshes it for the
            // recycled row.
            holder.detailsButton.setTag(offer);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindOffer((OfferViewHolder) holder, position);
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offers_list_item, parent, false);
        // The listener is attached only when a row is created, so setClickListener must be called
        // before rows are created; rows created earlier keep the listener they had.
        view.findViewById(R.id.details_button).setOnClickListener(clickListener);
        return new OfferViewHolder(view);
    }

    /**
     * Replaces only the reference, so the list changes on screen only when it is redrawn.
     */
    public void setOffers(JSONArray offers) {
        this.offers = offers;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class OfferViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView descriptionText;
        private final TextView detailsButton;

        public OfferViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.offername_textView);
            descriptionText = itemView.findViewById(R.id.description_textView);
            detailsButton = itemView.findViewById(R.id.details_button);
        }
    }
}
