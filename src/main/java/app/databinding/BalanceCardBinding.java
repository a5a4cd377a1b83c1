/*
 * Abstract base that holds public references to six views of a card layout: one plain View named
 * divider and five CustomTextView fields. A subclass constructor finds the views and passes them
 * in. This class only stores them, after ViewDataBinding has recorded the component, the root and
 * the local field count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BalanceCardBinding extends ViewDataBinding {
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView titleText;
    @NonNull
    public final android.view.View divider;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView valueText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView labelText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView detailText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView footerText;
    protected BalanceCardBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnora.selfcare.controls.CustomTextView titleText
        , android.view.View divider
        , com.pelnora.selfcare.controls.CustomTextView valueText
        , com.pelnora.selfcare.controls.CustomTextView labelText
        , com.pelnora.selfcare.controls.CustomTextView detailText
        , com.pelnora.selfcare.controls.CustomTextView footerText
    ) {
        // Java requires the base constructor to run before the fields are assigned.
        // BalanceDetailBinding passes 0 local fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.divider = divider;
        this.valueText = valueText;
        this.labelText = labelText;
        this.detailText = detailText;
        this.footerText = footerText;
    }

}
