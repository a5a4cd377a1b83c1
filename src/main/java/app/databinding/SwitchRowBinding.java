/*
 * Base binding for a toggle row. It stores an outer container and an inner row ConstraintLayout,
 * an icon, a SwitchCompat and title and subtitle text views. The protected constructor assigns
 * them once from views mapped by a subclass. This class adds no listener or state for the toggle,
 * so callers read or react to the switch through the toggle field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class SwitchRowBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ConstraintLayout rowLayout;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final SwitchCompat toggle;

    @NonNull
    public final CustomTextView titleText;

    @NonNull
    public final CustomTextView subtitleText;

    protected SwitchRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
                               ConstraintLayout container, ConstraintLayout rowLayout, ImageView icon,
                               SwitchCompat toggle, CustomTextView titleText, CustomTextView subtitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.rowLayout = rowLayout;
        this.icon = icon;
        this.toggle = toggle;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

}
