package com.pelnora.selfcare;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsetsController;

import app.core.SecurePrefs;

import com.pelnora.selfcare.utils.AppLogger;

/**
 * Status bar utilities for SplashFast; the public methods only forward to the private ones.
 */
public abstract class StatusBarHelper {

    public static final String resolveText(SplashFast splashFast) {
        return StatusBarHelper.buildText(splashFast);
    }

    public static final void applyStatusBar(SplashFast splashFast) {
        StatusBarHelper.applyTransparentStatusBar(splashFast);
    }

    /**
     * Reads the value stored under the screen's token key from SecurePrefs.
     */
    private static final String buildText(SplashFast splashFast) {
        return SecurePrefs.getInstance(splashFast).getString(splashFast.getTokenKey());
    }

    /**
     * Draws behind a transparent status bar. Before API 30 this uses system UI visibility flags;
     * from 30 on, window insets, with the controller null-checked. Any failure is only logged.
     */
    private static final void applyTransparentStatusBar(SplashFast splashFast) {
        try {
            Window window = splashFast.getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(67108864);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT < 30) {
                splashFast.getWindow().getDecorView().setSystemUiVisibility(1280);
            } else {
                splashFast.getWindow().setDecorFitsSystemWindows(false);
                WindowInsetsController windowInsetsController = splashFast.getWindow().getDecorView().getWindowInsetsController();
                if (windowInsetsController != null) {
                    windowInsetsController.setSystemBarsAppearance(0, 8);
                }
            }
        }
        catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
