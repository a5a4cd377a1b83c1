/*
 * Exposes a panel's views as final fields set once by a subclass through the constructor: a
 * ConstraintLayout, an empty-state image, a RecyclerView, three text views and a separator view.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ListPanelBinding2 extends ViewDataBinding {
  public final ConstraintLayout panelRoot;

  public final ImageView emptyImage;

  public final RecyclerView itemsList;

  public final CustomTextView headerText;

  public final CustomTextView footerText;

  public final CustomTextView actionText;

  public final View separator;

  /**
   * ListPanelBindingImpl fills panelRoot from slot 2 of its array, not slot 0, so panelRoot is a
   * different view from that layout's top view.
   */
  protected ListPanelBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout panelRoot, ImageView emptyImage, RecyclerView itemsList,
      CustomTextView headerText, CustomTextView footerText, CustomTextView actionText,
      View separator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.panelRoot = panelRoot;
    this.emptyImage = emptyImage;
    this.itemsList = itemsList;
    this.headerText = headerText;
    this.footerText = footerText;
    this.actionText = actionText;
    this.separator = separator;
  }
}
