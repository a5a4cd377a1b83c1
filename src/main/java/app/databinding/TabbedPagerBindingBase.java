/*
 * Exposes typed fields for a screen with a title, tabs, a ViewPager2, a swipe-to-refresh control,
 * a footer text and a LinearLayout named root. The protected constructor forwards component, root
 * view and field count to ViewDataBinding, then stores the six views a subclass supplies.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TabbedPagerBindingBase extends ViewDataBinding {
  @NonNull
  public final CustomTextView footerText;

  @NonNull
  public final CustomSwipeToRefresh refreshLayout;

  /**
   * Set from the constructor's LinearLayout argument, separate from the _root view given to
   * ViewDataBinding.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final ViewPager2 viewPager;

  protected TabbedPagerBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout root, CustomTextView titleText, TabLayout tabLayout, ViewPager2 viewPager,
      CustomSwipeToRefresh refreshLayout, CustomTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.titleText = titleText;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
    this.refreshLayout = refreshLayout;
    this.footerText = footerText;
  }
}
