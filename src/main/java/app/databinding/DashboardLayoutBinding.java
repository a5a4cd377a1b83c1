/*
 * Exposes 48 views of the layout R.layout.fragment_merchant_transaction_status as public final
 * fields, so callers reach them without lookups. A subclass resolves the views and passes them to
 * the protected constructor, which copies each one into the field of the same name. The static
 * inflate methods are the entry point and return the runtime's binding for that layout cast to
 * this type. Every field is final and annotated non-null, so it is assigned once during
 * construction and never replaced.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class DashboardLayoutBinding extends ViewDataBinding {
    /**
     * avatarImage, logoImage and profileImage are typed as CircleImageView from the de.hdodenhof
     * library, while iconImage and badgeImage are plain ImageView. A subclass's casts must produce
     * exactly these types or construction fails.
     */
    @NonNull
    public final CircleImageView avatarImage;
    @NonNull
    public final ConstraintLayout headerLayout;
    @NonNull
    public final CustomTextView subtitleText;
    @NonNull
    public final CustomTextView detailText;
    /**
     * divider1 and divider2 are typed only as View, so without a cast callers get nothing beyond
     * the base View API on them.
     */
    @NonNull
    public final View divider1;
    @NonNull
    public final View divider2;
    @NonNull
    public final LinearLayout sectionOne;
    @NonNull
    public final LinearLayout sectionTwo;
    @NonNull
    public final CustomTextView amountText;
    @NonNull
    public final CustomTextView balanceText;
    @NonNull
    public final CustomTextView expiryText;
    @NonNull
    public final LinearLayout rowOne;
    @NonNull
    public final CustomTextView labelText;
    @NonNull
    public final CustomTextView valueText;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final CircleImageView logoImage;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final CircleImageView profileImage;
    @NonNull
    public final LinearLayout rowTwo;
    @NonNull
    public final LinearLayout rowThree;
    @NonNull
    public final LinearLayout rowFour;
    @NonNull
    public final LinearLayout rowFive;
    @NonNull
    public final LinearLayout rowSix;
    @NonNull
    public final CustomTextView firstLabel;
    @NonNull
    public final CustomTextView secondLabel;
    @NonNull
    public final CustomTextView thirdLabel;
    @NonNull
    public final ImageView badgeImage;
    @NonNull
    public final LinearLayout footerLayout;
    @NonNull
    public final CustomTextView footerTitle;
    @NonNull
    public final CustomTextView footerValue;
    @NonNull
    public final RelativeLayout actionLayoutOne;
    @NonNull
    public final RelativeLayout actionLayoutTwo;
    @NonNull
    public final RelativeLayout actionLayoutThree;
    @NonNull
    public final CustomTextView actionTextOne;
    @NonNull
    public final CustomTextView actionTextTwo;
    @NonNull
    public final CustomTextView actionTextThree;
    @NonNull
    public final ConstraintLayout cardLayoutOne;
    @NonNull
    public final ConstraintLayout cardLayoutTwo;
    @NonNull
    public final CustomTextView headerText;
    @NonNull
    public final RecyclerView itemList;
    @NonNull
    public final CustomTextView promoTextOne;
    @NonNull
    public final CustomTextView promoTextTwo;
    @NonNull
    public final CustomTextView promoTextThree;
    @NonNull
    public final CustomTextView promoTextFour;
    @NonNull
    public final CustomTextView promoTextFive;
    @NonNull
    public final CustomTextView promoTextSix;
    /**
     * titleText and nameText are declared last but come first and third in the constructor's
     * parameter list; field order and parameter order are independent of each other.
     */
    @NonNull
    public final CustomTextView titleText;
    @NonNull
    public final CustomTextView nameText;

    /**
     * The parameter order differs from the field order, and subclasses depend on the parameter
     * order because they pass views by position. Swapping two parameters of the same type silently
     * misroutes views. Swapping parameters of different types fails only at run time, in the
     * subclass's casts.
     */
    protected DashboardLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, CustomTextView titleText, CircleImageView avatarImage, CustomTextView nameText, ConstraintLayout headerLayout, CustomTextView subtitleText, CustomTextView detailText, View divider1, View divider2, LinearLayout sectionOne, LinearLayout sectionTwo, CustomTextView amountText, CustomTextView balanceText, CustomTextView expiryText, LinearLayout rowOne, CustomTextView labelText, CustomTextView valueText, ConstraintLayout contentLayout, CircleImageView logoImage, ImageView iconImage, CircleImageView profileImage, LinearLayout rowTwo, LinearLayout rowThree, LinearLayout rowFour, LinearLayout rowFive, LinearLayout rowSix, CustomTextView firstLabel, CustomTextView secondLabel, CustomTextView thirdLabel, ImageView badgeImage, LinearLayout footerLayout, CustomTextView footerTitle, CustomTextView footerValue, RelativeLayout actionLayoutOne, RelativeLayout actionLayoutTwo, RelativeLayout actionLayoutThree, CustomTextView actionTextOne, CustomTextView actionTextTwo, CustomTextView actionTextThree, ConstraintLayout cardLayoutOne, ConstraintLayout cardLayoutTwo, CustomTextView headerText, RecyclerView itemList, CustomTextView promoTextOne, CustomTextView promoTextTwo, CustomTextView promoTextThree, CustomTextView promoTextFour, CustomTextView promoTextFive, CustomTextView promoTextSix) {
        // The superclass records the binding component, the root and the local field count before
        // any view field is set.
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarImage = avatarImage;
        this.headerLayout = headerLayout;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.amountText = amountText;
        this.balanceText = balanceText;
        this.expiryText = expiryText;
        this.rowOne = rowOne;
        this.labelText = labelText;
        this.valueText = valueText;
        this.contentLayout = contentLayout;
        this.logoImage = logoImage;
        this.iconImage = iconImage;
        this.profileImage = profileImage;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.badgeImage = badgeImage;
        this.footerLayout = footerLayout;
        this.footerTitle = footerTitle;
        this.footerValue = footerValue;
        this.actionLayoutOne = actionLayoutOne;
        this.actionLayoutTwo = actionLayoutTwo;
        this.actionLayoutThree = actionLayoutThree;
        this.actionTextOne = actionTextOne;
        this.actionTextTwo = actionTextTwo;
        this.actionTextThree = actionTextThree;
        this.cardLayoutOne = cardLayoutOne;
        this.cardLayoutTwo = cardLayoutTwo;
        this.headerText = headerText;
        this.itemList = itemList;
        this.promoTextOne = promoTextOne;
        this.promoTextTwo = promoTextTwo;
        this.promoTextThree = promoTextThree;
        this.promoTextFour = promoTextFour;
        this.promoTextFive = promoTextFive;
        this.promoTextSix = promoTextSix;
        this.titleText = titleText;
        this.nameText = nameText;
    }

    @NonNull
    public static DashboardLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component registered through DataBindingUtil, if one was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DashboardLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only when the runtime's binding for this layout extends this class. When
        // attachToRoot is true and root is non-null, the inflated view is added to root.
        return (DashboardLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_merchant_transaction_status, root, attachToRoot, component);
    }
}
