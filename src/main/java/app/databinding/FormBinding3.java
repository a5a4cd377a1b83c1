/*
 * Holds final, non-null references to 39 members of one layout. These are two checkboxes, three
 * edit fields, seven images, eleven text views, seven LinearLayouts and two RelativeLayouts, three
 * dividers typed as plain View, a ScrollView, a ProgressBar, a RadioGroup, and includedForm, the
 * binding of an included layout. The class is abstract, so a subclass resolves all of these from
 * the inflated tree and passes them to the single constructor, which assigns each without checks.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.pelnora.selfcare.controls.CustomCheckbox;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class FormBinding3 extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final CustomCheckbox checkboxOne;

  @NonNull
  public final CustomCheckbox checkboxTwo;

  @NonNull
  public final CustomEditText inputOne;

  @NonNull
  public final CustomEditText inputTwo;

  @NonNull
  public final CustomEditText inputThree;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final ImageView imageTwo;

  @NonNull
  public final CustomTextView captionText;

  @NonNull
  public final ImageView imageThree;

  @NonNull
  public final ImageView imageFour;

  @NonNull
  public final ImageView imageFive;

  @NonNull
  public final ImageView imageSix;

  @NonNull
  public final LinearLayout layoutOne;

  @NonNull
  public final LinearLayout layoutTwo;

  @NonNull
  public final LinearLayout layoutThree;

  @NonNull
  public final LinearLayout layoutFour;

  @NonNull
  public final LinearLayout layoutFive;

  /**
   * Typed as plain View, so only View methods are available on it without a cast. The same holds
   * for dividerTwo and dividerThree.
   */
  @NonNull
  public final View dividerOne;

  @NonNull
  public final LinearLayout layoutSix;

  @NonNull
  public final LinearLayout layoutSeven;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final View dividerThree;

  /**
   * This is a nested binding object, not a view. The included layout's own views are reached
   * through its fields rather than directly from this class.
   */
  @NonNull
  public final ProfileFormBinding includedForm;

  @NonNull
  public final ScrollView scrollArea;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RelativeLayout layoutEight;

  @NonNull
  public final RelativeLayout layoutNine;

  @NonNull
  public final ImageView imageSeven;

  @NonNull
  public final CustomTextView textOne;

  @NonNull
  public final CustomTextView textTwo;

  @NonNull
  public final CustomTextView textThree;

  @NonNull
  public final CustomTextView textFour;

  @NonNull
  public final CustomTextView textFive;

  @NonNull
  public final CustomTextView textSix;

  @NonNull
  public final CustomTextView textSeven;

  @NonNull
  public final CustomTextView textEight;

  @NonNull
  public final CustomTextView textNine;

  @NonNull
  public final CustomTextView textTen;

  /**
   * Takes _localFieldCount and then the 39 members in one fixed positional order that mixes types:
   * captionText sits between imageTwo and imageThree, and dividers sit among the layouts. Each
   * argument is copied to the field of the same name. A subclass must follow this order exactly,
   * because many neighbouring parameters share a type, such as the nine LinearLayouts and ten text
   * views, and a swap between them would compile and silently bind the wrong view.
   */
  protected FormBinding3(Object _bindingComponent, View _root, int _localFieldCount,
      CustomCheckbox checkboxOne, CustomCheckbox checkboxTwo, CustomEditText inputOne,
      CustomEditText inputTwo, CustomEditText inputThree, ImageView imageOne, ImageView imageTwo,
      CustomTextView captionText, ImageView imageThree, ImageView imageFour, ImageView imageFive,
      ImageView imageSix, LinearLayout layoutOne, LinearLayout layoutTwo,
      LinearLayout layoutThree, LinearLayout layoutFour, LinearLayout layoutFive,
      View dividerOne, LinearLayout layoutSix, LinearLayout layoutSeven, View dividerTwo,
      View dividerThree, ProfileFormBinding includedForm, ScrollView scrollArea,
      ProgressBar progressBar, RadioGroup radioGroup, RelativeLayout layoutEight,
      RelativeLayout layoutNine, ImageView imageSeven, CustomTextView textOne,
      CustomTextView textTwo, CustomTextView textThree, CustomTextView textFour,
      CustomTextView textFive, CustomTextView textSix, CustomTextView textSeven,
      CustomTextView textEight, CustomTextView textNine, CustomTextView textTen) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxOne = checkboxOne;
    this.checkboxTwo = checkboxTwo;
    this.inputOne = inputOne;
    this.inputTwo = inputTwo;
    this.inputThree = inputThree;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.captionText = captionText;
    this.imageThree = imageThree;
    this.imageFour = imageFour;
    this.imageFive = imageFive;
    this.imageSix = imageSix;
    this.layoutOne = layoutOne;
    this.layoutTwo = layoutTwo;
    this.layoutThree = layoutThree;
    this.layoutFour = layoutFour;
    this.layoutFive = layoutFive;
    this.dividerOne = dividerOne;
    this.layoutSix = layoutSix;
    this.layoutSeven = layoutSeven;
    this.dividerTwo = dividerTwo;
    this.dividerThree = dividerThree;
    this.includedForm = includedForm;
    this.scrollArea = scrollArea;
    this.progressBar = progressBar;
    this.radioGroup = radioGroup;
    this.layoutEight = layoutEight;
    this.layoutNine = layoutNine;
    this.imageSeven = imageSeven;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.textFive = textFive;
    this.textSix = textSix;
    this.textSeven = textSeven;
    this.textEight = textEight;
    this.textNine = textNine;
    this.textTen = textTen;
  }
}
