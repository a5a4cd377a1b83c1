/*
 * Keeps typed references to a card layout's views (a CardView, a LinearLayout, two image views and
 * three text views) so callers reach them as fields instead of looking them up. A subclass finds
 * the views and passes them to the protected constructor. That constructor forwards the component,
 * root and observed-field count to ViewDataBinding before filling the final fields.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class CardIconBindingBase extends ViewDataBinding {
  @NonNull
  public final CardView cardRoot;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppCompatImageView iconEnd;

  @NonNull
  public final AppCompatImageView iconStart;

  @NonNull
  public final CustomTextView subtitleText;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final CustomTextView valueText;

  /**
   * Parameters come in a different order from the field declarations, so a subclass must match
   * them by position; swapping the two image views or two text views would still compile.
   */
  protected CardIconBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardRoot, AppCompatImageView iconStart, AppCompatImageView iconEnd,
      LinearLayout contentLayout, CustomTextView titleText, CustomTextView subtitleText,
      CustomTextView valueText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardRoot = cardRoot;
    this.iconStart = iconStart;
    this.iconEnd = iconEnd;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.valueText = valueText;
  }
}
