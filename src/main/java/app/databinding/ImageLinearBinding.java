package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Abstract holder for an icon, a label and three LinearLayout columns.
 */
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

    /**
     * The image comes first, then the left, middle and right columns, and finally the label.
     * Subclasses pass views in that order.
     */
    protected ImageLinearBinding(Object bindingComponent, View view, int i, ImageView imageView, LinearLayout leftLayout, LinearLayout middleLayout, LinearLayout rightLayout, CustomTextView textView) {
        super(bindingComponent, view, i);
        this.iconImage = imageView;
        this.leftColumn = leftLayout;
        this.middleColumn = middleLayout;
        this.rightColumn = rightLayout;
        this.labelText = textView;
    }
}
