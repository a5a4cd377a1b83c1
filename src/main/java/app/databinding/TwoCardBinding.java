/*
 * Holds a two-sided layout's views as final fields: a ConstraintLayout, an icon and a label for
 * each side. TwoCardBindingImpl supplies them already resolved, and in that subclass leftPanel is
 * the layout's root.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TwoCardBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ConstraintLayout leftPanel;

  @NonNull
  public final ConstraintLayout rightPanel;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final CustomTextView leftLabel;

  @NonNull
  public final CustomTextView rightLabel;

  /**
   * Arguments are stored in order: the panels, then the icons, then the labels, with each pair
   * given as left then right.
   */
  protected TwoCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout leftPanel, ConstraintLayout rightPanel, ImageView leftIcon,
      ImageView rightIcon, CustomTextView leftLabel, CustomTextView rightLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.leftLabel = leftLabel;
    this.rightLabel = rightLabel;
  }
}
