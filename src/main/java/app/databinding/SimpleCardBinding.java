package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Abstract holder for a two-card layout; views are fixed at construction.
 */
public abstract class SimpleCardBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout primaryCard;
    @NonNull
    public final ConstraintLayout secondaryCard;
    @NonNull
    public final ImageView leftIcon;
    @NonNull
    public final ImageView rightIcon;
    @NonNull
    public final CustomTextView titleText;
    @NonNull
    public final CustomTextView subtitleText;

    /**
     * Both card layouts, both images and both texts share types in pairs, so argument order alone
     * decides which field gets which view.
     */
    protected SimpleCardBinding(Object obj, View view, int i, ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ImageView imageView, ImageView imageView2, CustomTextView customTextView, CustomTextView customTextView2) {
        super(obj, view, i);
        this.primaryCard = constraintLayout;
        this.secondaryCard = constraintLayout2;
        this.leftIcon = imageView;
        this.rightIcon = imageView2;
        this.titleText = customTextView;
        this.subtitleText = customTextView2;
    }
}
