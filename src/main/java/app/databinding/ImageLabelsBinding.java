/*
 * Holds a LinearLayout container, an icon and three text labels for callers to read directly.
 * ImageLabelsBindingImpl supplies them from its mapped view array.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ImageLabelsBinding extends androidx.databinding.ViewDataBinding {
    public final LinearLayout container;
    public final ImageView icon;
    public final CustomTextView labelOne;
    public final CustomTextView labelTwo;
    public final CustomTextView labelThree;

    /**
     * The implementation passes slots 4, 5 and 3 as labelOne, labelTwo and labelThree, so label
     * order does not follow slot order.
     */
    protected ImageLabelsBinding(Object component, View root, int fieldCount, LinearLayout container, ImageView icon,
                                 CustomTextView labelOne, CustomTextView labelTwo, CustomTextView labelThree) {
        super(component, root, fieldCount);
        this.container = container;
        this.icon = icon;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
    }
}
