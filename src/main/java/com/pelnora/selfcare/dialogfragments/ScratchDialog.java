/*
 * Shows a non-cancelable promotion dialog with a scratch cover, pulsing labels and an OK button
 * that reports the request id to a callback. onCreateView reads the title, promotion name, cover
 * image and request id from the arguments, sets up the window and starts the label animations.
 * Each label runs its own endless loop: it grows for 300 ms, shrinks for 300 ms, waits 300 ms on
 * the shared main-thread handler, and then repeats. That handler also carries the image load and
 * the 15 s reveal, and onDestroyView removes every post still pending on it.
 */
package com.pelnora.selfcare.dialogfragments;

import androidx.core.text.HtmlCompat;

import ApiCallbacks.ActionListener;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.ScratchRelativeLayoutView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

public class ScratchDialog extends DialogFragment {

    /**
     * Bound to the main looper, so every post runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActionListener callback;
    /**
     * Each start replaces these instances with new ones, so each field only holds the animation
     * started most recently, whichever label it belongs to.
     */
    private ScaleAnimation growAnimation = new ScaleAnimation(1f, 2f, 1f, 2f);
    private ScaleAnimation shrinkAnimation = new ScaleAnimation(2f, 1f, 2f, 1f);

    /**
     * A null bundle yields 0 whatever defaultValue is; otherwise a missing key yields
     * defaultValue.
     */
    private int getIntArgument(String key, Bundle args, int defaultValue) {
        if (args == null) {
            return 0;
        }
        return args.getInt(key, defaultValue);
    }

    /**
     * Falls back to the default when the bundle is null or the key holds no string.
     */
    private String getStringArgument(String key, String defaultVaule, Bundle args) {
        if (null != args) {
            String argValue = args.getString(key);
            if (argValue != null) {
                return argValue;
            }
        }
        return defaultVaule;
    }

    /**
     * Posts on the field handler, so these posts are removed together with the others in
     * onDestroyView.
     */
    private void scheduleGrowAnimation(final TextView animTitleView) {
        Handler animHandler = handler;
        animHandler.postDelayed(() -> {
            startGrowAnimation(animTitleView);
        }, 300);
    }

    /**
     * Builds a fresh animation on each call. The listener captures the label, not the field, so
     * each label keeps its own loop even though other labels overwrite growAnimation.
     */
    private void startGrowAnimation(final TextView animTitleView) {
        // No pivot is given, so the label scales from normal to double size about its top-left
        // corner.
        growAnimation = new ScaleAnimation(1f, 2f, 1f, 2f);
        growAnimation.setDuration(300);
        animTitleView.setAnimation(growAnimation);

        growAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startShrinkAnimation(animTitleView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // start() makes the animation begin on the next frame drawn for the view it was set on.
        growAnimation.start();
    }

    private void startShrinkAnimation(final TextView animTitleView) {
        shrinkAnimation = new ScaleAnimation(2f, 1f, 2f, 1f);
        shrinkAnimation.setDuration(300);
        animTitleView.setAnimation(shrinkAnimation);

        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The 300 ms wait before growing again gives each label a full cycle of 900 ms.
                scheduleGrowAnimation(animTitleView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        shrinkAnimation.start();
    }

    public static ScratchDialog newInstance(Bundle args) {
        ScratchDialog dialog = new ScratchDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View mainView = inflater.inflate(2131559024, container, false);
        try {

            ScratchRelativeLayoutView scratchlayout = mainView.findViewById(R.id.layout);

            TextView tv1 = mainView.findViewById(R.id.tv);
            TextView tv2 = mainView.findViewById(R.id.tv1);
            TextView tv3 = mainView.findViewById(R.id.tv2);
            TextView promoTitle = mainView.findViewById(R.id.promoTitle);
            TextView promoTv1 = mainView.findViewById(R.id.tv3);
            TextView promoTv2 = mainView.findViewById(R.id.tv4);


            scratchlayout.setStrokeWidth(15);
            // With attachToRoot true, inflate returns scratchlayout itself, so the scratch image
            // is then found inside the scratch layout.
            View coverLayout = inflater.inflate(2131558856, scratchlayout, true);
            ImageView scratchImage = coverLayout.findViewById(R.id.scratch_image);
            // Posting defers the image load until after onCreateView returns. args is captured
            // from the enclosing method.
            handler.post(() -> {
                String bg = getStringArgument("scratchimage", "", args);
                ImageLoader.loadImageWithError(getActivity(), bg, scratchImage, 2131231754);
            });

            scratchlayout.attachScratchView(coverLayout, scratchlayout);


            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    // This runs before the view becomes the dialog's content, which a feature
                    // request requires.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = 2132017470;
                }
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                // Consumes back key events. Together with the two calls above, this leaves the OK
                // button as the only way to close the dialog.
                getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }

            TextView title = mainView.findViewById(R.id.title);
            TextView promoText = mainView.findViewById(R.id.promotionName);

            title.setText(getStringArgument("title", "", args));
            promoText.setText(HtmlCompat.fromHtml(getStringArgument("promotionname", "", args), HtmlCompat.FROM_HTML_MODE_LEGACY));

            mainView.findViewById(R.id.okBtnBg).setOnClickListener(view -> {
                if (callback != null) {
                    // requestId falls back to 0 when the key is missing or there are no arguments.
                    callback.onStatusEvent(getIntArgument("requestId", args, 0), null);
                }
                dismiss();
            });
            growAnimation.setDuration(300);
            shrinkAnimation.setDuration(300);
            // The labels start in pairs, 300 ms apart: tv1 and promoTitle now, tv2 and promoTv1 at
            // 300 ms, tv3 and promoTv2 at 600 ms, so the pairs pulse in a wave.
            startGrowAnimation(tv1);
            startGrowAnimation(promoTitle);
            handler.postDelayed(() -> {
                startGrowAnimation(tv2);
                startGrowAnimation(promoTv1);

            }, 300);

            handler.postDelayed(() -> {
                startGrowAnimation(tv3);
                startGrowAnimation(promoTv2);
            }, 300 * 2);

            Runnable runnable = () -> scratchlayout.revealScratch();
            // The cover is revealed after 15 s even if the user never scratches. This is
            // cancelled when the view is destroyed.
            handler.postDelayed(runnable, 15000);


        } catch (Exception e) {
            // Any failure while binding is logged, and the partly bound view is still returned.
            AppLogger.logException(e);
        }

        return mainView;
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending post on this handler: the deferred image load, the
        // staggered starts, the grow restarts and the 15 s reveal.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The commit allows state loss, so the dialog can be shown even after the host has
            // saved its state. Any exception is logged instead of thrown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
