/*
 * Holds typed, non-null references to one layout's views: an animated dots indicator, two
 * RelativeLayout panels, two text views and an auto-scrolling pager. The class is abstract, so a
 * subclass locates these views in the inflated tree and passes them to the constructor, which only
 * stores them.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.dotsindicator.AnimatedDotsIndicator;
import com.pelnora.selfcare.vsp.AutoScrollViewPager;

public abstract class BannerBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final AnimatedDotsIndicator dotsIndicator;

  @NonNull
  public final RelativeLayout leftPanel;

  @NonNull
  public final RelativeLayout rightPanel;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final CustomTextView subtitleText;

  @NonNull
  public final AutoScrollViewPager pager;

  /**
   * _localFieldCount goes to ViewDataBinding unchanged, and each view argument lands in the field
   * of the same name. A subclass must pass the views in exactly this order, because the two
   * RelativeLayout arguments, and the two CustomTextView arguments, would still compile if
   * swapped.
   */
  protected BannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AnimatedDotsIndicator dotsIndicator, RelativeLayout leftPanel, RelativeLayout rightPanel,
      CustomTextView titleText, CustomTextView subtitleText, AutoScrollViewPager pager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dotsIndicator = dotsIndicator;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.pager = pager;
  }
}
