/*
 * Lists phone numbers from a JSON array as radio-button rows, where at most one row, the selected
 * position, is shown checked. Taps are handled by the row view, whose click listener is fixed when
 * the holder is created. Selection changes come from the caller through setSelectedPosition.
 * Neither setItems nor setSelectedPosition redraws, so the caller must notify the adapter itself.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneNumberAdapter extends RecyclerView.Adapter {
    JSONArray items = new JSONArray();
    private View.OnClickListener clickListener;
    /**
     * -1 means no row is checked, since no position equals it.
     */
    private int selectedPosition = -1;

    public void clear() {
        this.items = null;
        this.items = new JSONArray();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public long getItemId(int _pos) {
        // Ids are offset by one so the first row gets 1; they are used only if stable ids are
        // enabled on the adapter.
        return _pos + 1L;
    }

    public void bindItem(PhoneNumberViewHolder viewHolder, int pos) {
        try {
            JSONObject jsonObject = items.getJSONObject(pos);
            viewHolder.radioButton.setText(jsonObject.optString("mobileno"));
            viewHolder.radioButton.setTag(pos);
            viewHolder.radioButton.setVisibility(View.VISIBLE);
            // The radio button is not clickable, so taps reach the row view's listener. It is
            // unchecked before the selection check so a recycled holder does not keep an old tick.
            viewHolder.radioButton.setClickable(false);
            viewHolder.radioButton.setChecked(false);
            if (selectedPosition == pos) {
                viewHolder.radioButton.setChecked(true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public PhoneNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.spinner_item, parent, false);

        // The listener is captured when the holder is created, so it must be set before the list
        // first lays out its rows.
        view.setOnClickListener(clickListener);
        return new PhoneNumberViewHolder(view);
    }


    public void setItems(JSONArray array) {
        this.items = array;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PhoneNumberViewHolder) holder, position);
    }

    public class PhoneNumberViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public PhoneNumberViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.spinnerCheckBox);
        }
    }
}
