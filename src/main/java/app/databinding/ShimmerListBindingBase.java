/*
 * Holds typed references to a shimmer placeholder layout: a root ConstraintLayout, a LinearLayout,
 * a ShimmerFrameLayout and four CustomTextViews. The protected constructor forwards component,
 * root and field count to ViewDataBinding, then stores each view a subclass supplies.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ShimmerListBindingBase extends ViewDataBinding {
  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ShimmerFrameLayout shimmerView;

  @NonNull
  public final CustomTextView detailText;

  @NonNull
  public final CustomTextView footerText;

  @NonNull
  public final CustomTextView subtitleText;

  @NonNull
  public final CustomTextView titleText;

  /**
   * rootLayout comes first and subtitleText precedes titleText, unlike the field order. Views must
   * be passed by position; swapping the text views compiles but mislabels them.
   */
  protected ShimmerListBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, LinearLayout listLayout, ShimmerFrameLayout shimmerView,
      CustomTextView subtitleText, CustomTextView titleText, CustomTextView detailText,
      CustomTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listLayout = listLayout;
    this.rootLayout = rootLayout;
    this.shimmerView = shimmerView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.detailText = detailText;
    this.footerText = footerText;
  }
}
