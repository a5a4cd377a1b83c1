/*
 * Shows offers from a JSON array as cards of a set width, each with a title, a description,
 * optional custom text and an optional VIP-points row. setItems scans the array once to find
 * whether any offer gets a non-empty points string from AppUtils.getPointsForTier. bindOffer uses
 * that flag: when some offer has points, rows without points keep blank space, and when none do,
 * the row collapses. The card layout comes from the viewType given to the constructor, not from
 * RecyclerView's per-row view type. The width from setOfferWidth is applied to each card when it
 * is bound.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferAdapter2 extends RecyclerView.Adapter {
    private final Context context;
    private JSONArray items = new JSONArray();
    private View.OnClickListener clickListener = null;
    /**
     * This is the width given to each card container at bind time; until setOfferWidth is called
     * it stays 0.
     */
    private int offerWidth = 0;
    /**
     * The value 9 selects offer_card_v3, and any other value selects offer_card_v2.
     */
    private final int viewType;
    // When any offer shows VIP points, rows without points keep the space (INVISIBLE instead of GONE)
    private boolean hasVipPoints = false;

    public OfferAdapter2(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    public void setItems(JSONArray items) {
        try {
            this.items = items;
            this.hasVipPoints = false;
            // For a null array the flag stays false and getItemCount returns 0.
            if (items == null) {
                this.hasVipPoints = false;
                return;
            }
            int i = 0;
            while (i < this.items.length()) {
                // optJSONObject returns null for entries that are not objects, and those are
                // skipped.
                JSONObject item = this.items.optJSONObject(i);
                // hasVipPoints is cleared above, so it reflects only the current array.
                if (item == null || TextUtils.isEmpty(AppUtils.getPointsForTier(item.optJSONArray("vippoints"), this.context))) {
                    i++;
                } else {
                    this.hasVipPoints = true;
                    // The scan stops at the first offer with points; if only index 2 of 5 has
                    // points, indexes 3 and 4 are never checked.
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public JSONArray getItems() {
        return this.items;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onOfferChanged(int offerWidth) {
    }

    public void setOfferWidth(int offerWidth) {
        this.offerWidth = offerWidth;
    }

    @Override
    public int getItemCount() {
        JSONArray array = this.items;
        if (array == null) {
            return 0;
        }
        return array.length();
    }

    public void clear() {
        // After clear the count is 0 until setItems is called again.
        this.items = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOffer((OfferHolder) holder, position);
    }

    private class OfferHolder extends RecyclerView.ViewHolder {
        private final View container;
        private final TextView customText;
        private final TextView description;
        private final ImageView icon;
        private final TextView title;
        private final TextView vipText;
        private final LinearLayout vipLayout;

        private OfferHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.tv_title);
            this.description = (TextView) view.findViewById(R.id.tv_description);
            this.customText = (TextView) view.findViewById(R.id.cb_view_offers);
            this.container = view.findViewById(R.id.container);
            this.vipText = (TextView) view.findViewById(R.id.tv_vip_points);
            this.vipLayout = (LinearLayout) view.findViewById(R.id.ll_vip_points);
            this.icon = (ImageView) view.findViewById(R.id.iv_vip_tier);
        }
    }

    private void bindOffer(OfferHolder holder, int position) {
        try {
            JSONObject item = this.items.getJSONObject(position);
            // The width is applied on every bind, so a recycled card takes the current width.
            holder.container.getLayoutParams().width = this.offerWidth;
            holder.title.setText(item.optString("offername"));
            holder.description.setText(item.optString("offerdesc"));
            // INVISIBLE instead of GONE keeps the custom text's space, so cards without it keep
            // the same height.
            if (!TextUtils.isEmpty(item.optString("customtxt"))) {
                holder.customText.setText(item.optString("customtxt"));
                holder.customText.setVisibility(View.VISIBLE);
            } else {
                holder.customText.setVisibility(View.INVISIBLE);
            }
            holder.container.setOnClickListener(this.clickListener);
            // The position is tagged on the custom-text view, while the click listener is set on
            // the container.
            holder.customText.setTag(position);
            JSONArray vipPoints = item.optJSONArray("vippoints");
            // No points array, an empty one, or one that gives no points string all hide the row.
            // It is INVISIBLE when another offer has points and GONE when none does.
            if (vipPoints == null || vipPoints.length() <= 0) {
                if (this.hasVipPoints) {
                    holder.vipLayout.setVisibility(View.INVISIBLE);
                } else {
                    holder.vipLayout.setVisibility(View.GONE);
                }
            } else {
                String pointString = AppUtils.getPointsForTier(vipPoints, this.context);
                if (!TextUtils.isEmpty(pointString)) {
                    holder.vipLayout.setVisibility(View.VISIBLE);
                    // The points string is put into the offer_vip_points text, and the tier icon
                    // is set next to it.
                    holder.vipText.setText(this.context.getString(R.string.offer_vip_points, new Object[]{pointString}));
                    AppUtils.setTierImage(this.context, holder.icon);
                } else if (this.hasVipPoints) {
                    holder.vipLayout.setVisibility(View.INVISIBLE);
                } else {
                    holder.vipLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.offer_card_v2;
        if (this.viewType == 9) {
            layout = R.layout.offer_card_v3;
        }
        return new OfferHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }
}
