/*
 * Base binding for a loan card. It keeps seven final view references (a card, an icon and five
 * text views) plus a nullable LoanModel that concrete bindings receive through setLoan. The
 * protected constructor stores the views once, while the model field stays assignable for the
 * binding's whole life.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.rfgaemtns.kyothone.LoanModel;

public abstract class LoanDetailBinding extends ViewDataBinding {

    /**
     * The constructor never sets this, so it is null until assigned and readers must handle null.
     */
    @Nullable
    protected LoanModel loan;

    @NonNull
    public final CustomTextView titleText;

    @NonNull
    public final CardView card;

    @NonNull
    public final AppCompatImageView iconImage;

    @NonNull
    public final CustomTextView amountText;

    @NonNull
    public final CustomTextView dueText;

    @NonNull
    public final CustomTextView statusText;

    @NonNull
    public final CustomTextView dateText;

    protected LoanDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                CustomTextView titleText, CardView card, AppCompatImageView iconImage,
                                CustomTextView amountText, CustomTextView dueText, CustomTextView statusText,
                                CustomTextView dateText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.card = card;
        this.iconImage = iconImage;
        this.amountText = amountText;
        this.dueText = dueText;
        this.statusText = statusText;
        this.dateText = dateText;
    }

    /**
     * Abstract, so how a new model reaches the views is defined by the concrete binding; the
     * annotation allows null.
     */
    public abstract void setLoan(@Nullable LoanModel loan);

}
