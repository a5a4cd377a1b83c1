/*
 * Holds two ImageView and three RelativeLayout references for a row of left, center and right
 * tiles. A subclass supplies them once through the constructor, and there is no inflate or binding
 * logic.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ImageTilesBinding2 extends ViewDataBinding {
  public final ImageView leftImage;

  public final ImageView rightImage;

  public final RelativeLayout leftTile;

  public final RelativeLayout centerTile;

  public final RelativeLayout rightTile;

  protected ImageTilesBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView leftImage, ImageView rightImage, RelativeLayout leftTile,
      RelativeLayout centerTile, RelativeLayout rightTile) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.leftTile = leftTile;
    this.centerTile = centerTile;
    this.rightTile = rightTile;
  }
}
