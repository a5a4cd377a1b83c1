/*
 * Holds references for a menu grid screen. These include a title, two dividers, a header and a
 * footer LinearLayout, a RelativeLayout row and two text views. Five fields are typed as other
 * binding classes rather than views: one FourPanelBaseBinding and four ProgressStatusBinding,
 * which give access to the parts they bind. The class only stores what a subclass passes to its
 * constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class MenuGridBinding3 extends ViewDataBinding {
  public final CustomTextView titleText;

  public final View topDivider;

  public final View bottomDivider;

  public final LinearLayout headerLayout;

  public final FourPanelBaseBinding profileHeader;

  public final RelativeLayout menuRow;

  public final ProgressStatusBinding itemOne;

  public final ProgressStatusBinding itemTwo;

  public final ProgressStatusBinding itemThree;

  public final ProgressStatusBinding itemFour;

  public final LinearLayout footerLayout;

  public final CustomTextView primaryText;

  public final CustomTextView secondaryText;

  /**
   * The four ProgressStatusBinding arguments share a type, so only their position decides which
   * one becomes itemOne, itemTwo, itemThree or itemFour.
   */
  protected MenuGridBinding3(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView titleText, View topDivider, View bottomDivider, LinearLayout headerLayout,
      FourPanelBaseBinding profileHeader, RelativeLayout menuRow, ProgressStatusBinding itemOne,
      ProgressStatusBinding itemTwo, ProgressStatusBinding itemThree,
      ProgressStatusBinding itemFour, LinearLayout footerLayout, CustomTextView primaryText,
      CustomTextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.headerLayout = headerLayout;
    this.profileHeader = profileHeader;
    this.menuRow = menuRow;
    this.itemOne = itemOne;
    this.itemTwo = itemTwo;
    this.itemThree = itemThree;
    this.itemFour = itemFour;
    this.footerLayout = footerLayout;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }
}
