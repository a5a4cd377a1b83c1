/*
 * Declares the typed view references for the reward screen layout and the static inflate entry
 * points that build them. FragmentRewardBindingImpl maps the inflated view tree and passes each
 * view to the protected constructor, which stores them in public final fields so callers can reach
 * them without lookups. Both inflate overloads hand the work to ViewDataBinding.inflateInternal
 * with one fixed layout resource and cast the result to this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class FragmentRewardBinding extends ViewDataBinding {

  @NonNull
  public final CustomTextView amountText;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LottieAnimationView animationFour;

  @NonNull
  public final LottieAnimationView animationOne;

  @NonNull
  public final LottieAnimationView animationThree;

  @NonNull
  public final LottieAnimationView animationTwo;

  @NonNull
  public final CustomTextView buttonText;

  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final CustomTextView footerText;

  /**
   * Binding of an included layout, not a plain view; the owning binding runs its pending bindings.
   */
  @NonNull
  public final DetailCardBinding rewardInclude;

  @NonNull
  public final CustomTextView pointsText;

  @NonNull
  public final CustomTextView subtitleText;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final ConstraintLayout noMptLayout;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final CustomTextView validityText;

  /**
   * Parameters come in a different order from the field declarations, and the subclass passes
   * views by position. Any reordering here must be matched in that argument list, or views land in
   * fields of the wrong type and the casts fail.
   */
  protected FragmentRewardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView amountText, ConstraintLayout rootLayout,
      CardView cardView, CustomTextView footerText, ConstraintLayout noMptLayout,
      LottieAnimationView animationOne, LottieAnimationView animationTwo,
      LottieAnimationView animationThree, CustomTextView buttonText, ImageView arrowImage,
      CustomTextView pointsText, DetailCardBinding rewardInclude, LottieAnimationView animationFour,
      ImageView iconImage, CustomTextView validityText, RelativeLayout bottomBar,
      ImageView closeImage, CustomTextView subtitleText, CustomTextView titleText) {
    // _localFieldCount tells the base class how many observable fields it should track for change
    // callbacks.
    super(_bindingComponent, _root, _localFieldCount);
    this.amountText = amountText;
    this.cardView = cardView;
    this.animationFour = animationFour;
    this.animationOne = animationOne;
    this.animationThree = animationThree;
    this.animationTwo = animationTwo;
    this.buttonText = buttonText;
    this.bottomBar = bottomBar;
    this.closeImage = closeImage;
    this.arrowImage = arrowImage;
    this.iconImage = iconImage;
    this.footerText = footerText;
    this.rewardInclude = rewardInclude;
    this.pointsText = pointsText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.noMptLayout = noMptLayout;
    this.rootLayout = rootLayout;
    this.validityText = validityText;
  }

  @NonNull
  public static FragmentRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    // Delegates with a null binding component, so this inflation uses no custom component.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static FragmentRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout to inflate must match the layout this class
    // was built from or the cast result will not fit.
    return ViewDataBinding.<FragmentRewardBinding>inflateInternal(inflater, R.layout.fragment_bonus_reward_bk, root, attachToRoot, component);
  }
}
