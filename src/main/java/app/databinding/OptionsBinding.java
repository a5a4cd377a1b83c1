/*
 * Holds the options layout's title, container, four label texts, divider and an included
 * four-panel binding as public final fields, set once through the protected constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class OptionsBinding extends ViewDataBinding {

  @NonNull
  public final CustomTextView titleText;

  /**
   * This is the binding of an included layout, not a view; its rebinds are driven through the
   * owning binding.
   */
  @NonNull
  public final FourPanelBaseBinding optionsInclude;

  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final CustomTextView label1Text;

  @NonNull
  public final CustomTextView label2Text;

  @NonNull
  public final CustomTextView label3Text;

  @NonNull
  public final CustomTextView label4Text;

  /**
   * Parameter order differs from field order, and callers pass views by position, so both sides
   * must change together.
   */
  protected OptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView titleText, FourPanelBaseBinding optionsInclude, RelativeLayout rootLayout,
      LinearLayout container, CustomTextView label1Text, CustomTextView label2Text,
      CustomTextView label3Text, CustomTextView label4Text, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.optionsInclude = optionsInclude;
    this.rootLayout = rootLayout;
    this.container = container;
    this.label1Text = label1Text;
    this.label2Text = label2Text;
    this.label3Text = label3Text;
    this.label4Text = label4Text;
    this.divider = divider;
  }
}
