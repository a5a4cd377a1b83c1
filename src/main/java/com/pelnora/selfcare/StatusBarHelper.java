/*
 * Static helpers for the SplashFast activity. One reads a string from SecurePrefs under the key
 * the activity supplies. The other makes the window draw edge to edge under a transparent status
 * bar. Each public method only delegates to a private one.
 */
package com.pelnora.selfcare;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import app.core.SecurePrefs;

import com.pelnora.selfcare.utils.AppLogger;

public abstract class StatusBarHelper {

    public static final String resolveText(SplashFast splashFast) {
        return StatusBarHelper.buildText(splashFast);
    }

    public static final void applyStatusBar(SplashFast splashFast) {
        StatusBarHelper.applyTransparentStatusBar(splashFast);
    }

    private static final String buildText(SplashFast splashFast) {
        return SecurePrefs.getInstance(splashFast).getString(splashFast.getTokenKey());
    }

    private static final void applyTransparentStatusBar(SplashFast splashFast) {
        try {
            Window window = splashFast.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // Below API 30 the layout flags let content extend under the status bar. From API 30,
            // setDecorFitsSystemWindows(false) has the same effect, and passing 0 under the
            // APPEARANCE_LIGHT_STATUS_BARS mask clears that appearance. Any exception is logged
            // and leaves the window partly styled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                splashFast.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                splashFast.getWindow().setDecorFitsSystemWindows(false);
                WindowInsetsController windowInsetsController = splashFast.getWindow().getDecorView().getWindowInsetsController();
                if (windowInsetsController != null) {
                    windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
            }
        }
        catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
