/*
 * Declares the handles for a splash screen and offers static inflate methods. The handles are a
 * dot indicator, two layouts, two Lottie animation views, a button row, two text views and an
 * auto-scrolling pager. The constructor stores each view by position in a public final field. Both
 * inflate overloads end in ViewDataBinding.inflateInternal with R.layout.activity_splash_fast, no
 * parent and attachToParent false, so the returned root is detached.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.vsp.AnimatedDotsIndicatorSplash;
import com.pelnora.selfcare.vsp.AutoScrollViewPager;

public abstract class SplashScreenBinding extends ViewDataBinding {

    public final AnimatedDotsIndicatorSplash dotsIndicator;

    public final ConstraintLayout rootLayout;

    public final RelativeLayout headerLayout;

    public final LottieAnimationView loadingAnimation;

    public final LottieAnimationView successAnimation;

    public final LinearLayout buttonsLayout;

    public final CustomTextView titleText;

    public final CustomTextView subtitleText;

    public final AutoScrollViewPager autoScrollPager;

    /**
     * Two LottieAnimationView and two CustomTextView parameters are declared in pairs, so swapping
     * either pair in a caller compiles but fills the wrong fields.
     */
    protected SplashScreenBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AnimatedDotsIndicatorSplash dotsIndicator
        , ConstraintLayout rootLayout
        , RelativeLayout headerLayout
        , LottieAnimationView loadingAnimation
        , LottieAnimationView successAnimation
        , LinearLayout buttonsLayout
        , CustomTextView titleText
        , CustomTextView subtitleText
        , AutoScrollViewPager autoScrollPager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dotsIndicator = dotsIndicator;
        this.rootLayout = rootLayout;
        this.headerLayout = headerLayout;
        this.loadingAnimation = loadingAnimation;
        this.successAnimation = successAnimation;
        this.buttonsLayout = buttonsLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.autoScrollPager = autoScrollPager;
    }

    public static SplashScreenBinding inflate(LayoutInflater inflater) {
        // the default component is fetched but not passed on
        DataBindingUtil.getDefaultComponent();
        // Delegates with a null component, so the layout is inflated without a binding component.
        return inflate(inflater, null);
    }

    public static SplashScreenBinding inflate(LayoutInflater inflater, Object component
                                              ) {
        // The component is typed Object and passed through unchanged to inflateInternal.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_splash_fast, null, false, component);
    }
}
