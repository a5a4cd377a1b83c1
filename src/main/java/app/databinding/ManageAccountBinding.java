/*
 * Abstract base for a manage-account screen binding. It stores the screen's views and four
 * included-layout bindings in public final fields that a subclass constructor assigns once. The
 * included bindings are typed MenuGridBinding3, OptionsBinding, OptionsListBinding and
 * ShimmerListBindingBase, so callers reach those layouts' views through these objects.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.RotateImageView;

public abstract class ManageAccountBinding extends ViewDataBinding {

    /**
     * A field named root, separate from the root View passed to super. It holds the paramRoot
     * argument.
     */
    public final ConstraintLayout root;
    public final ImageView avatarImage;
    public final ImageView bannerImage;
    public final RotateImageView refreshIcon;
    public final ImageView iconImage;
    public final RelativeLayout headerLayout;
    public final CustomTextView titleText;
    public final CustomTextView balanceText;
    public final CustomTextView expiryText;
    public final CustomTextView dataText;
    public final MenuGridBinding3 prepaidItem;
    public final OptionsBinding supernetItem;
    public final OptionsListBinding supernetMiniItem;
    public final ShimmerListBindingBase shimmerItem;
    public final CustomTextView validityText;

    /**
     * Parameter order differs from field order (the four included bindings come before the text
     * views), so subclasses must follow this signature position by position.
     */
    protected ManageAccountBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            ConstraintLayout paramRoot,
            ImageView avatarImage,
            ImageView bannerImage,
            RotateImageView refreshIcon,
            ImageView iconImage,
            RelativeLayout headerLayout,
            MenuGridBinding3 prepaidItem,
            OptionsBinding supernetItem,
            OptionsListBinding supernetMiniItem,
            ShimmerListBindingBase shimmerItem,
            CustomTextView titleText,
            CustomTextView balanceText,
            CustomTextView expiryText,
            CustomTextView dataText,
            CustomTextView validityText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.root = paramRoot;
        this.avatarImage = avatarImage;
        this.bannerImage = bannerImage;
        this.refreshIcon = refreshIcon;
        this.iconImage = iconImage;
        this.headerLayout = headerLayout;
        this.prepaidItem = prepaidItem;
        this.supernetItem = supernetItem;
        this.supernetMiniItem = supernetMiniItem;
        this.shimmerItem = shimmerItem;
        this.titleText = titleText;
        this.balanceText = balanceText;
        this.expiryText = expiryText;
        this.dataText = dataText;
        this.validityText = validityText;
    }

}
