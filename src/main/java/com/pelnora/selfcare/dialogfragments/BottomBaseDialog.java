/*
 * Base class for bottom-sheet dialogs that mirrors BaseDialog. It sets a fixed sheet theme in
 * onCreate, makes the window non-cancelable with Back consumed, provides null-safe Bundle readers,
 * and offers a show that only logs commit failures and a dismissal that tolerates saved state.
 */
package com.pelnora.selfcare.dialogfragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.pelnora.selfcare.utils.AppLogger;

public class BottomBaseDialog extends BottomSheetDialogFragment {
    public BottomBaseDialog() {
    }

    /**
     * dismissAllowingStateLoss still works after the host has saved its state, where a plain
     * dismiss would throw. Other failures are logged.
     */
    public void dismissDialog() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Unlike BaseDialog, this requests no window feature and sets no animation, so calling it
     * after the content exists does not fail.
     */
    public void applyWindowStyle() {
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable());
                }
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public int getIntArg(String name, Bundle callbackData, int defVal) {
        if (callbackData == null)
            return 0;

        return callbackData.getInt(name, defVal);
    }

    /**
     * Never returns null: a null bundle, or a missing or null value, gives "".
     */
    public String getStringArg(String name, Bundle callbackData) {
        if (callbackData == null)
            return "";
        String val = callbackData.getString(name);
        if (val == null)
            val = "";
        return val;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which happens after onCreate, so the
        // theme applies to the sheet.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, 2132017463);
    }

    /**
     * Same as BaseDialog.show: a commit after the state is saved throws and is only logged, so the
     * sheet does not appear.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // do nothing
    }


}
