/*
 * Holds a Lottie animation view and its RelativeLayout container, and inflates them from
 * R.layout.template_banner_item_splash_screen. The three-argument inflate forwards to the
 * four-argument one with a null component. That overload has the data binding runtime build the
 * concrete binding and returns it cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import com.pelnora.selfcare.R;

public abstract class LottieBinding extends ViewDataBinding {

    public final LottieAnimationView animationView;

    public final RelativeLayout container;

    /**
     * In LottieBindingImpl, container is slot 0, which is the layout root.
     */
    protected LottieBinding(Object bindingComponent, View root, int localFieldCount, LottieAnimationView animationView, RelativeLayout container) {
        super(bindingComponent, root, localFieldCount);
        this.animationView = animationView;
        this.container = container;
    }

    @NonNull
    public static LottieBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    @Deprecated
    public static LottieBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                        boolean attachToRoot, @Nullable Object bindingComponent) {
        // The caller's root and attachToRoot go straight to inflation, so the caller decides
        // whether the view joins a parent.
        return (LottieBinding) ViewDataBinding.inflateInternal(
                inflater,
                R.layout.template_banner_item_splash_screen,root,
                attachToRoot, bindingComponent);
    }
}
