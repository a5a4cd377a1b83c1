/*
 * Declares the typed view handles for a banner screen layout: a banner strip, a dot indicator, two
 * text views and a pager. A subclass finds these views and passes them up through the constructor.
 * The constructor stores each one in a public final field, so the handles are fixed once the
 * binding exists.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomBanners;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.PagerDots;

public abstract class BannerScreenBinding extends ViewDataBinding {

    public final CustomBanners bannersView;

    public final PagerDots pagerDots;

    public final CustomTextView titleText;

    public final CustomTextView subtitleText;

    public final BannersViewPager bannersPager;

    protected BannerScreenBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CustomBanners bannersView
        , PagerDots pagerDots
        , CustomTextView titleText
        , CustomTextView subtitleText
        , BannersViewPager bannersPager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bannersView = bannersView;
        this.pagerDots = pagerDots;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bannersPager = bannersPager;
    }
}
