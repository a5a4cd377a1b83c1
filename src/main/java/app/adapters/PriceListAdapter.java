/*
 * Shows price options as cards and tracks one selected row, which gets a colorPay stroke while all
 * others get a colorBackground stroke. A tap on a row goes to onItemClicked. It stores the
 * position, passes the row's JSON object to the SelectionListener, and redraws every row.
 * selectedPosition starts at -1, so no row is highlighted until the first tap. The items list is
 * the caller's own and is read directly at bind time.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;

import app.databinding.ConstraintTextBinding;

import java.util.ArrayList;

import org.json.JSONObject;

public final class PriceListAdapter extends RecyclerView.Adapter<PriceListAdapter.PriceViewHolder> {
    /**
     * Every element must be a JSONObject, because onBindViewHolder casts it as one.
     */
    private final ArrayList items;
    private final Pelnora activity;
    private SelectionListener listener;
    private int selectedPosition;

    public interface SelectionListener {
        void onItemSelected(JSONObject item);
    }

    public static final class PriceViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintTextBinding binding;

        public PriceViewHolder(ConstraintTextBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
        public final ConstraintTextBinding getBinding() {
            return binding;
        }
    }

    public PriceListAdapter(ArrayList mainItems, Pelnora activity) {
        this.items = mainItems;
        this.activity = activity;
        this.selectedPosition = -1;
    }

    /**
     * Records the tapped row before notifying the listener, then redraws every row so the previous
     * highlight is cleared; the listener is skipped when none has been set.
     */
    private static final void onItemClicked(PriceListAdapter adapter, int currentPosition, JSONObject item, View it) {
        adapter.selectedPosition = currentPosition;
        SelectionListener listener = adapter.listener;
        if (listener != null) {
            listener.onItemSelected(item);
        }
        adapter.notifyDataSetChanged();
    }

    // Draws the card background with the given stroke colour and standard padding
    private final void applyCardStyle(View cardView, int strokeColorRes) {
        // The background, stroke and padding are all set on every bind, so a recycled card never
        // keeps another row's style.
        cardView.setBackgroundResource(R.drawable.tab_background);
        activity.setStrokeColorRes(cardView, strokeColorRes);
        // Horizontal padding uses logo_padding and vertical padding uses content_padding.
        int horizontal = activity.getResources().getDimensionPixelSize(R.dimen.logo_padding);
        int vertical = activity.getResources().getDimensionPixelSize(R.dimen.content_padding);
        cardView.setPadding(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public void onBindViewHolder(PriceViewHolder holder, int position) {
        // The click handler uses the position from bind time; because each click calls
        // notifyDataSetChanged, all rows are bound again with fresh positions.
        int currentPosition = position;
        Object item = this.items.get(currentPosition);
        JSONObject jsonItem = (JSONObject) item;
        holder.getBinding().message.setText(jsonItem.optString("price"));
        PriceListAdapter adapter = this;
        holder.getBinding().getRoot().setOnClickListener((View.OnClickListener) (v) -> {
            onItemClicked(adapter, currentPosition, jsonItem, v);
        });
        // After a tap on row 2, row 2 is bound with colorPay and every other row with
        // colorBackground.
        if (this.selectedPosition == position) {
            ConstraintLayout root = holder.getBinding().root;
            ConstraintLayout constraintLayout = holder.getBinding().root;
            this.applyCardStyle(constraintLayout, R.color.colorPay);
        } else {
            ConstraintLayout root2 = holder.getBinding().root;
            this.applyCardStyle(root2, R.color.colorBackground);
        }
    }

    @Override
    public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintTextBinding binding = ConstraintTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new PriceViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? this.items.size() : 0;
    }
}
