/*
 * Abstract binding for R.layout.fragment_send_money_search_number, holding eleven references: ten
 * views and toolbarBinding, an ImageTextBindingBase. Static inflate methods inflate that layout
 * through ViewDataBinding.inflateInternal and cast the result to this type. The constructor only
 * stores what a subclass passes in. Unlike the view fields, toolbarBinding is a binding object, so
 * SendMoneyFormBinding registers it, forwards invalidation to it and runs its bindings.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public abstract class SendMoneyBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView backIcon;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView headerTitle;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView subtitleText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomEditText amountInput;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView noteText;
    @NonNull
    public final android.view.View divider;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView feeText;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recipientList;
    @NonNull
    public final android.widget.ImageView sendIcon;
    /**
     * The subclass fills this from slot 3 of its bindings array, where mapBindings places the
     * binding of the included layout.
     */
    @NonNull
    public final ImageTextBindingBase toolbarBinding;
    protected SendMoneyBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView backIcon
        , com.pelnora.selfcare.controls.CustomTextView headerTitle
        , androidx.constraintlayout.widget.ConstraintLayout contentLayout
        , com.pelnora.selfcare.controls.CustomTextView subtitleText
        , com.pelnora.selfcare.controls.CustomEditText amountInput
        , com.pelnora.selfcare.controls.CustomTextView noteText
        , android.view.View divider
        , com.pelnora.selfcare.controls.CustomTextView feeText
        , androidx.recyclerview.widget.RecyclerView recipientList
        , android.widget.ImageView sendIcon
        , ImageTextBindingBase toolbarBinding
    ) {
        // Assignments follow parameter order. Five parameters are CustomTextView, so a swapped
        // pair still compiles but binds the wrong views.
        super(_bindingComponent, _root, _localFieldCount);
        this.backIcon = backIcon;
        this.headerTitle = headerTitle;
        this.contentLayout = contentLayout;
        this.subtitleText = subtitleText;
        this.amountInput = amountInput;
        this.noteText = noteText;
        this.divider = divider;
        this.feeText = feeText;
        this.recipientList = recipientList;
        this.sendIcon = sendIcon;
        this.toolbarBinding = toolbarBinding;
    }
    @NonNull
    public static SendMoneyBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // This three-argument form passes no component of its own; the four-argument form receives
        // null.
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }
    @NonNull
    public static SendMoneyBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal uses root for layout parameters and attaches only when attachToRoot is
        // true. The cast throws ClassCastException if the binding made for this layout is not a
        // SendMoneyBinding.
        return (SendMoneyBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.fragment_send_money_search_number, root, attachToRoot, component);
    }
}
