/*
 * Hosts a full-screen browser fragment built from the BrowserConfig in the "config" argument, and
 * relays its payment result to a callback supplied by the caller. onCreate reads the config,
 * onCreateDialog and onResume make the window fill the screen, and onViewCreated puts the browser
 * in the container with this dialog as its payment listener. When a payment result arrives, or the
 * user presses back, the dialog calls the host activity's onConnectionChecked and onLocaleChecked
 * and then dismisses.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.BackPressListener;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.BrowserFragment;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import app.browser.BrowserConfig;

import appsupport.AppConfig;

public class PaymentDialogFullScreen extends DialogFragment implements BackPressListener {
    /**
     * Host activity, cast in onAttach; the key listener and onPaymentCallback call it.
     */
    private Pelnora activity;
    /**
     * onPaymentCallback calls this without a check, so it must be set through setCallback before
     * the browser reports a payment.
     */
    private BackPressListener callback;
    /**
     * Found in onViewCreated; the browser fragment is placed in R.id.container.
     */
    FrameLayout container;
    private BrowserConfig config;

    public static PaymentDialogFullScreen newInstance(Bundle b) {
        PaymentDialogFullScreen fragment = new PaymentDialogFullScreen();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Called from onCreateView, so requestFeature runs before the dialog's content is set.
     */
    public void configureDialog() {
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                getDialog().setCanceledOnTouchOutside(true);
                getDialog().setCancelable(true);
                // Back passes true to both activity methods and dismisses; every other key returns
                // false so normal handling continues.
                getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        activity.onConnectionChecked(true);
                        activity.onLocaleChecked(true);
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                });
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setCallback(BackPressListener callback) {
        this.callback = callback;
    }
    @Override
    public void onPaymentCallback(String cardNumber, String message, Object resObj, String reqId) {
        // The caller is notified first. For the operator case, locale gets true and connection
        // gets true only when the browser is not on top; otherwise both get false.
        callback.onPaymentCallback(cardNumber, message, resObj, reqId);
        AppLogger.logInfo("onPaymentTransaction", "onPaymentTransaction::" + AppUtils.isPelnoraOperator(activity));
        if (AppUtils.isPelnoraOperator(activity)) {
            if (!activity.isBrowserOnTop()) {
                activity.onConnectionChecked(true);
            }
            activity.onLocaleChecked(true);
        } else {
            activity.onConnectionChecked(false);
            activity.onLocaleChecked(false);

        }
        dismiss();
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        activity = (Pelnora) c;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments config stays null, and onViewCreated still passes it to the browser
        // factory.
        if (getArguments() != null) {
            config = (BrowserConfig) getArguments().getSerializable("config");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // FLAG_FULLSCREEN hides the status bar. The copied attributes then make the window
            // match the parent in both directions.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.toggleLanguage(getContext());
        View view = inflater.inflate(R.layout.dialog_payment_full_screen, container, false);
        try {
            configureDialog();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reasserts full width and height on every resume.
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.container);

        // Each view creation replaces the container's content with a new browser fragment. It goes
        // in the child fragment manager, so it lives and dies with this dialog.
        BrowserFragment fragment = BrowserFragment.newInstanceWithConfig(config);
        fragment.setPaymentListener(this);
        fragment.setFromLocation(AppConfig.defaultLocation);
        FragmentTransaction fragmentManager = getChildFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.container, fragment);
        fragmentManager.commit();
    }
}
