/*
 * Abstract base for a screen layout with fifteen views. They are a ConstraintLayout, a FrameLayout
 * named fragmentContainer, two ImageView fields, a CircleImageView, two LinearLayout fields, a
 * RelativeLayout, a CustomSwipeToRefresh and six CustomTextView fields. It only stores the
 * references a subclass constructor passes in. Unlike HomeBinding or SendMoneyBinding, it declares
 * no inflate method of its own.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MainScreenBinding extends ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    @NonNull
    public final android.widget.FrameLayout fragmentContainer;
    @NonNull
    public final android.widget.ImageView logoImage;
    @NonNull
    public final android.widget.ImageView menuIcon;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView profileImage;
    @NonNull
    public final android.widget.LinearLayout tabLayout;
    @NonNull
    public final android.widget.LinearLayout bottomBar;
    @NonNull
    public final android.widget.RelativeLayout headerLayout;
    /**
     * The type is CustomSwipeToRefresh, so the subclass must pass that class or a subtype of it,
     * not a plain view.
     */
    @NonNull
    public final com.pelnora.selfcare.controls.CustomSwipeToRefresh refreshLayout;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView titleText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView subtitleText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView balanceText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView dateText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView statusText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView actionText;
    protected MainScreenBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout contentLayout
        , android.widget.FrameLayout fragmentContainer
        , android.widget.ImageView logoImage
        , android.widget.ImageView menuIcon
        , de.hdodenhof.circleimageview.CircleImageView profileImage
        , android.widget.LinearLayout tabLayout
        , android.widget.LinearLayout bottomBar
        , android.widget.RelativeLayout headerLayout
        , com.pelnora.selfcare.controls.CustomSwipeToRefresh refreshLayout
        , com.pelnora.selfcare.controls.CustomTextView titleText
        , com.pelnora.selfcare.controls.CustomTextView subtitleText
        , com.pelnora.selfcare.controls.CustomTextView balanceText
        , com.pelnora.selfcare.controls.CustomTextView dateText
        , com.pelnora.selfcare.controls.CustomTextView statusText
        , com.pelnora.selfcare.controls.CustomTextView actionText
    ) {
        // The fifteen assignments follow parameter order exactly. A subclass that swaps two
        // arguments of the same type, such as the six CustomTextView ones or the two LinearLayout
        // ones, compiles but binds the wrong views.
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
        this.fragmentContainer = fragmentContainer;
        this.logoImage = logoImage;
        this.menuIcon = menuIcon;
        this.profileImage = profileImage;
        this.tabLayout = tabLayout;
        this.bottomBar = bottomBar;
        this.headerLayout = headerLayout;
        this.refreshLayout = refreshLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.balanceText = balanceText;
        this.dateText = dateText;
        this.statusText = statusText;
        this.actionText = actionText;
    }

}
