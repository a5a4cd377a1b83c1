/*
 * Exposes an icon, two linear containers and two text views of one layout as public final fields,
 * filled once by a generated subclass from its mapped view array.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ImageTextPanelBinding extends ViewDataBinding {

    public final AppCompatImageView icon;
    public final LinearLayout actionContainer;
    public final LinearLayout container;
    public final CustomTextView subtitleView;
    public final CustomTextView titleView;

    /**
     * Views are assigned by parameter position, so the subclass must pass them in exactly this
     * order.
     */
    protected ImageTextPanelBinding(Object bindingComponent, View root, int localFieldCount
        , AppCompatImageView icon, LinearLayout actionContainer, LinearLayout container, CustomTextView subtitleView,
                                    CustomTextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.actionContainer = actionContainer;
        this.container = container;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }
}
