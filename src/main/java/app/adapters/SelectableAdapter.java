/*
 * Shows price options from a JSON array as toggleable items, with at most one selected.
 * selectedPosition holds the chosen row, or -1 for none. previousPosition remembers the last row
 * drawn as selected, so a tap redraws just the old and new rows with notifyItemChanged. Each tap
 * writes "isChecked" into the tapped JSON object, updates the selection, then calls the shared
 * listener with the container. The container's tag holds the position, so the listener can find
 * the item through getItems.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class SelectableAdapter extends RecyclerView.Adapter {
    private final Context context;
    private JSONArray items = new JSONArray();
    private View.OnClickListener clickListener;
    private int selectedPosition = -1;
    /**
     * This changes only when a selected row is bound, and it starts at 0.
     */
    private int previousPosition;
    private String currency = "";

    static class SelectableHolder extends RecyclerView.ViewHolder {
        private final CircleImageView checkMark;
        private final RelativeLayout container;
        private final TextView price;

        SelectableHolder(View view) {
            super(view);
            this.price = view.findViewById(R.id.tv_price);
            this.container = view.findViewById(R.id.container_price);
            this.checkMark = view.findViewById(R.id.iv_selected);
        }
    }

    public SelectableAdapter(Activity context) {
        this.context = context;
    }

    public JSONArray getItems() {
        return this.items;
    }

    public void clearSelection() {
        // No notify is sent here, so the old check mark stays on screen until the caller refreshes
        // the list.
        this.selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        JSONArray array = this.items;
        if (array == null) {
            return 0;
        }
        return array.length();
    }

    public void bindItem(SelectableHolder holder, int position) {
        try {
            JSONObject item = this.items.getJSONObject(holder.getBindingAdapterPosition());
            if (TextUtils.isEmpty(this.currency)) {
                holder.price.setText(item.optString("normal_price"));
            } else {
                // A price of "10" with currency "USD" is shown as "10 USD".
                holder.price.setText(String.format("%s %s", new Object[]{item.optString("normal_price"), this.currency}));
            }
            // The tag holds the position, which the shared listener reads from the clicked
            // container.
            holder.container.setTag(position);
            if (position == this.selectedPosition) {
                // This row is remembered so that the next tap can redraw it and clear its check
                // mark.
                this.previousPosition = position;
                holder.checkMark.setVisibility(View.VISIBLE);
                holder.price.setBackground(ContextCompat.getDrawable(this.context, R.drawable.selection_price_background));
            } else {
                holder.checkMark.setVisibility(View.GONE);
                holder.price.setBackground(ContextCompat.getDrawable(this.context, R.drawable.product_price_background));
            }
            // Tapping the selected item again clears the selection
            holder.container.setOnClickListener((v) -> {
                try {
                    // isChecked is worked out before selectedPosition changes, so it is true for a
                    // tap on an unselected row and false for a tap on the selected one.
                    item.put("isChecked", position != selectedPosition);
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
                // Starting from -1, a tap on row 3 selects 3, and a second tap on row 3 goes back
                // to -1.
                selectedPosition = (position == selectedPosition) ? -1 : position;
                // If no row has been drawn selected yet, previousPosition is 0, so row 0 is
                // redrawn as well.
                notifyItemChanged(previousPosition);
                notifyItemChanged(position);
                // The listener runs after the selection and isChecked are updated, so it sees the
                // new state.
                clickListener.onClick(v);
            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public SelectableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_item_v2, parent, false);
        return new SelectableHolder(view);
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only the new row is redrawn here, so a row selected before keeps its check mark until it
        // is bound again.
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SelectableHolder) holder, position);
    }
}
