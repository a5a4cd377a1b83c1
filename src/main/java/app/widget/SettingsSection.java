/*
 * Builds one vertical block of the settings page inside a given parent: a title text view followed
 * by one row per JSON item. init must run first, because it creates the container and title that
 * setTitle and setItems use. setItems rebuilds every row on each call. Switches are kept in a map
 * by upper-cased setting type, so setToggleState and setToggleEnabled can reach them later, and
 * the stored toggle listener is attached to each switch as it is built.
 */
package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelnora.selfcare.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A titled list of the settings page (templates 61 and 62): one row per item, its title tagged with
 * the item and clickable (id shortlinkButton), and a switch for the items with a toggle setting type.
 */
public class SettingsSection {

    /**
     * A setting type counts as a toggle when it occurs anywhere in this string, checked with
     * contains, so ROAMING or DND qualifies.
     */
    private static final String TOGGLES = "NOTIFICATION LOCATION DND ROAMING";

    protected final ViewGroup parent;
    protected final View.OnClickListener clickListener;
    protected LinearLayout container;
    protected TextView titleView;
    protected JSONArray items = new JSONArray();
    /**
     * Keyed by upper-cased setting type; when two items share a type, only the later switch stays
     * reachable.
     */
    private final Map<String, SwitchCompat> toggles = new HashMap<>();
    private CompoundButton.OnCheckedChangeListener toggleListener;

    public SettingsSection(ViewGroup parent, View.OnClickListener clickListener) {
        this.parent = parent;
        this.clickListener = clickListener;
    }

    public void init(Context context, String templateId) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setTag(templateId);
        titleView = new TextView(context);
        // 16dp in pixels: at density 2.0 that is 32 px on each side and 16 px above the title.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density); // in line with its rows' words
        titleView.setPadding(padding, padding / 2, padding, 0);
        container.addView(titleView);
        parent.addView(container);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setItems(JSONArray items) {
        this.items = items == null ? new JSONArray() : items;
        // Keeps child 0, the title, and drops every old row; when only the title exists, zero
        // views are removed.
        container.removeViews(1, container.getChildCount() - 1);
        toggles.clear();
        for (int i = 0; i < this.items.length(); i++) {
            JSONObject item = this.items.optJSONObject(i);
            LinearLayout row = new LinearLayout(container.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView text = new TextView(container.getContext());
            // a row the finger can hit: 48dp high, its word clear of the edge
            int height = Math.round(48 * container.getResources().getDisplayMetrics().density);
            text.setMinHeight(height);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setPadding(height / 3, 0, height / 3, 0);
            // Every title shares this id, so the click listener tells rows apart by the item in
            // the tag.
            text.setId(R.id.shortlinkButton);
            text.setText(item.optString("title"));
            text.setTag(item);
            text.setOnClickListener(clickListener);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            String type = item.optString("settingtype").toUpperCase(Locale.ROOT);
            if (!type.isEmpty() && TOGGLES.contains(type)) {
                SwitchCompat toggle = new SwitchCompat(container.getContext());
                toggle.setTag(item);
                toggle.setChecked(item.optBoolean("checked"));
                // Switches start unchecked unless checked is true, and enabled unless enable is
                // false.
                toggle.setEnabled(item.optBoolean("enable", true));
                toggle.setOnCheckedChangeListener(toggleListener);
                toggles.put(type, toggle);
                row.addView(toggle);
            }
            container.addView(row);
        }
    }

    public void setToggleListener(CompoundButton.OnCheckedChangeListener listener) {
        toggleListener = listener;
        // Switches already built get the new listener; later setItems calls pick it up from the
        // field.
        for (SwitchCompat toggle : toggles.values()) toggle.setOnCheckedChangeListener(listener);
    }

    /** Shows the state the app or the server reports, without handing it back to the toggle listener. */
    public void setToggleState(String type, boolean checked) {
        SwitchCompat toggle = toggles.get(type.toUpperCase(Locale.ROOT));
        if (toggle == null) return;
        // Detaching the listener first keeps this programmatic change from reaching it as if the
        // user had flipped the switch.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(toggleListener);
    }

    public void setToggleEnabled(boolean enabled, String type) {
        SwitchCompat toggle = toggles.get(type.toUpperCase(Locale.ROOT));
        if (toggle != null) toggle.setEnabled(enabled);
    }
}
