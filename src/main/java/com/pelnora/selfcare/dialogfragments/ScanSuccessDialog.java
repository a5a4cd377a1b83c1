/*
 * Shows a dialog with a transparent window and an inflated layout, then closes it 800 ms after its
 * view is created. The delayed close is posted in onViewCreated and removed in onDestroyView, so
 * those two calls must stay paired.
 */
package com.pelnora.selfcare.dialogfragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import app.databinding.EmptyItemBinding;

import com.pelnora.selfcare.utils.AppLogger;

/**
 * A dialog fragment to show scan success.
 */
public class ScanSuccessDialog extends BottomBaseDialog {

    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * fragment, and the timed close runs there.
     */
    private final Handler dismissHandler = new Handler();
    /**
     * dismissAllowingStateLoss is used so the timed close does not throw if the host has already
     * saved its state when it fires.
     */
    private final Runnable dismissRunnable = this::dismissAllowingStateLoss;

    public static ScanSuccessDialog newInstance() {
        return new ScanSuccessDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NORMAL, 2132017463);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A window feature can only be requested before content is set, which is why this runs
            // in onCreateView and not later.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        EmptyItemBinding itemBinding = DataBindingUtil.inflate(inflater, 2131559085, container, false);
        return itemBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Close the dialog on its own shortly after it is shown
        dismissHandler.postDelayed(dismissRunnable, 800);
    }

    @Override
    public void onDestroyView() {
        // Removing the pending close stops it from firing on a fragment whose view is already
        // gone, for example when the dialog was closed before the 800 ms passed.
        dismissHandler.removeCallbacks(dismissRunnable);
        super.onDestroyView();
    }
}
