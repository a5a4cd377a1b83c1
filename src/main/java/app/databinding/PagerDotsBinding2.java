/*
 * Holds references to a looping dots indicator, a ChildViewPager and a header text view from one
 * layout binding. A subclass supplies them through the protected constructor, which stores each
 * one after initialising the base binding. The public final fields give callers direct access.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.ChildViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.PagerDotsLooping;

public abstract class PagerDotsBinding2 extends ViewDataBinding {
    public final PagerDotsLooping pagerDots;
    public final ChildViewPager viewPager;
    public final CustomTextView headerText;
    protected PagerDotsBinding2(Object bindingComponent, View root, int localFieldCount, PagerDotsLooping pagerDots, ChildViewPager viewPager, CustomTextView headerText) {
        super(bindingComponent, root, localFieldCount);
        this.pagerDots = pagerDots;
        this.viewPager = viewPager;
        this.headerText = headerText;
    }
}
