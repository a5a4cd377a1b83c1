/*
 * Inflates R.layout.layout_shimmer_corousel_92 through the data binding runtime and exposes no
 * view fields, only the root held by the base binding. The two overloads without a component
 * forward with null to the deprecated overloads. Those call inflateInternal and cast the result to
 * this type. The protected constructor only initialises the base binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public abstract class PlaceholderBinding extends ViewDataBinding {
    protected PlaceholderBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @NonNull
    public static PlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        // With two arguments and a null, only the (LayoutInflater, Object) overload matches, so
        // this call inflates with no parent.
        return inflate(inflater, null);
    }

    @NonNull
    public static PlaceholderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                             boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    @Deprecated
    public static PlaceholderBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable Object bindingComponent) {
        // With no parent and attachToRoot false, the root comes back detached, and the inflater
        // builds no layout parameters for it.
        return (PlaceholderBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_shimmer_corousel_92, null, false, bindingComponent);
    }

    @NonNull
    @Deprecated
    public static PlaceholderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                             boolean attachToRoot, @Nullable Object bindingComponent) {
        return (PlaceholderBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_shimmer_corousel_92, root, attachToRoot, bindingComponent);
    }
}
