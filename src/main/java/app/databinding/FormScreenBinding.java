/*
 * Declares the typed handles for a long form screen: text views, edit fields, icons, rows, a card,
 * a scroll view, a spinner, a footer and one nested binding for an included popup layout. The
 * constructor takes every handle by position and stores it in a public final field. A subclass
 * must therefore pass them in exactly this order. The fields are final, so code reading them
 * depends on the subclass having supplied the right view for each one at construction.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class FormScreenBinding extends ViewDataBinding {

    public final CustomTextView headerText;

    /**
     * Typed as the platform EditText, while the other edit fields here are CustomEditText.
     */
    public final EditText inputField;

    public final CustomTextView labelText;

    public final CustomEditText firstInput;

    public final CustomEditText secondInput;

    public final CustomEditText thirdInput;

    public final CardView cardContainer;

    public final NestedScrollView scrollContainer;

    public final RelativeLayout toolbarLayout;

    public final ImageView iconStart;

    public final ImageView iconEnd;

    public final ImageView iconCheck;

    public final ImageView iconInfo;

    public final ImageView iconClose;

    public final LinearLayout rowOne;

    public final LinearLayout rowTwo;

    public final LinearLayout rowThree;

    public final LinearLayout rowFour;

    public final LinearLayout rowFive;

    public final CustomTextView valueOne;

    public final CustomTextView valueTwo;

    /**
     * Not a view but the binding of an included layout, so the popup's views are reached through
     * it. FormScreenBindingImpl registers it as a contained binding, so invalidation, pending
     * checks and passes reach it through this binding.
     */
    public final FormFieldBinding popupNrcSelect;

    public final CustomTextView valueThree;

    public final CustomTextView valueFour;

    public final ConstraintLayout footerLayout;

    /**
     * Typed only as View, so callers get just the platform base class API for it.
     */
    public final View divider;

    public final Spinner spinner;

    public final CustomEditText amountInput;

    public final CustomTextView noteOne;

    public final CustomTextView noteTwo;

    public final CustomTextView noteThree;

    public final CustomTextView noteFour;

    public final CustomTextView noteFive;

    public final CustomTextView noteSix;

    public final CustomTextView noteSeven;

    /**
     * Every view argument is matched only by position, and many share a type. Swapping two
     * CustomTextView, CustomEditText, ImageView or LinearLayout arguments in a caller still
     * compiles but puts views in the wrong fields.
     */
    protected FormScreenBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CustomTextView headerText
        , EditText inputField
        , CustomTextView labelText
        , CustomEditText firstInput
        , CustomEditText secondInput
        , CustomEditText thirdInput
        , CardView cardContainer
        , NestedScrollView scrollContainer
        , RelativeLayout toolbarLayout
        , ImageView iconStart
        , ImageView iconEnd
        , ImageView iconCheck
        , ImageView iconInfo
        , ImageView iconClose
        , LinearLayout rowOne
        , LinearLayout rowTwo
        , LinearLayout rowThree
        , LinearLayout rowFour
        , LinearLayout rowFive
        , CustomTextView valueOne
        , CustomTextView valueTwo
        , FormFieldBinding popupNrcSelect
        , CustomTextView valueThree
        , CustomTextView valueFour
        , ConstraintLayout footerLayout
        , View divider
        , Spinner spinner
        , CustomEditText amountInput
        , CustomTextView noteOne
        , CustomTextView noteTwo
        , CustomTextView noteThree
        , CustomTextView noteFour
        , CustomTextView noteFive
        , CustomTextView noteSix
        , CustomTextView noteSeven
    ) {
        // The base class receives the local field count the subclass chose, which sizes its table
        // of watched observable objects; FormScreenBindingImpl passes 1.
        super(_bindingComponent, _root, _localFieldCount);
        this.headerText = headerText;
        this.inputField = inputField;
        this.labelText = labelText;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.cardContainer = cardContainer;
        this.scrollContainer = scrollContainer;
        this.toolbarLayout = toolbarLayout;
        this.iconStart = iconStart;
        this.iconEnd = iconEnd;
        this.iconCheck = iconCheck;
        this.iconInfo = iconInfo;
        this.iconClose = iconClose;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        // Stored like the views; this is the handle the subclass later passes to
        // setContainedBinding and forwards its lifecycle calls to.
        this.popupNrcSelect = popupNrcSelect;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.footerLayout = footerLayout;
        this.divider = divider;
        this.spinner = spinner;
        this.amountInput = amountInput;
        this.noteOne = noteOne;
        this.noteTwo = noteTwo;
        this.noteThree = noteThree;
        this.noteFour = noteFour;
        this.noteFive = noteFive;
        this.noteSix = noteSix;
        this.noteSeven = noteSeven;
    }
}
