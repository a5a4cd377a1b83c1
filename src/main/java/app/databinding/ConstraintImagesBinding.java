/*
 * Holds typed references to two ConstraintLayout panels, each with an icon and a text view, for a
 * layout whose concrete subclass supplies the views. The protected constructor only stores what it
 * is given, and the subclass decides which inflated view goes to which field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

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
     * Parameter order differs from field declaration order, so subclasses must pass both panels
     * first, then both icons, then both texts.
     */
    protected ConstraintImagesBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout leftPanel, ConstraintLayout rightPanel, ImageView firstIcon, ImageView secondIcon, CustomTextView firstText, CustomTextView secondText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.firstText = firstText;
        this.secondText = secondText;
    }
}
