/*
 * Shows a no-network dialog with one cancel button. It keeps a static visible flag that is true
 * from view creation until the fragment is destroyed. The window is made transparent, untitled and
 * animated, and its key listener swallows the back key, so only the cancel button or an outside
 * tap closes it. Cancel passes the requestId argument and the payload field to the listener when
 * one is set, then dismisses.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

public class NoNetworkDialog extends BaseDialog {
    /**
     * Static, so it is shared by every instance and readable from anywhere: it is set in
     * onCreateView and cleared in onDestroy.
     */
    public static boolean visible = false;
    private Object payload;
    private ActionListener listener;

    public static NoNetworkDialog newInstance(Bundle b) {
        NoNetworkDialog fragment = new NoNetworkDialog();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void applyWindowStyle() {
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                // Cancelable stays true so an outside tap still dismisses, even though the key
                // listener below eats back.
                getDialog().setCanceledOnTouchOutside(true);
                getDialog().setCancelable(true);
                // Consume the back key so the dialog stays open
                getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Bundle b = getArguments();
        View view = inflater.inflate(R.layout.fragment_none_net, viewGroup, false);
        try {
            // The flag turns true when the view is built, not when the dialog actually becomes
            // visible.
            visible = true;
            applyWindowStyle();
            view.findViewById(R.id.cancelBtn).setOnClickListener(v -> {
                try {
                    if (listener != null)
                        listener.onEvent(getIntArg("requestId", b, 0), payload);
                    dismiss();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume: the window spans the full width, its height wraps the
        // content, and it is centered.
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(params);
        }
    }

}
