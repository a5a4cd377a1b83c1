/*
 * Abstract holder for a card layout with seventeen views, four of them LottieAnimationView, stored
 * in public final fields by the protected constructor. The views arrive in constructor order, not
 * layout order. LottieCardBindingImpl pulls them from scattered array slots and passes them here,
 * so each field's meaning rests on that pairing. There is no inflate method and no binding logic,
 * so subclasses provide the mapping and the rebind bookkeeping.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class LottieCardBinding2 extends ViewDataBinding {

    
    public final CustomTextView primaryText;

    
    /**
     * LottieCardBindingImpl fills this from slot 11 and contentLayout from slot 2. Both are
     * ConstraintLayout, so a swap would still compile.
     */
    public final ConstraintLayout container;

    
    public final CardView card;

    
    public final CustomTextView secondaryText;

    
    public final ConstraintLayout contentLayout;

    
    /**
     * The four animation views share one type, so only argument order keeps them apart. The
     * subclass feeds loading, success, error and progress from slots 3, 4, 5 and 15.
     */
    public final LottieAnimationView loadingAnimation;

    
    public final LottieAnimationView successAnimation;

    
    public final LottieAnimationView errorAnimation;

    
    public final CustomTextView amountText;

    
    /**
     * One of three ImageView fields, with arrowIcon and closeIcon. They come from slots 1, 6 and
     * 7.
     */
    public final ImageView icon;

    
    public final CustomTextView labelText;

    
    public final LottieAnimationView progressAnimation;

    
    public final ImageView arrowIcon;

    
    public final CustomTextView footerText;

    
    public final RelativeLayout headerLayout;

    
    public final ImageView closeIcon;

    
    public final CustomTextView hintText;

    /**
     * There are seventeen view parameters after localFieldCount. Reordering them here means
     * changing every subclass call the same way, or views land in the wrong fields without a
     * compile error.
     */
    protected LottieCardBinding2(Object bindingComponent, View root, int localFieldCount,
                                 CustomTextView primaryText,
                                 ConstraintLayout container,
                                 CardView card,
                                 CustomTextView secondaryText,
                                 ConstraintLayout contentLayout,
                                 LottieAnimationView loadingAnimation,
                                 LottieAnimationView successAnimation,
                                 LottieAnimationView errorAnimation,
                                 CustomTextView amountText,
                                 ImageView icon,
                                 CustomTextView labelText,
                                 LottieAnimationView progressAnimation,
                                 ImageView arrowIcon,
                                 CustomTextView footerText,
                                 RelativeLayout headerLayout,
                                 ImageView closeIcon,
                                 CustomTextView hintText) {
        super(bindingComponent, root, localFieldCount);
        this.primaryText = primaryText;
        this.container = container;
        this.card = card;
        this.secondaryText = secondaryText;
        this.contentLayout = contentLayout;
        this.loadingAnimation = loadingAnimation;
        this.successAnimation = successAnimation;
        this.errorAnimation = errorAnimation;
        this.amountText = amountText;
        this.icon = icon;
        this.labelText = labelText;
        this.progressAnimation = progressAnimation;
        this.arrowIcon = arrowIcon;
        this.footerText = footerText;
        this.headerLayout = headerLayout;
        this.closeIcon = closeIcon;
        this.hintText = hintText;
    }
}
