/*
 * Abstract base for a loan offer row, holding the row's views in public final fields and declaring
 * setLoanOffer for subclasses to implement. The loanOffer field is not assigned by this
 * constructor, so it stays null until subclass code sets it.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.rfgaemtns.kyothone.LoanOffersModel;

public abstract class LoanOfferItemBinding extends ViewDataBinding {

    public final CustomTextView titleText;
    public final AppCompatImageView icon;
    public final CustomTextView descriptionText;
    public final LinearLayout buttonLayout;
    protected LoanOffersModel loanOffer;
    public final CustomTextView actionText;

    /**
     * Views arrive already resolved, in this fixed positional order.
     */
    protected LoanOfferItemBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            CustomTextView titleText,
            AppCompatImageView icon,
            CustomTextView descriptionText,
            LinearLayout buttonLayout,
            CustomTextView actionText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.icon = icon;
        this.descriptionText = descriptionText;
        this.buttonLayout = buttonLayout;
        this.actionText = actionText;
    }

    public abstract void setLoanOffer(LoanOffersModel loanOffer);

}
