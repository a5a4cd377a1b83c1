/*
 * Holds typed, final references to ten views of a banner layout, so callers can reach them without
 * looking each one up. A subclass finds the views and passes them to the protected constructor.
 * That constructor hands the binding component, root and local field count to ViewDataBinding
 * before storing each view. The fields are assigned once there and never reassigned.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomBanners;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.PagerDots;

public abstract class BannersBinding extends ViewDataBinding {

    @NonNull
    public final ImageView headerIcon;
    @NonNull
    public final CustomTextView headerText;
    @NonNull
    public final CustomBanners banners;
    @NonNull
    public final PagerDots pagerDots;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final CustomTextView firstLabel;
    @NonNull
    public final CustomTextView secondLabel;
    @NonNull
    public final CustomTextView thirdLabel;
    @NonNull
    public final RelativeLayout footerLayout;
    @NonNull
    public final BannersViewPager viewPager;

    /**
     * Arguments are matched by position, so a subclass must pass the views in exactly this order.
     * Swapping two of the same type, such as the three CustomTextView labels, still compiles but
     * wires the wrong view to a field. The super call must come first, as Java requires, before
     * any field is stored.
     */
    protected BannersBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView headerIcon
        , CustomTextView headerText
        , CustomBanners banners
        , PagerDots pagerDots
        , LinearLayout contentLayout
        , CustomTextView firstLabel
        , CustomTextView secondLabel
        , CustomTextView thirdLabel
        , RelativeLayout footerLayout
        , BannersViewPager viewPager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerIcon = headerIcon;
        this.headerText = headerText;
        this.banners = banners;
        this.pagerDots = pagerDots;
        this.contentLayout = contentLayout;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.footerLayout = footerLayout;
        this.viewPager = viewPager;
    }
}
