/*
 * Gives bindings of three-text layouts typed access to primary, secondary and tertiary
 * CustomTextViews. The protected constructor stores them after forwarding component, root and
 * field count to ViewDataBinding; which view lands in which field depends on the order a subclass
 * passes them.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TripleTextBindingBase extends ViewDataBinding {
  @NonNull
  public final CustomTextView primaryText;

  @NonNull
  public final CustomTextView secondaryText;

  @NonNull
  public final CustomTextView tertiaryText;

  protected TripleTextBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView primaryText, CustomTextView secondaryText, CustomTextView tertiaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
  }
}
