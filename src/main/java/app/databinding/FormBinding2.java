/*
 * Exposes the views of the popup_payment_panel_mpitesan_other_acc layout: two input fields, two
 * icons, two layouts and several text views. It also holds a nullable ActionListener. Callers
 * create it through inflate() or inflateWith(), which inflate that fixed resource and cast the
 * resulting binding to this type. The views arrive through the protected constructor and the
 * listener through setListener().
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import ApiCallbacks.ActionListener;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class FormBinding2 extends androidx.databinding.ViewDataBinding {
    public final CustomEditText inputField;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final CustomTextView labelText;
    public final CustomEditText secondInputField;
    public final CustomTextView hintText;
    public final RelativeLayout firstLayout;
    public final RelativeLayout secondLayout;
    public final CustomTextView actionLabel;
    public final CustomTextView footerText;
    /** The dialog the form belongs to (PaymentPanelMPitesanDialog sets itself). */
    @Nullable
    protected ActionListener mListener;

    /**
     * The views are kept as passed, with no null checks, and fieldCount goes to the base class
     * unchanged.
     */
    protected FormBinding2(Object component, View root, int fieldCount, CustomEditText inputField,
                           ImageView leftIcon, ImageView rightIcon, CustomTextView labelText, CustomEditText secondInputField,
                           CustomTextView hintText, RelativeLayout firstLayout, RelativeLayout secondLayout, CustomTextView actionLabel,
                           CustomTextView footerText) {
        super(component, root, fieldCount);
        this.inputField = inputField;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.labelText = labelText;
        this.secondInputField = secondInputField;
        this.hintText = hintText;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.actionLabel = actionLabel;
        this.footerText = footerText;
    }

    /**
     * Only stores the reference, replacing any earlier listener; passing null clears it. Nothing
     * here requests a rebind.
     */
    public void setListener(@Nullable ActionListener listener) {
        mListener = listener;
    }

    /**
     * Runs DataBindingUtil.getDefaultComponent() first, then delegates with a null component.
     */
    public static FormBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflateWith(inflater, parent, attachToRoot, null);
    }

    /**
     * Passes parent and attachToRoot straight through to ViewDataBinding.inflateInternal for the fixed layout resource.
     */
    public static FormBinding2 inflateWith(LayoutInflater inflater, ViewGroup parent,
                                           boolean attachToRoot, Object component) {
        // The cast holds only if the binding created for that resource extends FormBinding2;
        // otherwise it throws ClassCastException. With attachToRoot true, the new root is added to
        // parent.
        return (FormBinding2) androidx.databinding.ViewDataBinding.inflateInternal(inflater,
                R.layout.popup_payment_panel_mpitesan_other_acc, parent, attachToRoot, component);
    }
}
