/*
 * Exposes an icon, a RelativeLayout and four text views of the popup_payment_panel_cancel layout.
 * Both factory methods inflate that fixed resource and cast the binding. RelativeTextBindingImpl
 * provides the concrete views through the protected constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class RelativeTextBinding2 extends androidx.databinding.ViewDataBinding {
    public final ImageView icon;
    public final RelativeLayout container;
    public final CustomTextView titleText;
    public final CustomTextView subtitleText;
    public final CustomTextView detailText;
    public final CustomTextView actionText;

    /**
     * Views are stored as passed, with no null checks. RelativeTextBindingImpl fills titleText
     * from slot 6 and actionText from slot 3, so field order is not slot order.
     */
    protected RelativeTextBinding2(Object component, View root, int fieldCount, ImageView icon,
                                   RelativeLayout container, CustomTextView titleText, CustomTextView subtitleText,
                                   CustomTextView detailText, CustomTextView actionText) {
        super(component, root, fieldCount);
        this.icon = icon;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.actionText = actionText;
    }

    /**
     * Runs DataBindingUtil.getDefaultComponent() first, then delegates with a null component.
     */
    public static RelativeTextBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToRoot) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflateWith(inflater, parent, attachToRoot, null);
    }

    /**
     * Passes the parent and attachToRoot straight through to ViewDataBinding.inflateInternal for the fixed layout resource.
     */
    public static RelativeTextBinding2 inflateWith(LayoutInflater inflater, ViewGroup parent,
                                                   boolean attachToRoot, Object component) {
        // The cast throws ClassCastException unless the binding created for that layout extends
        // RelativeTextBinding2. With attachToRoot true, the new root is added to parent.
        return (RelativeTextBinding2) androidx.databinding.ViewDataBinding.inflateInternal(inflater,
                R.layout.popup_payment_panel_cancel, parent, attachToRoot, component);
    }
}
