/*
 * Gives typed access to the views of the PIN entry layout, R.layout.fragment_send_money_pin_entry,
 * and inflates that layout into a binding. The four-argument inflate passes the resource id to
 * ViewDataBinding.inflateInternal, which inflates the layout and returns the binding created for
 * it. The three-argument inflate forwards to it with a null component. The constructor only stores
 * the views a subclass supplies, including the toolbar, which is itself a binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.alimuzaffar.lib.pin.PinEntryEditText;

public abstract class PinEntryBinding3 extends ViewDataBinding {
  public final ConstraintLayout root;

  public final ImageButton backButton;

  public final ImageButton nextButton;

  public final View divider;

  public final PinEntryEditText pinInput;

  public final Guideline startGuideline;

  public final Guideline endGuideline;

  public final RecyclerView numbersList;

  public final GridLayout keypadGrid;

  /**
   * A nested binding of type ImageTextBindingBase, not a view, so the toolbar's own views are
   * reached through it.
   */
  public final ImageTextBindingBase toolbar;

  public final CustomTextView titleText;

  public final CustomTextView subtitleText;

  public final CustomTextView hintText;

  public final CustomTextView errorText;

  /**
   * Several arguments share a type, such as the two ImageButton, the two Guideline and the four
   * CustomTextView, so their position alone decides which field each fills.
   */
  protected PinEntryBinding3(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root, ImageButton backButton, ImageButton nextButton, View divider,
      PinEntryEditText pinInput, Guideline startGuideline, Guideline endGuideline,
      RecyclerView numbersList, GridLayout keypadGrid, ImageTextBindingBase toolbar,
      CustomTextView titleText, CustomTextView subtitleText, CustomTextView hintText,
      CustomTextView errorText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.backButton = backButton;
    this.nextButton = nextButton;
    this.divider = divider;
    this.pinInput = pinInput;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.numbersList = numbersList;
    this.keypadGrid = keypadGrid;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.hintText = hintText;
    this.errorText = errorText;
  }

  /**
   * With a null root, the inflated view is not attached to any parent and attachToRoot has no
   * effect.
   */
  @NonNull
  public static PinEntryBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is queried, but the binding is created without one
    DataBindingUtil.getDefaultComponent();
    // Lets callers without a component reach the four-argument overload.
    return inflate(inflater, root, attachToRoot, null);
  }

  /**
   * The result is cast to PinEntryBinding3 on return, so a layout bound by another binding class
   * would fail with ClassCastException.
   */
  @NonNull
  public static PinEntryBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_send_money_pin_entry, root, attachToRoot, component);
  }
}
