/*
 * Shows data-plan entries from a JSONArray in a RecyclerView, one row per JSON object. setItems
 * swaps in the array and getItemCount follows its length. onBindViewHolder casts each holder to
 * DataViewHolder, and bindItem copies the trimmed volume, title, title1 and amount into the row's
 * text views.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataAdapter extends RecyclerView.Adapter {

    private JSONArray items = new JSONArray();

    /**
     * Visibility is set back to VISIBLE before the check because a recycled holder may still carry
     * GONE from an earlier row. An entry that is not a JSON object is logged, and the holder keeps
     * its old texts.
     */
    public void bindItem(DataViewHolder holder, int position) {
        try {
            JSONObject item = this.items.getJSONObject(position);
            holder.volumeText.setText(item.optString("volume").trim());
            holder.titleText.setText(item.optString("title").trim());
            holder.subtitleText.setText(item.optString("title1").trim());
            holder.amountText.setText(item.optString("amount").trim());
            // The subtitle row is shown only when title1 has text.
            holder.subtitleText.setVisibility(View.VISIBLE);
            if (item.optString("title1").trim().isEmpty()) {
                holder.subtitleText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context, so the adapter needs no Context of its own.
        return new DataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dataplan, parent, false));
    }


    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position and start at 1, so the first row gets id 1, and a row that moves
        // takes the id of its new position.
        return position + 1L;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DataViewHolder) holder, position);
    }

    /**
     * Static, so holders keep no reference to the adapter; views are found once for each inflated
     * row.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        TextView amountText;
        TextView volumeText;
        protected TextView titleText;
        TextView subtitleText;

        public DataViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            volumeText = (TextView) itemView.findViewById(R.id.volume);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
            amountText = (TextView) itemView.findViewById(R.id.amount);
        }
    }

}
