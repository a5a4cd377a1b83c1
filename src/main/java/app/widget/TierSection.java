/*
 * Adds a tier and points line to a settings section, kept as child 1 directly below the title;
 * setTierInfo joins the two values with two spaces.
 */
package app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The settings page's VIP tier card (template 59): the tier, the points and the tier's links. */
public class TierSection extends SettingsSection {

    private TextView tierView;

    public TierSection(ViewGroup parent, View.OnClickListener clickListener, int userMode) {
        super(parent, clickListener);
    }

    @Override
    public void init(Context context, String templateId) {
        super.init(context, templateId);
        tierView = new TextView(context);
        container.addView(tierView, 1);
    }

    @Override
    public void setItems(org.json.JSONArray items) {
        // Taken out first, or the base setItems would delete it with the old rows, then put back
        // above the new ones.
        container.removeView(tierView);
        super.setItems(items);
        container.addView(tierView, 1);
    }

    public void setTierInfo(String tier, String points, Context context) {
        tierView.setText(tier + "  " + points);
    }
}
