/*
 * Base class for centered dialog fragments. It supplies one window style, null-safe Bundle
 * readers, a delayed reveal for an image, wrap-content sizing on every resume, and a show that
 * only logs commit failures. applyWindowStyle has to be called once the dialog exists but before
 * its content is set, which subclasses do early in onCreateView.
 */
package com.pelnora.selfcare.dialogfragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.utils.AppLogger;

public class BaseDialog extends DialogFragment {
    public BaseDialog() {
    }

    /**
     * Removes the title, clears the background and sets the window animation style. It also makes
     * the dialog ignore outside taps, cancel requests and Back, whose listener returns true to
     * consume it. Any exception, such as requestFeature called after content exists, is logged,
     * and the remaining steps are skipped.
     */
    public void applyWindowStyle() {
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = 2132017470;

                }
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    public boolean getBooleanArg(String name, Bundle callbackData, boolean defVal) {
        if (callbackData == null)
            return defVal;

        return callbackData.getBoolean(name, defVal);
    }

    public int getIntArg(String name, Bundle callbackData, int defVal) {
        if (callbackData == null)
            return 0;

        return callbackData.getInt(name, defVal);
    }

    /**
     * Never returns null: a null bundle, or a missing or null value, becomes "", so callers can
     * test length directly.
     */
    public String getStringArg(String name, Bundle callbackData) {
        if (callbackData == null)
            return "";
        String value = callbackData.getString(name);
        if (value == null)
            value = "";
        return value;
    }

    /**
     * Makes the view visible on the main thread about 90 ms after secondsDelayed seconds have
     * passed. For example, with 3 the timer runs 3000 ms and the view appears at roughly 3090 ms.
     * The view is not hidden here, so callers set it invisible beforehand.
     */
    public void showAfterDelay(int secondsDelayed, ImageView view) {
        new CountDownTimer(secondsDelayed * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> view.setVisibility(View.VISIBLE), 90);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logInfo("Parent", "Parent Dialog: " + this);
    }

    /**
     * Resets the window to wrap its content on every resume, so the layout's own size decides the
     * window size.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
    }


    /**
     * Adds the fragment with a plain commit. If the host's state is already saved, the commit
     * throws, the exception is logged, and the dialog is simply not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {

        try{
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.add(this,tag);
            transaction.commit();
        }catch (Exception e){
            AppLogger.logException(e);
        }

    }

    /**
     * Skipping the superclass call means DialogFragment's own dialog state is not written to
     * outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // do nothing
    }
}
