/*
 * Gives typed references to the views of a banner screen, so callers reach them directly instead
 * of searching the view tree: the carousel, the pager, the line page indicator, the loading
 * indicator, the close button, the overlay, the container and the empty-state text. The class only
 * stores references. A concrete subclass finds the views and passes them in.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.AVLoadingIndicatorView;
import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.controls.LinePageIndicator;

public abstract class BannersBinding2 extends ViewDataBinding {
  public final LinearLayout container;

  public final DynamicCustomizedBanners bannerCarousel;

  public final View overlay;

  public final LinePageIndicator pageIndicator;

  public final AVLoadingIndicatorView loadingIndicator;

  public final AppCompatImageView closeButton;

  public final CustomTextView emptyText;

  public final BannersViewPager bannersPager;

  /**
   * The first three arguments go to ViewDataBinding before any field is set. Each view argument is
   * then stored once in its final field, and a null argument stays null because nothing here
   * checks it.
   */
  protected BannersBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, DynamicCustomizedBanners bannerCarousel, View overlay,
      LinePageIndicator pageIndicator, AVLoadingIndicatorView loadingIndicator,
      AppCompatImageView closeButton, CustomTextView emptyText, BannersViewPager bannersPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.bannerCarousel = bannerCarousel;
    this.overlay = overlay;
    this.pageIndicator = pageIndicator;
    this.loadingIndicator = loadingIndicator;
    this.closeButton = closeButton;
    this.emptyText = emptyText;
    this.bannersPager = bannersPager;
  }
}
