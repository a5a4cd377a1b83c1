/*
 * Backs a Spinner with a JSON array, showing each object's labelKey value as a text row and
 * tagging the row with the object. Row 0 is treated as a hint and drawn in darkGray, or in the
 * colour chosen by setFirstItemColor. Every other row is drawn in black. getView fills the closed
 * spinner inline and getDropDownView goes through bindView, but both produce the same row. The
 * superclass constructor gets no objects, so the count comes from the JSON array.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class JsonSpinnerAdapter extends ArrayAdapter {
    private final Activity activity;
    private final int defaultColor;
    /**
     * -1 means no colour was chosen, and darkGray is used instead.
     */
    private int firstItemColor = -1;
    private final LayoutInflater inflater;
    private JSONArray items;
    private final String labelKey;

    public JsonSpinnerAdapter(Activity activity, int rowLayout, JSONArray items, String labelKey) {
        super(activity, rowLayout);
        this.items = items;
        this.activity = activity;
        this.labelKey = labelKey;
        // "layout_inflater" is the name of the system layout-inflater service.
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.defaultColor = ContextCompat.getColor(activity, R.color.black);
    }

    // The first row acts as a hint and is drawn in its own colour
    private View bindView(View row, int position, ViewGroup parent) {
        try {
            JSONObject item = this.items.getJSONObject(position);
            if (row == null) {
                row = this.inflater.inflate(R.layout.spinner_row_2, parent, false);
            }
            ((TextView) row).setText(item.optString(this.labelKey));
            row.setTag(item);
            // The colour is set on every bind because a recycled row may have been drawn at
            // another position.
            if (position == 0) {
                ((TextView) row).setTextColor(this.firstItemColor == -1 ? ContextCompat.getColor(this.activity, R.color.darkGray) : this.firstItemColor);
            } else {
                ((TextView) row).setTextColor(this.defaultColor);
            }
        } catch (Exception e) {
            // Any error is logged and the row is returned as far as it got bound.
            AppLogger.logException(e);
        }
        return row;
    }

    public JSONArray getItems() {
        return this.items;
    }

    public void setFirstItemColor(int firstItemColor) {
        // The argument is a colour resource id, and it is turned into a colour value right away.
        this.firstItemColor = ContextCompat.getColor(this.activity, firstItemColor);
    }

    @Override
    public int getCount() {
        return this.items.length();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // getJSONObject throws JSONException when the index is out of range or the element is
            // not an object, and the view is then returned as given.
            JSONObject item = this.items.getJSONObject(position);
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.spinner_row_2, parent, false);
            }
            ((TextView) convertView).setText(item.optString(this.labelKey));
            convertView.setTag(item);
            if (position == 0) {
                ((TextView) convertView).setTextColor(this.firstItemColor == -1 ? ContextCompat.getColor(this.activity, R.color.darkGray) : this.firstItemColor);
            } else {
                ((TextView) convertView).setTextColor(this.defaultColor);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return convertView;
    }
}
