/*
 * Abstract binding for a row with three CustomTextView fields, a LinearLayout and a
 * CircleImageView avatar. Besides storing the views a subclass passes in, it offers static inflate
 * methods. These inflate R.layout.item_send_money_recent_transfer through
 * ViewDataBinding.inflateInternal and cast the result to this type.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public abstract class ContactItemBinding extends ViewDataBinding {
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView titleText;
    @NonNull
    public final android.widget.LinearLayout rowLayout;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView subtitleText;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView valueText;
    protected ContactItemBinding(Object bindingComponent, View root, int localFieldCount
        , com.pelnora.selfcare.controls.CustomTextView titleText
        , android.widget.LinearLayout rowLayout
        , com.pelnora.selfcare.controls.CustomTextView subtitleText
        , de.hdodenhof.circleimageview.CircleImageView avatarImage
        , com.pelnora.selfcare.controls.CustomTextView valueText
    ) {
        // The subclass must pass the views in this parameter order. Three of them are
        // CustomTextView, so swapping two of them compiles but binds the wrong views.
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.rowLayout = rowLayout;
        this.subtitleText = subtitleText;
        this.avatarImage = avatarImage;
        this.valueText = valueText;
    }
    @NonNull
    public static ContactItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }
    @NonNull
    public static ContactItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot decides whether the new view is added to root, and root may be null. The
        // cast throws ClassCastException if the binding made for this layout is not a
        // ContactItemBinding.
        return (ContactItemBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.item_send_money_recent_transfer, root, attachToRoot, component);
    }
}
