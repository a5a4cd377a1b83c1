/*
 * Holds six view references for a subclass to set once through the protected constructor: two
 * ConstraintLayouts, two ImageViews and two text views. No inflate methods are declared here.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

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
     * Parameters follow field order, and subclasses pass views by position, so reordering them
     * would give each field a different view.
     */
    protected SimpleCardBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout primaryCard, ConstraintLayout secondaryCard, ImageView leftIcon, ImageView rightIcon, CustomTextView titleText, CustomTextView subtitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryCard = primaryCard;
        this.secondaryCard = secondaryCard;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
