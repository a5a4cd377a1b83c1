/*
 * Holds final references to thirteen views of a layout: two ConstraintLayouts, a FrameLayout,
 * three ImageViews, a CircleImageView, a RecyclerView and five CustomTextViews. A subclass finds
 * these views and passes them by position to the protected constructor, which stores them after
 * initializing ViewDataBinding. Each field is assigned once there and never changed.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ProfileBinding2 extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout headerLayout;
    @NonNull
    public final ConstraintLayout bodyLayout;
    @NonNull
    public final FrameLayout avatarFrame;
    @NonNull
    public final ImageView logoView;
    @NonNull
    public final ImageView badgeIcon;
    @NonNull
    public final ImageView shareIcon;
    @NonNull
    public final CircleImageView avatarImage;
    @NonNull
    public final RecyclerView itemsList;
    @NonNull
    public final CustomTextView nameText;
    @NonNull
    public final CustomTextView emailText;
    @NonNull
    public final CustomTextView phoneText;
    @NonNull
    public final CustomTextView addressText;
    @NonNull
    public final CustomTextView statusText;

    /**
     * Order is the contract with subclasses. With three ImageViews and five CustomTextViews in the
     * list, a swapped pair of the same type compiles but binds the wrong view.
     */
    protected ProfileBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout headerLayout
        , ConstraintLayout bodyLayout
        , FrameLayout avatarFrame
        , ImageView logoView
        , ImageView badgeIcon
        , ImageView shareIcon
        , CircleImageView avatarImage
        , RecyclerView itemsList
        , CustomTextView nameText
        , CustomTextView emailText
        , CustomTextView phoneText
        , CustomTextView addressText
        , CustomTextView statusText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.avatarFrame = avatarFrame;
        this.logoView = logoView;
        this.badgeIcon = badgeIcon;
        this.shareIcon = shareIcon;
        this.avatarImage = avatarImage;
        this.itemsList = itemsList;
        this.nameText = nameText;
        this.emailText = emailText;
        this.phoneText = phoneText;
        this.addressText = addressText;
        this.statusText = statusText;
    }
}
