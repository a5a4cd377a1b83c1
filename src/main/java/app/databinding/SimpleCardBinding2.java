/*
 * Holds a card layout's container, icon and two text views as public final fields, assigned once
 * by a generated subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class SimpleCardBinding2 extends ViewDataBinding {

    public final LinearLayout container;
    public final ImageView iconView;
    public final CustomTextView subtitleView;
    public final CustomTextView titleView;

    /**
     * The order is icon, container, title, subtitle, which differs from the field declarations;
     * callers must follow the parameters.
     */
    protected SimpleCardBinding2(Object bindingComponent, View root, int localFieldCount, ImageView iconView,
                                 LinearLayout container,CustomTextView titleView, CustomTextView subtitleView) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.container = container;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
