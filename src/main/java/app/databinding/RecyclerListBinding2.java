/*
 * Holds final references to an ImageView, a RecyclerView and a CustomTextView, and inflates
 * R.layout.more_mini_apps_view into this binding type. Its CustomTextView is imported from a
 * different package than the one the other bindings here use. inflateView inflates with no parent
 * and without attaching, so the caller must place the returned root itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.selvifen.controlsmodule.CustomTextView;

import com.pelnora.selfcare.R;

public abstract class RecyclerListBinding2 extends ViewDataBinding {

    @NonNull
    public final ImageView emptyIcon;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final CustomTextView emptyText;

    /**
     * Subclasses must pass the three views in this order, after the standard binding arguments.
     */
    protected RecyclerListBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView emptyIcon
        , RecyclerView recyclerView
        , CustomTextView emptyText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyIcon = emptyIcon;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
    }

    @NonNull
    public static RecyclerListBinding2 inflateView(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        // Delegates with a null binding component.
        return inflateView(inflater, null);
    }

    @NonNull
    public static RecyclerListBinding2 inflateView(@NonNull LayoutInflater inflater,
                                                   @Nullable Object bindingComponent) {
        // The result is cast to this type, so the binding created for more_mini_apps_view must
        // extend it. The null parent leaves the root detached.
        return (RecyclerListBinding2)inflateInternal(inflater, R.layout.more_mini_apps_view, null, false, bindingComponent);
    }
}
