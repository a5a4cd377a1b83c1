/*
 * Abstract binding for the layout named payment_panel. It exposes that layout's views and its
 * three included bindings (topBarBinding, panelBinding and iconItemBinding) as final fields. The
 * static inflate methods inflate the layout through ViewDataBinding.inflateInternal and return the
 * binding typed as this class. ReserveNumberBinding in this document is a concrete subclass whose
 * constructor fills every field from fixed slots of its mapped array.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class NumberEntryBinding extends ViewDataBinding {


    /**
     * Fields are assigned by position from casts of fixed array slots, so reordering parameters of
     * one type swaps views without a compile error. Examples are the three ImageViews, the two
     * CustomEditTexts and the five CustomTextViews.
     */
    protected NumberEntryBinding(Object component, View root, int version, CustomEditText numberInput, LinearLayout containerLayout, FormBinding topBarBinding, CustomTextView titleText, View dividerView, ImageView iconFirst, ImageView iconSecond, ImageView iconThird, LinearLayout infoLayout, CustomTextView infoText, ConstraintLayout contentLayout, ListBinding panelBinding, RelativeLayout leftPanel, RelativeLayout rightPanel, View separatorView, ImageRowBinding iconItemBinding, CustomTextView amountText, CustomTextView feeText, CustomEditText hintInput) {
        super(component, root, version);
        this.numberInput = numberInput;
        this.containerLayout = containerLayout;
        this.topBarBinding = topBarBinding;
        this.titleText = titleText;
        this.dividerView = dividerView;
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
        this.iconThird = iconThird;
        this.infoLayout = infoLayout;
        this.infoText = infoText;
        this.contentLayout = contentLayout;
        this.panelBinding = panelBinding;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.separatorView = separatorView;
        this.iconItemBinding = iconItemBinding;
        this.amountText = amountText;
        this.feeText = feeText;
        this.hintInput = hintInput;
    }

    public final CustomEditText numberInput;
    public final LinearLayout containerLayout;
    public final FormBinding topBarBinding;
    public final CustomTextView titleText;
    public final View dividerView;
    public final ImageView iconFirst;
    public final ImageView iconSecond;
    public final ImageView iconThird;
    public final LinearLayout infoLayout;
    public final CustomTextView infoText;
    public final ConstraintLayout contentLayout;
    public final ListBinding panelBinding;
    public final RelativeLayout leftPanel;
    public final RelativeLayout rightPanel;
    public final View separatorView;
    public final ImageRowBinding iconItemBinding;
    public final CustomTextView amountText;
    public final CustomTextView feeText;
    public final CustomEditText hintInput;

    /**
     * Delegates to the four-argument overload with a null component.
     */
    public static NumberEntryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * Inflates the payment_panel layout under root, attaching to it only when attachToRoot is
     * true. It returns the binding that the data binding library builds for that layout, cast to
     * this type; component is passed through.
     */
    public static NumberEntryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.payment_panel, root, attachToRoot, component);
    }

}
