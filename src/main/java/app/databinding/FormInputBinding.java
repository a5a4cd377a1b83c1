/*
 * Holds the views of a form with two account sections as final fields set once by a subclass. The
 * fields are two CustomEditText inputs, an ImageView, two RelativeLayout sections and a
 * CustomTextView.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class FormInputBinding extends ViewDataBinding {
  public final CustomEditText accountNumber;

  public final CustomEditText dateTextView;

  public final ImageView deleteContactButton;

  public final RelativeLayout fromAccountRelativelayout;

  public final RelativeLayout toAccountRelativelayout;

  public final CustomTextView txtDebitname;

  /**
   * FormInputBindingImpl passes these in an order that does not follow its slot numbers. For
   * example, accountNumber comes from slot 3 and dateTextView from slot 5, so the argument order,
   * not the slot, decides each field.
   */
  protected FormInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomEditText accountNumber, CustomEditText dateTextView, ImageView deleteContactButton,
      RelativeLayout fromAccountRelativelayout, RelativeLayout toAccountRelativelayout,
      CustomTextView txtDebitname) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountNumber = accountNumber;
    this.dateTextView = dateTextView;
    this.deleteContactButton = deleteContactButton;
    this.fromAccountRelativelayout = fromAccountRelativelayout;
    this.toAccountRelativelayout = toAccountRelativelayout;
    this.txtDebitname = txtDebitname;
  }
}
