/*
 * Holds the list screen's RecyclerView, empty-state text and an optional included header binding,
 * all set once through the protected constructor.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ListBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView listRecycler;

  @NonNull
  public final CustomTextView emptyText;

  /**
   * This field is nullable, so code that uses the header must check it for null first.
   */
  @Nullable
  public final FormBinding headerInclude;

  protected ListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FormBinding headerInclude, RecyclerView listRecycler, CustomTextView emptyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerInclude = headerInclude;
    this.listRecycler = listRecycler;
    this.emptyText = emptyText;
  }
}
