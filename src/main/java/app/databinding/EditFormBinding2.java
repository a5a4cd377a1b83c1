/*
 * Holds typed references to five views of a pop-up form built around one input field, and inflates
 * that form from R.layout.popup_nono_mpin. The protected constructor stores the views a subclass
 * supplies. The three-argument inflate forwards to the four-argument one with a null component.
 * That overload has the data binding runtime create the concrete binding and returns it cast to
 * this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class EditFormBinding2 extends ViewDataBinding {
    public final CustomTextView titleText;
    public final CustomTextView subtitleText;
    public final ImageView closeIcon;
    public final CustomEditText inputField;
    public final CustomTextView errorText;

    protected EditFormBinding2(Object bindingComponent, View root, int localFieldCount, CustomTextView titleText, CustomTextView subtitleText, ImageView closeIcon, CustomEditText inputField, CustomTextView errorText) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.closeIcon = closeIcon;
        this.inputField = inputField;
        this.errorText = errorText;
    }


    @NonNull
    public static EditFormBinding2 inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup root,
                                          boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    @Deprecated
    public static EditFormBinding2 inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup root,
                                          boolean attachToRoot,
                                          @Nullable Object bindingComponent) {
        // root and attachToRoot pass straight through to the inflater. When attachToRoot is true
        // the view is added to root, and with any non-null root the inflater builds layout
        // parameters for the view from that parent.
        return (EditFormBinding2) ViewDataBinding.inflateInternal(
                inflater,
                R.layout.popup_nono_mpin,
                root,
                attachToRoot,
                bindingComponent
        );

    }
}
