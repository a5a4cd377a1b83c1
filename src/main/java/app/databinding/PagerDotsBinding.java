/*
 * Base binding that stores three views for a paged banner: a dot indicator, a banner image and a
 * ChildViewPager. Only the protected constructor assigns them, so a concrete subclass must map and
 * cast the views first. This class adds no inflate method or binding logic.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.ChildViewPager;
import com.pelnora.selfcare.controls.PagerDotsNew;

public abstract class PagerDotsBinding extends ViewDataBinding {

    @NonNull
    public final PagerDotsNew pagerDots;

    @NonNull
    public final AppCompatImageView bannerImage;

    @NonNull
    public final ChildViewPager viewPager;

    protected PagerDotsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                               PagerDotsNew pagerDots, AppCompatImageView bannerImage,
                               ChildViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pagerDots = pagerDots;
        this.bannerImage = bannerImage;
        this.viewPager = viewPager;
    }

}
