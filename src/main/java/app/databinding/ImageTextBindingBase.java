/*
 * Gives bindings for an icon-and-label layout typed access to an ImageView, its RelativeLayout
 * container and a CustomTextView. The protected constructor forwards the component, root and field
 * count to ViewDataBinding, then stores the three views a subclass supplies.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ImageTextBindingBase extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final CustomTextView label;

  protected ImageTextBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, RelativeLayout container, CustomTextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.container = container;
    this.label = label;
  }
}
