/*
 * Holds final references to eight views of a form layout, among them a CustomEditText input, and
 * provides inflation helpers for R.layout.fragment_search_packs. A subclass supplies the views by
 * position through the protected constructor. Callers get an instance from inflateView, which
 * inflates with no parent and without attaching, so the caller must add the returned root to a
 * view hierarchy.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;

public abstract class EditFormBinding3 extends ViewDataBinding {

    @NonNull
    public final ImageView backIcon;
    @NonNull
    public final CardView cardContainer;
    @NonNull
    public final CustomEditText inputField;
    @NonNull
    public final ImageView clearIcon;
    @NonNull
    public final LinearLayout buttonRow;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final ConstraintLayout formLayout;
    @NonNull
    public final TextView errorText;

    /**
     * Argument order is the contract with subclasses. There are two ImageViews and two TextViews
     * here, so a swapped pair would compile but bind the wrong view.
     */
    protected EditFormBinding3(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView backIcon
        , CardView cardContainer
        , CustomEditText inputField
        , ImageView clearIcon
        , LinearLayout buttonRow
        , TextView labelText
        , ConstraintLayout formLayout
        , TextView errorText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backIcon = backIcon;
        this.cardContainer = cardContainer;
        this.inputField = inputField;
        this.clearIcon = clearIcon;
        this.buttonRow = buttonRow;
        this.labelText = labelText;
        this.formLayout = formLayout;
        this.errorText = errorText;
    }

    @NonNull
    public static EditFormBinding3 inflateView(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        // Delegates to the two-argument form with a null binding component.
        return inflateView(inflater, null);
    }

    @NonNull
    public static EditFormBinding3 inflateView(@NonNull LayoutInflater inflater,
                                               @Nullable Object bindingComponent) {
        // With a null parent and attachToParent false, the root is created detached, and its
        // layout attributes have no parent to build LayoutParams from at this point.
        return (EditFormBinding3)inflateInternal(inflater, R.layout.fragment_search_packs, null, false, bindingComponent);
    }
}
