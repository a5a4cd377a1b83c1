/*
 * Holds typed, public final references to the views of one inflated layout, so callers reach each
 * view through a field instead of looking it up. The generated subclass maps the view tree into an
 * array, casts each element and passes it to the constructor, which stores it once. Two fields,
 * referralInclude and shareInclude, are not views but bindings for included layouts. Their own
 * views are reached through them, and the subclass rebinds them along with this binding.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.AVLoadingIndicatorView;
import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.controls.PagerDots;

public abstract class HomeBannersBinding extends ViewDataBinding {

    public final DynamicCustomizedBanners customizedBanners;
    public final PagerDots pagerDots;
    public final AVLoadingIndicatorView loadingIndicator;
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final ImageView thirdImage;
    public final ImageView fourthImage;
    public final ImageView fifthImage;
    public final RelativeLayout relativeLayout;
    /**
     * A nested binding rather than a view: it is index 4 of the subclass's mapped array and is
     * built from the layout included under the view at index 1.
     */
    public final HistoryListBinding referralInclude;
    public final ConstraintLayout contentLayout;
    /**
     * Nested binding at index 3 of the mapped array, built from the layout included inside
     * shareContainer.
     */
    public final MenuGridBinding2 shareInclude;
    /**
     * In the subclass this is element 0 of the mapped array, whose binding tag is cleared after
     * mapping.
     */
    public final NestedScrollView scrollView;
    public final AppCompatImageView closeButton;
    /**
     * Index 2 of the mapped array and parent of the include stored as shareInclude.
     */
    public final RelativeLayout shareContainer;
    public final CustomTextView textOne;
    public final CustomTextView textTwo;
    public final CustomTextView textThree;
    public final CustomTextView textFour;
    public final CustomTextView textFive;
    public final CustomTextView textSix;
    public final BannersViewPager bannersPager;

    /**
     * Fields are filled by parameter position, not by name, so the subclass's cast list must
     * follow this exact order. localFieldCount goes to ViewDataBinding unchanged.
     */
    protected HomeBannersBinding(Object bindingComponent, View root, int localFieldCount,
                                 DynamicCustomizedBanners customizedBanners, PagerDots pagerDots,
                                 AVLoadingIndicatorView loadingIndicator, ImageView firstImage, ImageView secondImage,
                                 ImageView thirdImage, ImageView fourthImage, ImageView fifthImage,
                                 RelativeLayout relativeLayout, HistoryListBinding referralInclude,
                                 ConstraintLayout contentLayout, MenuGridBinding2 shareInclude,
                                 NestedScrollView scrollView, AppCompatImageView closeButton,
                                 RelativeLayout shareContainer, CustomTextView textOne, CustomTextView textTwo,
                                 CustomTextView textThree, CustomTextView textFour, CustomTextView textFive,
                                 CustomTextView textSix, BannersViewPager bannersPager) {
        super(bindingComponent, root, localFieldCount);
        this.customizedBanners = customizedBanners;
        this.pagerDots = pagerDots;
        this.loadingIndicator = loadingIndicator;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.fourthImage = fourthImage;
        this.fifthImage = fifthImage;
        this.relativeLayout = relativeLayout;
        this.referralInclude = referralInclude;
        this.contentLayout = contentLayout;
        this.shareInclude = shareInclude;
        this.scrollView = scrollView;
        this.closeButton = closeButton;
        this.shareContainer = shareContainer;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
        this.textSix = textSix;
        this.bannersPager = bannersPager;
    }
}
