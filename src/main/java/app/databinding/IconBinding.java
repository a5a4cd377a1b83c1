/*
 * Holds the single image view of the item_switch_pack layout and offers two inflate overloads. The
 * three-argument overload delegates to the four-argument one with a null component. The
 * four-argument form inflates the layout through inflateInternal and casts the result to
 * IconBinding, so it throws ClassCastException if the layout yields another binding type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public abstract class IconBinding extends ViewDataBinding {

    
    /**
     * Final and set once in the constructor. IconBindingImpl fills it from mapped slot 1.
     */
    public final AppCompatImageView icon;

    /**
     * Inflates the layout without a binding component.
     */
    @NonNull
    public static IconBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * Inflates the layout with the given binding component.
     */
    @NonNull
    public static IconBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (IconBinding) inflateInternal(
                inflater, R.layout.item_switch_pack, root, attachToRoot, component);
    }

    protected IconBinding(Object bindingComponent, View root, int localFieldCount,
                          AppCompatImageView icon) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
    }
}
