/*
 * Has the same three CustomTextView fields and constructor as TripleTextBindingBase but is a
 * separate type, so a binding built on one cannot be used where the other is expected. The
 * constructor forwards component, root and field count to ViewDataBinding and stores the views in
 * argument order.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TripleTextBindingBase2 extends ViewDataBinding {
  @NonNull
  public final CustomTextView primaryText;

  @NonNull
  public final CustomTextView secondaryText;

  @NonNull
  public final CustomTextView tertiaryText;

  protected TripleTextBindingBase2(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView primaryText, CustomTextView secondaryText, CustomTextView tertiaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
  }
}
