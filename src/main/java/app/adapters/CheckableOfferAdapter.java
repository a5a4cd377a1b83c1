/*
 * Shows offer cards from a JSON array as a single-choice list. The host supplies items with
 * setItems and a tap listener with setClickListener. bindItem fills each card, highlights the one
 * at selectedPosition and wires a tap handler. A tap sets "isChecked" on that offer's JSON object
 * in place, flips the selection and redraws the old and new cards. It then passes the tapped view,
 * whose tag is the offer object, to the host listener.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class CheckableOfferAdapter extends RecyclerView.Adapter {

    private final Context context;
    private JSONArray items;
    private View.OnClickListener clickListener;
    /**
     * Index of the highlighted card; -1 means nothing is selected, which is the starting state.
     */
    private int selectedPosition = -1;
    /**
     * Set while binding the highlighted card, so a later tap knows which row to redraw to remove
     * the old highlight.
     */
    private int previousSelected;

    public CheckableOfferAdapter(Activity context) {
        this.context = context;

    }


    /**
     * A failure while reading the item is logged, and the card keeps whatever a recycled holder
     * last showed.
     */
    public void bindItem(final OfferHolder holder, final int position) {
        try {

            final JSONObject item = items.getJSONObject(position);
            holder.rootLayout.setTag(item);
            holder.offerNameView.setText(item.optString("offername"));
            holder.offerDescView.setText(item.optString("offerdesc"));
            holder.amountView.setText(item.optString("amount"));


            // Only the text "true", in any case, shows the existing-plan label; INVISIBLE keeps
            // its space so the cards line up.
            if ("true".equalsIgnoreCase(item.optString("isexistingplan"))) {
                holder.existingPlanView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.existingPlanView.setVisibility(View.INVISIBLE);
            }


            // Both branches set the icon and the background, because a recycled holder may still
            // carry the other state.
            if (position == this.selectedPosition) {

                previousSelected = position;

                holder.iconView.setVisibility(View.VISIBLE);
                holder.rootLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_card));

            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.rootLayout.setBackground( ContextCompat.getDrawable(context, R.drawable.card_shape));

            }

            holder.rootLayout.setOnClickListener( view -> {

                try {
                    // This is written before selectedPosition changes, so it is true when this tap
                    // selects the card and false when the tap clears it.
                    item.put("isChecked", !(position == selectedPosition));
                    holder.rootLayout.setTag(item);
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }


                // Tapping the selected card again clears the selection.
                selectedPosition = position == selectedPosition ? -1 : position;

                // Example: with card 2 selected, tapping card 5 sets selectedPosition to 5 and
                // redraws 2 and 5; tapping 5 again sets it to -1 and redraws 5.
                notifyItemChanged(previousSelected);
                notifyItemChanged(position);

                // The listener must be set before the first tap, since it is called without a null
                // check.
                clickListener.onClick(view);

            });




        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public OfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_checkable_recharge_card, parent, false);

        return new OfferHolder(view);

    }

    public void setItems(final JSONArray items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OfferHolder) holder, position);
    }



    static class OfferHolder extends RecyclerView.ViewHolder {
        private final TextView amountView;
        private final TextView existingPlanView;
        private final TextView offerNameView;
        private final TextView offerDescView;
        private final CircleImageView iconView;
        private final ConstraintLayout rootLayout;

        OfferHolder(final View view) {
            super(view);
            this.amountView = view.findViewById(R.id.tvPrice);
            this.existingPlanView = view.findViewById(R.id.tvExistingPlan);
            this.offerNameView = view.findViewById(R.id.tvOfferName);
            this.offerDescView = view.findViewById(R.id.tvOfferDesc);
            this.iconView = view.findViewById(R.id.ivContactMe);
            this.rootLayout = view.findViewById(R.id.rootLayout);


        }
    }



}
