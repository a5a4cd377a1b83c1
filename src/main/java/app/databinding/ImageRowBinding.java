/*
 * Holds a row layout's icon, title text and enclosing RelativeLayout as public final fields, set
 * once by a subclass through the protected constructor after the view tree is mapped.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ImageRowBinding extends ViewDataBinding {

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView iconImage;

  protected ImageRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconImage, RelativeLayout rootLayout, CustomTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconImage = iconImage;
    this.rootLayout = rootLayout;
    this.titleText = titleText;
  }
}
