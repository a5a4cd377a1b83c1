/*
 * Holds typed references to seven views of a card layout, including two ConstraintLayouts, an icon
 * and two text views. A subclass finds the views and passes them in, and the constructor stores
 * each one after initialising the base binding. No inflate method is declared here, so an instance
 * comes from constructing a subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class CardLayoutBinding extends ViewDataBinding {

    public final View divider;
    public final ImageView iconImage;
    public final ConstraintLayout topContainer;

    public final ConstraintLayout bottomContainer;

    public final RelativeLayout contentLayout;
    public final CustomTextView titleText;

    public final CustomTextView subtitleText;


    /**
     * The fields are public and final, so callers read the views directly. localFieldCount is
     * handed unchanged to the base class.
     */
    protected CardLayoutBinding(Object bindingComponent, View root, int localFieldCount,
                                View divider,
                                ImageView iconImage,
                                ConstraintLayout topContainer,
                                ConstraintLayout bottomContainer,
                                RelativeLayout contentLayout,
                                CustomTextView titleText,
                                CustomTextView subtitleText) {
        super(bindingComponent, root, localFieldCount);

        this.divider = divider;
        this.iconImage = iconImage;
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
