package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Abstract holder for two panels, each with an icon and a text view.
 */
public abstract class ConstraintImagesBinding extends ViewDataBinding {

    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final CustomTextView firstText;

    @NonNull
    public final ConstraintLayout leftPanel;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final CustomTextView secondText;

    @NonNull
    public final ConstraintLayout rightPanel;

    /**
     * The order is both layouts, then both images, then both texts. It is not grouped by panel, so
     * subclasses must follow this order.
     */
    protected ConstraintImagesBinding(Object bindingComponent, View view, int i, ConstraintLayout leftLayout, ConstraintLayout rightLayout, ImageView firstImageView, ImageView secondImageView, CustomTextView firstTextView, CustomTextView secondTextView) {
        super(bindingComponent, view, i);
        this.leftPanel = leftLayout;
        this.rightPanel = rightLayout;
        this.firstIcon = firstImageView;
        this.secondIcon = secondImageView;
        this.firstText = firstTextView;
        this.secondText = secondTextView;
    }
}
