/*
 * Wraps a layout made of an ImageView, one edit field and three text views, and supplies inflate
 * factories for it. The three-argument inflate passes a null component to the four-argument one.
 * That method inflates R.layout.popup_verify_mobile_otp_latest through inflateInternal and returns
 * the binding tied to the new tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class SearchFieldBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final CustomEditText inputField;

  @NonNull
  public final CustomTextView labelText;

  @NonNull
  public final CustomTextView hintText;

  @NonNull
  public final CustomTextView errorText;

  /**
   * Views are stored in parameter order: icon, inputField, then labelText, hintText and errorText.
   * A subclass must keep that order, because the compiler cannot tell the three text views apart.
   */
  protected SearchFieldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, CustomEditText inputField, CustomTextView labelText, CustomTextView hintText,
      CustomTextView errorText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.inputField = inputField;
    this.labelText = labelText;
    this.hintText = hintText;
    this.errorText = errorText;
  }

  @NonNull
  public static SearchFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component fetched here is discarded; the delegate always receives null as the
    // component.
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static SearchFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The generic result is checked against SearchFieldBinding when returned, so a binding of any
    // other type registered for this layout throws ClassCastException here.
    return androidx.databinding.ViewDataBinding.<SearchFieldBinding>inflateInternal(inflater, R.layout.popup_verify_mobile_otp_latest, root, attachToRoot, component);
  }
}
