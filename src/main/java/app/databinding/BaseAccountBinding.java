/*
 * Abstract base that stores four view references for AccountHeaderBinding: a title CustomTextView,
 * two ImageView fields and a LinearLayout container. It does no lookup itself. The subclass
 * constructor resolves the views and passes them in, and the final fields stay fixed for the life
 * of the binding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class BaseAccountBinding extends ViewDataBinding {
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView titleText;
    @NonNull
    public final android.widget.ImageView leftIcon;
    @NonNull
    public final android.widget.ImageView rightIcon;
    @NonNull
    public final android.widget.LinearLayout container;
    protected BaseAccountBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnora.selfcare.controls.CustomTextView titleText
        , android.widget.ImageView leftIcon
        , android.widget.ImageView rightIcon
        , android.widget.LinearLayout container
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.container = container;
    }

}
