/*
 * Holds final references to the views of a home card: a CardView with two ConstraintLayouts, a
 * banner RelativeLayout with its icon, a FrameLayout holding a CustomVideoPlayer, a Lottie
 * animation view, an icon and six text labels. The protected constructor passes the binding
 * component, root and local field count to ViewDataBinding, then stores each view a subclass
 * supplies. Callers read the fields directly; the class adds no behaviour of its own.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.custom_video_player.CustomVideoPlayer;

public abstract class HomeCardBindingBase extends ViewDataBinding {
  @NonNull
  public final CustomTextView actionLabel;

  @NonNull
  public final RelativeLayout bannerLayout;

  @NonNull
  public final ImageView bannerIcon;

  @NonNull
  public final CustomTextView amountLabel;

  @NonNull
  public final ConstraintLayout bodyLayout;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout cardLayout;

  @NonNull
  public final CustomTextView footerLabel;

  @NonNull
  public final CustomTextView headerTitle;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LottieAnimationView loadingAnimation;

  @NonNull
  public final CustomTextView priceLabel;

  @NonNull
  public final CustomTextView subtitle;

  @NonNull
  public final CustomVideoPlayer videoPlayer;

  @NonNull
  public final FrameLayout videoFrame;

  /**
   * Parameter order differs from field order; for example, bodyLayout comes second and
   * bannerLayout near the end. Swapping two CustomTextView or two ImageView arguments would
   * compile but put the view in the wrong field.
   */
  protected HomeCardBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      CustomTextView actionLabel, ConstraintLayout bodyLayout, CardView cardView,
      CustomTextView amountLabel, ConstraintLayout cardLayout, FrameLayout videoFrame,
      CustomTextView footerLabel, ImageView bannerIcon, CustomTextView headerTitle,
      LottieAnimationView loadingAnimation, CustomTextView priceLabel, RelativeLayout bannerLayout,
      ImageView iconImage, CustomTextView subtitle, CustomVideoPlayer videoPlayer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionLabel = actionLabel;
    this.bodyLayout = bodyLayout;
    this.cardView = cardView;
    this.amountLabel = amountLabel;
    this.cardLayout = cardLayout;
    this.videoFrame = videoFrame;
    this.footerLabel = footerLabel;
    this.bannerIcon = bannerIcon;
    this.headerTitle = headerTitle;
    this.loadingAnimation = loadingAnimation;
    this.priceLabel = priceLabel;
    this.bannerLayout = bannerLayout;
    this.iconImage = iconImage;
    this.subtitle = subtitle;
    this.videoPlayer = videoPlayer;
  }
}
