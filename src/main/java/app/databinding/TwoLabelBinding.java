/*
 * Abstract holder for a divider view and two CustomTextViews, each set once by the protected
 * constructor. TwoLabelBindingImpl supplies them from mapped slots.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TwoLabelBinding extends ViewDataBinding {

    
    public final View divider;

    
    public final CustomTextView titleText;

    
    public final CustomTextView subtitleText;

    /**
     * titleText and subtitleText share a type, so their order must match the subclass call.
     */
    protected TwoLabelBinding(Object bindingComponent, View root, int localFieldCount,
                              View divider,
                              CustomTextView titleText,
                              CustomTextView subtitleText) {
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
