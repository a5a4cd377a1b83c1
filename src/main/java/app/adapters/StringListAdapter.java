/*
 * Lists plain strings from a JSONArray in quick_access_row rows. Each row is tagged with its
 * position, and taps go to one listener the caller provides.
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

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ViewHolder> {

    private View.OnClickListener clickListener;
    private JSONArray items;

    /**
     * Replaces the array with a new empty one without notifying the view, so the list changes on
     * screen only after a refresh.
     */
    public void clear() {
        items = null;
        items = new JSONArray();
    }

    /**
     * Any failure reading the element is logged, and the row keeps its previous text.
     */
    public void bindItem(ViewHolder holder, int position) {
        try {
            holder.label.setText(items.getString(position));
            // The position is stored as an Integer so the click listener can map the tapped row
            // back into the array.
            holder.rowView.setTag(position);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.length();
        }
    }

    @Override
    public StringListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_access_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Does not notify the RecyclerView; the caller triggers the refresh.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(StringListAdapter.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView label;

        public ViewHolder(View view) {
            super(view);
            rowView = view;
            label = view.findViewById(R.id.textView23);
            // The listener is copied when the holder is built, so setClickListener must be called
            // before rows are created.
            rowView.setOnClickListener(clickListener);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + label.getText() + "'";
        }
    }
}
