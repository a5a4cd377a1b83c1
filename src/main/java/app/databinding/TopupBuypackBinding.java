/*
 * Holds the top-up screen's views as public final fields: a fragment container, two LinearLayouts,
 * a NestedScrollView, a title text and three included bindings, one of which may be null. The
 * protected constructor stores them once after the view tree is mapped.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TopupBuypackBinding extends ViewDataBinding {

  @NonNull
  public final SearchBarBinding buypackInclude;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ActionIconBinding numberInclude;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final LinearLayout footerLayout;

  /**
   * Unlike the other two includes, this one is nullable, so callers must check it before use.
   */
  @Nullable
  public final SingleTextBindingBase topBarInclude;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Parameter order differs from field order, and callers pass views by position, so both must
   * change together.
   */
  protected TopupBuypackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView fragmentContainer, LinearLayout contentLayout, LinearLayout footerLayout,
      SingleTextBindingBase topBarInclude, NestedScrollView scrollView,
      SearchBarBinding buypackInclude, ActionIconBinding numberInclude, CustomTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentContainer = fragmentContainer;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
    this.topBarInclude = topBarInclude;
    this.scrollView = scrollView;
    this.buypackInclude = buypackInclude;
    this.numberInclude = numberInclude;
    this.titleText = titleText;
  }
}
