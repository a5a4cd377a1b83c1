/*
 * Lists the objects of a JSONArray, showing one string field per row and passing taps to a
 * listener the caller supplies. Each row's tag holds the whole JSONObject, so the listener can
 * read any field of the tapped item.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonListAdapter extends RecyclerView.Adapter<JsonListAdapter.ViewHolder> {

    private View.OnClickListener clickListener;
    private JSONArray items;
    private String labelKey;

    /**
     * A null or empty labelKey falls back to the "name" field.
     */
    public JsonListAdapter(String labelKey, JSONArray items) {
        this.items = items;
        if (TextUtils.isEmpty(labelKey)) {
            this.labelKey = "name";
        } else {
            this.labelKey = labelKey;
        }
    }

    /**
     * optString yields an empty string for a missing key, so such rows show a blank label; a
     * non-object element makes getJSONObject throw, and that row is logged and left unbound.
     */
    public void bindItem(ViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            holder.labelView.setText(item.optString(labelKey));
            holder.rowView.setTag(item);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_access_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Does not notify the RecyclerView, so the caller must request a refresh for the new array to
     * appear.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.length();
        }
    }

    /**
     * Must be called before holders are created, because each ViewHolder copies the listener once
     * in its constructor.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View rowView;
        final CustomTextView labelView;

        public ViewHolder(View view) {
            super(view);
            rowView = view;
            labelView = view.findViewById(R.id.textView23);
            // Rows created before setClickListener keep the listener that was set at that moment,
            // which may be null.
            rowView.setOnClickListener(clickListener);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + labelView.getText() + "'";
        }
    }
}
