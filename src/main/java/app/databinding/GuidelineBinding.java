/*
 * Keeps final, non-null references to one layout's views: a plain View divider, a ConstraintLayout
 * Guideline, an ImageView, a RelativeLayout panel and three text views. The constructor forwards
 * the binding component, root and local field count to ViewDataBinding, then assigns each view to
 * its field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class GuidelineBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout panel;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final CustomTextView subtitleText;

  @NonNull
  public final CustomTextView footerText;

  /**
   * The parameter order is divider, guideline, icon, panel, then the three text views. A subclass
   * must match it, because the compiler cannot tell the three CustomTextView arguments apart.
   */
  protected GuidelineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, Guideline guideline, ImageView icon, RelativeLayout panel,
      CustomTextView titleText, CustomTextView subtitleText, CustomTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.guideline = guideline;
    this.icon = icon;
    this.panel = panel;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
  }
}
