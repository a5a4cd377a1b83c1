/*
 * Abstract binding for R.layout.fragment_approve_send_money, holding public final references to
 * twenty-four of its views. These are four CircleImageView, four RelativeLayout, one
 * ConstraintLayout, one plain View, one ImageView, one LinearLayout, one RecyclerView and eleven
 * CustomTextView fields. A subclass constructor supplies every view. The two static inflate
 * methods inflate the fixed layout and cast the result to this type.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public abstract class HomeBinding extends ViewDataBinding {
    /**
     * The fields are public, final and non-null, so callers read the views directly and cannot
     * reassign them after construction.
     */
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView titleText;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView profileImage;
    @NonNull
    public final android.widget.RelativeLayout headerLayout;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    @NonNull
    public final android.view.View divider;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView footerText;
    @NonNull
    public final android.widget.RelativeLayout bannerLayout;
    @NonNull
    public final android.widget.ImageView menuIcon;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView secondAvatar;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView thirdAvatar;
    @NonNull
    public final android.widget.LinearLayout buttonRow;
    @NonNull
    public final android.widget.RelativeLayout cardLayout;
    @NonNull
    public final android.widget.RelativeLayout footerLayout;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView balanceText;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView shortcutList;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView nameText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView numberText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView dateText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView timeText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView statusText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView detailText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView currencyText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView actionText;
    protected HomeBinding(Object bindingComponent, View root, int localFieldCount
        , com.pelnora.selfcare.controls.CustomTextView titleText
        , de.hdodenhof.circleimageview.CircleImageView profileImage
        , android.widget.RelativeLayout headerLayout
        , androidx.constraintlayout.widget.ConstraintLayout contentLayout
        , android.view.View divider
        , com.pelnora.selfcare.controls.CustomTextView footerText
        , android.widget.RelativeLayout bannerLayout
        , android.widget.ImageView menuIcon
        , de.hdodenhof.circleimageview.CircleImageView avatarImage
        , de.hdodenhof.circleimageview.CircleImageView secondAvatar
        , de.hdodenhof.circleimageview.CircleImageView thirdAvatar
        , android.widget.LinearLayout buttonRow
        , android.widget.RelativeLayout cardLayout
        , android.widget.RelativeLayout footerLayout
        , com.pelnora.selfcare.controls.CustomTextView balanceText
        , androidx.recyclerview.widget.RecyclerView shortcutList
        , com.pelnora.selfcare.controls.CustomTextView nameText
        , com.pelnora.selfcare.controls.CustomTextView numberText
        , com.pelnora.selfcare.controls.CustomTextView dateText
        , com.pelnora.selfcare.controls.CustomTextView timeText
        , com.pelnora.selfcare.controls.CustomTextView statusText
        , com.pelnora.selfcare.controls.CustomTextView detailText
        , com.pelnora.selfcare.controls.CustomTextView currencyText
        , com.pelnora.selfcare.controls.CustomTextView actionText
    ) {
        // The super call comes first, and the 24 assignments after it only copy references in
        // parameter order. Adding a view means adding a field, a parameter and an assignment, and
        // every subclass constructor call must pass the new argument in the same position. Eleven
        // parameters share the CustomTextView type, so a swapped pair still compiles but binds the
        // wrong views.
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.profileImage = profileImage;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.divider = divider;
        this.footerText = footerText;
        this.bannerLayout = bannerLayout;
        this.menuIcon = menuIcon;
        this.avatarImage = avatarImage;
        this.secondAvatar = secondAvatar;
        this.thirdAvatar = thirdAvatar;
        this.buttonRow = buttonRow;
        this.cardLayout = cardLayout;
        this.footerLayout = footerLayout;
        this.balanceText = balanceText;
        this.shortcutList = shortcutList;
        this.nameText = nameText;
        this.numberText = numberText;
        this.dateText = dateText;
        this.timeText = timeText;
        this.statusText = statusText;
        this.detailText = detailText;
        this.currencyText = currencyText;
        this.actionText = actionText;
    }
    @NonNull
    public static HomeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }
    @NonNull
    public static HomeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the fixed layout, using root for layout parameters and
        // attaching to it only when attachToRoot is true. The cast throws ClassCastException if
        // the binding made for that layout is not a HomeBinding.
        return (HomeBinding)ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, R.layout.fragment_approve_send_money, root, attachToRoot, component);
    }
}
