/*
 * Abstract base storing five view references for a row: three CustomTextView fields, an ImageView
 * and a LinearLayout. It has no lookup or inflate logic of its own. A subclass constructor must
 * resolve each view and pass it in parameter order, and the final fields then stay fixed. Passing
 * two CustomTextView arguments in swapped order compiles but binds the wrong views.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ListItemBinding extends ViewDataBinding {
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView titleText;
    @NonNull
    public final android.widget.ImageView iconImage;
    @NonNull
    public final android.widget.LinearLayout rowLayout;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView subtitleText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView valueText;
    protected ListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnora.selfcare.controls.CustomTextView titleText
        , android.widget.ImageView iconImage
        , android.widget.LinearLayout rowLayout
        , com.pelnora.selfcare.controls.CustomTextView subtitleText
        , com.pelnora.selfcare.controls.CustomTextView valueText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.rowLayout = rowLayout;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
    }

}
