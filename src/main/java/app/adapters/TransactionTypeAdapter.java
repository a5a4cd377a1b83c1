/*
 * Shows transaction types from a JSON array as a checklist. Tapping a row toggles its check and
 * its "isChecked" flag and reports the item to a TransactionSelectionListener. A separate selected
 * position, set and read by the caller, picks one item whose type id getSelectedTypeId returns,
 * and the check flags do not change it.
 */
package app.adapters;

import ApiCallbacks.TransactionSelectionListener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionTypeAdapter extends RecyclerView.Adapter<TransactionTypeAdapter.TransactionViewHolder> {

    private JSONArray items = new JSONArray();
    private TransactionSelectionListener selectionListener;
    /**
     * -1 means nothing is selected, and the value is independent of the rows' isChecked flags.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns "" when nothing is selected or the position is out of range. An item without the id
     * also gives "" through optString.
     */
    public String getSelectedTypeId() {
        try {

            if (selectedPosition == -1)
                return "";
            JSONObject obj = items.getJSONObject(selectedPosition);

            return obj.optString("trasaction_type_id");


        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return "";
    }

    public TransactionTypeAdapter() {
    }

    @Override
    public int getItemCount() {
        if (null == items) {
            return 0;
        }
        // setItems accepts null, which counts as zero rows.
        return items.length();
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.simple_checklist_item, parent, false);
        return new TransactionViewHolder(root);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(TransactionViewHolder holder, int position) {
        try {
            JSONObject obj = items.getJSONObject(position);
            holder.title.setText(obj.optString("title"));
            // The check state comes from the item data, so a recycled row shows this item's
            // choice, not the previous one's.
            holder.checkBox.setChecked(obj.optBoolean("isChecked", false));

            // The listener toggles based on the checkbox, writes the flag into the obj captured at
            // bind time and then reports it, so setListener must run before the first tap.
            holder.itemView.setOnClickListener(view -> {
                try {
                    if (!holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(true);
                        obj.put("isChecked", true);
                        // The listener gets the live item object, with isChecked already updated.
                        selectionListener.onTransactionSelected(obj);
                    } else {
                        holder.checkBox.setChecked(false);
                        obj.put("isChecked", false);
                        selectionListener.onTransactionRemoved(obj);
                    }
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            });
        } catch (Exception exp) {
            AppLogger.logException(exp);
        }
    }

    /**
     * Compares ids case-insensitively across all items. It clears "isChecked" on the matched
     * item, then redraws the matching row from its own data.
     */
    public void uncheckMatching(JSONObject mainObj) {
        try {
            for (int k = 0; k < items.length(); k++) {
                JSONObject obj = items.optJSONObject(k);
                String id1 = obj.optString("trasaction_type_id");
                String id2 = mainObj.optString("trasaction_type_id");
                // An item and mainObj that both lack the id read as "" and so match each other.
                if (id1.equalsIgnoreCase(id2)) {
                    obj.put("isChecked", false);
                    notifyItemChanged(k);
                }
            }
        } catch (Exception exp) {
            AppLogger.logException(exp);
        }

    }

    static class TransactionViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final CheckBox checkBox;

        TransactionViewHolder(View tileView) {
            super(tileView);
            title = tileView.findViewById(R.id.text);
            checkBox = tileView.findViewById(R.id.checkbox);
        }
    }

    public void setListener(TransactionSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    /**
     * Stores the index only. No row is redrawn and no isChecked flag changes.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
