package app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The settings page's short links (template 60): each a clickable row tagged with its item. In user
 * mode 3 (not this operator's subscriber) the section is not shown.
 */
public class ShortLinksSection extends SettingsSection {

    private final int userMode;

    public ShortLinksSection(Context context, ViewGroup parent, View.OnClickListener clickListener, int userMode) {
        super(parent, clickListener);
        this.userMode = userMode;
    }

    @Override
    public void init(Context context, String templateId) {
        super.init(context, templateId);
        container.setVisibility(userMode == 3 ? View.GONE : View.VISIBLE);
    }

    /** Binds the links again (after a profile or points change). */
    public void refresh(Context context) {
        setItems(items);
    }
}
