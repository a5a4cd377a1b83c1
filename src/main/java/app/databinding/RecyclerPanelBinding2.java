/*
 * Holds a RecyclerView, a title CustomTextView and a separator view for a panel, each stored once
 * by the constructor from a subclass.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class RecyclerPanelBinding2 extends ViewDataBinding {
  public final RecyclerView itemsList;

  public final CustomTextView titleText;

  public final View separator;

  protected RecyclerPanelBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView itemsList, CustomTextView titleText, View separator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemsList = itemsList;
    this.titleText = titleText;
    this.separator = separator;
  }
}
