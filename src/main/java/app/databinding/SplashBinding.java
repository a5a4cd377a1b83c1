/*
 * Exposes the views of a layout built from banner controls, a pager indicator, two Lottie
 * animation views, a loading indicator, a logo image, two text views and their containers. The
 * abstract class only stores the views handed to its protected constructor. SplashBindingImpl
 * casts them from its eleven-slot mapped array.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnora.selfcare.controls.AVLoadingIndicatorView;
import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.DynamicCustomizedBannersForSplash;
import com.pelnora.selfcare.controls.PagerDots;

public abstract class SplashBinding extends androidx.databinding.ViewDataBinding {
    public final DynamicCustomizedBannersForSplash banners;
    /**
     * SplashBindingImpl passes slot 0 here, so frameLayout is the root of the tree.
     */
    public final FrameLayout frameLayout;
    public final PagerDots pagerDots;
    public final LottieAnimationView lottieLogo;
    public final LottieAnimationView lottieLoader;
    public final AVLoadingIndicatorView loadingIndicator;
    public final LinearLayout container;
    public final AppCompatImageView logoImage;
    public final CustomTextView titleText;
    public final CustomTextView subtitleText;
    public final BannersViewPager bannerPager;

    /**
     * lottieLogo and lottieLoader share a type, as do titleText and subtitleText. Swapping either
     * pair of arguments would compile but bind the wrong views.
     */
    protected SplashBinding(Object component, View root, int fieldCount, DynamicCustomizedBannersForSplash banners,
                            FrameLayout frameLayout, PagerDots pagerDots, LottieAnimationView lottieLogo, LottieAnimationView lottieLoader,
                            AVLoadingIndicatorView loadingIndicator, LinearLayout container,
                            AppCompatImageView logoImage, CustomTextView titleText, CustomTextView subtitleText, BannersViewPager bannerPager) {
        super(component, root, fieldCount);
        this.banners = banners;
        this.frameLayout = frameLayout;
        this.pagerDots = pagerDots;
        this.lottieLogo = lottieLogo;
        this.lottieLoader = lottieLoader;
        this.loadingIndicator = loadingIndicator;
        this.container = container;
        this.logoImage = logoImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bannerPager = bannerPager;
    }
}
