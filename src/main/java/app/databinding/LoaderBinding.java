/*
 * Exposes the views of the balance_section_child_view_item layout: two text views, an icon, a
 * plain View, a LinearLayout, a ConstraintLayout and a ProgressBar. inflate() and inflateWith()
 * inflate that fixed resource and cast the result. The views reach the fields through the
 * protected constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class LoaderBinding extends androidx.databinding.ViewDataBinding {
    public final CustomTextView titleText;
    public final ImageView iconImage;
    /**
     * Typed only as View, so callers get no widget-specific methods on it.
     */
    public final View divider;
    /**
     * LoaderBindingImpl passes its slot 0, the root, here, so this field is the top of the
     * inflated tree.
     */
    public final LinearLayout contentContainer;
    public final CustomTextView subtitleText;
    public final ConstraintLayout loaderLayout;
    public final ProgressBar progressBar;

    protected LoaderBinding(Object component, View root, int fieldCount, CustomTextView titleText, ImageView iconImage,
                            View divider, LinearLayout contentContainer, CustomTextView subtitleText,
                            ConstraintLayout loaderLayout, ProgressBar progressBar) {
        super(component, root, fieldCount);
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.divider = divider;
        this.contentContainer = contentContainer;
        this.subtitleText = subtitleText;
        this.loaderLayout = loaderLayout;
        this.progressBar = progressBar;
    }

    /**
     * Runs DataBindingUtil.getDefaultComponent() first, then delegates with a null component.
     */
    public static LoaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflateWith(inflater, parent, attachToRoot, null);
    }

    /**
     * Passes parent and attachToRoot straight through to ViewDataBinding.inflateInternal for the fixed layout resource.
     */
    public static LoaderBinding inflateWith(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToRoot, Object component) {
        // Throws ClassCastException if the binding created for that resource does not extend
        // LoaderBinding. With attachToRoot true, the new root is added to parent.
        return (LoaderBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater,
                R.layout.balance_section_child_view_item, parent, attachToRoot, component);
    }
}
