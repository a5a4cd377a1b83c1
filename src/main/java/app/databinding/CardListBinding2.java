/*
 * Exposes one layout's views as non-null final fields: a CardView, a RecyclerView, a LinearLayout
 * and three text views. CardListBindingImpl2 resolves the views and feeds them to the constructor,
 * which stores them without checks.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class CardListBinding2 extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final CardView card;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final CustomTextView subtitleText;

  @NonNull
  public final CustomTextView footerText;

  /**
   * Arguments map to fields by position. CardListBindingImpl2 passes bindings[1], [4], [2], [6],
   * [5] and [3] in that order, so swapping two CustomTextView casts would wire the wrong view to a
   * field and still compile.
   */
  protected CardListBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      CardView card, RecyclerView list, LinearLayout container, CustomTextView titleText,
      CustomTextView subtitleText, CustomTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.list = list;
    this.container = container;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
  }
}
