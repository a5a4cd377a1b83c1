/*
 * Declares the typed view references for the payment_panel_item layout and the two static entry
 * points that inflate it. Both inflate overloads end in inflateInternal with that fixed layout
 * resource and cast the result, so the layout must produce a FormBinding subclass such as
 * FormBindingImpl. The protected constructor takes the root, a local field count and fifteen views
 * in a fixed order. It stores each view in a public final field, so the references cannot change
 * after construction. No variables or observable state live here, and subclasses handle the rebind
 * bookkeeping.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class FormBinding extends ViewDataBinding {

    
    /**
     * The only editable input in this binding. FormBindingImpl fills it from mapped slot 5.
     */
    public final CustomEditText inputField;

    
    public final CustomTextView labelOne;

    
    public final CustomTextView labelTwo;

    
    public final CustomTextView labelThree;

    
    public final View separator;

    
    public final AppCompatImageView iconOne;

    
    public final AppCompatImageView iconTwo;

    
    public final ConstraintLayout contentLayout;

    
    public final CustomTextView detailOne;

    
    public final CustomTextView detailTwo;

    
    public final CustomTextView detailThree;

    
    public final CustomTextView detailFour;

    
    public final CustomTextView detailFive;

    
    /**
     * This field holds the layout root. FormBindingImpl passes slot 0 here, so this LinearLayout
     * is the whole inflated tree, not a row inside it.
     */
    public final LinearLayout buttonRow;

    
    /**
     * FormBindingImpl fills this from slot 7. If that slot is null, the cast still succeeds and
     * this field holds null.
     */
    public final AppCompatImageView closeIcon;

    /**
     * Inflates the layout without a binding component.
     */
    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        // Passes a null component, so the four-argument overload does the inflation for both entry
        // points.
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * Inflates the layout with the given binding component.
     */
    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast fails if that layout generates a different binding
        // class.
        return (FormBinding) inflateInternal(
                inflater, R.layout.payment_panel_item, root, attachToRoot, component);
    }

    /**
     * The fifteen view parameters must keep the order FormBindingImpl passes them in. Nine of them
     * share the type CustomTextView, so a swapped argument still compiles and only shows up as the
     * wrong view behind a field.
     */
    protected FormBinding(Object bindingComponent, View root, int localFieldCount,
                          CustomEditText inputField,
                          CustomTextView labelOne,
                          CustomTextView labelTwo,
                          CustomTextView labelThree,
                          View separator,
                          AppCompatImageView iconOne,
                          AppCompatImageView iconTwo,
                          ConstraintLayout contentLayout,
                          CustomTextView detailOne,
                          CustomTextView detailTwo,
                          CustomTextView detailThree,
                          CustomTextView detailFour,
                          CustomTextView detailFive,
                          LinearLayout buttonRow,
                          AppCompatImageView closeIcon) {
        // localFieldCount goes to the base class. FormBindingImpl passes 0, since it tracks no
        // observable fields.
        super(bindingComponent, root, localFieldCount);
        this.inputField = inputField;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.separator = separator;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.contentLayout = contentLayout;
        this.detailOne = detailOne;
        this.detailTwo = detailTwo;
        this.detailThree = detailThree;
        this.detailFour = detailFour;
        this.detailFive = detailFive;
        this.buttonRow = buttonRow;
        this.closeIcon = closeIcon;
    }
}
