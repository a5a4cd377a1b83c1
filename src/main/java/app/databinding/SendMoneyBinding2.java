/*
 * Gives typed access to the send money amount entry layout,
 * R.layout.fragment_send_money_amount_entry, and inflates it into a binding. It stores nineteen
 * views plus one nested toolbar binding, which SendMoneyBindingImpl fills from its array. The
 * three-argument inflate forwards a null component to the four-argument one, which calls
 * ViewDataBinding.inflateInternal.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.FlowLayout;

public abstract class SendMoneyBinding2 extends ViewDataBinding {
  public final CustomTextView actionText;

  public final CustomTextView txtContact;

  public final CustomEditText contactInput;

  public final CustomEditText extraInput;

  public final ImageView iconImage;

  public final LinearLayout buttonsLayout;

  public final LinearLayout contactContainer;

  public final View divider;

  public final RecyclerView contactsList;

  public final FlowLayout chipsLayout;

  public final NestedScrollView container;

  public final CustomTextView headerText;

  /**
   * A binding for an included layout rather than a view. SendMoneyBindingImpl registers it as a
   * contained binding, so its rebinds follow this one's.
   */
  public final ImageTextBindingBase toolbar;

  public final CustomTextView infoText;

  public final CustomTextView detailText;

  public final CustomTextView summaryText;

  public final CustomTextView statusText;

  public final CustomTextView noteText;

  public final CustomTextView captionText;

  public final CustomTextView footerText;

  /**
   * The twenty arguments, ten of them CustomTextView, are matched by position alone.
   * SendMoneyBindingImpl supplies them from slots in no sequential order: for example, actionText
   * comes from slot 21 and txtContact from slot 8.
   */
  protected SendMoneyBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView actionText, CustomTextView txtContact, CustomEditText contactInput,
      CustomEditText extraInput, ImageView iconImage, LinearLayout buttonsLayout,
      LinearLayout contactContainer, View divider, RecyclerView contactsList,
      FlowLayout chipsLayout, NestedScrollView container, CustomTextView headerText,
      ImageTextBindingBase toolbar, CustomTextView infoText, CustomTextView detailText,
      CustomTextView summaryText, CustomTextView statusText, CustomTextView noteText,
      CustomTextView captionText, CustomTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionText = actionText;
    this.txtContact = txtContact;
    this.contactInput = contactInput;
    this.extraInput = extraInput;
    this.iconImage = iconImage;
    this.buttonsLayout = buttonsLayout;
    this.contactContainer = contactContainer;
    this.divider = divider;
    this.contactsList = contactsList;
    this.chipsLayout = chipsLayout;
    this.container = container;
    this.headerText = headerText;
    this.toolbar = toolbar;
    this.infoText = infoText;
    this.detailText = detailText;
    this.summaryText = summaryText;
    this.statusText = statusText;
    this.noteText = noteText;
    this.captionText = captionText;
    this.footerText = footerText;
  }

  /**
   * When root is given, it supplies the parent for the inflated layout, which is added to root
   * only if attachToRoot is true. With a null root nothing is attached.
   */
  @NonNull
  public static SendMoneyBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is queried, but the binding is created without one
    DataBindingUtil.getDefaultComponent();
    // Lets callers without a component reach the four-argument overload.
    return inflate(inflater, root, attachToRoot, null);
  }

  /**
   * inflateInternal returns the binding created for the layout, cast to SendMoneyBinding2 on
   * return, so a binding of another class would fail with ClassCastException.
   */
  @NonNull
  public static SendMoneyBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_send_money_amount_entry, root, attachToRoot, component);
  }
}
