/*
 * Shows a points history from a JSON array. Each row has an HTML title and message, a points
 * value, and a plus or minus icon, colored by whether points were gained. Rows are built through
 * data binding.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ImageLabelsBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import androidx.core.text.HtmlCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class PointsHistoryAdapter  extends RecyclerView.Adapter<PointsHistoryAdapter.PointsViewHolder> {

    /**
     * Null until setItems or clearItems runs, and one of them must run before the list asks for
     * the item count.
     */
    private JSONArray items;
    private LayoutInflater inflater;
    private final Context context;

    public PointsHistoryAdapter(Context activity) {
        this.context = activity;
    }

    /**
     * Replaces the list with an empty array without notifying the adapter, so the screen changes
     * only after a later notify or setItems.
     */
    public void clearItems() {
        try {
            if (null != items) {
                items = null;
            }
            items = new JSONArray();
        } catch (Exception exp) {
            AppLogger.logException(exp);
        }
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    public void bindItem(PointsViewHolder holder, int position) {
        JSONObject obj = items.optJSONObject(position);
        holder.binding.labelThree.setText(HtmlCompat.fromHtml(obj.optString("title"),Html.FROM_HTML_MODE_LEGACY));
        holder.binding.labelOne.setText(HtmlCompat.fromHtml(obj.optString("message"),Html.FROM_HTML_MODE_LEGACY));
        holder.binding.labelTwo.setText(obj.optString("point"));
        // gain_type "0" marks a deduction. Any other value, including a missing one, is drawn as a
        // gain.
        if (obj.optString("gain_type").equalsIgnoreCase("0")) {

            holder.binding.labelTwo.setTextColor(ContextCompat.getColor(context, R.color.salmon));
            holder.binding.icon.setImageResource(R.drawable.minus);
            return;
        }
        holder.binding.labelTwo.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess));
        holder.binding.icon.setImageResource(R.drawable.plus);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position and
        // each new position is inflated fresh.
        return position;
    }

    @Override
    public PointsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the first parent and reused for later rows.
        if (null == inflater) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        ImageLabelsBinding binding = DataBindingUtil.inflate(inflater, R.layout.history_item, parent, false);
        return new PointsViewHolder(binding);
    }

    public void setItems(JSONArray items) {
        this.items = items;
        // Unlike clearItems, this notifies the adapter so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PointsViewHolder holder, int position) {
        bindItem(holder,position);
    }

    static class PointsViewHolder extends RecyclerView.ViewHolder {

        private final ImageLabelsBinding binding;
        PointsViewHolder(ImageLabelsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
