/*
 * Holds typed references to five views of a card layout and inflates that layout into a binding.
 * Subclasses pass the views to the protected constructor after mapping them. Callers use either
 * inflate overload; the three-argument one delegates to the four-argument one with a null
 * component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class CardTextBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final CardView card;

    @NonNull
    public final CustomTextView titleText;

    @NonNull
    public final CustomTextView subtitleText;

    @NonNull
    public final CustomTextView actionText;

    /**
     * _localFieldCount goes to ViewDataBinding and sets how many observable fields the binding can
     * track; CardRelativeBinding passes 0.
     */
    protected CardTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              ConstraintLayout container, CardView card, CustomTextView titleText,
                              CustomTextView subtitleText, CustomTextView actionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.card = card;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionText = actionText;
    }

    @NonNull
    public static CardTextBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    public static CardTextBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup root, boolean attachToRoot,
                                          @Nullable Object component) {
        // inflateInternal returns the binding made for R.layout.template_topup_shake_popup. If
        // that binding is not a CardTextBinding, the implicit cast on return throws
        // ClassCastException.
        return ViewDataBinding.inflateInternal(inflater, R.layout.template_topup_shake_popup, root, attachToRoot, component);
    }

}
