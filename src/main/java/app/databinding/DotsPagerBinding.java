/*
 * Gives typed access to a DotsIndicator and a ViewPager from one layout, and inflates that layout
 * through ViewDataBinding's inflateInternal. The three-argument inflateView passes a null binding
 * component to the four-argument one. That one inflates R.layout.control_horizontal_scroll and
 * casts the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dotsindicator.DotsIndicator;

public abstract class DotsPagerBinding extends ViewDataBinding {

    @NonNull
    public final DotsIndicator dotsIndicator;
    @NonNull
    public final ViewPager viewPager;

    /**
     * Subclasses must pass the two views in this order, after the standard binding arguments.
     */
    protected DotsPagerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , DotsIndicator dotsIndicator
        , ViewPager viewPager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dotsIndicator = dotsIndicator;
        this.viewPager = viewPager;
    }

    @NonNull
    public static DotsPagerBinding inflateView(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        DataBindingUtil.getDefaultComponent();
        return inflateView(inflater, parent, attachToParent, null);
    }

    @NonNull
    public static DotsPagerBinding inflateView(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
        // The cast succeeds only if the binding created for control_horizontal_scroll is an
        // instance of this type. attachToParent decides whether the inflated root is added to
        // parent.
        return (DotsPagerBinding)inflateInternal(inflater, R.layout.control_horizontal_scroll, parent, attachToParent, bindingComponent);
    }
}
