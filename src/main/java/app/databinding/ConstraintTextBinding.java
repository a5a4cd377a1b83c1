/*
 * Binds a layout made of a ConstraintLayout root holding one text view, and provides static
 * inflate factories. The three-argument inflate calls the four-argument one with a null component.
 * That method calls inflateInternal, which inflates the layout and returns the binding for the new
 * tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ConstraintTextBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final CustomTextView message;

  /**
   * ConstraintTextBindingImpl passes bindings[0] as root and bindings[1] as message.
   */
  protected ConstraintTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root, CustomTextView message) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.message = message;
  }

  @NonNull
  public static ConstraintTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component fetched here is discarded; null is the component that reaches the
    // delegate.
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static ConstraintTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout to inflate must match the layout the Impl subclass
    // maps.
    return androidx.databinding.ViewDataBinding.<ConstraintTextBinding>inflateInternal(inflater, R.layout.item_air_time_topup, root, attachToRoot, component);
  }
}
