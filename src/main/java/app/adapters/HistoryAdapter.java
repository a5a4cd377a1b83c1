/*
 * Lists history entries from a JSON array, showing the date, time and action read from each
 * element's "Data" object. setItems replaces the array without notifying the view, so the caller
 * must trigger the redraw. A failure while binding a row is logged, and the row stays as it was.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private JSONArray items;

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView timeView, dateView, actionView, extraView;

        public HistoryViewHolder(View view) {
            super(view);
            timeView = view.findViewById(2131364349);
            dateView = view.findViewById(2131364367);
            extraView = view.findViewById(2131364350);
            actionView = view.findViewById(2131364368);
        }
    }

    public HistoryAdapter() {
        this.items = new JSONArray();
    }

    public void bindItem(HistoryViewHolder holder, int position) {
        try {

            // Each element must hold a "Data" object; otherwise getJSONObject throws, the
            // exception is logged below, and the recycled row keeps its previous text.
            JSONObject item = this.items.getJSONObject(position).getJSONObject("Data");

            // date and time are separated by a space
            String dateTimes[] = item.optString("datetime").trim().split(" ");

            // A datetime without a space yields one part, so the time is shown empty.
            holder.dateView.setText(dateTimes[0]);
            // Splitting on a single space means "A  B" with two spaces gives ["A", "", "B"], so
            // the time shows empty. An empty datetime gives one empty part, so both fields are
            // blank.
            holder.timeView.setText(dateTimes.length > 1 ? dateTimes[1] : "");

            String action = item.optString("action").trim();
            holder.actionView.setText(action);

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.length();
    }

    @Override
    public long getItemId(int position) {
        // Ids are position plus one, so position 0 gets id 1; they follow position and do not
        // track item content.
        return position + 1L;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131559084, parent, false);
        HistoryViewHolder holder = new HistoryViewHolder(view);
        return holder;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }


}
