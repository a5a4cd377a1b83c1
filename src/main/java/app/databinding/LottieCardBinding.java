/*
 * Base binding for a card layout with four Lottie animations, three images, eight text views, two
 * ConstraintLayouts, a RelativeLayout row and a CardView. The protected constructor stores the
 * nineteen view references passed in by a concrete subclass. The static inflate overloads inflate
 * R.layout.fragment_topup_bonus_reward and return its binding as a LottieCardBinding. The
 * three-argument inflate forwards to the four-argument one with a null component.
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

public abstract class LottieCardBinding extends ViewDataBinding {

    @NonNull
    public final CustomTextView titleText;

    @NonNull
    public final CustomTextView subtitleText;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final CardView card;

    @NonNull
    public final CustomTextView actionText;

    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * All four LottieAnimationView fields are plain references; nothing in this class starts,
     * stops or loads an animation.
     */
    @NonNull
    public final LottieAnimationView animationOne;

    @NonNull
    public final LottieAnimationView animationTwo;

    @NonNull
    public final LottieAnimationView animationThree;

    @NonNull
    public final CustomTextView textOne;

    @NonNull
    public final ImageView imageOne;

    @NonNull
    public final CustomTextView textTwo;

    @NonNull
    public final LottieAnimationView animationFour;

    @NonNull
    public final ImageView imageTwo;

    @NonNull
    public final CustomTextView textThree;

    @NonNull
    public final RelativeLayout rowLayout;

    @NonNull
    public final ImageView imageThree;

    @NonNull
    public final CustomTextView textFour;

    @NonNull
    public final CustomTextView textFive;

    /**
     * This parameter order is the order in which a subclass must pass its mapped views. Neighbours
     * of the same type, such as textOne and textTwo, still compile if swapped but then bind the
     * wrong view.
     */
    protected LottieCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                CustomTextView titleText, CustomTextView subtitleText,
                                ConstraintLayout container, CardView card, CustomTextView actionText,
                                ConstraintLayout contentLayout, LottieAnimationView animationOne,
                                LottieAnimationView animationTwo, LottieAnimationView animationThree,
                                CustomTextView textOne, ImageView imageOne, CustomTextView textTwo,
                                LottieAnimationView animationFour, ImageView imageTwo, CustomTextView textThree,
                                RelativeLayout rowLayout, ImageView imageThree, CustomTextView textFour,
                                CustomTextView textFive) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.container = container;
        this.card = card;
        this.actionText = actionText;
        this.contentLayout = contentLayout;
        this.animationOne = animationOne;
        this.animationTwo = animationTwo;
        this.animationThree = animationThree;
        this.textOne = textOne;
        this.imageOne = imageOne;
        this.textTwo = textTwo;
        this.animationFour = animationFour;
        this.imageTwo = imageTwo;
        this.textThree = textThree;
        this.rowLayout = rowLayout;
        this.imageThree = imageThree;
        this.textFour = textFour;
        this.textFive = textFive;
    }

    @NonNull
    public static LottieCardBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        // The component reaching the four-argument form is always null here, not a supplied
        // DataBindingComponent.
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    public static LottieCardBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup root, boolean attachToRoot,
                                            @Nullable Object component) {
        // With attachToRoot true the inflated view is added to root; with it false, root only
        // supplies layout parameters. The generic result of inflateInternal is cast to
        // LottieCardBinding on return, so a different binding class for this layout would throw
        // ClassCastException.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_topup_bonus_reward, root, attachToRoot, component);
    }

}
