/*
 * Holds references to a layout with a RecyclerView, an included LoanOfferItemBinding, a text view
 * and a ProgressBar, and inflates that layout through static factories. Both inflate overloads end
 * in inflateInternal with R.layout.loan_fragment. It returns the binding for the inflated tree,
 * which is added to root only when attachToRoot is true.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class RecyclerBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final RecyclerView recycler;

  /**
   * The included layout is exposed as its own binding object, so its views are reached through
   * includedItem, not through this class.
   */
  @NonNull
  public final LoanOfferItemBinding includedItem;

  @NonNull
  public final CustomTextView emptyText;

  @NonNull
  public final ProgressBar progress;

  protected RecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recycler, LoanOfferItemBinding includedItem, CustomTextView emptyText,
      ProgressBar progress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recycler = recycler;
    this.includedItem = includedItem;
    this.emptyText = emptyText;
    this.progress = progress;
  }

  @NonNull
  public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component obtained here is dropped; the delegate is always given null.
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The generic result is checked against RecyclerBinding on return, so a binding of any other
    // type for this layout would throw ClassCastException here.
    return androidx.databinding.ViewDataBinding.<RecyclerBinding>inflateInternal(inflater, R.layout.loan_fragment, root, attachToRoot, component);
  }
}
