/*
 * Holds typed references to six views of a labelled text-entry field that has a help area. A
 * subclass locates the views and passes them in. The constructor stores each one after
 * initialising the base binding, and callers read the public final fields.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class FormFieldBinding extends ViewDataBinding {
    public final CustomTextView labelText;
    public final CustomTextView hintText;
    public final CustomEditText inputField;
    public final LinearLayout inputContainer;
    public final RelativeLayout helpLayout;
    public final CustomTextView helpText;
    /**
     * There are no null checks: whatever the subclass passes, null included, is stored as is.
     */
    protected FormFieldBinding(Object bindingComponent, View root, int localFieldCount, CustomTextView labelText, CustomTextView hintText, CustomEditText inputField, LinearLayout inputContainer, RelativeLayout helpLayout, CustomTextView helpText) {
        super(bindingComponent, root, localFieldCount);
        this.labelText = labelText;
        this.hintText = hintText;
        this.inputField = inputField;
        this.inputContainer = inputContainer;
        this.helpLayout = helpLayout;
        this.helpText = helpText;
    }


}
