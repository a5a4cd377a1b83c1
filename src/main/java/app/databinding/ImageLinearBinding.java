/*
 * Holds typed references to an icon, a label and three LinearLayout columns for a layout whose
 * concrete subclass supplies the views. The constructor only stores them, taking the icon first
 * and the label last, an order that differs from the field declarations.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ImageLinearBinding extends ViewDataBinding {

    @NonNull
    public final CustomTextView labelText;

    @NonNull
    public final LinearLayout rightColumn;

    @NonNull
    public final LinearLayout middleColumn;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final LinearLayout leftColumn;

    protected ImageLinearBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView iconImage, LinearLayout leftColumn, LinearLayout middleColumn, LinearLayout rightColumn, CustomTextView labelText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconImage = iconImage;
        this.leftColumn = leftColumn;
        this.middleColumn = middleColumn;
        this.rightColumn = rightColumn;
        this.labelText = labelText;
    }
}
