/*
 * Holds one CircleCarosal view taken from a layout's binding. The constructor stores it after the
 * base binding is initialised, and callers use the public final field directly.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.templates.CircleCarosal;

public abstract class CarouselBinding extends ViewDataBinding {
    public final CircleCarosal carousel;
    protected CarouselBinding(Object bindingComponent, View root, int localFieldCount, CircleCarosal carousel) {
        super(bindingComponent, root, localFieldCount);
        this.carousel = carousel;
    }

}
