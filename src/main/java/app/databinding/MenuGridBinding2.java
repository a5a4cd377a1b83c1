/*
 * Holds typed references to fourteen views of a menu grid: a logo, four icon images, a balance
 * layout, four RelativeLayout rows and four text labels. A subclass finds the views and hands them
 * to the protected constructor, which stores each one once the base binding is initialised.
 * Callers reach the views through the public final fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class MenuGridBinding2 extends ViewDataBinding {
    public final AppCompatImageView logoImage;
    public final ImageView homeIcon;
    public final ImageView walletIcon;
    public final ImageView billIcon;
    public final LinearLayout balanceLayout;
    public final ImageView arrowIcon;
    public final RelativeLayout topRow;
    public final RelativeLayout middleRow;
    public final RelativeLayout bottomRow;
    public final RelativeLayout footerRow;
    public final CustomTextView labelOne;
    public final CustomTextView labelTwo;
    public final CustomTextView labelThree;
    public final CustomTextView labelFour;


    /**
     * The parameter order is fixed by this signature, not by position in the layout.
     * MenuGridBindingImpl feeds layout slots into it in a scattered order, so adding a view means
     * changing both this signature and that call.
     */
    protected MenuGridBinding2(Object bindingComponent, View root, int localFieldCount, AppCompatImageView logoImage, ImageView homeIcon, ImageView walletIcon, ImageView billIcon, LinearLayout balanceLayout, ImageView arrowIcon, RelativeLayout topRow, RelativeLayout middleRow, RelativeLayout bottomRow, RelativeLayout footerRow, CustomTextView labelOne, CustomTextView labelTwo, CustomTextView labelThree, CustomTextView labelFour) {
        super(bindingComponent, root, localFieldCount);
        this.logoImage = logoImage;
        this.homeIcon = homeIcon;
        this.walletIcon = walletIcon;
        this.billIcon = billIcon;
        this.balanceLayout = balanceLayout;
        this.arrowIcon = arrowIcon;
        this.topRow = topRow;
        this.middleRow = middleRow;
        this.bottomRow = bottomRow;
        this.footerRow = footerRow;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
    }


}
