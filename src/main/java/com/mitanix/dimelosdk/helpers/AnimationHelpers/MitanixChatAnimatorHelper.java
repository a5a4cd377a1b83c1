/*
 * Slides and scales views with ViewPropertyAnimator, all sharing one FastOutSlowInInterpolator;
 * slides last 200 ms and scales 80 ms. A cancelled slideDown starts slideUp, and a cancelled
 * slideToPosition starts slideDown, so a cancelled slide is answered by a slide in the other
 * direction. animateScaleDownAndRun chains three steps: scale to 0 and hide, run the action, then
 * show and scale back to 1.
 */
package com.mitanix.dimelosdk.helpers.AnimationHelpers;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;



public class MitanixChatAnimatorHelper {

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    public static void slideDown(final View view) {

        // translationY equal to the view's own height moves it one full height below its layout
        // position; for example, a 120 px tall view ends at translationY 120.
        ViewPropertyAnimator animator = view.animate()
                .translationY(view.getHeight())
                .setInterpolator(interpolator)
                .setDuration(200);

        animator.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

                // A cancelled slide down reverses to translationY 0 through slideUp.
                slideUp(view);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }

    public static void animateScale(final View view, float targetScale, Animator.AnimatorListener listener) {

        ViewPropertyAnimator animator = view.animate()
                .scaleX(targetScale)
                .scaleY(targetScale)
                .setInterpolator(interpolator)
                .setDuration(80);

        // With a null listener setListener is not called, so the animator keeps whatever listener
        // it already had.
        if (listener != null) {
            animator.setListener(listener);
        }

        animator.start();
    }

    public static void animateScaleDownAndHide(final View view, final Animator.AnimatorListener listener) {

        animateScale(view, 0f, new Animator.AnimatorListener() {

            // Makes sure the view is hidden and the caller's end callback fires at most once for
            // this animation, even if onAnimationEnd is delivered again.
            boolean ended = false;

            @Override
            public void onAnimationStart(Animator animator) {

                if (listener != null) {

                    listener.onAnimationStart(animator);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                if (!ended) {

                    ended = true;
                    // INVISIBLE keeps the view's layout space, so neighbouring views do not shift
                    // while it sits at scale 0.
                    view.setVisibility(View.INVISIBLE);

                    if (listener != null) {

                        listener.onAnimationEnd(animator);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

                // A cancelled scale-down restores visibility but leaves the scale wherever the
                // animation stopped.
                view.setVisibility(View.VISIBLE);

                if (listener != null) {

                    listener.onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

                if (listener != null) {

                    listener.onAnimationRepeat(animator);
                }
            }
        });
    }

    public static void animateScaleDownAndRun(final View view, final Runnable action) {

        animateScaleDownAndHide(view, new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The action runs while the view is hidden at scale 0, and only then is the view
                // shown and scaled back to 1.
                action.run();
                animateScaleUpAndShow(view);
            }

            // On cancel the action is skipped and the view is not scaled back up.
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public static void animateScaleUpAndShow(View view) {

        // Visibility is restored before scaling so the growth from the current scale to 1 is
        // visible.
        view.setVisibility(View.VISIBLE);
        scaleView(view, 1f);
    }

    public static void scaleView(View view, float scale) {

        view.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setInterpolator(interpolator)
                .setDuration(80).start();
    }

    public static void slideUp(View view) {
        slideToPosition(view, 0);
    }

    /**
     * position is an absolute translationY in pixels, not an offset from the current translation.
     */
    public static void slideToPosition(final View view, int position) {

        ViewPropertyAnimator animator = view.animate()
                .translationY(position)
                .setInterpolator(interpolator)
                .setDuration(200);

        animator.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

                // A cancelled slide to a position reverses through slideDown.
                slideDown(view);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }
}
