/*
 * A single-choice list of titled radio rows backed by a JSON array, reporting each selection
 * change to an OnSelectListener. selectedPosition is the only selection state, and bindItem checks
 * and colors the row at that position. Both the title click and the radio toggle update it, call
 * the listener with the selected object or null, and redraw every row so the old choice is
 * unchecked.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class SingleChoiceAdapter extends RecyclerView.Adapter {
    private final int selectedColor;
    private final int defaultColor;
    private JSONArray items = new JSONArray();
    /**
     * -1 means nothing is selected; the listener then receives null.
     */
    private int selectedPosition = -1;
    private OnSelectListener listener = null;

    public SingleChoiceAdapter(Context context) {
         selectedColor = ContextCompat.getColor(context, R.color.success_check);
        defaultColor = ContextCompat.getColor(context, R.color.black_111D23);
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rad_item, parent, false);
        return new ChoiceViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public long getItemId(int position) {
        return position + 1L;
    }

    /**
     * Does not redraw; the caller notifies the adapter after replacing items.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void bindItem(ChoiceViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);

            // Binding Title
            holder.titleView.setText(item.optString("title"));
            // The position is stored as the title's tag so the click handler reads the row it was
            // bound to.
            holder.titleView.setTag(position);

            // Reset listener to avoid improper firing
            holder.radioButton.setOnCheckedChangeListener(null);

            // Highlight selected item
            if (position == selectedPosition) {
                holder.radioButton.setChecked(true);
                holder.titleView.setTextColor(selectedColor);
            } else {
                holder.radioButton.setChecked(false);
                holder.titleView.setTextColor(defaultColor);

            }

            // Tapping a title always selects that row, even if it is already selected.
            holder.titleView.setOnClickListener(v -> {
                selectedPosition = (int) v.getTag();
                try {
                    listener.onSelected((selectedPosition == -1) ? null : items.getJSONObject(selectedPosition));
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
                notifyDataSetChanged();
            });

            holder.radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Unchecking the selected radio clears the selection to -1, so the listener gets
                // null. Checking another row moves the selection there: checking row 2 while row 0
                // is selected makes selectedPosition 2. The full redraw then unchecks row 0 with
                // its listener detached, so that uncheck fires no second callback.
                selectedPosition = isChecked ? position : -1;
                try {
                    listener.onSelected((selectedPosition == -1) ? null : items.getJSONObject(selectedPosition));
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
                notifyDataSetChanged();
            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChoiceViewHolder) holder, position);
    }

    public interface OnSelectListener {
        void onSelected(JSONObject item);
    }

    public class ChoiceViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final RadioButton radioButton;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_title);
            radioButton = itemView.findViewById(R.id.rad_btn);
        }
    }
}
