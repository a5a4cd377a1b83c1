/*
 * Gives typed, non-null access to one layout's FrameLayout, loading indicator, RecyclerView and
 * two text views. LoadingListBindingImpl resolves these views from the inflated tree and hands
 * them to the constructor, which stores them unchanged.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.AVLoadingIndicatorViewPro;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class LoadingListBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final AVLoadingIndicatorViewPro loader;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final CustomTextView emptyText;

  /**
   * LoadingListBindingImpl supplies bindings[3], [5], [4], [2] and [1] for these five parameters,
   * in that order.
   */
  protected LoadingListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frame, AVLoadingIndicatorViewPro loader, RecyclerView list,
      CustomTextView titleText, CustomTextView emptyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frame = frame;
    this.loader = loader;
    this.list = list;
    this.titleText = titleText;
    this.emptyText = emptyText;
  }
}
